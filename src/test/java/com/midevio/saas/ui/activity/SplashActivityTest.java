/*
 * Runs SplashActivity in real time against AdServer, which each test starts first, and tells the
 * shown image apart by the centre pixel of img_ads. run advances the looper in 50 ms steps of both
 * real and virtual time. It stops at the first started activity, or when untilAd is set and the ad
 * colour appears. The tests cover the ad followed by the browser after five seconds, an ad
 * arriving after destroy, and the welcome image with skip.
 */
package com.midevio.saas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.midevio.saas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import bootad.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * These are the expected centre colours of the welcome image and the served ad; they are
     * compared as exact ARGB values.
     */
    private static final int WELCOME = 0xFF2E7D32;
    private static final int AD = 0xFFE65100;

    @Before
    public void startAdService() throws Exception {
        AdServer.start();
    }

    /**
     * Draws img_ads into a bitmap of its own size and samples the middle, so the view must already
     * be laid out.
     */
    private static int shown(SplashActivity activity) {
        View image = activity.findViewById(R.id.img_ads);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        return bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** Runs the main looper in real time until the splash opens the next screen or shows the ad. */
    private static Intent run(SplashActivity activity, long millis, boolean untilAd) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            BrowserActivityTest.idle(50);
            if (untilAd && shown(activity) == AD) {
                return null;
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void showsTheBootAdThenOpensTheBrowserAfterFiveSeconds() throws Exception {
        long start = System.currentTimeMillis();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // run returns null once the ad is drawn; the AD check that follows fails if the 4.5
        // seconds ran out instead.
        assertNull(run(activity, 4500, true));
        assertEquals(AD, shown(activity));
        Intent next = run(activity, 7000, false);
        // Measured from before setup, so the browser must not open before five seconds in total.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdThatArrivesAfterTheSplashClosedIsDropped() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // Destroyed right after create, so a late ad response must neither start the next screen
        // nor crash.
        controller.destroy();
        assertNull(run(controller.get(), 3000, false));
    }

    @Test
    public void keepsTheWelcomeImageWithoutAnAdAndSkipOpensTheBrowserAtOnceWithASlide() throws Exception {
        // This system property changes what AdServer serves, and no ad is expected under it; it is
        // cleared in finally so other tests get the ad.
        System.setProperty("adserver.ads", "target/no-ads");
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertNull(run(activity, 3000, true));
            assertEquals(WELCOME, shown(activity));
            activity.findViewById(R.id.pass).performClick();
            ShadowActivity shadow = shadowOf(activity);
            assertEquals(BrowserActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // Skip is expected to use the platform slide_in_left enter animation.
            assertEquals(android.R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("adserver.ads");
        }
    }
}
