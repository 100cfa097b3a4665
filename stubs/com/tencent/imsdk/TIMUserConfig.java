// Stand-in for the Tencent IM SDK's TIMUserConfig: the user-level listeners.
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMConnListener connectionListener;

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMConnListener getConnectionListener() {
        return connectionListener;
    }
}
