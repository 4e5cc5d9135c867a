/*
 * Shows a web page in an X5 web view with a title bar and back button, and returns gallery or
 * camera images to the page's file inputs. onCreate builds the web view, keeps every link inside
 * it, and installs TitleChromeClient, whose FileChooserClient base starts the picker and stores
 * the page's pending callback. onActivityResult then gives that callback either the returned
 * content URI or the camera file whose path was saved in preferences, and clears it. The hardware
 * back key and the title back button both go through handleBack, which steps back through history
 * according to the current URL, or finishes the activity when there is none.
 */
package com.midevio.saas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevio.saas.R;
import com.midevio.saas.util.FileHelper;
import com.midevio.saas.util.UriHelper;
import com.midevio.saas.util.Logger;
import com.midevio.saas.util.PrefsUtil;
import com.midevio.saas.base.BaseActivity;
import com.midevio.saas.x5.FileChooserClient;
import com.midevio.saas.x5.X5WebView;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;

public class ThirdPartyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "url" intent extra through getExtras(), so the launching intent must carry
     * extras or onCreate fails.
     */
    private String url;
    private X5WebView webView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * The same instance is the web view's chrome client; onActivityResult reads and clears its
     * pending callbacks.
     */
    private FileChooserClient chromeClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_part);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        url = (String) getIntent().getExtras().get("url");
        if (webView == null) {
            webView = createWebView();
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url) ;
                return true ;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // When a page under the app's base_url finishes, history is wiped, so canGoBack
                // becomes false and the next back press finishes the activity.
                if (url.startsWith(getString(R.string.base_url))){
                   webView.clearHistory();
                }
            }
        });

        webView.setWebChromeClient(chromeClient = new TitleChromeClient(this));
        ((FrameLayout) findViewById(R.id.activity_web)).addView(webView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the chooser started by FileChooserClient are handled; other request
        // codes are ignored.
        if (requestCode == FileChooserClient.CHOOSER) {
            // Single-Uri callback set by openFileChooser; every branch below calls it once and
            // then nulls it so the page is not left waiting.
            if (chromeClient.fileCallback != null) {
                Uri result = null;
                // A cancelled chooser, or a camera capture given EXTRA_OUTPUT, can return no data
                // URI, so a null result falls through to the saved camera path.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                if (result == null) {
                    // The saved path is read and then blanked so a later result cannot reuse this
                    // photo; the array branch below does not blank it.
                    String cameraPath = (String) PrefsUtil.get(this, "cameraImgPath", "");
                    PrefsUtil.put(this, "cameraImgPath", "");
                    if (cameraPath != null && !"".equals(cameraPath)) {
                        Uri uri = UriHelper.getFileUri(this, cameraPath);
                        if (uri != null) {
                            Logger.error("result2:" + uri);
                            try {
                                // The bitmap is only tested for null, not passed on; null sends
                                // null to the page instead of the file URI.
                                Bitmap bmp = getThumbnail(uri, 1000);
                                if (bmp == null) {
                                    chromeClient.fileCallback.onReceiveValue(null);
                                    chromeClient.fileCallback = null;
                                    return;
                                }
                                chromeClient.fileCallback.onReceiveValue(uri);
                                chromeClient.fileCallback = null;
                                return;
                            } catch (IOException e) {
                                // If reading fails, the file at the saved path is deleted before
                                // null is reported.
                                FileHelper.deleteFile(new File(cameraPath));
                                chromeClient.fileCallback.onReceiveValue(null);
                                chromeClient.fileCallback = null;
                                e.printStackTrace();
                                return;
                            }
                        }
                        // Reached when the saved path cannot be turned into a URI.
                        chromeClient.fileCallback.onReceiveValue(null);
                        chromeClient.fileCallback = null;
                        return;
                    } else {
                        chromeClient.fileCallback.onReceiveValue(null);
                        chromeClient.fileCallback = null;
                        return;
                    }
                } else {
                    Logger.error("result3:" + result);
                    chromeClient.fileCallback.onReceiveValue(result);
                    chromeClient.fileCallback = null;
                }
            }
            // Array callback set by onShowFileChooser; same steps as above, with the single URI
            // wrapped in a one-element array.
            if (chromeClient.filesCallback != null) {
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                if (result == null) {
                    String cameraPath = (String) PrefsUtil.get(this, "cameraImgPath", "");
                    Logger.error("cameraImgPath:" + cameraPath);
                    if (cameraPath != null && !"".equals(cameraPath)) {
                        Uri uri = UriHelper.getFileUri(this, cameraPath);
                        if (uri != null) {
                            Logger.error("result5:" + uri);
                            try {
                                Bitmap bmp = getThumbnail(uri, 1000);
                                Logger.error("thumbnail:" + bmp);
                                if (bmp == null) {
                                    chromeClient.filesCallback.onReceiveValue(null);
                                    chromeClient.filesCallback = null;
                                    return;
                                } else {
                                    chromeClient.filesCallback.onReceiveValue(new Uri[]{uri});
                                    chromeClient.filesCallback = null;
                                }

                            } catch (IOException e) {
                                Logger.error("e:" + e.toString());
                                FileHelper.deleteFile(new File(cameraPath));
                                chromeClient.filesCallback.onReceiveValue(null);
                                chromeClient.filesCallback = null;
                                e.printStackTrace();
                            }
                        } else {
                            chromeClient.filesCallback.onReceiveValue(null);
                            chromeClient.filesCallback = null;
                        }
                    } else {
                        chromeClient.filesCallback.onReceiveValue(null);
                        chromeClient.filesCallback = null;
                    }
                } else {
                    Logger.error("result6:" + result);
                    // Only data.getData() is read, so at most one file is returned even if the
                    // page allows several.
                    chromeClient.filesCallback.onReceiveValue(new Uri[]{result});
                    chromeClient.filesCallback = null;
                }

            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                handleBack();
                break;
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 处理返回：在留言板时退回全部历史，在登录界面时后退两步，否则后退一步；无历史时关闭界面
     */
    private boolean handleBack() {
        // handleBack always returns false, so onKeyDown reports the back key as not consumed
        // whichever branch runs.
        if (webView.canGoBack()) {
            // Any page whose URL lacks "messageboard.html" goes back one step.
            if (!webView.getUrl().contains("messageboard.html")) {
                Log.e("TAG", "onKeyDown: 不包含messageboard");

                goBackPage();
            } else {
                if (!webView.getUrl().contains("https://xui.ptlogin2.qq.com/")) {
                    Log.e("TAG", "onKeyDown: 在留言板");

                    // One goBack is issued per history entry; with 4 entries, goBack runs 4 times.
                    WebBackForwardList list = webView.copyBackForwardList();
                    for (int i = 0; i < list.getSize(); i++) {
                        goBackPage();
                    }
                } else {
                    Log.e("TAG", "onKeyDown: 在登录界面");

                    // A URL containing both the message board name and the login host goes back
                    // two steps.
                    goBackPage();
                    goBackPage();
                }
            }
        } else {
            // With no history left the activity closes.
            finish();

        }

        return false;
    }


    private void goBackPage() {
        webView.goBack();
    }

    /**
     * Inner class so it can write each received page title into titleView while keeping the file
     * chooser behaviour of its base.
     */
    private class TitleChromeClient extends FileChooserClient {
        public TitleChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    }
}
