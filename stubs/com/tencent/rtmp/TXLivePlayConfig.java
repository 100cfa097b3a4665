// Stand-in for the Tencent live SDK's TXLivePlayConfig.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    private boolean enableAEC;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;
    private boolean enableMessage;

    public void setEnableAEC(boolean enable) { enableAEC = enable; }

    public void setConnectRetryCount(int count) { connectRetryCount = count; }

    public void setConnectRetryInterval(int interval) { connectRetryInterval = interval; }

    public void setEnableMessage(boolean enable) { enableMessage = enable; }

    public int getConnectRetryCount() { return connectRetryCount; }
}
