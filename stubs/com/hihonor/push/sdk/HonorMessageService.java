// Stand-in for the Honor push SDK's HonorMessageService: the app's service that the Honor push
// service starts with a new token (extra "token") or a pass-through message (extra "data").
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("token")) {
                onNewToken(intent.getStringExtra("token"));
            }
            if (intent.hasExtra("data")) {
                onMessageReceived(new HonorPushDataMsg(intent.getStringExtra("data")));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
