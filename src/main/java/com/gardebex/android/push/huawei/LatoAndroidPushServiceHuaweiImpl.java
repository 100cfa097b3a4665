/*
 * Implements the Huawei push channel behind ILatoAndroidPushSelector. selector checks
 * manufacturer, SDK level, EMUI API level, the installed com.huawei.hwid version and the app id
 * metadata, and returns itself or null. init stores the activity, applies metadata overrides to
 * the static channel fields, registers a badge receiver, initializes HMSAgent and then, on
 * success, registers a token listener, connects and requests a token. start, stop and deinit
 * depend on the activity stored by init, so the expected order is selector, init, start or stop,
 * and deinit last. Tokens arrive asynchronously through the receiver callback and are cached in
 * the token field.
 */
package com.gardebex.android.push.huawei;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;

import java.lang.reflect.Method;

public class LatoAndroidPushServiceHuaweiImpl implements ILatoAndroidPushSelector {

    /**
     * These fields are static and mutable, so init's metadata overrides are seen by every instance
     * and by the receiver's broadcastToken call.
     */
    public static String DeviceType = "ANDROID_HUAWEI";
    public static String PushChannel = "HUAWEI";

    private static String TAG = "com.gardebex.android.push.huawei.LatoAndroidPushServiceHuaweiImpl";
    private static String META_APPID = "com.huawei.hms.client.appid";
    private static String META_DEVICETYPE = "com.gardebex.android.push.huawei.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.huawei.pushchannel";

    private static String MANUFACTURER_HUAWEI = "HUAWEI";
    private static String MANUFACTURER_HONOR = "HONOR";
    private static String META_MANUFACTURERS = "com.gardebex.android.push.huawei.manufacturers";

    /**
     * Set only by init; start, stop and deinit return false while it is null.
     */
    private Activity activity = null;
    /**
     * Written by the token listener registered in init, and cleared by stop.
     */
    private String token = null;
    /**
     * Non-null exactly while a receiver registered by this instance is active, which prevents a
     * second registration on repeated init.
     */
    private BroadcastReceiver badgeReceiver = null;

