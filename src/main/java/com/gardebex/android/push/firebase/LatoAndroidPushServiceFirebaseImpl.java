/*
 * Provides the Firebase Cloud Messaging backend for the push abstraction. selector reports this
 * class usable only when the Android version is at least Jelly Bean and the app id, API key,
 * project id and sender id are all present in manifest meta-data. init then builds a FirebaseApp
 * from those values, may override the reported device type and push channel, and requests a token
 * asynchronously. Tokens arrive in the getDeviceToken callback, which caches them and broadcasts
 * them through LatoAndroidPushUtils. start rebroadcasts the cached token or requests a new one,
 * while stop and deinit only log.
 */
package com.gardebex.android.push.firebase;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;

public class LatoAndroidPushServiceFirebaseImpl implements ILatoAndroidPushSelector {

    private static String META_MANUFACTURERS = "com.gardebex.android.push.firebase.manufacturers";
    private static String MANUFACTURER = "FIREBASE";
    private static String META_APPID = "com.gardebex.android.push.firebase.appid";
    private static String META_APIKEY = "com.gardebex.android.push.firebase.apikey";
    private static String META_PROJECTID = "com.gardebex.android.push.firebase.projectid";
    private static String META_SENDERID = "com.gardebex.android.push.firebase.senderid";
    private static String META_DEVICETYPE = "com.gardebex.android.push.firebase.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.firebase.pushchannel";
    /**
     * These fields are static, so values overridden from meta-data in init apply to every instance
     * and to all later broadcasts.
     */
    private static String DeviceType = "ANDROID_FIREBASE";
    private static String PushChannel = "FIREBASE";
    /**
     * Set by init, even when the argument is null; start, stop and deinit treat a null activity as
     * not initialized.
     */
    private Activity activity = null;
    private static String TAG = "com.gardebex.android.push.firebase.LatoAndroidPushServiceFirebaseImpl";

    // 设备token缓存
    private volatile String token = null;

    @Override
    public ILatoAndroidPushService selector(Activity activity, String param) {
        String _m = "," + MANUFACTURER + ",";
        String _manufacturers = LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity,META_MANUFACTURERS));
        _m += _manufacturers+",";
        if(!LatoAndroidPushUtils.containsIgnoreCase(_m,"," + MANUFACTURER + ",")) {
           return null;
        }
        int androidSdkVersion = LatoAndroidPushUtils.getAndroidSdkVersion();
        if (androidSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        // All four Firebase options must be present; a missing one makes this backend unavailable
        // here rather than failing later in init.
        String appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        String apikey = LatoAndroidPushUtils.getMetaData(activity, META_APIKEY);
        String projectId = LatoAndroidPushUtils.getMetaData(activity, META_PROJECTID);
        String senderId = LatoAndroidPushUtils.getMetaData(activity, META_SENDERID);
        if (appId == null || apikey == null || projectId == null || senderId == null){
            return null;
        }
        return this;
    }

    @Override
    public boolean init(Activity activity,String param) {

        this.activity = activity;
        if (activity == null){
            Log.d(TAG, "Lato: Firebase init activity is null");
            return false;
        }
        String appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        String apikey = LatoAndroidPushUtils.getMetaData(activity, META_APIKEY);
        String projectId = LatoAndroidPushUtils.getMetaData(activity, META_PROJECTID);
        String senderId = LatoAndroidPushUtils.getMetaData(activity, META_SENDERID);

        // selector already checked these values, but init checks again so that a direct call with
        // incomplete configuration returns false.
        if (appId == null || apikey == null || projectId == null || senderId == null){
            Log.e(TAG, "Lato: Firebase配置参数不完整");
            return false;
        }

        String deviceType = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        // Blank meta-data keeps the current value, which starts as ANDROID_FIREBASE and FIREBASE.
        if (!LatoAndroidPushUtils.isBlank(deviceType)){
            DeviceType = deviceType;
        }
        String pushChannel = LatoAndroidPushUtils.getMetaData(activity, META_PUSHCHANNEL);
        if (!LatoAndroidPushUtils.isBlank(pushChannel)){
            PushChannel = pushChannel;
        }
        try {
            // 检查是否已经初始化
            if (FirebaseApp.getApps(this.activity).isEmpty()) {
                // The options are applied only when no FirebaseApp exists yet. An existing app,
                // such as one from an earlier init, is reused with whatever options it was created
                // with.
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(appId)
                        .setApiKey(apikey)
                        .setGcmSenderId(senderId)
                        .setProjectId(projectId)
                        .build();
                FirebaseApp.initializeApp(this.activity, options);
                Log.d(TAG, "Lato: Firebase初始化成功");
            } else {
                Log.d(TAG, "Lato: Firebase已经初始化");
            }

            // 获取token
            getDeviceToken();
            // Returns before any token arrives, so true means only that initialization and the
            // token request did not throw.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Lato: Firebase初始化失败", e);
            return false;
        }
    }

    @Override
    public boolean start() {
        Log.d(TAG, "Lato: Firebase start, token: " + token);

        if (activity == null){
            Log.d(TAG, "Lato: Firebase activity is null");
            return false;
        }

        // 如果已经有token，直接使用
        if (token != null && !"".equals(token)){
            // A cached non-empty token is rebroadcast at once.
            Log.d(TAG, "Lato: Firebase broadcastToken");
            LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
            return true;
        } else {
            // 重新获取token
            Log.d(TAG, "Lato: Firebase no Token, retry get token");
            // Both branches return true; a new token, if any, is broadcast later from the
            // getDeviceToken callback.
            getDeviceToken();
            return true;
        }
    }

    @Override
    public boolean stop() {
        // Only checks that init has stored an activity; Firebase itself is not paused and the
        // cached token stays.
        if (activity == null){
            return false;
        }
        Log.d(TAG, "Lato: Firebase stop");
        return true;
    }

    @Override
    public boolean deinit() {
        // As in stop, no Firebase state is released here; the FirebaseApp and the cached token
        // stay as they are.
        if(activity == null){
            return false;
        }
        Log.d(TAG, "Lato: Firebase deinit");
        return true;
    }

    /**
     * 获取设备token
     */
    private void getDeviceToken() {
        // The token request is asynchronous. A failed task or a null result only logs and leaves
        // any earlier token in place. Exceptions thrown while starting the request, for example by
        // FirebaseMessaging.getInstance, are caught below.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful() || task.getResult() == null) {
                                Log.e(TAG, "Lato: Firebase获取Token失败", task.getException());
                                return;
                            }

                            // 获取token成功
                            String newToken = task.getResult();
                            // The token is stored in the volatile field so that start and test see
                            // the value set by this callback. The broadcast uses the DeviceType
                            // and PushChannel that are current when the callback runs.
                            token = newToken;
                            Log.d(TAG, "Lato: Firebase Token: " + token);

                            // 广播token
                            LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Lato: Firebase获取Token异常", e);
        }
    }

    @Override
    public void setBadgeNum(int num) {
        // 角标设置未实现，仅记录日志
        Log.d(TAG, "Lato: Firebase setBadgeNum: " + num + " (未实现)");
    }

    @Override
    public void test() {
        Log.d(TAG, "Lato: Firebase test");
        if (token != null) {
            Log.d(TAG, "Lato: Firebase current token: " + token);
        } else {
            Log.d(TAG, "Lato: Firebase token is null");
        }
    }
}
