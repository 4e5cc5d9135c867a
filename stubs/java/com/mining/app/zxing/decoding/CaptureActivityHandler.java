/*
 * Stand-in for the scanner's capture library (stubs/): starts the camera preview, decodes each preview
 * frame off the main thread with ZXing and hands a found code to the activity on the main thread.
 */
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.midevio.saas.ui.activity.MipcaActivityCapture;
import com.mining.app.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
    private static final int DECODED = 1;
    private static final int NOT_FOUND = 2;

    private final MipcaActivityCapture activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(this);
        activity.drawViewfinder();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(() -> decode(data, size.width, size.height));
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(DECODED, new Object[]{result, barcode}).sendToTarget();
        } catch (ReaderException e) {
            sendEmptyMessage(NOT_FOUND);
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODED) {
            Object[] found = (Object[]) message.obj;
            activity.handleDecode((Result) found[0], (Bitmap) found[1]);
        } else {
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODED);
        removeMessages(NOT_FOUND);
    }
}
