/*
 * Runs the app's main screen: a header bar with back, notice and share buttons above a web view
 * that is built one second after startup by a main-thread message handler. The web view client
 * routes each navigation by URL to the scanner, location updates, the dialer, other apps, a
 * separate activity for off-site links, or an in-place load watched by a loading-bar timer, and
 * keeps the header buttons in step with the back history. Page titles are pushed onto a stack by
 * the chrome client and popped on each back step, so the header shows the current entry's title.
 * Scan, file-chooser and location results come back through activity callbacks and reach the page
 * as JavaScript calls, while pages call in through a bridge object registered as "app".
 */
package com.midevio.saas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevio.saas.R;
import com.midevio.saas.util.FileHelper;
import com.midevio.saas.util.PermissionUtil;
import com.midevio.saas.util.PrefsUtil;
import com.midevio.saas.util.UriHelper;
import com.midevio.saas.base.BaseActivity;
import com.midevio.saas.notice.ShowNoticeActivity;
import com.midevio.saas.x5.FileChooserClient;
import com.midevio.saas.x5.X5WebView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {

    private RelativeLayout contentLayout;
    private ImageView backButton;
    private ImageView noticeButton;
    private ImageView shareButton;
    private TextView titleView;
    /**
     * Time of the last back press that showed the exit toast, compared against the next press to
     * decide whether to finish.
     */
    private long lastBackPressTime = 0;
    private RelativeLayout headLayout;
    /**
     * Read only by the MSG_OPEN_TEST_URL case; while it is false that message does nothing.
     */
    private boolean pageReady = false;

    /**
     * Kept so onActivityResult can answer the single- and multi-file callbacks that the chooser
     * client stores.
     */
    private FileChooserClient chromeClient;
    private X5WebView mWebView;
    private TencentLocationManager locationManager;
    private ProgressBar loadingBar;
    /**
     * Overwritten in onCreate with a URL built from string resources; it is static, so every
     * instance shares the last value written.
     */
    private static String homeUrl = "http://saas.example/default.html?s=4&sid=619";
    /**
     * Title stack kept in step with web history: onReceivedTitle pushes accepted titles,
     * navigateBack pops one per back step, and the top entry is shown in the header on page start
     * and finish.
     */
    private List<String> titleHistory = new ArrayList<String>();
    /**
     * Request code shared by the URL-triggered scan and the bridge's scanCode, matched again in
     * onActivityResult.
     */
    public static final int SCAN_CODE = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        homeUrl = getString(R.string.base_url) + "/" + getString(R.string.page) + "?s=" + getString(R.string.s) + "&sid=" + getString(R.string.sid);
        loadingBar = findViewById(R.id.loading_1);
        backButton = findViewById(R.id.back);
        noticeButton = findViewById(R.id.notice);
        shareButton = findViewById(R.id.share);
        backButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        headLayout = findViewById(R.id.head);
        headLayout.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.rl_content);
        // The web view is built by the MSG_INIT_UI case one second later, so mWebView stays null
        // until then; handleBack and onNewIntent check for that.
        messageHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 1000);

        // Creates the background thread and location manager now, because startLocationUpdates and
        // onDestroy use them without null checks.
        initLocation();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {

        mWebView = createWebView();
        contentLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Routes every link the page follows; returning true means the URL was handled here, false
        // lets the web view load it. Checks run in order: scanner host, map page, location host,
        // tel:, other schemes, off-site http, then on-site URLs loaded in place.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG", "URL:" + url);


                // A URL containing this host opens the scanner instead of loading; the decoded
                // text comes back under SCAN_CODE.
                if (url.contains("www.baidu.com")) {
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, MipcaActivityCapture.class);
                    //筛选需要扫码的页面跳转
                    startActivityForResult(intent, SCAN_CODE);
                } else {
                    //权限判断 提示
                    if (url.contains("map.html")) {
                        // Map pages ask for location permission and return false, so the page
                        // still loads; the permission result then starts updates or backs out.
                        PermissionUtil.requestLocationPermission(BrowserActivity.this);
                        return false;
                    }
                    if (url.contains("https://www.dingwei.com/")) {
                        // For this host only location updates start; the URL itself is not loaded
                        // because the method returns true below.
                        startLocationUpdates();
                    } else if (url.startsWith("tel://")) {

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(6)));
                        startActivity(intent);
                    } else if (!url.startsWith("http")) {
                        try {
                            // Otherwise allow the OS to handle it

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            // Any non-http scheme goes to whatever app can view it; if none can,
                            // the exception is printed and the link is still marked handled.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;

                    } else if (!url.contains(getString(R.string.base_url))) {
                        // http links whose text lacks the base URL open in ThirdPartyActivity with
                        // the URL under "url" instead of in this web view.
                        Intent intent = new Intent(BrowserActivity.this, ThirdPartyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    } else {
                        // On-site links load here and restart the 8-second timer that shows the
                        // loading bar; onPageFinished cancels it.
                        view.loadUrl(url);
                        if (pageTimer != null) {
                            pageTimer.cancel();
                        }
                        pageTimer = new PageLoadTimer(8000, 1000);
                        pageTimer.start();
                        // Back replaces the notice button once there is history; the same swap is
                        // repeated in onPageStarted and onPageFinished.
                        if (mWebView.canGoBack()) {
                            backButton.setVisibility(View.VISIBLE);
                            noticeButton.setVisibility(View.INVISIBLE);
                        } else {
                            backButton.setVisibility(View.INVISIBLE);
                            noticeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Share is offered only for on-site news or detail pages; map pages never reach
                // this because they return earlier.
                if (url.contains(getString(R.string.base_url)) && (url.contains("news.html") || url.contains("gl-detail.html"))) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                }

                // Everything still here was either loaded above or handled another way, so the web
                // view must not load it again.
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including back steps that never pass through
                // shouldOverrideUrlLoading.
                if (mWebView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                    noticeButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                    noticeButton.setVisibility(View.VISIBLE);
                }

                // After a back step navigateBack has already popped the stack, so the top is the
                // title of the page being returned to.
                if (titleHistory.size() > 0) {
                    titleView.setText(titleHistory.get(titleHistory.size() - 1));
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("TAG", "cookie present:" + (CookieManager.getInstance().getCookie(url) != null));
                // Queues MSG_OPEN_TEST_URL five seconds after each finished page; the handler
                // ignores it while pageReady is false.
                messageHandler.sendEmptyMessageDelayed(MSG_OPEN_TEST_URL, 5000);
                if (mWebView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                    noticeButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                    noticeButton.setVisibility(View.VISIBLE);
                }
                // Unlike the check in shouldOverrideUrlLoading, this one does not require the base
                // URL.
                if (url.contains("news.html") || url.contains("gl-detail.html")) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                }
                // Hides the bar and stops the timer so the bar cannot come back for a page that
                // has already finished.
                loadingBar.setVisibility(View.GONE);
                if (pageTimer != null) {
                    pageTimer.cancel();
                }
                if (titleHistory.size() > 0) {
                    titleView.setText(titleHistory.get(titleHistory.size() - 1));
                }
            }


        });


        // The client is also kept in chromeClient so onActivityResult can reach its file
        // callbacks.
        mWebView.setWebChromeClient(chromeClient = new TitleChromeClient(this));

        // Exposes the JsBridge methods to page scripts as window.app.
        mWebView.addJavascriptInterface(new JsBridge(), "app");
        // Measures only how long loadUrl takes to return, not the page load itself.
        long startTime = System.currentTimeMillis();
        mWebView.loadUrl(homeUrl);

        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - startTime));


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
           return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With history, steps back by a rule that depends on the current page; without it, a press
     * more than 2000 ms after the last toast shows the toast again, otherwise finishes. Presses at
     * 10000 and 11500 ms differ by 1500, so the second finishes; at 10000 and 12500 the toast
     * shows again.
     */
    private boolean handleBack() {
        if (mWebView != null && mWebView.canGoBack()) {

            // Pages other than the message board step back once.
            if (!mWebView.getUrl().contains("messageboard.html")) {
                Log.e("SdkDemo", "onKeyDown: 不包含messageboard");
                navigateBack();
            } else if (!mWebView.getUrl().contains("https://xui.ptlogin2.qq.com/")) {
                Log.e("SdkDemo", "onKeyDown: 在留言板");
                // On the message board one back step is taken per entry in the copied history
                // list, popping the same number of titles.
                WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                for (int i = 0; i < webBackForwardList.getSize(); i++) {
                    navigateBack();
                }
            } else {
                // A board URL that also contains the login host steps back twice.
                Log.e("SdkDemo", "onKeyDown: 在登录界面");
                navigateBack();
                navigateBack();
            }

        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(BrowserActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        }
        return false;
    }

    /**
     * Pops the title before going back, so the onPageStarted for the previous page already shows
     * its title; every back step goes through here to keep titleHistory aligned with history.
     */
    private void navigateBack() {
        if (titleHistory.size() > 0) {
            titleHistory.remove(titleHistory.size() - 1);
        }
        mWebView.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // File chooser results go to the single-file callback as a Uri or to the multi-file
        // callback as an array; each callback is answered once and then dropped. No data (cancel
        // or camera capture) falls back to the saved camera path.
        if (requestCode == FileChooserClient.CHOOSER) {
            if (chromeClient.fileCallback != null) {
                Uri result = (intent == null || resultCode != RESULT_OK) ? null
                        : intent.getData();
                if (result == null) {
                    // A camera capture returns no data, so the path saved under "cameraImgPath" is
                    // read and cleared here.
                    String cameraImgPath = (String) PrefsUtil.get(this, "cameraImgPath", "");
                    PrefsUtil.put(this, "cameraImgPath", "");
                    // No saved path means the chooser was cancelled, so the callback is answered
                    // with null.
                    if (cameraImgPath == null || "".equals(cameraImgPath)) {
                        chromeClient.fileCallback.onReceiveValue(null);
                        chromeClient.fileCallback = null;
                        return;
                    }

                    //检查图片
                    Uri fileUri = UriHelper.getFileUri(this, cameraImgPath);
                    if (fileUri != null) {
                        try {
                            // Decoding a thumbnail bounded by 1000 checks the file is a readable
                            // image; null answers null, and an IOException also deletes the file.
                            Bitmap bitmap = getThumbnail(fileUri, 1000);
                            if (bitmap == null) {
                                chromeClient.fileCallback.onReceiveValue(null);
                                chromeClient.fileCallback = null;
                                return;
                            }
                            chromeClient.fileCallback.onReceiveValue(fileUri);
                            chromeClient.fileCallback = null;
                            return;
                        } catch (IOException e) {
                            FileHelper.deleteFile(new File(cameraImgPath));
                            chromeClient.fileCallback.onReceiveValue(null);
                            chromeClient.fileCallback = null;
                            e.printStackTrace();
                            return;
                        }
                    }
                    chromeClient.fileCallback.onReceiveValue(null);
                    chromeClient.fileCallback = null;
                    return;
                } else {
                    chromeClient.fileCallback.onReceiveValue(result);
                    chromeClient.fileCallback = null;
                }
            }


            // Same flow for the multi-file callback, wrapping the single Uri in a one-element
            // array.
            if (chromeClient.filesCallback != null) {
                Uri result = (intent == null || resultCode != RESULT_OK) ? null
                        : intent.getData();
                if (result == null) {
                    String cameraImgPath = (String) PrefsUtil.get(this, "cameraImgPath", "");
                    if (cameraImgPath == null || "".equals(cameraImgPath)) {
                        chromeClient.filesCallback.onReceiveValue(null);
                        chromeClient.filesCallback = null;
                        return;
                    }

                    //检查图片
                    Uri fileUri = UriHelper.getFileUri(this, cameraImgPath);
                    if (fileUri != null) {
                        try {
                            Bitmap bitmap = getThumbnail(fileUri, 1000);
                            if (bitmap == null) {
                                chromeClient.filesCallback.onReceiveValue(null);
                                chromeClient.filesCallback = null;
                                return;
                            }
                            chromeClient.filesCallback.onReceiveValue(new Uri[]{fileUri});
                            chromeClient.filesCallback = null;
                            return;
                        } catch (IOException e) {
                            FileHelper.deleteFile(new File(cameraImgPath));
                            chromeClient.filesCallback.onReceiveValue(null);
                            chromeClient.filesCallback = null;
                            e.printStackTrace();
                            return;
                        }
                    }
                    chromeClient.filesCallback.onReceiveValue(null);
                    chromeClient.filesCallback = null;
                    return;
                } else {
                    chromeClient.filesCallback.onReceiveValue(new Uri[]{result});
                    chromeClient.filesCallback = null;

                }
            }


        }


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCAN_CODE:
                    String result = intent.getStringExtra("result");
                    // The scanned text lands inside a single-quoted JavaScript literal passed to
                    // the page's barCode function, hence the escaping.
                    mWebView.loadUrl("javascript:barCode('" + escapeJs(result) + "')");
                    break;
            }
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so those added by later replacements are not doubled
        // again; "it's" becomes "it\'s" and a newline becomes the two characters backslash and n.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only http or https data URIs load into the existing web view; other intents, and any
        // that arrive before the web view exists, are ignored.
        if (intent != null && mWebView != null && intent.getData() != null) {
            String scheme = intent.getData().getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                mWebView.loadUrl(intent.getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The web view is destroyed first; then location updates stop, pending messages are
            // dropped so no delayed load hits a destroyed view, and the background looper quits.
            mWebView.destroy();
        }
        super.onDestroy();
        locationManager.removeUpdates(this);
        messageHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        handlerThread.getLooper().quit();

    }

    private PageLoadTimer pageTimer;
    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;

    /**
     * Shows the loading bar while an on-site load runs: once the remaining time falls to 7 seconds
     * or less (7999 ms gives 7) the bar appears, and after 8 seconds onFinish hides it if
     * onPageFinished has not already cancelled the timer.
     */
    private class PageLoadTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次 onTick()
         */
        PageLoadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            loadingBar.setVisibility(View.GONE);
            // Reset to the starting value; countdownSeconds is otherwise set only by onTick.
            countdownSeconds = 8;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds = millisUntilFinished / 1000;
            if (countdownSeconds <= 7) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private final int initialCode = 0;
    private final int defaultCode = 108;
    long countdownSeconds = 8;


    /**
     * Methods called from page scripts through window.app; they may run off the main thread, so
     * changeAppTitle posts a message instead of touching the view.
     */
    public class JsBridge {
        JsBridge() {
        }

        @JavascriptInterface
        public void scanCode() {
            startActivityForResult(new Intent(BrowserActivity.this, MipcaActivityCapture.class), SCAN_CODE);
        }

        /**
         * 用于修改标题
         */
        @JavascriptInterface
        public void changeAppTitle(String title) {

            Log.e("TAG", "changeAppTitle:" + title);
            Message message = new Message();
            // What 3 is handled by the case labelled 3 in messageHandler, which sets the header
            // text on the main looper.
            message.what = 3;
            message.obj = title;
            messageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void startLoc() {
            // Safe to call from here because startLocationUpdates only posts to the background
            // handler.
            startLocationUpdates();
        }
    }

    /**
     * Number of the next test page; it grows by one after each load.
     */
    private int loadIndex = 0;

    /**
     * Created on the main thread, so loadWebView and the title change run on the UI looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_TEST_URL:
                    if (pageReady) {
                        String testUrl = "file:///sdcard/" + "outputHtml" + "/" + "html" + "/" + Integer.toString(loadIndex) + ".html";
                        if (mWebView != null) {
                            mWebView.loadUrl(testUrl);
                        }
                        loadIndex ++;
                    } else {
                        return;
                    }
                    break;
                case MSG_INIT_UI:
                    loadWebView();
                    break;
                case 3://修改标题
                    titleView.setText((String) msg.obj);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the header title and title stack in sync with the page: the first title received is
     * replaced by the application name, pages on one fixed host get a fixed title, and titles
     * containing "http" are logged but not pushed.
     */
    private class TitleChromeClient extends FileChooserClient {

        TitleChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.e("TAG", "title:" + title);
            if (titleHistory.size() == 0) {
                titleHistory.add(getApplicationName());
                titleView.setText(getApplicationName());
            } else if (mWebView.getUrl().startsWith("http://m.dianping.com/")) {
                titleHistory.add("景区周边");
                titleView.setText("景区周边");
            } else if (title.contains("http") || title.contains("https")) {
                Log.e("TAG", "httpTitle" + title);
            } else {
                titleHistory.add(title);
                titleView.setText(title);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                handleBack();
                break;
            case R.id.notice://通知
                startActivity(new Intent(this, ShowNoticeActivity.class));
                break;
            case R.id.share://分享
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares the header title and current URL on two lines, as "title\nurl".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, titleView.getText() + "\n" + Uri.parse(mWebView.getUrl()));
                startActivity(Intent.createChooser(sharingIntent, "分享"));
                break;

        }
    }


    /*********************位置相关**************/

    private HandlerThread handlerThread;
    private Handler backgroundHandler;


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.LOCATION: {
                // An empty result array counts as denial, and denial backs out of the map page
                // that asked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    handleBack();
                }
                return;
            }
        }
    }

    void initLocation() {
        // The thread exists only to post the location request; its random digit 0 to 9 only varies
        // the name.
        handlerThread = new HandlerThread("Thread_demo_"
                + (int) (Math.random() * 10));
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        locationManager = TencentLocationManager.getInstance(this);
        locationManager.setCoordinateType(1);
    }

    void startLocationUpdates() {
        final TencentLocationRequest locationRequest =
                TencentLocationRequest.create();
        // Asks for updates every 3000 ms; each call registers the same listener again.
        locationRequest.setInterval(3000);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request is issued from the background thread, but updates come back on the
                // main looper, so onLocationChanged can call mWebView directly.
                locationManager.requestLocationUpdates(
                        locationRequest, BrowserActivity.this, Looper.getMainLooper());
            }
        });
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // Sent as "longitude;latitude", for example "116.39;39.9", to the page's loc function.
            String coordinates = location.getLongitude() + ";" + location.getLatitude();
            mWebView.loadUrl("javascript:loc('" + coordinates + "')");
        } else {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
