/*
 * Wraps a TXLivePusher that streams and previews camera input, and relays its push and network
 * callbacks to an optional outside listener. The constructor registers this object as the SDK
 * listener, so events flow from the SDK into onPushEvent and onNetStatus, which pass them on only
 * once setPushListener has supplied a target. Config and preview calls unwrap the CC wrappers into
 * their SDK objects; the rest pass through unchanged.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;

public class CCTXLivePusher implements ITXLivePushListener {
    private TXLivePusher mPusher;
    private Context mContext;

    private CCLiveAVListener.CCITXLivePushListener mPushListener = null;

    public CCTXLivePusher(Context context) {
        mContext = context;
        mPusher = new TXLivePusher(context);
        mPusher.setPushListener(this);
    }

    public void setConfig(CCTXLivePushConfig config) {
        // nearest-IP selection is always turned off before the config is applied
        config.enableNearestIP(false);
        // The change is made on the caller's config object, so nearest-IP stays off there after
        // this call as well.
        mPusher.setConfig(config.getConfig());
    }

    public void startCameraPreview(CCTXCloudVideoView videoView) {
        mPusher.startCameraPreview(videoView.getVedioView());
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        mPusher.stopCameraPreview(isNeedClearLastImg);
    }

    public int startPusher(String url) {
        return mPusher.startPusher(url);
    }

    public void stopPusher() {
        mPusher.stopPusher();
    }

    public void pausePusher() {
        mPusher.pausePusher();
    }

    public void resumePusher() {
        mPusher.resumePusher();
    }

    public boolean isPushing() {
        return mPusher.isPushing();
    }

    public void switchCamera() {
        mPusher.switchCamera();
    }

    public void setMute(boolean mute) {
        mPusher.setMute(mute);
    }

    public boolean setMicVolume(float vol) {
        return mPusher.setMicVolume(vol);
    }

    public int startRecord(String path) {
        return mPusher.startRecord(path);
    }

    public void stopRecord() {
        mPusher.stopRecord();
    }

    @Override
    public void onPushEvent(int e, Bundle bundle) {
        // Until a listener is set, or after it is set to null, events are discarded.
        if (mPushListener != null) {
            mPushListener.onPushEvent(e, bundle);
        }
    }

    public void onNetStatus(Bundle bundle) {
        if (mPushListener != null) {
            mPushListener.onNetStatus(bundle);
        }
    }

    public void setPushListener(CCLiveAVListener.CCITXLivePushListener livePushListener) {
        mPushListener = livePushListener;
    }
}
