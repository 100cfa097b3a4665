package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Darkens what lies outside the frame: a centred frame with a tenth of the width as side margins
 * and the card's 1.6 aspect ratio.
 */
public class MaskView extends View {
    private final Paint shade = new Paint();

    public MaskView(Context context) {
        super(context);
        shade.setColor(0x99000000);
    }

    Rect frame() {
        int margin = getWidth() / 10;
        int frameHeight = (int) ((getWidth() - 2 * margin) / 1.6f);
        int top = (getHeight() - frameHeight) / 2;
        return new Rect(margin, top, getWidth() - margin, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = frame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
    }
}
