package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.widget.FrameLayout;

/** The container that stacks the crop screen's layers. */
public class OCRFrameLayout extends FrameLayout {
    public OCRFrameLayout(Context context) {
        super(context);
    }
}
