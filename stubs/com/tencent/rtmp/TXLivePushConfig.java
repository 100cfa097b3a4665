// Stand-in for the Tencent live SDK's TXLivePushConfig.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private boolean enableAEC;
    private boolean enableNearestIP = true;
    private boolean frontCamera = true;
    private boolean pureAudioPush;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;

    public void enableAEC(boolean enable) { enableAEC = enable; }

    public void enableNearestIP(boolean enable) { enableNearestIP = enable; }

    public boolean isEnableNearestIP() { return enableNearestIP; }

    public void setFrontCamera(boolean front) { frontCamera = front; }

    public boolean isFrontCamera() { return frontCamera; }

    public void enablePureAudioPush(boolean enable) { pureAudioPush = enable; }

    public void setConnectRetryCount(int count) { connectRetryCount = count; }

    public void setConnectRetryInterval(int interval) { connectRetryInterval = interval; }
}
