/*
 * Wraps a TXCloudVideoView in a RelativeLayout and forwards pause, resume and destroy to it; the
 * player and pusher wrappers unwrap it with getVedioView to hand the inner view to the SDK.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class CCTXCloudVideoView extends RelativeLayout {
    private TXCloudVideoView mVideoView;

    public CCTXCloudVideoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mVideoView = new TXCloudVideoView(context);
        // MATCH_PARENT in both directions makes the inner view fill this layout at any size.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mVideoView, lp);
        setBackgroundColor(0xff000000);
    }

    public void onPause() {
        mVideoView.onPause();
    }

    public void onResume() {
        mVideoView.onResume();
    }

    public void onDestroy() {
        mVideoView.onDestroy();
    }

    public TXCloudVideoView getVedioView() {
        return mVideoView;
    }
}
