// Stand-in for the vivo push SDK's PushClient: plays the vivo push service's part on a vivo-family
// device. Turning push on issues the app's reg id and hands it to the app's receiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vivo.push.sdk.BasePushMessageReceiver;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private boolean pushOn;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "iqoo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        synchronized (this) {
            if (!initialized) {
                listener.onStateChanged(-1);
                return;
            }
            pushOn = true;
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                context.sendBroadcast(new Intent(BasePushMessageReceiver.ACTION).setPackage(context.getPackageName())
                        .putExtra("regid", regId));
            }
        }
        // The listener is called on the calling thread before turnOnPush returns; the vivo SDK
        // reports the state later, from its own thread.
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        synchronized (this) {
            pushOn = false;
        }
        listener.onStateChanged(initialized ? 0 : -1);
    }

    public synchronized boolean isPushOn() {
        return pushOn;
    }

    public synchronized String getRegId() {
        return regId;
    }
}
