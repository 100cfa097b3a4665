/*
 * Relays HMS push callbacks (token, pass-through messages, notification events, connection state)
 * to a static list of IPushCallback listeners, wrapped as Intents whose action is ACTION_TOKEN or
 * ACTION_UPDATEUI. The list is shared by every receiver instance and guarded by CALLBACK_LOCK for
 * both registration and dispatch, so listeners run while the lock is held. Tokens are also passed
 * straight to LatoAndroidPushUtils.broadcastToken, using the static DeviceType and PushChannel of
 * LatoAndroidPushServiceHuaweiImpl. Pass-through JSON carrying a title or content key is broadcast
 * as an arrived message.
 */
package com.gardebex.android.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.gardebex.android.push.LatoAndroidPushUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LatoAndroidHuaweiPushRevicer extends PushReceiver {

    public static final String TAG = "com.gardebex.android.push.huawei.LatoAndroidHuaweiPushRevicer";

    /**
     * 用于回调日志信息.
     */
    public static final String ACTION_UPDATEUI = "action.updateUI";
    /**
     * 用于回调获取到的token.
     */
    public static final String ACTION_TOKEN = "action.updateToken";


    /**
     * ArrayList does no duplicate check, so a callback registered twice is invoked twice, and each
     * unregister removes only its first occurrence.
     */
    private static List<IPushCallback> pushCallbacks = new ArrayList<>();
    /**
     * Because the lock is reentrant and dispatch iterates the list under it, a listener must not
     * register or unregister from inside onReceive on the dispatching thread, or the list changes
     * mid-iteration.
     */
    private static final Object CALLBACK_LOCK = new Object();


    /**
     * register keys receive pushCallback.
     *
     * @param pushCallback pushCallback
     */
    public static void registerPushCallback(final IPushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.add(pushCallback);
        }
    }

    /**
     * unRegister keys receive pushCallback.
     *
     * @param pushCallback pushCallback.
     */
    public static void unRegisterPushCallback(final IPushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.remove(pushCallback);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.d(TAG, "Lato: onToken获取到token:" + token);
        System.out.println("onToken获取到token:" + token);
        String belongId = extras.getString("belongId");
        Intent intent = new Intent();
        // The token intent is dispatched first; the service implementation's listener keys on this
        // action, caches the token and broadcasts it.
        intent.setAction(ACTION_TOKEN);
        intent.putExtra(ACTION_TOKEN, token);
        callBack(intent);

        // A second, separate intent carries a log line with belongId and token for UI listeners.
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "belongId is:" + belongId + " Token is:" + token);
        callBack(intent);

        // Reads the static channel fields at call time, so any metadata overrides applied by init
        // are used here.
        LatoAndroidPushUtils.broadcastToken(LatoAndroidPushServiceHuaweiImpl.DeviceType,LatoAndroidPushServiceHuaweiImpl.PushChannel,token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            JSONObject jsonObject = new JSONObject(content);
            // Either key enters the branch; a missing one is read as "", so the one present is
            // still broadcast.
            if(jsonObject.has("title") || jsonObject.has("content"))
            {
                LatoAndroidPushUtils.broadcastMessageArrived(jsonObject.optString("title"),jsonObject.optString("content"));
            }
            // The log intent is sent whether or not a message broadcast happened, and it includes
            // the full raw content.
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            Log.d(TAG, "Lato: Receive a push pass message with the message:" + content);
            callBack(intent);
        } catch (Exception e) {
            // A decoding or JSON failure is reported to listeners as a log intent with the
            // exception message and is not rethrown.
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            Log.d(TAG, "Lato: Receive push pass message, exception:" + e.getMessage());
            callBack(intent);
        }

        // Every path, including the failure path, returns false.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        Log.i(TAG, "Lato: huawei onEvent: " + event);
        // Only opened and button-click events cancel the notification; pushNotifyId defaults to 0
        // when it is absent, and 0 skips the cancel.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // Base handling runs after the local cancel.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "The Push connection status is:" + pushState);
        Log.d(TAG, "Lato: The Push connection status is:" + pushState);
        callBack(intent);
    }

    /**
     * Dispatches synchronously on the caller's thread; null entries, which registerPushCallback
     * accepts, are skipped.
     */
    private static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            for (IPushCallback pushCallback : pushCallbacks) {
                if (null != pushCallback) {
                    pushCallback.onReceive(intent);
                }
            }
        }
    }

    public interface IPushCallback {
        void onReceive(Intent intent);
    }
}
