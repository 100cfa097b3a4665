/*
 * Builds the capture screen of the OCR camera flow in code: a full-size CameraView with album,
 * shutter and light buttons laid over it. As in the crop screen, each child's generated id goes
 * into the inherited contentViewId, leftDownViewId, centerViewId or rightUpViewId field. Icons
 * come from Params bitmaps at construction. The shutter uses a state list, so it shows a highlight
 * bitmap while pressed. The public fields are for the owning screen to attach listeners and drive
 * the camera.
 */
package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midevo.ccfmx.CCAndroidHelper;
import com.midevo.ccfmx.baidu.ocr.Params;

public class MyTakePictureView extends OCRCameraLayout {
    private Context mContext;

    public CameraView mCameraView;
    public ImageView mAalbumButton;
    public ImageView mTakePhotoButton;
    public ImageView mLightButton;

    public MyTakePictureView(Context context){
        super(context);
        this.mContext = context;

        initView();
    }

    private void initView() {
        // 容器
        mCameraView = new CameraView(mContext);
        mCameraView.setId(View.generateViewId());
        contentViewId = mCameraView.getId();
        // Unlike the crop container, which wraps its height, the camera view fills the whole
        // layout in both directions.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mCameraView, layoutParams1);

        // 相册
        mAalbumButton = new ImageView(mContext);
        mAalbumButton.setId(View.generateViewId());
        leftDownViewId = mAalbumButton.getId();
        // A 60 by 54 dp box with 18 dp padding leaves 24 by 18 dp for the album icon.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 54));
        int padding = CCAndroidHelper.dip2px(mContext, 18);
        mAalbumButton.setPadding(padding, padding, padding, padding);
        layoutParams2.leftMargin = CCAndroidHelper.dip2px(mContext, 18);
        layoutParams2.setMarginStart(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams2.bottomMargin = CCAndroidHelper.dip2px(mContext, 16);
        mAalbumButton.setImageBitmap(Params.galleryBitmap);
        addView(mAalbumButton, layoutParams2);

        mTakePhotoButton = new ImageView(mContext);
        mTakePhotoButton.setId(View.generateViewId());
        centerViewId = mTakePhotoButton.getId();
        // The shutter has no padding. Its bitmap is set as the background rather than the image,
        // so it stretches to the full 58 by 58 dp box.
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 58), CCAndroidHelper.dip2px(mContext, 58));
        // An ImageView is not clickable by default, and without this it would never enter the
        // pressed state, so the highlight bitmap would not show.
        mTakePhotoButton.setClickable(true);
        StateListDrawable res = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so pressed is listed first
        // and wins over selected or activated. The empty state set matches everything and must
        // stay last as the fallback.
        res.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(Params.takePhotoHighlightBitmap));
        res.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(Params.takePhotoNormalBitmap));
        res.addState(new int[]{android.R.attr.state_activated}, new BitmapDrawable(Params.takePhotoNormalBitmap));
        res.addState(new int[]{}, new BitmapDrawable(Params.takePhotoNormalBitmap));
        mTakePhotoButton.setBackground(res);
        addView(mTakePhotoButton, layoutParams3);

        mLightButton = new ImageView(mContext);
        mLightButton.setId(View.generateViewId());
        rightUpViewId = mLightButton.getId();
        // A 60 by 60 dp box with 15 dp padding leaves 30 by 30 dp for the light icon.
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 60));
        int padding3 = CCAndroidHelper.dip2px(mContext, 15);
        mLightButton.setPadding(padding3, padding3, padding3, padding3);
        mLightButton.setClickable(true);
        layoutParams4.rightMargin = CCAndroidHelper.dip2px(mContext, 18);
        layoutParams4.setMarginEnd(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams4.topMargin = CCAndroidHelper.dip2px(mContext, 16);
        // The light button starts with the off icon.
        mLightButton.setImageBitmap(Params.lightOffBitmap);
        addView(mLightButton, layoutParams4);
    }
}
