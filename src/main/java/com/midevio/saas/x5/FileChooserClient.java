/*
 * Connects web file inputs to an Android chooser that offers gallery images and the camera.
 * onShowFileChooser and openFileChooser each store the page's callback in a public field and start
 * the same chooser with request code CHOOSER; the host activity must deliver the result to that
 * callback and clear it. Building the camera intent saves the photo's target path under
 * "cameraImgPath" in preferences, which is how the host finds a photo when no data URI comes back.
 */
package com.midevio.saas.x5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.midevio.saas.util.PrefsUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 文件选择器
 */
public class FileChooserClient extends WebChromeClient {
    private Activity activity;
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> filesCallback;
    /**
     * Request code the host compares in onActivityResult.
     */
    public static final int CHOOSER = 21539;

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        this.filesCallback = filePathCallback;
        activity.startActivityForResult(buildPickerIntent(), CHOOSER);
        // Returning true tells the web view the callback will be answered later.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        this.fileCallback = uploadFile;
        activity.startActivityForResult(buildPickerIntent(), CHOOSER);

    }



    /**
     * 文件选择器
     */
    private Intent buildPickerIntent() {
        // The image GET_CONTENT intent is the chooser's main target; the camera intent is added as
        // an extra initial option.
        Intent openableIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openableIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openableIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent cameraIntent = buildCameraIntent();
        Intent chooser = buildChooserIntent(cameraIntent);
        chooser.putExtra(Intent.EXTRA_INTENT, openableIntent);
        return chooser;
    }

    /**
     * 构造一个选择器
     */
    private Intent buildChooserIntent(Intent... initialIntents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        return chooser;
    }

    /**
     * 创建一个照相机意图
     */
    private Intent buildCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 用时间戳命名
        String fileName = System.currentTimeMillis() + ".jpg";
        // 找到这个sd卡目录
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String filePath = file.getAbsolutePath() + File.separator + fileName;
        PrefsUtil.put(activity, "cameraImgPath", filePath);
        cameraIntent.putExtra("orientation", 0);
        // 指定媒体存储的文件
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(filePath)));
        return cameraIntent;
    }
}
