package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays out the OCR screens: the content view fills the layout, the left-down view sits at the
 * bottom left, the centre view centred at the bottom and the right-up view at the top right, each
 * with its margins. Subclasses set the four ids.
 */
public class OCRCameraLayout extends FrameLayout {
    protected int contentViewId;
    protected int leftDownViewId;
    protected int centerViewId;
    protected int rightUpViewId;

    public OCRCameraLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View content = findViewById(contentViewId);
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        View leftDown = findViewById(leftDownViewId);
        if (leftDown != null) {
            LayoutParams lp = (LayoutParams) leftDown.getLayoutParams();
            place(leftDown, lp.leftMargin, height - lp.bottomMargin - leftDown.getMeasuredHeight());
        }
        View center = findViewById(centerViewId);
        if (center != null) {
            LayoutParams lp = (LayoutParams) center.getLayoutParams();
            place(center, (width - center.getMeasuredWidth()) / 2, height - lp.bottomMargin - center.getMeasuredHeight());
        }
        View rightUp = findViewById(rightUpViewId);
        if (rightUp != null) {
            LayoutParams lp = (LayoutParams) rightUp.getLayoutParams();
            place(rightUp, width - lp.rightMargin - rightUp.getMeasuredWidth(), lp.topMargin);
        }
    }

    private static void place(View view, int x, int y) {
        view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
    }
}
