/*
 * Sets up one app's instant messaging session. init stores the context and app id, initialises the
 * shared TIMManager instance with an SDK config for that id, and installs a user config with a
 * connection listener. login and logout go through the same TIMManager instance. The callbacks
 * given to the library have empty bodies, so connection changes and login or logout results are
 * not acted on here.
 */
package com.midevo.ccfmx;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;

public class CCTXIM {
    private Context context = null;
    /**
     * Stays 0 until init or setSdkAppId sets it.
     */
    private int sdkAppId = 0;
    private TIMSdkConfig config = null;
    TIMUserConfig userConfig = null;

    public Context getContext() {
        return context;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    /**
     * Stores the context and id first, so the getters return them even while the SDK is being
     * initialised.
     */
    public void init(Context context, int sdkAppId){
        setContext(context);
        setSdkAppId(sdkAppId);
        config = new TIMSdkConfig(sdkAppId);
        TIMManager.getInstance().init(context, config);
        userConfig = new TIMUserConfig();
        userConfig.setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(int i, String s) {

            }

            @Override
            public void onWifiNeedAuth(String s) {

            }
        });
        // The user config with its connection listener is installed on the instance that init just
        // configured.
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    /**
     * Returns at once, and the outcome reaches only the empty callback, so a failed login is not
     * reported to the caller.
     */
    public void login(String userId, String userSig) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }
            @Override
            public void onSuccess() {

            }
        });
    }

    public void logout(){
        // Like login, the result reaches only an empty callback and is not reported to the caller.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setSdkAppId(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }
}
