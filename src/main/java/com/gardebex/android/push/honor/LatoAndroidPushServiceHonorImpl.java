/*
 * Provides the Honor push backend. selector accepts the device only when its manufacturer is
 * listed, the Honor SDK reports support and an app id exists in meta-data; it also records the
 * initToken flag that init passes to HonorPushClient.init. init also registers a receiver that
 * turns badge-update broadcasts into launcher badge changes. start requests the push token and
 * turns notifications on, stop turns them off, and deinit unregisters the badge receiver. The
 * token lives in a public static field shared with LatoAndroidHonorMessageReceiver.
 */
package com.gardebex.android.push.honor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;

public class LatoAndroidPushServiceHonorImpl implements ILatoAndroidPushSelector{

    private static String META_MANUFACTURERS = "com.gardebex.android.push.honor.manufacturers";
    private static String MANUFACTURER = "HONOR";
    private static String META_APPID = "com.hihonor.push.app_id";
    private static String META_INITTOKEN = "com.gardebex.android.push.honor.initToken";
    private static String META_DEVICETYPE = "com.gardebex.android.push.honor.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.honor.pushchannel";
    /**
     * These fields are public and static so LatoAndroidHonorMessageReceiver broadcasts with the
     * same values; init may replace them from meta-data.
     */
    public static String DeviceType = "ANDROID_HONOR";
    public static String PushChannel = "HONOR";
    private Activity activity = null;
    private String appId = null;
    /**
     * Set only by selector, so calling init without selector initializes the SDK with false.
     */
    private boolean initToken = false;
    /**
     * Set when the badge receiver is registered and cleared by deinit; init checks it so repeated
     * calls register only once.
     */
    private BroadcastReceiver badgeReceiver = null;
    private static String TAG = "com.gardebex.android.push.honor.LatoAndroidPushServiceHonorImpl";

    /**
     * Written by start's token callback and by the receiver's onNewToken; it is volatile because
     * these writes come from SDK callbacks.
     */
    public static volatile String token = null;

