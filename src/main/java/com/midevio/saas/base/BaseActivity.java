/*
 * Activity base that decodes image Uris into bitmaps capped by their longest side, reads the app's
 * label, and builds X5WebView instances. getThumbnail opens the Uri twice through decode: a first
 * pass reads only the bounds, and a second pass decodes with a power-of-two sample size chosen
 * from them.
 */
package com.midevio.saas.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.midevio.saas.x5.X5WebView;

import java.io.IOException;
import java.io.InputStream;

public class BaseActivity extends Activity {

    /**
     * 解码图片，最长边不超过size；不是图片时返回null
     */
    public Bitmap getThumbnail(Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In a bounds-only pass, decodeStream returns null and fills only outWidth and outHeight,
        // so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample until the longest side fits, using integer division; for example,
        // longer 3000 and size 800 try 1 (3000), then 2 (1500), and stop at 4 (750).
        while (longer / options.inSampleSize > size) {
            options.inSampleSize *= 2;
        }
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream input = getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    public String getApplicationName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public X5WebView createWebView() {
        return new X5WebView(this);
    }
}
