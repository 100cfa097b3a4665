/*
 * Builds the crop screen of the OCR camera flow in code. It has a container holding three
 * full-size layers (crop view, frame overlay and mask) and, beside it, cancel, rotate and confirm
 * image buttons. Each of the four top-level children gets a generated id, which is stored in the
 * inherited contentViewId, leftDownViewId, centerViewId or rightUpViewId field. Button icons are
 * read from the static Params bitmaps once, at construction, so a later change to those fields
 * does not reach these buttons. The public fields let the owning screen attach listeners and drive
 * the crop layers.
 */
package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midevo.ccfmx.CCAndroidHelper;
import com.midevo.ccfmx.baidu.ocr.Params;
import com.midevo.ccfmx.baidu.ocr.ui.crop.CropView;
import com.midevo.ccfmx.baidu.ocr.ui.crop.FrameOverlayView;

public class MyCropView extends OCRCameraLayout {
    private Context mContext;

    /**
     * Private, so callers reach the crop layers only through the three public layer fields.
     */
    private OCRFrameLayout mCropViewContainer;
    public CropView mCropView;
    public ImageView mCancelButton;
    public ImageView mRotateButton;
    public ImageView mConfirmButton;
    public FrameOverlayView mOverlayView;
    public MaskView mCropMaskView;

    public MyCropView(Context context){
        super(context);
        this.mContext = context;

        // initView runs inside the constructor, so every public view field is non-null once the
        // object exists.
        initView();
    }

    private void initView() {
        mCropViewContainer = new OCRFrameLayout(mContext);
        // generateViewId gives a unique id without an XML resource; that id is what links this
        // child to the inherited contentViewId slot.
        mCropViewContainer.setId(View.generateViewId());
        contentViewId = mCropViewContainer.getId();
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mCropViewContainer, layoutParams1);

        mCancelButton = new ImageView(mContext);
        mCancelButton.setId(View.generateViewId());
        leftDownViewId = mCancelButton.getId();
        // A 60 by 40 dp box with 12 dp padding on every side leaves 36 by 16 dp for the icon.
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 40));
        int padding = CCAndroidHelper.dip2px(mContext, 12);
        mCancelButton.setPadding(padding, padding, padding, padding);
        layoutParams4.leftMargin = CCAndroidHelper.dip2px(mContext, 18);
        // Both the absolute left margin and the start margin are set to 18 dp, so the gap holds
        // whether the layout resolves start or left; in right-to-left layouts start is the right
        // side.
        layoutParams4.setMarginStart(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams4.bottomMargin = CCAndroidHelper.dip2px(mContext, 16);
        mCancelButton.setImageBitmap(Params.cancelBitmap);
        addView(mCancelButton, layoutParams4);

        mRotateButton = new ImageView(mContext);
        mRotateButton.setId(View.generateViewId());
        centerViewId = mRotateButton.getId();
        // A 60 by 58 dp box with 18 dp padding leaves 24 by 22 dp for the rotate icon.
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 58));
        int padding2 = CCAndroidHelper.dip2px(mContext, 18);
        mRotateButton.setPadding(padding2, padding2, padding2, padding2);
        mRotateButton.setImageBitmap(Params.rotateBitmap);
        addView(mRotateButton, layoutParams5);

        mConfirmButton = new ImageView(mContext);
        mConfirmButton.setId(View.generateViewId());
        rightUpViewId = mConfirmButton.getId();
        FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 40));
        int padding3 = CCAndroidHelper.dip2px(mContext, 12);
        mConfirmButton.setPadding(padding3, padding3, padding3, padding3);
        mConfirmButton.setImageBitmap(Params.confirmBitmap);
        // Mirrors the cancel button: an end and top margin of 18 and 16 dp instead of start and
        // bottom, with the same 36 by 16 dp icon area.
        layoutParams6.rightMargin = CCAndroidHelper.dip2px(mContext, 18);
        layoutParams6.setMarginEnd(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams6.topMargin = CCAndroidHelper.dip2px(mContext, 16);
        addView(mConfirmButton, layoutParams6);

        // 容器1
        mCropView = new CropView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Children are added bottom to top: the crop view is drawn first, the overlay over it,
        // then the mask. Touches reach the topmost child first, so changing this order changes
        // both drawing and touch handling.
        mCropViewContainer.addView(mCropView, params);

        // 容器2
        mOverlayView = new FrameOverlayView(mContext);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCropViewContainer.addView(mOverlayView, params2);

        // 容器3
        mCropMaskView = new MaskView(mContext);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The mask is the last child, so it is drawn over both the crop view and the overlay.
        mCropViewContainer.addView(mCropMaskView, params3);


    }
}
