/*
 * Checks the scanner screen end to end with Robolectric shadows and ZXing. A QR code painted into
 * a fake camera preview frame must come back as the activity's OK result, and an empty decode must
 * toast and cancel. Each test first gives the media player shadow a default info provider for
 * every data source.
 */
package com.midevio.saas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midevio.saas.R;
import com.mining.app.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Test
    public void aCodeInThePreviewIsReturnedAsTheResult() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric does not create the surface, so each registered callback is told it exists,
        // as a device would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager keeps the Camera in a private field, and reflection reads it to get the
        // preview size and a shadow that can feed frames.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("http://saas.example/ticket?id=42", BarcodeFormat.QR_CODE,
                size.height / 2, size.height / 2);
        // A buffer of width×height luminance bytes plus half as much chroma; for example, 640×480
        // gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only luminance is written: dark modules as 0 on white, offset 20 pixels right
                // and down, with a side of half the preview height so the code fits.
                frame[(y + 20) * size.width + x + 20] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The looper runs in real time until the decode finishes the activity.
        BrowserActivityTest.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://saas.example/ticket?id=42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void anEmptyCodeToastsScanFailed() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // An empty decoded text with no bitmap is expected to toast, finish and leave
        // RESULT_CANCELED.
        activity.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
