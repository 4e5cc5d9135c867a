/*
 * Stand-in for the scanner's capture library (stubs/): opens the device camera (android.hardware.Camera)
 * onto the preview surface and hands its preview frames on.
 */
package com.mining.app.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;
    private Camera camera;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** Hands the next preview frame to the callback. */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
