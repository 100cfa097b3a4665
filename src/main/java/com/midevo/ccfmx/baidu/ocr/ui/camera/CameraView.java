package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Holds the camera preview of the capture screen. */
public class CameraView extends FrameLayout {
    public CameraView(Context context) {
        super(context);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
