/*
 * Tests ThirdPartyActivity built with a "url" extra: it must load that url, and the test takes its
 * framework WebView and shadow from the X5WebView in activity_web. The cases cover following links
 * inside the view, taking the page title, stepping back through history before closing, clearing
 * history on return to the site, and the shared upload checks.
 */
package com.midevio.saas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.midevio.saas.R;
import com.midevio.saas.x5.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyActivityTest {
    private ThirdPartyActivity activity;
    private WebView web;
    private ShadowWebView page;

    @Before
    public void start() {
        Intent intent = new Intent().putExtra("url", "https://other.example/a");
        activity = Robolectric.buildActivity(ThirdPartyActivity.class, intent).setup().get();
        ViewGroup frame = activity.findViewById(R.id.activity_web);
        web = (WebView) ((X5WebView) frame.getChildAt(0)).getView();
        page = shadowOf(web);
    }

    @Test
    public void showsThePageFollowsLinksInPlaceAndStepsBackThenCloses() {
        assertEquals("https://other.example/a", page.getLastLoadedUrl());
        page.pushEntryToHistory("https://other.example/a");
        // Links load in this same view and are reported as handled, rather than being routed as
        // the browser routes them.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/b"));
        assertEquals("https://other.example/b", page.getLastLoadedUrl());
        page.pushEntryToHistory("https://other.example/b");
        page.getWebChromeClient().onReceivedTitle(web, "Other B");
        assertEquals("Other B", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // With two history entries, the key goes back once and keeps the activity open, and the
        // back button then finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyIsClearedOnComingBackToTheSite() {
        // A page outside the site leaves history alone, while finishing a load on the saas.example
        // host is expected to clear it.
        page.getWebViewClient().onPageFinished(web, "https://other.example/a");
        assertFalse(page.wasClearHistoryCalled());
        page.getWebViewClient().onPageFinished(web, "http://saas.example/default.html");
        assertTrue(page.wasClearHistoryCalled());
    }

    @Test
    public void imageUploadGivesThePageThePickedImageTheCameraPhotoOrNull() throws Exception {
        BrowserActivityTest.assertUploads(activity, web);
    }
}
