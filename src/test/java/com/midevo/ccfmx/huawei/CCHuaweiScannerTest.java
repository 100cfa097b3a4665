/*
 * Runs the scanner flow on Robolectric. CCHuaweiScanner starts CCHuaweiScannerActivity for a
 * result, the screen reads a code from a camera preview frame or a picked photo, and
 * ParseScanResult turns the screen's result into a JSON string. setUp fakes a back camera, gives
 * every MediaPlayer source a 150 ms clip, and clears the scanner's static player. openScanner
 * checks how the screen is launched and builds it from the launch intent; each test then drives
 * the screen and reads its result back through the scanner.
 */
package com.midevo.ccfmx.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.midevo.ccfmx.QrCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CCHuaweiScannerTest.DecodingMedia.class)
public class CCHuaweiScannerTest {
    /** Robolectric's own MediaStore gives a blank bitmap for any picture; this one decodes the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Opens the URI through the resolver and decodes the stream, so a file URI picked in a
         * test yields that picture's real pixels; try-with-resources closes the stream even when
         * decoding fails.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private Activity host;
    private CCHuaweiScanner scanner;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // MediaInfo(150, 0) gives every source, whatever it is, a 150 ms duration and no
        // preparation delay, so a beep player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // The field is static and would otherwise carry a player from an earlier test into this
        // one, so the beep check would not see a player made by this test.
        ReflectionHelpers.setStaticField(CCHuaweiScanner.class, "mediaPlayer", null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        scanner = new CCHuaweiScanner(host);
    }

    /**
     * StartScan is expected to launch with request code 17 and DECODE_MODE set to BITMAP_CODE. The
     * screen is then built from that same intent, so it sees the same extras.
     */
    private CCHuaweiScannerActivity openScanner() {
        scanner.StartScan();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(CCHuaweiScanner.BITMAP_CODE, started.intent.getIntExtra(CCHuaweiScanner.DECODE_MODE, -1));
        return Robolectric.buildActivity(CCHuaweiScannerActivity.class, started.intent).setup().get();
    }

    /**
     * Depth-first search of the view tree that returns the first SurfaceView found, or null when
     * there is none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands the result code and intent recorded by the screen's shadow to ParseScanResult with the
     * given request code.
     */
    private String parsedResult(Activity scanScreen, int requestCode) throws Exception {
        ShadowActivity shadow = shadowOf(scanScreen);
        return scanner.ParseScanResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void cameraFrameWithACodeEndsTheScan() throws Exception {
        CCHuaweiScannerActivity screen = openScanner();
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback's surfaceCreated is called by hand before the screen's camera is read below.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(findSurface(screen.getWindow().getDecorView())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraOperation"), "camera");
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's current preview size, so its dimensions match what
        // the camera reports.
        shadowOf(camera).invokePreviewCallback(QrCodes.frame("hms-frame", size));
        HandlerThread decodeThread = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "handler"), "decodeThread");
        // Decoding runs on the handler's decodeThread, so that thread's looper and the main one
        // are both idled, for up to 500 rounds of about 5 ms, until the screen finishes.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(decodeThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A successful scan is expected to vibrate for 200 ms.
        assertEquals(200, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("{\"type\":1,\"value\":\"hms-frame\"}", parsedResult(screen, 17));
        assertEquals("hms-frame", ShadowToast.getTextOfLatestToast());
        // The static player is expected to exist and be started; that only works because setUp
        // gave every source its media info.
        MediaPlayer beep = ReflectionHelpers.getStaticField(CCHuaweiScanner.class, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
        // The same OK result read with a request code other than the launch's 17 is expected to
        // give the empty object.
        assertEquals("{}", parsedResult(screen, 1));
    }

    @Test
    public void pickedPhotoWithACodeEndsTheScan() throws Exception {
        CCHuaweiScannerActivity screen = openScanner();
        File file = QrCodes.png("hms-photo", "hms.png");
        ((View) ReflectionHelpers.getField(screen, "btnPhoto")).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No looper is idled after receiveResult, so decoding the picked file and finishing are
        // expected to happen synchronously within it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(screen.isFinishing());
        assertEquals("{\"type\":1,\"value\":\"hms-photo\"}", parsedResult(screen, 17));
    }

    @Test
    public void backGivesAnEmptyResult() throws Exception {
        CCHuaweiScannerActivity screen = openScanner();
        // Back is expected to finish the screen with a result that parses to {}, just as a wrong
        // request code does.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("{}", parsedResult(screen, 17));
    }
}
