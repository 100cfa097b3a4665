/*
 * MiPush message receiver that logs every callback at verbose level; only
 * onNotificationMessageArrived does more, broadcasting the message title and content through
 * LatoAndroidPushUtils. Pass-through messages, clicks, command results and registration results
 * are logged and otherwise dropped.
 */
package com.gardebex.android.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.gardebex.android.push.LatoAndroidPushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class LatoAndroidXiaomiMessageReceiver extends PushMessageReceiver {
    private static String TAG = "com.gardebex.android.push.xiaomi.LatoAndroidXiaomiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "Lato: onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "Lato: onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "Lato: onNotificationMessageArrived is called. " + message.toString());
        LatoAndroidPushUtils.broadcastMessageArrived(message.getTitle(), message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "Lato: onCommandResult is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The push service takes its token from the registerToken callback and getRegId, not from
        // this result.
        Log.v(TAG, "Lato: onReceiveRegisterResult is called. " + message.toString());
    }
}
