/*
 * Runs a decode loop between the camera and a background thread. The constructor asks for one
 * preview frame, and onPreviewFrame turns its luminance bytes into a grey bitmap and posts it to
 * the decode thread. That thread runs ScanUtil and posts the scans back to the main looper. A
 * result without a value requests the next frame, so frames are decoded one at a time. The loop
 * ends when a code is found and the activity finishes, or when quit clears both queues and stops
 * the thread.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Takes preview frames from the camera, decodes each with ScanUtil on a decode thread, and ends the
 * activity with RESULT_OK and the codes under "scanResult" once one has a value.
 */
public class CommonHandler extends Handler implements Camera.PreviewCallback {
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODED = 2;
    private static final int MSG_NEXT_FRAME = 3;

    private final Activity activity;
    private final CameraOperation cameraOperation;
    private final int mode;
    /**
     * Started in the constructor; only quit stops it.
     */
    private final HandlerThread decodeThread = new HandlerThread("hms-scan-decode");
    private final Handler decodeHandler;

    public CommonHandler(Activity activity, CameraOperation cameraOperation, int mode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraOperation = cameraOperation;
        this.mode = mode;
        // The thread must be running before getLooper on the next line can hand back its looper.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    HmsScan[] scans = ScanUtil.decodeWithBitmap(CommonHandler.this.activity, (Bitmap) msg.obj,
                            new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.ALL_SCAN_TYPE).setPhotoMode(false).create());
                    CommonHandler.this.obtainMessage(MSG_DECODED, scans).sendToTarget();
                }
            }
        };
        // Starts the loop. If no camera is open this returns false, no frame ever arrives, and
        // nothing is decoded.
        cameraOperation.requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The first width*height bytes of an NV21 frame are the Y plane. Each byte is masked to
        // 0–255 (byte -1 becomes 255) and copied into red, green and blue under full alpha, so
        // y=0x80 gives the grey pixel 0xff808080.
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length; i++) {
            int y = data[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap frame = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        decodeHandler.obtainMessage(MSG_DECODE, frame).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DECODED) {
            HmsScan[] scans = (HmsScan[]) msg.obj;
            // A result counts only when its first entry exists and carries a non-empty value. An
            // empty array or a blank value falls to the else branch and asks for another frame.
            if (scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
                if (activity instanceof CCHuaweiScannerActivity) {
                    ((CCHuaweiScannerActivity) activity).scanResultView.add(scans);
                }
                CCHuaweiScanner.playSucceed();
                CCHuaweiScanner.vibrate();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(CCHuaweiScanner.SCAN_RESULT, scans));
                activity.finish();
            } else {
                sendEmptyMessage(MSG_NEXT_FRAME);
            }
        } else if (msg.what == MSG_NEXT_FRAME) {
            cameraOperation.requestPreviewFrame(this);
        }
    }

    /** Stops taking frames and ends the decode thread. */
    public void quit() {
        // Dropping a pending MSG_NEXT_FRAME here stops any further frame request, and the queued
        // decode work is removed before the thread quits.
        removeCallbacksAndMessages(null);
        decodeHandler.removeCallbacksAndMessages(null);
        decodeThread.quit();
    }
}
