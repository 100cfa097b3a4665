// Stand-in for the Xiaomi push SDK's MiPushClient: plays the Xiaomi push service's part on a
// Xiaomi device, registering the app for a reg id and keeping the pause state.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class MiPushClient {
    private static String regId;
    private static boolean paused;

    public interface UPSRegisterCallBack {
        void onResult(TokenResult result);
    }

    public static class TokenResult {
        private final long resultCode;
        private final String token;

        TokenResult(long resultCode, String token) {
            this.resultCode = resultCode;
            this.token = token;
        }

        public long getResultCode() {
            return resultCode;
        }

        public String getToken() {
            return token;
        }
    }

    public static boolean shouldUseMIUIPush(Context context) {
        // Only the manufacturer name is compared here; the Xiaomi SDK also checks that the
        // device's own push service is installed.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Registers the app; the reg id reaches the callback and the app's receiver. */
    public static void registerToken(Context context, String appId, String appKey, String options, UPSRegisterCallBack callBack) {
        String token;
        synchronized (MiPushClient.class) {
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                Logger.log("register failed: appId and appKey are required");
                callBack.onResult(new TokenResult(70000001, null));
                return;
            }
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
            }
            token = regId;
        }
        Logger.log("register succeeded");
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("message", message));
        callBack.onResult(new TokenResult(0, token));
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized boolean isPaused() {
        return paused;
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
    }
}
