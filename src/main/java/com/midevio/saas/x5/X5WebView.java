/*
 * A WebView subclass from the SDK that turns on JavaScript and DOM storage in its constructor, so
 * each instance is ready for script-driven pages.
 */
package com.midevio.saas.x5;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
