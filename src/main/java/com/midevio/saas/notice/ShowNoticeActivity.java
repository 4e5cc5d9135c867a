/*
 * Opens the site's notice page by composing its url from the base_url, s and sid resources and
 * putting it in the intent's "url" extra before super.onCreate, so the inherited screen already
 * finds it.
 */
package com.midevio.saas.notice;

import android.os.Bundle;

import com.midevio.saas.R;
import com.midevio.saas.ui.activity.ThirdPartyActivity;

/**
 * 通知：在第三方页面界面中打开站点的通知页
 */
public class ShowNoticeActivity extends ThirdPartyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getString(R.string.base_url) + "/notice.html?s=" + getString(R.string.s)
                + "&sid=" + getString(R.string.sid));
        super.onCreate(savedInstanceState);
    }
}
