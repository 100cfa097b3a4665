// Stand-in for the HMS agent (HMSAgent): plays HMS Core's push part. A token asked for with
// Push.getToken is delivered to the app's PushReceiver (onToken) as HMS Core would deliver it.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HMSAgent {
    private static Context context;
    private static boolean connected;

    private HMSAgent() {
    }

    public static synchronized boolean init(Activity activity) {
        if (activity == null) {
            return false;
        }
        context = activity.getApplicationContext();
        return true;
    }

    public static synchronized void connect(Activity activity, ConnectHandler handler) {
        connected = context != null;
        handler.onConnect(connected ? 0 : -1);
    }

    public static synchronized void destroy() {
        connected = false;
        context = null;
    }

    public static final class Push {
        private static String token;

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            synchronized (HMSAgent.class) {
                if (context == null) {
                    handler.onResult(-1);
                    return;
                }
                if (token == null) {
                    // The token is made here from a random UUID, unlike HMS Core, whose push
                    // server issues it.
                    token = UUID.randomUUID().toString().replace("-", "");
                }
                context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName())
                        .putExtra("device_token", token.getBytes(StandardCharsets.UTF_8))
                        .putExtra("belongId", context.getPackageName()));
                handler.onResult(0);
            }
        }

        public static void deleteToken(String deleted, DeleteTokenHandler handler) {
            synchronized (HMSAgent.class) {
                if (deleted == null || !deleted.equals(token)) {
                    handler.onResult(-1);
                    return;
                }
                token = null;
                handler.onResult(0);
            }
        }
    }
}
