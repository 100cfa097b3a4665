package com.midevo.ccfmx.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.midevo.ccfmx.baidu.face.CCBaiduFaceDetect;
import com.midevo.ccfmx.baidu.face.CCBaiduFaceLiveness;
import com.midevo.ccfmx.baidu.face.CCBaiduFaceSDKManager;
import com.midevo.ccfmx.baidu.face.FaceDetectExpActivity;
import com.midevo.ccfmx.baidu.face.FaceLivenessExpActivity;
import com.midevo.ccfmx.baidu.face.Listener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCBaiduFaceTest {
    /**
     * A fresh host is built before each test, so its queue of started activities is empty at the
     * start.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Arguments alternate between key and image text, so an even count is needed; no arguments
     * gives an empty map.
     */
    private static HashMap<String, ImageInfo> images(String... keysAndBase64) {
        HashMap<String, ImageInfo> map = new HashMap<>();
        for (int i = 0; i < keysAndBase64.length; i += 2) {
            map.put(keysAndBase64[i], new ImageInfo(keysAndBase64[i + 1]));
        }
        return map;
    }

    /**
     * Each call takes the next started-for-result intent off the host's queue, so calls must
     * follow the start calls one for one and in order.
     */
    private Intent started(int requestCode, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void licenceRefusalReachesTheListener() {
        List<String> results = new ArrayList<>();
        CCBaiduFaceSDKManager manager = new CCBaiduFaceSDKManager(host);
        manager.setListener(new Listener() {
            @Override public void FaceSDKManager_initSuccess() { results.add("success"); }
            @Override public void FaceSDKManager_initFailure(int errCode, String msg) { results.add("failure " + errCode); }
        });
        // The licence check fails in this environment, and the failure reaches the listener with
        // code -1 once the main looper runs.
        manager.initialize(host, "licence-id", "idl-license.face-android");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure -1"), results);
    }

    @Test
    public void detectionReturnsTheBestSourceImage() {
        CCBaiduFaceDetect detect = new CCBaiduFaceDetect(host);
        // A facing of 5 is sent as 1, while 0 stays 0, as the last check shows.
        detect.setCameraFacing(5);
        detect.setPlaySound(true);
        detect.start(7);
        Intent intent = started(7, FaceDetectExpActivity.class);
        assertEquals(1, intent.getIntExtra("cameraFacing", -1));
        assertTrue(intent.getBooleanExtra("playSound", false));
        assertEquals("百度大脑技术支持", intent.getStringExtra("copyrightInfo"));

        FaceDetectExpActivity screen = Robolectric.buildActivity(FaceDetectExpActivity.class, intent).setup().get();
        // The crop map is ignored; among the source images scored 0.7, 0.9 and 0.8, the one scored
        // 0.9 ("nine") is returned.
        screen.onDetectCompletion(FaceStatusNewEnum.OK, "ok", images("c_1_0.5", "crop"),
                images("s_1_0.7", "seven", "s_2_0.9", "nine", "s_3_0.8", "eight"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("nine", shadowOf(screen).getResultIntent().getStringExtra("faceImage"));

        detect.setCameraFacing(0);
        detect.start(8);
        assertEquals(0, started(8, FaceDetectExpActivity.class).getIntExtra("cameraFacing", -1));
    }

    @Test
    public void livenessTimeoutFinishesWithoutAResult() {
        CCBaiduFaceLiveness liveness = new CCBaiduFaceLiveness(host);
        liveness.start(9);
        Intent intent = started(9, FaceLivenessExpActivity.class);
        FaceLivenessExpActivity screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).setup().get();
        // A timeout with null image maps finishes with RESULT_CANCELED and no result intent.
        screen.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());

        liveness.start(10);
        FaceLivenessExpActivity second = Robolectric.buildActivity(FaceLivenessExpActivity.class, started(10, FaceLivenessExpActivity.class)).setup().get();
        // With no crop images, the source scores 0.3 and 0.6 pick "high".
        second.onLivenessCompletion(FaceStatusNewEnum.OK, "ok", images(), images("a_b_0.3", "low", "a_b_0.6", "high"), 1);
        assertEquals("high", shadowOf(second).getResultIntent().getStringExtra("faceImage"));
    }
}
