// Stand-in for the Honor push SDK's HonorPushClient: plays the Honor push service's part on an
// Honor device, issuing this app's token and keeping the notification-center switch.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;
    private String token;
    private boolean notificationCenterOn;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** With autoInitToken the token is handed to the app's HonorMessageService, as onNewToken. */
    public synchronized void init(Context context, boolean autoInitToken) {
        this.context = context.getApplicationContext();
        if (autoInitToken) {
            context.startService(new Intent(HonorMessageService.ACTION).setPackage(context.getPackageName())
                    .putExtra("token", issueToken()));
        }
    }

    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(-1, "HonorPushClient is not initialized");
            return;
        }
        callback.onSuccess(issueToken());
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        setNotificationCenter(true, callback);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        setNotificationCenter(false, callback);
    }

    public boolean isNotificationCenterOn() {
        return notificationCenterOn;
    }

    private synchronized void setNotificationCenter(boolean on, HonorPushCallback<Void> callback) {
        if (context == null) {
            callback.onFailure(-1, "HonorPushClient is not initialized");
            return;
        }
        notificationCenterOn = on;
        callback.onSuccess(null);
    }

    private String issueToken() {
        if (token == null) {
            // The token is made here from the package name and a random UUID, unlike Honor Push,
            // which issues it from its server.
            token = context.getPackageName() + ":" + UUID.randomUUID();
        }
        return token;
    }
}
