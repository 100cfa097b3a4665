// Stand-in for the Tencent IM SDK's TIMManager, playing the IM server's part: after init, a login
// with a user id and a signature succeeds and connects, a login without them fails, logout
// disconnects.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null || config.getSdkAppId() <= 0) {
            return false;
        }
        sdkConfig = config;
        return true;
    }

    public synchronized void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    /**
     * The callbacks run at once on the calling thread, and the signature is only checked for being
     * non-empty; the real SDK verifies the signature with its server and answers asynchronously.
     */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        TIMConnListener connection;
        synchronized (this) {
            if (sdkConfig == null) {
                callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
                return;
            }
            if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                callback.onError(ERR_INVALID_PARAMETERS, "user id and signature are required");
                return;
            }
            loginUser = identifier;
            connection = userConfig.getConnectionListener();
        }
        if (connection != null) {
            connection.onConnected();
        }
        callback.onSuccess();
    }

    public void logout(TIMCallBack callback) {
        TIMConnListener connection;
        synchronized (this) {
            if (loginUser == null) {
                callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            loginUser = null;
            connection = userConfig.getConnectionListener();
        }
        if (connection != null) {
            connection.onDisconnected(0, "logout");
        }
        callback.onSuccess();
    }

    /** The user logged in, or null. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized int getSdkAppId() {
        return sdkConfig == null ? 0 : sdkConfig.getSdkAppId();
    }
}
