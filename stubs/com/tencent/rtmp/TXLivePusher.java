// Stand-in for the Tencent live SDK's TXLivePusher: keeps the pusher's state (camera, pushing,
// paused, muted, recording). A start it can do returns 0, one it cannot a negative code; push
// begin and stop reach the push listener as events.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_EVT_PUSH_STOP = 1005;
    public static final int PUSH_ERR_INVALID_URL = -1;
    public static final int RECORD_ERR_NOT_PUSHING = -2;

    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private boolean frontCamera;
    private boolean pushing;
    private boolean paused;
    private boolean mute;
    private float micVolume = 1f;
    private String recordPath;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        frontCamera = config.isFrontCamera();
    }

    public void setPushListener(ITXLivePushListener listener) { this.listener = listener; }

    public void startCameraPreview(TXCloudVideoView view) { previewView = view; }

    public void stopCameraPreview(boolean clearLastImage) { previewView = null; }

    public int startPusher(String url) {
        if (url == null || !(url.startsWith("rtmp://") || url.startsWith("trtc://"))) {
            return PUSH_ERR_INVALID_URL;
        }
        pushing = true;
        paused = false;
        // The begin event reaches the listener at once, on the calling thread and before
        // startPusher returns; the real pusher sends it only after it has connected to the server.
        event(PUSH_EVT_PUSH_BEGIN, "push began: " + url);
        return 0;
    }

    public void stopPusher() {
        if (pushing) {
            pushing = false;
            paused = false;
            recordPath = null;
            event(PUSH_EVT_PUSH_STOP, "push stopped");
        }
    }

    public void pausePusher() { paused = pushing; }

    public void resumePusher() { paused = false; }

    public boolean isPushing() { return pushing && !paused; }

    public void switchCamera() { frontCamera = !frontCamera; }

    public boolean isFrontCamera() { return frontCamera; }

    public void setMute(boolean mute) { this.mute = mute; }

    public boolean isMute() { return mute; }

    public boolean setMicVolume(float volume) {
        if (volume < 0f || volume > 2f) {
            return false;
        }
        micVolume = volume;
        return true;
    }

    public int startRecord(String path) {
        if (!pushing) {
            return RECORD_ERR_NOT_PUSHING;
        }
        if (path == null || !path.endsWith(".mp4")) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    public int stopRecord() {
        if (recordPath == null) {
            return -1;
        }
        recordPath = null;
        return 0;
    }

    public boolean isRecording() { return recordPath != null; }

    public TXCloudVideoView getPreviewView() { return previewView; }

    private void event(int code, String description) {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString("EVT_MSG", description);
            listener.onPushEvent(code, param);
        }
    }
}
