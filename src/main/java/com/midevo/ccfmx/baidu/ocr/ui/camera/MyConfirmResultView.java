/*
 * Builds a confirm screen in code from three ImageViews: a centred display image, and cancel and
 * confirm image buttons of 60 by 40 dp each. Their pictures come from the static bitmaps in Params
 * at construction time. Each child's generated id is stored in an inherited id field.
 */
package com.midevo.ccfmx.baidu.ocr.ui.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midevo.ccfmx.CCAndroidHelper;
import com.midevo.ccfmx.baidu.ocr.Params;

public class MyConfirmResultView extends OCRCameraLayout {

    private Context mContext;

    public ImageView mDisplayImageView;

    public ImageView mCancelButton, mConfirmButton;

    public MyConfirmResultView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams;

        mDisplayImageView = new ImageView(mContext);
        mDisplayImageView.setId(View.generateViewId());
        // The id comes from generateViewId rather than a resource, and is kept in the inherited
        // contentViewId field.
        contentViewId = mDisplayImageView.getId();
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The field is read only once here, so a later call to Params.setIdCardLocatorFrontBitmap
        // does not change this image.
        mDisplayImageView.setImageBitmap(Params.idCardLocatorFrontBitmap);
        addView(mDisplayImageView, layoutParams);

        mCancelButton = new ImageView(mContext);
        mCancelButton.setId(View.generateViewId());
        leftDownViewId = mCancelButton.getId();
        // With 12 dp padding on each side, the 60 by 40 dp box leaves 36 by 16 dp for the cancel
        // bitmap.
        layoutParams = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 40));
        int padding = CCAndroidHelper.dip2px(mContext,12);
        mCancelButton.setPadding(padding, padding, padding, padding);
        layoutParams.leftMargin = CCAndroidHelper.dip2px(mContext, 18);
        // Both the left and start margins get 18 dp, so the gap is the same whether the layout
        // reads absolute or relative margins.
        layoutParams.setMarginStart(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams.bottomMargin = CCAndroidHelper.dip2px(mContext, 16);
        mCancelButton.setImageBitmap(Params.cancelBitmap);
        addView(mCancelButton, layoutParams);

        mConfirmButton = new ImageView(mContext);
        mConfirmButton.setId(View.generateViewId());
        rightUpViewId = mConfirmButton.getId();
        layoutParams = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(mContext, 60), CCAndroidHelper.dip2px(mContext, 40));
        padding = CCAndroidHelper.dip2px(mContext,12);
        mConfirmButton.setPadding(padding, padding, padding, padding);
        layoutParams.rightMargin = CCAndroidHelper.dip2px(mContext, 18);
        layoutParams.setMarginEnd(CCAndroidHelper.dip2px(mContext, 18));
        layoutParams.topMargin = CCAndroidHelper.dip2px(mContext, 16);
        mConfirmButton.setImageBitmap(Params.confirmBitmap);
        addView(mConfirmButton, layoutParams);
    }


}
