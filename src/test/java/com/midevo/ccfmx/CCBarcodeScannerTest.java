package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midevo.ccfmx.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCBarcodeScannerTest {
    private Activity host;
    private CCBarcodeScanner scanner;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        scanner = new CCBarcodeScanner(host);
        scanner.setVibrateDuartion(321);
        scanner.SetScanResult_Listener((code, message, result) -> results.add(code + "|" + message + "|" + result));
    }

    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    private CaptureActivity openCaptureScreen() {
        scanner.StartScan();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ccbarcodescanner/scan_mask.png", started.getStringExtra("Scan_Mask_Image"));
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    private void settle(CaptureActivity capture) throws Exception {
        HandlerThread decodeThread = ReflectionHelpers.getField(capture, "decodeThread");
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            shadowOf(decodeThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void assertHandled(CaptureActivity capture, int countBefore, String text) {
        assertTrue(capture.isFinishing());
        assertEquals(countBefore + 1, CCBarcodeScanner.scanCount);
        assertEquals(321, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("0||" + text), results);
    }

    @Test
    public void previewFrameWithACodeEndsTheScan() throws Exception {
        int before = CCBarcodeScanner.scanCount;
        CaptureActivity capture = openCaptureScreen();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);

        shadowOf(camera).invokePreviewCallback(frame.clone());
        settle(capture);
        assertFalse(capture.isFinishing());
        assertTrue(results.isEmpty());

        BitMatrix code = qr("frame-code", Math.min(size.width, size.height));
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle(capture);
        assertHandled(capture, before, "frame-code");
    }

    @Test
    public void pickedPhotoWithACodeEndsTheScan() throws Exception {
        int before = CCBarcodeScanner.scanCount;
        CaptureActivity capture = openCaptureScreen();
        BitMatrix code = qr("photo-code", 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        View photoButton = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                photoButton = root.getChildAt(i);
            }
        }
        photoButton.performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(capture);
        assertHandled(capture, before, "photo-code");
    }
}
