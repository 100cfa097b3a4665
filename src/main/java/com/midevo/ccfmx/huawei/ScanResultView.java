/*
 * Keeps every non-null code passed to add and redraws. Each stored code is painted as a green
 * stroked frame around its border, with its value in white one text-size below the frame.
 */
package com.midevo.ccfmx.huawei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay above the preview: a frame around each code found and its value below it.
 */
public class ScanResultView extends View {
    private final List<HmsScan> scans = new ArrayList<HmsScan>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanResultView(Context context) {
        super(context);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36f);
    }

    public void add(HmsScan[] found) {
        for (HmsScan scan : found) {
            if (scan != null) {
                scans.add(scan);
            }
        }
        // invalidate schedules onDraw, so codes added here appear on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HmsScan scan : scans) {
            Rect border = scan.getBorderRect();
            // A code with no border rectangle stays in the list but is never drawn.
            if (border != null) {
                canvas.drawRect(border, framePaint);
                // The y argument is the text baseline, so a border bottom of 200 with a text size
                // of 36 places the baseline at 236, just under the frame.
                canvas.drawText(scan.getOriginalValue(), border.left, border.bottom + textPaint.getTextSize(), textPaint);
            }
        }
    }
}