    @Override
    public ILatoAndroidPushService selector(Activity activity, String pushServiceList) {
        // With metadata "HONOR,XYZ" this builds ",HUAWEI,HONOR,XYZ,", and a manufacturer of
        // "honor" matches as ",honor," case-insensitively; the comma padding stops partial names
        // such as "HUA" from matching.
        String MixMANUFACTURER_HUAWEI = "," + MANUFACTURER_HUAWEI + "," + LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity, META_MANUFACTURERS)) + ",";
        if (LatoAndroidPushUtils.containsIgnoreCase(MixMANUFACTURER_HUAWEI, "," + LatoAndroidPushUtils.getMANUFACTURER() + ",")) {
            if(LatoAndroidPushUtils.getAndroidSdkVersion() < 23){
                return null;
            }
            // An unreadable property yields 0, so devices without the EMUI level property are
            // rejected.
            if (checkEmuiApiLevel() < 10) {
                return null;
            }

            // A missing com.huawei.hwid package yields version 0 and is rejected the same way as
            // an old one.
            if (checkHwidVersion(activity) < 20401300) {
                return null;
            }

            if (LatoAndroidPushUtils.getMetaData(activity, META_APPID) == null) {
                return null;
            }
            return this;
        } else {
            return null;
        }
    }

    @Override
    public boolean init(Activity activity, String pushServiceList) {
        // A null activity is only logged here; the later start, stop and deinit calls detect it
        // through this field.
        this.activity = activity;
        if (this.activity == null) {
            Log.d(TAG, "Lato: init activity is null");
        }

        // Returning here happens before any receiver or agent registration, so a missing app id
        // leaves no state behind.
        if (LatoAndroidPushUtils.getMetaData(activity, META_APPID) == null) {
            return false;
        }

        String deviceType = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        if (!LatoAndroidPushUtils.isBlank(deviceType)) {
            DeviceType = deviceType;
        }

        String pushChannel = LatoAndroidPushUtils.getMetaData(activity, META_PUSHCHANNEL);
        if (pushChannel != null && !"".equals(pushChannel)) {
            PushChannel = pushChannel;
        }
        // If HMSAgent.init fails below, the badge receiver still stays registered, and deinit is
        // what removes it.
        if(badgeReceiver == null)
        {
            registerBadgeReceiver();
        }

        Log.d(TAG, "Lato: HMSAgent.init");
        boolean bRet = HMSAgent.init(this.activity);
        if (bRet) {
            Log.d(TAG, "Lato: HMSAgent.init Succ");
            // The listener captures this instance: on ACTION_TOKEN it stores the token here and
            // broadcasts it with the current static channel values. Each successful init adds
            // another listener.
            LatoAndroidHuaweiPushRevicer.registerPushCallback(new LatoAndroidHuaweiPushRevicer.IPushCallback() {
                @Override
                public void onReceive(Intent intent) {
                    if (LatoAndroidHuaweiPushRevicer.ACTION_TOKEN.equalsIgnoreCase(intent.getAction())) {
                        token = intent.getStringExtra(LatoAndroidHuaweiPushRevicer.ACTION_TOKEN);
                        Log.d(TAG, "Lato: 获取到token:" + token + ", intent:" + intent.toString());
                        LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
                    }
                }
            });
            HMSAgent.connect(this.activity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.d(TAG, "Lato: HMS connect end:" + rst);
                }
            });
            // The handler only logs rtnCode; the token itself comes later through the receiver's
            // onToken and the listener above.
            hmsGetToken();
        }

        return bRet;
    }

    @Override
    public boolean start() {
        Log.d(TAG, "Lato : start, token: " + token);
        if (this.activity == null) {
            Log.d(TAG, "Lato : activity is null");
            return false;
        }
        // With no cached token a new request is made and true is returned at once, so broadcasting
        // waits for the asynchronous callback.
        if (token == null || "".equals(token)) {
            Log.d(TAG, "Lato no Token");
            hmsGetToken();
        } else {
            Log.d(TAG, "LatoAndroidPushUtils.broadcastToken");
            LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (this.activity == null) {
            return false;
        }
        // Deletion completes asynchronously, but the cache is cleared immediately, so the next
        // start requests a fresh token.
        hmsDeleteToken(token);
        token = null;

        return true;
    }

    @Override
    public boolean deinit() {
        if (this.activity == null) {
            return false;
        }

        // badgeReceiver is nulled after unregistering so that a later init registers it again.
        HMSAgent.destroy();
        if (badgeReceiver != null) {
            this.activity.unregisterReceiver(badgeReceiver);
            badgeReceiver = null;
        }
        return true;
    }

    @Override
    public void test() {
        Log.d(TAG, "Lato test");
    }

    private void hmsDeleteToken(String token) {
        Log.d(TAG, "Lato delete token: begin");
        HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.d(TAG, "Lato delete token: end" + rtnCode);
            }
        });
    }

    private void hmsGetToken() {
        Log.d(TAG, "Lato get token: begin");
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.d(TAG, "Lato get token: end" + rtnCode);
            }
        });
    }


    /**
     * Reads ro.build.hw_emui_api_level through reflection; any failure, including a missing class
     * or a non-numeric or empty value, leaves 0. The int is returned widened to double.
     */
    private double checkEmuiApiLevel() {
        int emuiApiLevel = 0;
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            String key = "ro.build.hw_emui_api_level";
            emuiApiLevel = Integer.parseInt((String) method.invoke(cls, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Lato emuiApiLevel=" + emuiApiLevel);
        return emuiApiLevel;
    }

    /**
     * Returns the versionCode of com.huawei.hwid, or 0 when that package is not installed.
     */
    private int checkHwidVersion(  Activity activity ) {
        int version = 0;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);

            if(pi != null){
                version = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Lato checkHwidVersion=" + version);
        return version;
    }

    /**
     * The receiver is registered on the stored activity, so init must have set a non-null activity
     * before this runs.
     */
    private void registerBadgeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LatoAndroidPushUtils.BADGE_UPDATE_ACTION);
        badgeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(LatoAndroidPushUtils.BADGE_UPDATE_ACTION.equals(intent.getAction()))
                {
                    // 当收到广播时，处理 JSON 字符串
                    String jsonData = intent.getStringExtra("data");
                    // Null or empty data is ignored; other strings are parsed into a count and
                    // applied to the launcher badge.
                    if(jsonData != null && !jsonData.isEmpty())
                    {
                        int badgeNum = LatoAndroidPushUtils.parseBadgeNumFromJson(jsonData);
                        setBadgeNum(badgeNum);
                        Log.d(TAG, "Lato: 华为推送设置角标: " + badgeNum + ", JSON: " + jsonData);
                    }
                }
            }
        };
        this.activity.registerReceiver(badgeReceiver, intentFilter);
    }

    /**
     * Sends package, activity class name and count to the launcher settings provider's
     * change_badge method. Any exception, such as an unknown provider or a null activity, is
     * printed and swallowed.
     */
    @Override
    public void setBadgeNum(int badgeNum) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", this.activity.getPackageName());
            extra.putString("class", this.activity.getClass().getName());
            extra.putInt("badgenumber", badgeNum);
            this.activity.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
