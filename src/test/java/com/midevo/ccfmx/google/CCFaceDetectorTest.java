/*
 * Checks that CCFaceDetector builds its FaceDetector on the first getDaceDetector call and returns
 * that same instance on the next call, so it makes the detector only once.
 */
package com.midevo.ccfmx.google;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.vision.face.FaceDetector;
import com.midevo.ccfmx.google.vision.CCFaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCFaceDetectorTest {
    @Test
    public void detectorIsBuiltOnceAndKept() {
        CCFaceDetector detector = new CCFaceDetector();
        FaceDetector first = detector.getDaceDetector(RuntimeEnvironment.getApplication());
        assertNotNull(first);
        assertSame(first, detector.getDaceDetector(RuntimeEnvironment.getApplication()));
    }
}
