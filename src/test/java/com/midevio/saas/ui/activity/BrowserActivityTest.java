/*
 * Exercises BrowserActivity through Robolectric shadows. start builds the activity, lets the
 * looper add the X5WebView to rl_content, and keeps the underlying framework WebView with its
 * shadow. The tests fire page events directly on the captured clients through follow and visit,
 * then check the notice, back, share and loading views, the title, started intents and location
 * listeners. idle advances virtual time only, while await mixes real sleeps with idling for work
 * from other threads.
 */
package com.midevio.saas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.midevio.saas.R;
import com.midevio.saas.notice.ShowNoticeActivity;
import com.midevio.saas.util.PermissionUtil;
import com.midevio.saas.x5.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * These are the expected site root and home url; HOME is checked against the first url the
     * activity loads.
     */
    static final String BASE = "http://saas.example";
    static final String HOME = BASE + "/default.html?s=4&sid=619";

    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private ShadowActivity shadow;
    private WebView web;
    private ShadowWebView page;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        ViewGroup content = activity.findViewById(R.id.rl_content);
        // The WebView is not present right after setup; it appears only once the looper runs,
        // which the one-second idle allows.
        assertEquals(0, content.getChildCount());
        idle(1000);
        // getView returns the framework WebView inside the X5 view, which is what ShadowWebView
        // can inspect.
        web = (WebView) ((X5WebView) content.getChildAt(0)).getView();
        page = shadowOf(web);
    }

    /**
     * Runs the tasks due within millis of virtual time, without any real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns true when the activity takes the url over itself, and false when the WebView should
     * load it.
     */
    private boolean follow(String url) {
        return page.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The page at url has loaded, after those before it. */
    private void visit(String url, String title) {
        // The history entry goes in first so canGoBack reflects this page, and then start, title
        // and finish fire in the order a real load delivers them.
        page.pushEntryToHistory(url);
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebChromeClient().onReceivedTitle(web, title);
        page.getWebViewClient().onPageFinished(web, url);
    }

    private int visible(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void homePageLoadsWithNoticeAtRootAndBackOnceItCanGoBack() {
        assertEquals(HOME, page.getLastLoadedUrl());
        visit(HOME, "Home");
        assertEquals(View.VISIBLE, visible(R.id.notice));
        assertEquals(View.INVISIBLE, visible(R.id.back));
        visit(BASE + "/news.html", "News");
        assertEquals(View.INVISIBLE, visible(R.id.notice));
        assertEquals(View.VISIBLE, visible(R.id.back));
        assertEquals(View.VISIBLE, visible(R.id.share));
    }

    @Test
    public void linksAreRoutedByKind() {
        follow("https://www.baidu.com/");
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(BrowserActivity.SCAN_CODE, scan.requestCode);

        assertFalse(follow(BASE + "/map.html"));
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);

        follow("https://www.dingwei.com/");
        // Waited for in real time rather than checked at once.
        assertEquals(1, awaitLocationListeners().getLocationUpdateListeners().size());

        assertTrue(follow("tel://12345"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        assertTrue(follow("weixin://pay?id=1"));
        assertEquals("weixin://pay?id=1", shadow.getNextStartedActivity().getDataString());

        assertTrue(follow("https://other.example/page"));
        Intent third = shadow.getNextStartedActivity();
        assertEquals(ThirdPartyActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("https://other.example/page", third.getStringExtra("url"));

        assertTrue(follow(BASE + "/news.html?id=2"));
        assertEquals(BASE + "/news.html?id=2", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, visible(R.id.share));
        // loading_1 stays GONE at first and is expected VISIBLE after one second of looper time,
        // so it appears only after a delay.
        assertEquals(View.GONE, visible(R.id.loading_1));
        idle(1000);
        assertEquals(View.VISIBLE, visible(R.id.loading_1));
        follow(BASE + "/list.html");
        assertEquals(View.INVISIBLE, visible(R.id.share));
    }

    @Test
    public void titlesFollowThePagesAndGoingBackRestoresTheOneBefore() {
        // The home page keeps the app_name title whatever title the page reports.
        visit(HOME, "ignored");
        assertEquals(activity.getString(R.string.app_name), title());
        visit(BASE + "/a.html", "Page A");
        assertEquals("Page A", title());
        ((BrowserActivity.JsBridge) page.getJavascriptInterface("app")).changeAppTitle("From page");
        // The bridge's title change shows only after queued main-looper work runs.
        idle(0);
        assertEquals("From page", title());
        activity.findViewById(R.id.back).performClick();
        // Replaying only the start event for HOME must already restore the app_name title.
        page.getWebViewClient().onPageStarted(web, HOME, null);
        assertEquals(activity.getString(R.string.app_name), title());
    }

    @Test
    public void backStepsOnceThroughAllOnTheMessageBoardTwiceOnLoginAndClosesOnASecondPressAtRoot() {
        // On a fresh activity whose page never loaded, a first back press shows the exit toast
        // instead of closing.
        BrowserActivity loading = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        visit(HOME, "Home");
        visit(BASE + "/a.html", "A");
        visit(BASE + "/b.html", "B");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        // A login-host page whose s_url points at the message board makes back go back twice,
        // taking the count from 1 to 3.
        visit("https://xui.ptlogin2.qq.com/login?s_url=" + BASE + "/messageboard.html", "Login");
        activity.findViewById(R.id.back).performClick();
        assertEquals(1 + 2, page.getGoBackInvocations());
        visit(BASE + "/a.html", "A");
        visit(BASE + "/b.html", "B");
        visit(BASE + "/messageboard.html", "Board");
        // Back on the message board is expected to go back three times, taking the count from 3 to
        // 6 and leaving no history.
        activity.findViewById(R.id.back).performClick();
        assertEquals(3 + 3, page.getGoBackInvocations());
        assertFalse(web.canGoBack());

        // At root, the first click only toasts and the second click finishes the activity.
        activity.findViewById(R.id.back).performClick();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeOpensTheSiteNotices() {
        activity.findViewById(R.id.notice).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(ShowNoticeActivity.class.getName(), intent.getComponent().getClassName());
        ShowNoticeActivity notice = Robolectric.buildActivity(ShowNoticeActivity.class, intent).setup().get();
        ViewGroup frame = notice.findViewById(R.id.activity_web);
        assertEquals(BASE + "/notice.html?s=4&sid=619",
                shadowOf((WebView) ((X5WebView) frame.getChildAt(0)).getView()).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheTitleAndUrlThroughTheChooser() {
        // The page is loaded in place and reported loaded, so share has a current page to send.
        follow(BASE + "/news.html?id=3");
        visit(BASE + "/news.html?id=3", "News 3");
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title() + "\n" + BASE + "/news.html?id=3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scannedTextReachesThePageEscaped() {
        ((BrowserActivity.JsBridge) page.getJavascriptInterface("app")).scanCode();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "it's\\ok"));
        // The text it's\ok reaches barCode as it\'s\\ok: each quote and backslash gets a
        // backslash, so the single-quoted JavaScript literal stays intact.
        assertEquals("javascript:barCode('it\\'s\\\\ok')", page.getLastLoadedUrl());
    }

    @Test
    public void locationFixesReachThePageErrorsToastAndRefusalStepsBack() throws InterruptedException {
        activity.onRequestPermissionsResult(PermissionUtil.LOCATION, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLocationManager locations = awaitLocationListeners();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.5);
        fix.setLatitude(30.25);
        locations.simulateLocation(fix);
        // After 200 ms of real time the url is still HOME; the fix reaches the page only when the
        // looper runs, as longitude and latitude joined by ';'.
        Thread.sleep(200);
        assertEquals(HOME, page.getLastLoadedUrl());
        idle(0);
        assertEquals("javascript:loc('120.5;30.25')", page.getLastLoadedUrl());
        // Turning the provider off is expected to end in the failure toast, which is waited for in
        // real time.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        await(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

        visit(HOME, "Home");
        visit(BASE + "/map.html", "Map");
        // Refusing the permission while on map.html is expected to step back once.
        activity.onRequestPermissionsResult(PermissionUtil.LOCATION, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void pageAsksForLocationThroughTheBridge() {
        ((BrowserActivity.JsBridge) page.getJavascriptInterface("app")).startLoc();
        assertEquals(1, awaitLocationListeners().getLocationUpdateListeners().size());
    }

    @Test
    public void linkSentToTheRunningBrowserLoads() {
        // A VIEW intent with an https url is loaded in the running activity through onNewIntent;
        // the second call checks that a non-http link leaves it unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://saas.example/news.html?id=9")));
        assertEquals("https://saas.example/news.html?id=9", page.getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://x")));
        assertEquals("https://saas.example/news.html?id=9", page.getLastLoadedUrl());
    }

    @Test
    public void imageUploadGivesThePageThePickedImageTheCameraPhotoOrNull() throws Exception {
        assertUploads(activity, web);
    }

    /** Both chrome-client callbacks, through the activity's result handling: picked, camera photo, cancelled. */
    static void assertUploads(Activity activity, WebView web) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // One-element arrays let the lambdas store what each callback receives.
        Uri[][] files = new Uri[1][];
        Uri[] file = new Uri[1];
        ValueCallback<Uri[]> filesCallback = value -> files[0] = value;
        // The multi-file callback receives null chooser params, and the result intent's data Uri
        // is expected as its only element.
        client.onShowFileChooser(web, filesCallback, null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, files[0][0]);

        // Looked up by reflection on the concrete client class, because the compile-time type
        // WebChromeClient does not declare it.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) value -> file[0] = value, "image/*", "");
        chooser = shadow.getNextStartedActivity();
        // The first initial intent is the camera capture. A real image is copied to its
        // EXTRA_OUTPUT path, so an OK result with no data returns that file as a Uri.
        Intent camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class)[0];
        File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/welcome.png"), photo.toPath());
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), file[0]);

        // Preset to an empty array, so cancelling must actively deliver null.
        files[0] = new Uri[0];
        client.onShowFileChooser(web, filesCallback, null);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(files[0]);
    }

    /**
     * Returns the location shadow whether or not a listener appeared within the wait.
     */
    private ShadowLocationManager awaitLocationListeners() {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        await(() -> !locations.getLocationUpdateListeners().isEmpty());
        return locations;
    }

    /** Runs the main looper in real time until done, for two seconds at most. */
    static void await(BooleanSupplier done) {
        // Runs 100 rounds of a 20 ms sleep followed by idle(), which runs the tasks due now
        // without moving the clock; if done never holds, it returns without failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the calling test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
