/*
 * Stand-in for the scanner's capture library (stubs/): closes the scanner after five minutes with no scan.
 */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
