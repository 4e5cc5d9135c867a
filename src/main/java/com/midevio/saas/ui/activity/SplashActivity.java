/*
 * Splash screen that shows a bundled welcome image and swaps in an ad image when the server
 * reports one. The ad request runs on a plain background thread and its image is loaded on the UI
 * thread with Glide; a Timer opens BrowserActivity after five seconds, and the skip button cancels
 * that timer and opens it at once. onDestroy cancels the timer so the task cannot fire after the
 * screen is gone.
 */
package com.midevio.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midevio.saas.R;
import com.midevio.saas.util.Logger;
import com.midevio.saas.util.entity.HttpHelper;
import com.midevio.saas.util.entity.KeyValue;
import com.midevio.saas.base.BaseActivity;
import com.midevio.saas.bean.Ads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private static final String storageDir = Environment.getExternalStorageDirectory() + "/midevio/";

    private Button passButton;
    private Timer timer;
    private ImageView img_ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        img_ads = findViewById(R.id.img_ads);
        img_ads.setImageResource(R.drawable.welcome);
        passButton = findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<KeyValue> params = new ArrayList<>();
                // The scenic id string resource is the only request parameter.
                params.add(new KeyValue("scenicId", getString(R.string.sid)));
                try {
                    String response = HttpHelper.post("https://api.example/bootad/bootaddata", params);
                    Gson gson = new Gson();
                    final Ads ads = gson.fromJson(response, Ads.class);
                    Logger.error("ads.isStatus():" + (ads != null && ads.isStatus()));

                    // The image is replaced only when the parsed response exists, reports status
                    // true and carries data; otherwise the welcome image stays.
                    if (ads != null && ads.isStatus() && ads.getData() != null) {
                        final String imageUrl = ads.getData().getUrl();

                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // The request can outlast the splash, so loading
                                              // into a destroyed activity is skipped.
                                              if (isDestroyed()) {
                                                  return;
                                              }
                                              Glide.with(SplashActivity.this)
                                                      .load(imageUrl)
                                                      .centerCrop()
                                                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                      .into(img_ads);
                                          }
                                      }

                        );
                    }

                } catch (IOException | JsonParseException e) {
                    // Network and parse failures are only logged; the welcome image stays and the
                    // timer still moves on.
                    Logger.error("e:" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();

        scheduleSplashEnd();

    }

    private void scheduleSplashEnd() {
        timer = new Timer();
        //闪屏加载完毕后的操作
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                SplashActivity.this.startActivity(intent);
                finish();
            }
        };
        // Fires once, 5000 ms after onCreate, on the timer's own thread.
        timer.schedule(task, 5000);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending task when the activity is left early, so BrowserActivity is not opened
        // afterwards.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pass:
                // Cancelled first so the timer task cannot start a second BrowserActivity; purge
                // drops the cancelled task.
                timer.cancel();
                timer.purge();
                startActivity(new Intent(this, BrowserActivity.class));
                // The slide animation is applied only on this skip path, not when the timer ends
                // the splash.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
                break;
            default:
                break;
        }

    }

}
