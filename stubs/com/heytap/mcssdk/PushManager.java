// Stand-in for the OPPO (HeyTap) push SDK's PushManager: plays the OPPO push service's part on an
// OPPO-family device, registering the app for a register id and keeping the pause state.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private PushCallback callback;
    private String registerID;
    private boolean paused;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String manufacturer = Build.MANUFACTURER;
        return "OPPO".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer)
                || "OnePlus".equalsIgnoreCase(manufacturer);
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            callback.onRegister(-2, "appKey and appSecret are required");
            return;
        }
        if (registerID == null) {
            // The register id is made here from the package name and a random UUID, unlike the
            // OPPO push service, which issues it from its server.
            registerID = context.getPackageName() + ":" + UUID.randomUUID();
        }
        callback.onRegister(0, registerID);
    }

    public void requestNotificationPermission() {
    }

    public synchronized void resumePush() {
        paused = false;
    }

    public synchronized void pausePush() {
        paused = true;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized String getRegisterID() {
        return registerID;
    }

    public synchronized void unRegister() {
        registerID = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
