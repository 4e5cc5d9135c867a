/*
 * Drives the app from its launcher activity under Robolectric, in real time. AdServer is started
 * first. Each screen is then built, and the main looper is advanced in wall-clock steps until the
 * screen starts another activity or 7 seconds pass; the screen is then reported. show prints the
 * class, the title text and the WebView url, and writes a PNG of the decor view under target/,
 * while find searches the view tree for that WebView.
 */
package com.midevio.saas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import bootad.AdServer;

/**
 * The app's start (not a test; see README): runs the launcher activity as a device would, in real time,
 * follows each activity it starts, and prints and draws every screen (target/screen-N-Name.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AdServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stops after two screens or when a screen starts nothing; screen counts from 1 and is
        // used in the PNG file name.
        for (int screen = 1; intent != null && screen <= 2; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = null;
            // Sleeps and idles the looper by the same 100 ms, so posted delays and other threads
            // both progress. The next intent is checked each step, which gives about 70 polls
            // within 7000 ms.
            for (long end = System.currentTimeMillis() + 7000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            show(screen, activity);
            intent = next;
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        TextView title = root.findViewById(R.id.tv_title);
        WebView web = find(root);
        System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName()
                + " | title: " + (title == null ? "-" : title.getText())
                + " | url: " + (web == null ? "-" : web.getUrl()));
        // The root must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(
                "target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Searches depth first and returns the first match in child order; returns the view itself if
     * it is a WebView, and null when none is found.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