    @Override
    public ILatoAndroidPushService selector(Activity activity, String param) {
        // HONOR is always in the list, and the meta-data adds more names. With meta-data "HUAWEI"
        // the search string becomes ",HONOR,HUAWEI,", which contains ",HUAWEI," but not ",HUA,".
        // The device value comes from getMANUFACTURER.
        String _m = "," + MANUFACTURER + ",";
        String _manufacturers = LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity,META_MANUFACTURERS));
        _m += _manufacturers+",";
        if(!LatoAndroidPushUtils.containsIgnoreCase(_m,"," + LatoAndroidPushUtils.getMANUFACTURER() + ",")) {
            return null;
        }

        if(!HonorPushClient.getInstance().checkSupportHonorPush(activity)){
            return null;
        }

        // appId is stored before the null check below. initToken becomes true only for the value
        // "true" in any letter case; any other value, or none, leaves it unchanged.
        appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        String initTokenMeta = LatoAndroidPushUtils.getMetaData(activity, META_INITTOKEN);
        if ("true".equalsIgnoreCase(initTokenMeta)){
            initToken = true;
        }
        if (appId == null){
            return null;
        }
        return this;
    }

    @Override
    public boolean init(Activity activity, String param) {
        this.activity = activity;
        String deviceType = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        if (!LatoAndroidPushUtils.isBlank(deviceType)){
            DeviceType = deviceType;
        }
        String pushChannel = LatoAndroidPushUtils.getMetaData(activity, META_PUSHCHANNEL);
        if (!LatoAndroidPushUtils.isBlank(pushChannel)){
            PushChannel = pushChannel;
        }
        if (badgeReceiver == null){
            registerBadgeReceiver();
        }
        try {
            Log.i(TAG, "初始化注册,调用register接口");
            // An exception from the SDK init makes this method return false, but the badge
            // receiver registered above stays registered.
            HonorPushClient.getInstance().init(activity, initToken);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "初始化注册,调用register接口出错",e);
            return false;
        }
    }

    @Override
    public boolean start() {
        if (activity == null){
            return false;
        }
        // getPushToken is asynchronous. Its callback keeps a non-blank token and then broadcasts
        // whichever token is stored, or logs and stops if none is.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "Lato honor turnOnPush: " + s);
                if (!LatoAndroidPushUtils.isBlank(s)) {
                    token = s;
                }
                if (LatoAndroidPushUtils.isBlank(token)) {
                    Log.i(TAG, "Lato  无法获取到honor push token2.");
                    return;
                }
                LatoAndroidPushUtils.broadcastToken(DeviceType,LatoAndroidPushServiceHonorImpl.PushChannel, token);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e(TAG,"Lato  无法获取到honor push token:" + i + s);
            }
        });

        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void arg0) {
                Log.i(TAG, "Lato honor 打开应用通知栏状态成功.");
            }

            @Override
            public void onFailure(int errCode, String errString) {
                Log.e(TAG, "Lato honor 打开应用通知栏状态失败:" + errCode + errString);
            }
        });

        // Unless the callback above has already run, this check sees a token stored earlier, such
        // as one from onNewToken. When there is none yet, start returns false, although the
        // callback may still broadcast a token later.
        if (LatoAndroidPushUtils.isBlank(token)) {
            Log.i(TAG, "Lato  无法获取到honor push token.");
            return false;
        }
        LatoAndroidPushUtils.broadcastToken(DeviceType,LatoAndroidPushServiceHonorImpl.PushChannel, token);

        return true;
    }

    @Override
    public boolean stop() {
        if (activity == null){
            return false;
        }
        // stop only turns off the notification center. deinit logs and drops the badge receiver.
        HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void arg0) {
                Log.i(TAG, "Lato honor 关闭应用通知栏状态成功.");
            }

            @Override
            public void onFailure(int errCode, String errString) {
                Log.e(TAG, "Lato honor 关闭应用通知栏状态失败:" + errCode + errString);
            }
        });
        Log.v(TAG, "pausePush.");
        return true;
    }

    @Override
    public boolean deinit() {
        if(activity == null){
            return false;
        }
        Log.v(TAG, "unregisterPush.");
        if (badgeReceiver != null) {
            activity.unregisterReceiver(badgeReceiver);
            // Clearing the field lets a later init register a new receiver.
            badgeReceiver = null;
        }
        return true;
    }

    /**
     * 注册角标广播接收器
     */
    private void registerBadgeReceiver() {
        // Listens for BADGE_UPDATE_ACTION broadcasts whose "data" extra is a JSON string. Null or
        // empty data is ignored; otherwise parseBadgeNumFromJson yields the count passed to
        // setBadgeNum. The receiver is registered on the activity and stays until deinit
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LatoAndroidPushUtils.BADGE_UPDATE_ACTION);
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LatoAndroidPushUtils.BADGE_UPDATE_ACTION.equals(intent.getAction())) {
                    String data = intent.getStringExtra("data");
                    if (data != null && !data.isEmpty()) {
                        int finalBadgeNum = LatoAndroidPushUtils.parseBadgeNumFromJson(data);
                        // 设置角标
                        setBadgeNum(finalBadgeNum);

                        Log.d(TAG, "Lato: 荣耀推送设置角标: " + finalBadgeNum + ", JSON: " + data);
                    }
                }
            }
        };
        activity.registerReceiver(badgeReceiver, filter);
    }
    /**
     * 设置荣耀设备角标
     *
     * @param num 角标数字
     */
    @Override
    public void setBadgeNum(int num) {
        // Sends the count to the Honor launcher's badge content provider through its change_badge
        // call, naming this package and the activity's class. Any exception, including one from a
        // missing provider or from a null activity before init, is caught and only printed.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", activity.getPackageName());
            bundle.putString("class", activity.getClass().getName());
            bundle.putInt("badgenumber", num);
            activity.getContentResolver().call(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"), "change_badge", null, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void test() {
        Log.d(TAG, "Lato test");
    }
}
