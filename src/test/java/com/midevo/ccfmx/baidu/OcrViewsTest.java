/*
 * Lays out three OCR camera views at a fixed 1080x1920 size and checks where each child lands.
 * Expected positions are computed from dp values with CCAndroidHelper.dip2px, so they hold at the
 * test's density. Before each test, every static button bitmap in Params is set to one 24x24
 * bitmap so the views have images to show.
 */
package com.midevo.ccfmx.baidu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.midevo.ccfmx.CCAndroidHelper;
import com.midevo.ccfmx.baidu.ocr.Params;
import com.midevo.ccfmx.baidu.ocr.ui.camera.MyConfirmResultView;
import com.midevo.ccfmx.baidu.ocr.ui.camera.MyCropView;
import com.midevo.ccfmx.baidu.ocr.ui.camera.MyTakePictureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrViewsTest {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Params.galleryBitmap = icon;
        Params.takePhotoNormalBitmap = icon;
        Params.takePhotoHighlightBitmap = icon;
        Params.lightOffBitmap = icon;
        Params.confirmBitmap = icon;
    }

    /**
     * EXACTLY specs force the view to the full screen size whatever it would ask for; layout then
     * places its children inside it.
     */
    private void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
    }

    /**
     * Each dp value is converted on its own, exactly as the assertions add them up, so rounding
     * matches (dp(18) + dp(60) need not equal dp(78)).
     */
    private int dp(int value) {
        return CCAndroidHelper.dip2px(app, value);
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void takePictureViewPutsEachButtonAtItsCorner() {
        MyTakePictureView view = new MyTakePictureView(app);
        layOut(view);
        assertEquals(new Rect(0, 0, WIDTH, HEIGHT), bounds(view.mCameraView));
        // The album button is 60dp wide and 54dp tall, 18dp from the left and 16dp above the
        // bottom; at density 1 its top is 1920 - 16 - 54 = 1850.
        assertEquals(new Rect(dp(18), HEIGHT - dp(16) - dp(54), dp(18) + dp(60), HEIGHT - dp(16)), bounds(view.mAalbumButton));
        // The shutter is 58dp square, centred and flush with the bottom; at density 1 its left is
        // (1080 - 58) / 2 = 511.
        assertEquals(new Rect((WIDTH - dp(58)) / 2, HEIGHT - dp(58), (WIDTH - dp(58)) / 2 + dp(58), HEIGHT),
                bounds(view.mTakePhotoButton));
        // The light button sits 18dp in from the right and 16dp down from the top, 60dp square.
        assertEquals(new Rect(WIDTH - dp(18) - dp(60), dp(16), WIDTH - dp(18), dp(16) + dp(60)), bounds(view.mLightButton));
    }

    @Test
    public void cropAndConfirmViewsLayOutTheirButtons() {
        MyCropView crop = new MyCropView(app);
        layOut(crop);
        assertEquals(WIDTH, crop.mCropView.getWidth());
        assertEquals(new Rect(dp(18), HEIGHT - dp(16) - dp(40), dp(18) + dp(60), HEIGHT - dp(16)), bounds(crop.mCancelButton));
        assertEquals(new Rect(WIDTH - dp(18) - dp(60), dp(16), WIDTH - dp(18), dp(16) + dp(40)), bounds(crop.mConfirmButton));
        // The rotate button rests on its bottom margin: its bottom plus that margin equals the
        // full height.
        assertEquals(HEIGHT, crop.mRotateButton.getBottom() + ((android.widget.FrameLayout.LayoutParams) crop.mRotateButton.getLayoutParams()).bottomMargin);

        MyConfirmResultView confirm = new MyConfirmResultView(app);
        layOut(confirm);
        // The confirm view's first child fills it, and the second starts 18dp from the left.
        assertEquals(new Rect(0, 0, WIDTH, HEIGHT), bounds(confirm.getChildAt(0)));
        assertEquals(dp(18), confirm.getChildAt(1).getLeft());
    }
}
