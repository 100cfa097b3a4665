// Stand-in for the Tencent live SDK's TXLivePlayer: keeps the player's state. A start with a URL
// returns 0 and plays; one without returns -1.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private TXLivePlayConfig config;
    private TXCloudVideoView view;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    private boolean mute;
    private int audioRoute;
    private int renderMode;
    private int renderRotation;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) { this.config = config; }

    public void setPlayerView(TXCloudVideoView view) { this.view = view; }

    /**
     * Any non-empty URL is accepted with any type; the real player also returns negative codes for
     * a malformed URL or an unsupported play type.
     */
    public int startLivePlay(String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        playType = type;
        playing = true;
        paused = false;
        return 0;
    }

    public int stopPlay(boolean clearLastImage) {
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() { paused = playing; }

    public void resume() { paused = false; }

    public void setAudioRoute(int route) { audioRoute = route; }

    public void setMute(boolean mute) { this.mute = mute; }

    public void setRenderMode(int mode) { renderMode = mode; }

    public void setRenderRotation(int rotation) { renderRotation = rotation; }

    public boolean isPlaying() { return playing && !paused; }

    public boolean isMute() { return mute; }

    public int getRenderMode() { return renderMode; }

    public int getRenderRotation() { return renderRotation; }

    public TXCloudVideoView getPlayerView() { return view; }
}
