package com.midevo.ccfmx.baidu.ocr.ui.crop;

import android.content.Context;
import android.widget.ImageView;

/** Shows the picture to crop, fitted into the view. */
public class CropView extends ImageView {
    public CropView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
