/*
 * Holds one TXLivePushConfig made at construction and applies each setter to it directly;
 * CCTXLivePusher.setConfig reads it via getConfig after switching nearest-IP off.
 */
package com.midevo.ccfmx.tencent.liveav;

import com.tencent.rtmp.TXLivePushConfig;

public class CCTXLivePushConfig {
    private TXLivePushConfig mConfig = new TXLivePushConfig();

    public void enableAEC(boolean enable) {
        mConfig.enableAEC(enable);
    }

    /**
     * Any value set here is overwritten with false when the config goes through
     * CCTXLivePusher.setConfig.
     */
    public void enableNearestIP(boolean enable) {
        mConfig.enableNearestIP(enable);
    }

    public void setFrontCamera(boolean isFront) {
        mConfig.setFrontCamera(isFront);
    }

    public void enablePureAudioPush(boolean enable) {
        mConfig.enablePureAudioPush(enable);
    }

    public void setConnectRetryCount(int count) {
        mConfig.setConnectRetryCount(count);
    }

    public void setConnectRetryInterval(int interval) {
        mConfig.setConnectRetryInterval(interval);
    }

    public TXLivePushConfig getConfig() {
        return mConfig;
    }
}
