/*
 * Checks the whole scan flow. StartScan launches CaptureActivity with a mask-image extra and sets
 * keep-screen-on on the host window. The test then fires the surface callbacks so the camera
 * opens, and feeds in either preview frames or a picked image built by QrCodes. It pumps the
 * decode thread and the main looper until the capture screen finishes. A handled code raises the
 * static scanCount, vibrates for the configured 321 ms, shows the text in a toast, reports
 * "0||text" to the listener and starts the beep MediaPlayer.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.WindowManager;

import com.midevo.ccfmx.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCBarcodeScannerTest {
    private Activity host;
    private CCBarcodeScanner scanner;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Every media source is reported as 150 ms long with no preparation delay, so the beep
        // player can prepare and reach STARTED under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        scanner = new CCBarcodeScanner(host);
        // A distinctive duration, so the vibrator assertion can tell the configured value apart
        // from any default.
        scanner.setVibrateDuartion(321);
        scanner.SetScanResult_Listener((code, message, result) -> results.add(code + "|" + message + "|" + result));
    }

    private CaptureActivity openCaptureScreen() {
        scanner.StartScan();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ccbarcodescanner/scan_mask.png", started.getStringExtra("Scan_Mask_Image"));
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // Setting up the activity alone leaves the camera unopened. It only opens once
        // surfaceCreated runs below.
        assertNull(ReflectionHelpers.getField(capture, "camera"));
        SurfaceView surface = ReflectionHelpers.getField(capture, "surfaceView");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not fire callbacks on its own, so each registered callback is
        // called by hand to simulate the surface appearing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(capture, "camera"));
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        return capture;
    }

    private void settle(CaptureActivity capture) throws Exception {
        // Frames are decoded on decodeThread and the results posted back to the main looper, so
        // each round idles both. The loop runs at most 500 rounds of 5 ms sleep, about 2.5 s, and
        // stops early once the activity finishes.
        HandlerThread decodeThread = ReflectionHelpers.getField(capture, "decodeThread");
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            shadowOf(decodeThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void assertHandled(CaptureActivity capture, int countBefore, String text) {
        assertTrue(capture.isFinishing());
        // scanCount is static and carries over between tests, so it is compared with the value
        // read before the scan, not with a fixed number.
        assertEquals(countBefore + 1, CCBarcodeScanner.scanCount);
        assertEquals(321, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // The listener gets code 0 and an empty message, with the decoded text as the result.
        assertEquals(List.of("0||" + text), results);
        MediaPlayer beep = ReflectionHelpers.getField(scanner, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
    }

    @Test
    public void previewFrameWithACodeEndsTheScan() throws Exception {
        int before = CCBarcodeScanner.scanCount;
        CaptureActivity capture = openCaptureScreen();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame at the camera's preview size holds no code, so the screen stays open and
        // the listener gets nothing.
        shadowOf(camera).invokePreviewCallback(QrCodes.blankFrame(size));
        settle(capture);
        assertFalse(capture.isFinishing());
        assertTrue(results.isEmpty());

        // Same preview size as the blank frame, but this one carries a code, so the scan ends.
        shadowOf(camera).invokePreviewCallback(QrCodes.frame("frame-code", size));
        settle(capture);
        assertHandled(capture, before, "frame-code");
    }

    @Test
    public void pickedPhotoWithACodeEndsTheScan() throws Exception {
        int before = CCBarcodeScanner.scanCount;
        CaptureActivity capture = openCaptureScreen();
        File file = QrCodes.png("photo-code", "code.png");
        // Takes the first child of the content frame as the layout root, and the loop keeps the
        // last Button found in it as the photo-picker button.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        View photoButton = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                photoButton = root.getChildAt(i);
            }
        }
        photoButton.performClick();
        // The click must start a GET_CONTENT request for a result. That request is answered with
        // the file URI of the generated PNG.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(capture);
        assertHandled(capture, before, "photo-code");
    }
}
