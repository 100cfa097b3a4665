/*
 * Wraps a TXLivePlayer built from the given Context, turning the CC config and view wrappers into
 * their SDK objects and passing every other call through with its arguments unchanged. Config and
 * view come in through setConfig and setPlayerView, and startPlay plays into that view; the int
 * and boolean results are the SDK's own.
 */
package com.midevo.ccfmx.tencent.liveav;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;

public class CCTXLivePlayer implements ITXLivePlayListener {
    private TXLivePlayer mPlayer;
    private Context mContext;

    public CCTXLivePlayer(Context context) {
        mContext = context;
        mPlayer = new TXLivePlayer(context);
    }

    public void setConfig(CCTXLivePlayConfig config) {
        mPlayer.setConfig(config.getConfig());
    }

    public void setPlayerView(CCTXCloudVideoView videoView) {
        mPlayer.setPlayerView(videoView.getVedioView());
    }

    /**
     * Passes url and type to startLivePlay and returns the SDK's result code unchanged.
     */
    public int startPlay(String url, int type) {
        return mPlayer.startLivePlay(url, type);
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        return mPlayer.stopPlay(isNeedClearLastImg);
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public void setAudioRoute(int audioRount) {
        mPlayer.setAudioRoute(audioRount);
    }

    public void setMute(boolean isMuteAudio) {
        mPlayer.setMute(isMuteAudio);
    }

    public void setRenderMode(int renderMode) {
        mPlayer.setRenderMode(renderMode);
    }

    public void setRenderRotation(int rotation) {
        mPlayer.setRenderRotation(rotation);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Both listener callbacks have empty bodies, so play and network events arriving here are
     * dropped.
     */
    @Override
    public void onPlayEvent(int e, Bundle bundle) {

    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }
}
