/*
 * Push-service provider built on MiPushClient, picked by selector and then driven through init,
 * start, stop and deinit. selector accepts the device only when its manufacturer is listed, MIUI
 * push is usable, the SDK level is at least 15 and both app id and app key metadata exist. init
 * sets the static DeviceType and PushChannel labels and, in the main process only, registers for a
 * token; start and the registration callback both broadcast the token with those labels. start,
 * stop and deinit return false until init has stored the activity.
 */
package com.gardebex.android.push.xiaomi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class LatoAndroidPushServiceXiaomiImpl implements ILatoAndroidPushSelector {
    private static String TAG = "com.gardebex.android.push.xiaomi.LatoAndroidPushServiceXiaomiImpl";

    private static String MANUFACTURER = "XIAOMI";
    private static String META_MANUFACTURERS = "com.gardebex.android.push.xiaomi.manufacturers";

    private static String META_APPID = "com.gardebex.android.push.xiaomi.appid";
    private static String META_APPKEY = "com.gardebex.android.push.xiaomi.appkey";
    private static String META_DEVICETYPE = "com.gardebex.android.push.xiaomi.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.xiaomi.pushchannel";

    /**
     * Static, so values init writes are shared by every instance and persist; once set to
     * ANDROID_OTHER it stays so.
     */
    private static String DeviceType = "ANDROID_XIAOMI";
    private static String PushChannel = "XIAOMI";

    private Activity activity = null;

    /**
     * volatile so a token written by the registration callback is seen by start.
     */
    private volatile String token = null;

    private String appId = null;
    private String appKey = null;

    @Override
    public ILatoAndroidPushService selector(Activity activity, String type) {
        // Commas around both sides make only whole entries match: metadata 'A,B' gives
        // ',XIAOMI,A,B,', so a device reporting 'B' searches ',B,' and is found, while a partial
        // name like 'XIAO' searches ',XIAO,' and is not.
        String manufacturers = "," + MANUFACTURER + "," + LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity, META_MANUFACTURERS)) + ",";
        String manufacturer = "," + LatoAndroidPushUtils.getMANUFACTURER() + ",";
        if (!LatoAndroidPushUtils.containsIgnoreCase(manufacturers, manufacturer)) {
            return null;
        }
        if (!MiPushClient.shouldUseMIUIPush(activity)) {
            return null;
        }

        if (LatoAndroidPushUtils.getAndroidSdkVersion() < 15) {
            return null;
        }

        // A missing id or key rejects the provider here; init reads both again from its own
        // activity.
        this.appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        this.appKey = LatoAndroidPushUtils.getMetaData(activity, META_APPKEY);
        if (this.appId == null || this.appKey == null) {
            return null;
        }

        return this;
    }

    @Override
    public boolean init(Activity activity, String type) {
        this.activity = activity;
        this.appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        this.appKey = LatoAndroidPushUtils.getMetaData(activity, META_APPKEY);

        // Unless the metadata value is blank, it replaces the current DeviceType.
        String deviceTypeTemp = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        if (!LatoAndroidPushUtils.isBlank(deviceTypeTemp)) {
            DeviceType = deviceTypeTemp;
        }

        // Runs after the metadata override, so a device accepted through the manufacturers list
        // but not reporting XIAOMI gets ANDROID_OTHER regardless of metadata.
        if (!MANUFACTURER.equalsIgnoreCase(LatoAndroidPushUtils.getMANUFACTURER())) {
            // 增加这个判断标记为是小米的非标准设备类型。
            DeviceType = "ANDROID_OTHER";
        }

        String pushChannelTemp = LatoAndroidPushUtils.getMetaData(activity, META_PUSHCHANNEL);
        if (!LatoAndroidPushUtils.isBlank(pushChannelTemp)) {
            PushChannel = pushChannelTemp;
        }

        // Logger setup and registration run only in the process whose name equals the package
        // name.
        if (shouldInit()) {
            Log.i(TAG, "Lato: xiaomi shouldInit is true.");
            registerUserLogger();

            // The token arrives asynchronously; only result code 0 with a non-empty token is
            // stored and broadcast, and other results are ignored.
            MiPushClient.registerToken(activity, appId, appKey, null, new MiPushClient.UPSRegisterCallBack() {
                @Override
                public void onResult(MiPushClient.TokenResult result) {
                    if (result.getResultCode() == 0) {
                        if (!TextUtils.isEmpty(result.getToken())) {
                            token = result.getToken();

                            Log.d(TAG, "Lato: 小米成功獲取token");
                            LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
                        }
                    }
                }
            });
        }

        Log.d(TAG, "Lato xiaomi  end init.");

        // Returns true even when registration was skipped or has not completed.
        return true;
    }

    @Override
    public boolean start() {
        if (activity == null) {
            return false;
        }

        // Resumes delivery, then falls back to the registration id when the callback has not
        // supplied a token yet.
        MiPushClient.resumePush(activity, null);
        if (TextUtils.isEmpty(token)) {
            token = MiPushClient.getRegId(activity);
        }

        // A still-missing token is logged but start returns true; the registration callback
        // broadcasts later if it succeeds.
        if (LatoAndroidPushUtils.isBlank(token)) {
            Log.e(TAG, "Lato: 暂时无法获取到xiaomi push token.");
            return true;
        }

        LatoAndroidPushUtils.broadcastToken(DeviceType, PushChannel, token);
        return true;
    }

    @Override
    public boolean stop() {
        if (activity == null) {
            return false;
        }
        MiPushClient.pausePush(activity, null);
        Log.v(TAG, "Lato: pausePush.");
        return true;
    }

    @Override
    public boolean deinit() {
        if (activity == null) {
            return false;
        }
        MiPushClient.unregisterPush(activity);
        Log.v(TAG, "Lato: unregisterPush.");
        return true;
    }

    /**
     * Looks for the running-process entry with this pid and the package name as process name; a
     * secondary process such as one named package plus ':push' finds no match and gets false.
     */
    private boolean shouldInit() {
        if (activity == null) {
            return false;
        }
        ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = activity.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用第三方的日志输出
     */
    private void registerUserLogger() {
        // Routes the SDK's log output to Logcat under newLoggerTag with a 'lato:' prefix; the tag
        // the SDK passes to setTag is ignored.
        LoggerInterface newLogger = new LoggerInterface() {
            String newLoggerTag = "com.gardebex.android.push.xiaomi.newLoggerTag";

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(newLoggerTag, "lato:" + content, t);
            }

            @Override
            public void log(String content) {
                Log.d(newLoggerTag, "lato:" + content);
            }
        };
        Logger.setLogger(activity, newLogger);
    }

    @Override
    public void setBadgeNum(int num) {
    }

    @Override
    public void test() {
        Log.d(TAG, "Lato test");
    }
}
