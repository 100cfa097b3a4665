package com.midevo.ccfmx.huawei;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: the one CCHuaweiScanner.getCameraId names, previewing on the activity's
 * surface, with the torch and one-shot preview frames for CommonHandler.
 */
public class CameraOperation {
    /** 1 while the torch is on, 0 while it is off. */
    public int flashLightState = 0;
    private Camera camera;

    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(CCHuaweiScanner.getCameraId());
        } catch (RuntimeException e) {
            throw new IOException("camera could not be opened", e);
        }
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public synchronized void close() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        flashLightState = 0;
    }

    public synchronized void toggleFlashLight() {
        if (camera == null) {
            return;
        }
        flashLightState = flashLightState == 1 ? 0 : 1;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashLightState == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Hands the next preview frame (NV21) to the callback; false without an open camera. */
    public synchronized boolean requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera == null) {
            return false;
        }
        camera.setOneShotPreviewCallback(callback);
        return true;
    }
}
