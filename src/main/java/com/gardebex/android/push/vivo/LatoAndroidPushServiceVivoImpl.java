/*
 * Connects the vivo push SDK to the same selector framework. selector matches the manufacturer and
 * checks SDK support and the manifest keys, init initializes PushClient, start turns push on and
 * publishes the register ID, and stop turns push off. Tokens are broadcast from start, from the
 * turnOnPush listener and from LatoAndroidVivoPushMessageReceiver. That receiver reads the public
 * static DeviceType and PushChannel, so manifest overrides applied in init also change what it
 * reports. setBadgeNum writes launcher badge counts through a content provider, but only when the
 * OS version check passes.
 */
package com.gardebex.android.push.vivo;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LatoAndroidPushServiceVivoImpl implements ILatoAndroidPushSelector {
    private static String TAG = "com.gardebex.android.push.vivo.LatoAndroidPushServiceVivoImpl";
    /**
     * Public so that the message receiver tags the register IDs it receives with the same values.
     */
    public static String DeviceType = "ANDROID_VIVO";
    public static String PushChannel = "VIVO";
    private static String MANUFACTURER = "VIVO";
    private Activity activity = null;
    private String token = null;
    private String appId = null;
    private String appKey = null;
    private static String META_MANUFACTURERS = "com.gardebex.android.push.vivo.manufacturers";
    /**
     * Credentials are checked under the vivo SDK's own metadata keys, not under this library's key
     * prefix.
     */
    private static String META_APPID = "com.vivo.push.app_id";
    private static String META_APPKEY = "com.vivo.push.api_key";
    private static String META_DEVICETYPE = "com.gardebex.android.push.vivo.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.vivo.pushchannel";

    @Override
    public ILatoAndroidPushService selector(Activity activity, String deviceId) {
        // Uses the same comma-wrapped whole-name match as the OPPO selector, over
        // ",iqoo,VIVO,<manifest list>,"; for example, manufacturer "vivo" matches because case is
        // ignored.
        if(LatoAndroidPushUtils.containsIgnoreCase(
                "," + "iqoo" + "," + MANUFACTURER +","+
                        LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity, META_MANUFACTURERS)) + ","
                ,
                "," + LatoAndroidPushUtils.getMANUFACTURER() + ","))
        {
            // 等于vivo

            /////////////////// Android vivo //////////////////////
            if(!PushClient.getInstance(activity).isSupport())
            {
                // The SDK reports no push support on this device, so selector declines it.
                return null;
            }else
            {
                appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
                appKey = LatoAndroidPushUtils.getMetaData(activity, META_APPKEY);
                // Both keys must be present; selector checks only that they exist.
                if(appId == null || appKey == null  )
                {
                    return null;
                }
                return this;
            }
            /////////////////// Android vivo  //////////////////////
        }
        return null;
    }

    @Override
    public boolean init(Activity activity, String deviceId) {
        // Unlike the OPPO implementation, this init does not re-read the credentials, and
        // PushClient.initialize is called without them.
        this.activity = activity;
        //自定义设备类型和推送通道，方便以后区分token
        String platform = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        // A non-blank override replaces the public static value, which the receiver also uses.
        if(!LatoAndroidPushUtils.isBlank(platform))//使用自定义名称
        {
            DeviceType = platform;
        }
        String pchannel = LatoAndroidPushUtils.getMetaData(activity, META_PUSHCHANNEL);
        if(!LatoAndroidPushUtils.isBlank(pchannel))//使用自定义名称
        {
            PushChannel = pchannel;
        }
        try {
            /////////////////// Android vivo legacy push//////////////////////
            LatoAndroidPushUtils.Log.i(TAG, "初始化注册,调用register接口");
            // Any exception here makes init return false.
            PushClient.getInstance(this.activity).initialize();
            /////////////////// Android vivo  //////////////////////
        }catch (Exception e)
        {
            LatoAndroidPushUtils.Log.e(TAG, "初始化注册,调用register接口出错",e);
            return false;
        }
        return true;
    }

    @Override
    public boolean start() {
        if(this.activity == null)
        {
            return false;
        }


        /////////////////// Android vivo //////////////////////

        PushClient.getInstance(this.activity).turnOnPush(new IPushActionListener() {
            // Runs when the SDK reports the switch result. It reads and writes the shared token
            // field, so a token fetched here is reused by later start calls.
            @Override
            public void onStateChanged(int state) {
                LatoAndroidPushUtils.Log.i(TAG, "Lato vivo turnOnPush: " + state);
                if(LatoAndroidPushUtils.isBlank(token))//已经有token，不再获取
                {
                    token = PushClient.getInstance(activity).getRegId();
                }
                if(LatoAndroidPushUtils.isBlank(token))//仍然没有token，不触发
                {
                    LatoAndroidPushUtils.Log.i(TAG, "Lato  无法获取到vivo push token2.");
                    // Still no token, so the listener returns without broadcasting.
                    return ;
                }
                LatoAndroidPushUtils.broadcastToken(DeviceType,PushChannel,token);
            }
        });
        // This check runs right after turnOnPush is requested, without waiting for the listener,
        // so the same token can be broadcast both here and from the listener.
        if(LatoAndroidPushUtils.isBlank(token))//已经有token，不再获取
        {
            token = PushClient.getInstance(this.activity).getRegId();
        }
        if(LatoAndroidPushUtils.isBlank(token))//仍然没有token，不触发
        {
            LatoAndroidPushUtils.Log.i(TAG, "Lato  无法获取到vivo push token.");
            // Unlike the OPPO start, a missing token makes this start return false, even though
            // turning push on has already been requested.
            return false;
        }
        LatoAndroidPushUtils.broadcastToken(DeviceType,PushChannel,token);
        return true;
        /////////////////// Android vivo  //////////////////////
    }

    @Override
    public boolean stop() {
        if(this.activity == null)
        {
            return false;
        }
        // 应用不需要消息推送功能
        PushClient.getInstance(this.activity).turnOffPush(new IPushActionListener() {
            // The turnOffPush result state is only logged.
            @Override
            public void onStateChanged(int state) {
                LatoAndroidPushUtils.Log.i(TAG, "Lato vivo turnOffPush: " + state);
            }
        });
        LatoAndroidPushUtils.Log.v(TAG, "pausePush.");
        return true;
    }

    @Override
    public boolean deinit() {
        if(this.activity == null)
        {
            return false;
        }
        // Only checks that init has run and writes a log line; no SDK call is made, and the cached
        // token stays.
        LatoAndroidPushUtils.Log.v(TAG, "unregisterPush.");

        return true;
    }

    @Override
    public void setBadgeNum(int n) {
        // Only systems that pass the version check get a badge update; on others, a log line is
        // written and the count is dropped.
        if (isSupportOriginOS()) {
            LatoAndroidPushUtils.Log.d(TAG, "使用 Origin OS API");
            setVivoBadgeOriginOS(n);
        } else {
            LatoAndroidPushUtils.Log.d(TAG, "使用 Funtouch OS API");
        }
    }

    @Override
    public void test() {
        LatoAndroidPushUtils.Log.d(TAG, "Lato test");
    }
    /**
     * Reads the vivo OS properties through reflection on android.os.SystemProperties.get(key,
     * default) and compares the major version: Funtouch 12 or newer, or "vos" 2 or newer, returns
     * true. For example, "vos" with "2.0.1" splits to "2" and passes, while "Funtouch" with "11.3"
     * fails. Any other name, the "unknown" default, or a non-numeric major part (a
     * NumberFormatException, which is caught and logged) gives false.
     */
    private boolean isSupportOriginOS() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            method.setAccessible(true);
            // invoke gets a null receiver because get is a static method.
            String osName = (String)method.invoke(null, "ro.vivo.os.name", "unknown");
            String osVersion = (String)method.invoke(null, "ro.vivo.os.version", "unknown");
            if ("Funtouch".equals(osName)) {
                // Funtouch OS
                String[] split = osVersion.split("\\.");
                if (split.length > 0) { // 12.X.X.X
                    return Integer.parseInt(split[0]) >= 12;
                }
            } else if ("vos".equals(osName)) {
                // Origin OS
                String[] split = osVersion.split("\\.");
                if (split.length > 0) { // 1.X.X[_os2]
                    return Integer.parseInt(split[0]) >= 2;
                }
            }
        } catch (Exception e) {
            LatoAndroidPushUtils.Log.e(TAG, "VIVO角标设置，版本检测失败", e);
        }
        return false;
    }

    /**
     * OriginOS(V2 及以上版本)角标设置API
     * @param num 角标数目
     */
    private void setVivoBadgeOriginOS(int num) {
        // Needs the activity stored by init; a null activity throws inside the try, and the
        // exception is logged as a failed badge update.
        ContentProviderClient vivoIconBadgeContentClient = null;
        try {
            Uri parse = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
            Bundle bundle = new Bundle();
            // Tells the provider which package and which activity class own the badge.
            bundle.putString("package", activity.getPackageName());
            bundle.putString("class", activity.getClass().getName());
            bundle.putInt("badgenumber", num);

            // An unstable client means a crash in the provider's process does not bring down the
            // app. A null client means no such provider exists, and the call is skipped.
            vivoIconBadgeContentClient = activity.getContentResolver().acquireUnstableContentProviderClient(parse);
            Bundle call = null;
            if(vivoIconBadgeContentClient!=null) {
                call = vivoIconBadgeContentClient.call("change_badge", null, bundle);
                // A missing result bundle or a missing "result" key is logged as -1.
                int statusCode = call != null ? call.getInt("result", -1) : -1;
                LatoAndroidPushUtils.Log.d(TAG,"VIVO角标设置statusCode:" + statusCode);
            }
        } catch (Exception e) {
            LatoAndroidPushUtils.Log.e(TAG, "VIVO角标设置失败", e);
        } finally {
            if (vivoIconBadgeContentClient != null) {
                // The client is always freed once acquired, whatever happened before.
                vivoIconBadgeContentClient.release();
            }
        }
    }

    /**
     * Builds a launcher broadcast that carries the package name, this class's name (not the
     * activity's) and the badge count.
     */
    private void setVivoBadgeFuntouchOS(int num) {
        try {
            Intent intent = new Intent();
            intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", activity.getPackageName());         // 应用包名
            intent.putExtra("className", this.getClass().getName());
            intent.putExtra("notificationNum", num);                         // 角标数目

            try {
                // 让后台接收者也能收到广播，取不到常量时直接使用其值
                Field field = Intent.class.getField("FLAG_RECEIVER_INCLUDE_BACKGROUND");
                // Reads the Intent constant by reflection; getInt takes null because the field is
                // static.
                int FLAG_RECEIVER_INCLUDE_BACKGROUND = field.getInt(null);
                intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
            } catch (Exception e) {
                // Fallback flag used when the reflective lookup throws.
                intent.addFlags(0x01000000);
            }
            // Any failure while building or sending the broadcast is swallowed without being
            // logged.
            activity.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


}
