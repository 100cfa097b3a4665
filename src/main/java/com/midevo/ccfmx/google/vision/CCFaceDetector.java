/*
 * Lazily builds one Google Mobile Vision face detector per instance, set for fast detection with
 * all landmarks and tracking off, and returns that same object on every later call.
 */
package com.midevo.ccfmx.google.vision;

import android.content.Context;

import com.google.android.gms.vision.face.FaceDetector;

public class CCFaceDetector {
    private FaceDetector faceDetector = null;

    public FaceDetector getDaceDetector(Context context) {
        if(faceDetector== null) {
            faceDetector = new FaceDetector.Builder(context)
                    .setTrackingEnabled(false)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .setMode(FaceDetector.FAST_MODE)
                    .build();
        }
        return faceDetector;
    }
}
