/*
 * Holds one TXLivePlayConfig made at construction and applies each setter to it directly;
 * CCTXLivePlayer.setConfig reads it via getConfig.
 */
package com.midevo.ccfmx.tencent.liveav;

import com.tencent.rtmp.TXLivePlayConfig;

public class CCTXLivePlayConfig {
    private TXLivePlayConfig mConfig = new TXLivePlayConfig();

    public void enableAEC(boolean enable) {
        mConfig.setEnableAEC(enable);
    }

    public void setConnectRetryCount(int count) {
        mConfig.setConnectRetryCount(count);
    }

    public void setConnectRetryInterval(int interval) {
        mConfig.setConnectRetryInterval(interval);
    }

    public void setEnableMessage(boolean enable) {
        mConfig.setEnableMessage(enable);
    }

    /**
     * Returns the held object itself, so setters called later change what was handed out.
     */
    public TXLivePlayConfig getConfig() {
        return mConfig;
    }
}
