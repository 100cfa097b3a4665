/*
 * Outlines the crop area in white with a 4-pixel anti-aliased stroke. The rectangle is recomputed
 * from the view's current size on every draw, so it follows any resize.
 */
package com.midevo.ccfmx.baidu.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Draws the crop frame, inset a tenth of the view on each side. */
public class FrameOverlayView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FrameOverlayView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float insetX = getWidth() / 10f;
        float insetY = getHeight() / 10f;
        // A 1000 by 600 view gets the outline from (100, 60) to (900, 540).
        canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, framePaint);
    }
}
