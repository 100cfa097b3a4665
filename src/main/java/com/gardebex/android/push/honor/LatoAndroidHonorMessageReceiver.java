/*
 * Receives Honor push SDK callbacks and forwards them into the shared broadcast path. A new token
 * is written into LatoAndroidPushServiceHonorImpl's static token field and broadcast with its
 * device type and push channel. The data of a pass-through message is broadcast as transmission
 * content.
 */
package com.gardebex.android.push.honor;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.gardebex.android.push.LatoAndroidPushUtils;

public class LatoAndroidHonorMessageReceiver extends HonorMessageService{

    private static String TAG = "com.gardebex.android.push.honor.LatoAndroidHonorMessageReceiver";

    /**
     * SDK获取token回调函数
     * @param token 获取到的token
     */
    @Override
    public void onNewToken(String token) {
        // Blank tokens are ignored, so a previously stored token is kept.
        if (!LatoAndroidPushUtils.isBlank(token)) {
            LatoAndroidPushServiceHonorImpl.token = token;
            LatoAndroidPushUtils.broadcastToken(LatoAndroidPushServiceHonorImpl.DeviceType,LatoAndroidPushServiceHonorImpl.PushChannel, token);
        }
    }

    /**
     * 接收到透传消息
     */
    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        Log.v(TAG, "Lato: onReceivePassThroughMessage is called. " + msg.toString());
        LatoAndroidPushUtils.broadcastTransmissionContent(msg.getData());
    }

}
