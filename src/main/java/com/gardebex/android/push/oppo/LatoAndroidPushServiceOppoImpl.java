/*
 * Connects the OPPO push SDK to the app's push-selector framework. selector decides whether this
 * instance serves the device, using the device manufacturer, SDK support and the manifest
 * credentials. init registers with the SDK, start and stop resume and pause delivery, and deinit
 * unregisters. The device token reaches LatoAndroidPushUtils.broadcastToken in one of two ways:
 * synchronously in start when the SDK already holds a register ID, or later from the onRegister
 * callback. DeviceType and PushChannel are static, so a manifest override applied in init affects
 * every instance, and start, stop and deinit return false until init has stored an activity.
 */
package com.gardebex.android.push.oppo;

import android.app.Activity;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.gardebex.android.push.ILatoAndroidPushSelector;
import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushUtils;

import java.util.Arrays;
import java.util.List;

public class LatoAndroidPushServiceOppoImpl implements ILatoAndroidPushSelector {
    private static String TAG = "com.gardebex.android.push.oppo.LatoAndroidPushServiceOppoImpl";
    /**
     * Sent with every broadcast token, from start and from onRegister; init may replace it with
     * the META_DEVICETYPE metadata value.
     */
    private static String DeviceType = "ANDROID_OPPO";
    private static String PushChannel = "OPPO";
    private static String MANUFACTURER = "OPPO";
    private Activity activity = null;
    private String token = null;
    /**
     * Set to true only after start has broadcast a token, and reset to false by stop.
     */
    private boolean isStart = false;
    private String appId = null;
    private String appKey = null;
    private String appSecret = null;
    /**
     * Keys read from the app manifest through LatoAndroidPushUtils.getMetaData; the manufacturers
     * entry adds names to the built-in list used by selector.
     */
    private static String META_MANUFACTURERS = "com.gardebex.android.push.oppo.manufacturers";
    private static String META_APPID = "com.gardebex.android.push.oppo.appid";
    private static String META_APPKEY = "com.gardebex.android.push.oppo.appkey";
    private static String META_APPSECRET = "com.gardebex.android.push.oppo.appsecret";
    private static String META_DEVICETYPE = "com.gardebex.android.push.oppo.devicetype";
    private static String META_PUSHCHANNEL = "com.gardebex.android.push.oppo.pushchannel";


    @Override
    public ILatoAndroidPushService selector(Activity activity, String platform) {
        // Builds a comma-wrapped list such as ",realme,OnePlus,OPPO,extra," and searches it,
        // ignoring case, for ",<device manufacturer>,". The surrounding commas force whole-name
        // matches: manufacturer "oneplus" matches, but "OPP" does not.
        if(LatoAndroidPushUtils.containsIgnoreCase(
                "," + "realme" + "," + "OnePlus" + "," + MANUFACTURER +","+
                        LatoAndroidPushUtils.defaultString(LatoAndroidPushUtils.getMetaData(activity, META_MANUFACTURERS)) + ","
                ,
                "," + LatoAndroidPushUtils.getMANUFACTURER() + ","))
        {
            // 等于realme/oppo/oneplus

            /////////////////// Android oppo //////////////////////
            if(!PushManager.isSupportPush(activity))
            {
                // The brand matches, but the SDK reports no push support on this device, so
                // returning null declines it.
                return null;
            }else
            {
                appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
                appKey = LatoAndroidPushUtils.getMetaData(activity, META_APPKEY);
                appSecret = LatoAndroidPushUtils.getMetaData(activity, META_APPSECRET);
                // All three credentials must be present in the manifest; if any one is missing,
                // the device is declined.
                if(appId == null || appKey == null || appSecret == null)
                {
                    return null;
                }
                // Selects this same instance, which now holds the credentials read just above.
                return this;
            }
            /////////////////// Android oppo  //////////////////////
        }
        // The manufacturer is not in the list.
        return null;
    }

    @Override
    public boolean init(Activity activity, String deviceid) {
        this.activity = activity;
        // Credentials are read again here, so init does not depend on selector having run first on
        // this instance.
        appId = LatoAndroidPushUtils.getMetaData(activity, META_APPID);
        appKey = LatoAndroidPushUtils.getMetaData(activity, META_APPKEY);
        appSecret = LatoAndroidPushUtils.getMetaData(activity, META_APPSECRET);
        //自定义设备类型和推送通道，方便以后区分token
        String platform = LatoAndroidPushUtils.getMetaData(activity, META_DEVICETYPE);
        // A non-blank manifest value replaces the static default for all later token broadcasts,
        // including those made from the callback.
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
            /////////////////// Android oppo legacy push//////////////////////
            LatoAndroidPushUtils.Log.i(TAG, "初始化注册,调用register接口");
            // The register ID is delivered to mPushCallback.onRegister, which stores it in token
            // and broadcasts it.
            PushManager.getInstance().register(this.activity, appKey, appSecret, mPushCallback);
            // Asks the SDK for notification permission right after the register call.
            PushManager.getInstance().requestNotificationPermission();
            /////////////////// Android oppo  //////////////////////
        }catch (Exception e)
        {
            LatoAndroidPushUtils.Log.e(TAG, "初始化注册,调用register接口出错",e);
            // Any exception from the SDK calls makes init report failure; the fields assigned
            // above keep their values.
            return false;
        }
        return true;
    }

    @Override
    public boolean start() {
        // Guards against start being called before init, because activity is only assigned in
        // init.
        if(this.activity == null)
        {
            return false;
        }

        // Resumes delivery that stop may have paused, before the token is checked.
        PushManager.getInstance().resumePush();

        /////////////////// Android oppo //////////////////////
        if(LatoAndroidPushUtils.isBlank(this.token))//已经有token，不再获取
        {
            // Asks the SDK only when no token is cached, for example when onRegister has not yet
            // fired.
            this.token = PushManager.getInstance().getRegisterID();

        }
        if(LatoAndroidPushUtils.isBlank(this.token))//仍然没有token，不触发
        {
            LatoAndroidPushUtils.Log.e(TAG, "还无法获取到oppo push token.");
            // There is still no token, so start returns true without broadcasting and leaves
            // isStart false; onRegister broadcasts the token when the SDK delivers it.
            return true;
        }
        LatoAndroidPushUtils.broadcastToken(DeviceType,PushChannel,this.token);
        isStart = true;
        return true;
        /////////////////// Android oppo  //////////////////////
    }

    @Override
    public boolean stop() {
        if(this.activity == null)
        {
            return false;
        }
        // 应用不需要消息推送功能
        isStart = false;
        // Pauses delivery without unregistering, so start can resume it later.
        PushManager.getInstance().pausePush();
        LatoAndroidPushUtils.Log.v(TAG, "pausePush.");
        return true;
    }

    @Override
    public boolean deinit() {
        if(this.activity == null)
        {
            return false;
        }

        // The result comes back through mPushCallback.onUnRegister, which only logs it; the token
        // and activity fields keep their values.
        PushManager.getInstance().unRegister();
        LatoAndroidPushUtils.Log.v(TAG, "unregisterPush.");

        return true;
    }

    @Override
    public void setBadgeNum(int n) {
        // Badge counts are not supported on this channel, so the call does nothing.
        return;
    }
    @Override
    public void test() {
        LatoAndroidPushUtils.Log.d(TAG, "Lato test");
    }

    /**
     * Callback passed to register in init. It is created with the instance, so it shares the token
     * field and the static DeviceType and PushChannel. Every handler treats a responseCode of 0 as
     * success, and every handler except onRegister only logs through showResult.
     */
    private PushCallback mPushCallback = new PushAdapter() {

        //MCS注册回调
        @Override
        public void onRegister(int responseCode, String registerID) {
            // responseCode描述了App注册到MCS时的成功或失败状态。
            if (responseCode == 0) {
                // 成功
                showResult("注册成功", "registerId:" + registerID);
                //获取token
                token = registerID;
                // The register ID is cached first so that a later start can broadcast it without
                // asking the SDK again; it is then broadcast right away.
                LatoAndroidPushUtils.broadcastToken(DeviceType,PushChannel,token);
            } else {
                // 失败
                showResult("注册失败", "code=" + responseCode + ",msg=" + registerID);
            }
        }

        //MCS反注册回调
        @Override
        public void onUnRegister(int responseCode) {
            // responseCode描述了App与MCS反注册时的成功或失败状态。
            if (responseCode == 0) {
                // 成功
                showResult("注销成功", "code=" + responseCode);
            } else {
                // 失败
                showResult("注销失败", "code=" + responseCode);
            }
        }

        @Override
        public void onGetAliases(int responseCode, List<SubscribeResult> aliasResults) {
            // 返回结果中，包含aliases数据对象。
            if (responseCode == 0) {
                // The result list is turned into log text with toArray and Arrays.toString.
                showResult("获取别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(aliasResults.toArray()));
            } else {
                showResult("获取别名失败", "code=" + responseCode);
            }
        }

        @Override
        public void onSetAliases(int responseCode, List<SubscribeResult> aliasResults) {
            if (responseCode == 0) {
                showResult("设置别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(aliasResults.toArray()));
            } else {
                showResult("设置别名失败", "code=" + responseCode);
            }
        }

        @Override
        public void onUnsetAliases(int responseCode, List<SubscribeResult> aliasResults) {
            if (responseCode == 0) {
                showResult("取消别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(aliasResults.toArray()));
            } else {
                showResult("取消别名失败", "code=" + responseCode);
            }
        }

        @Override
        public void onSetTags(int responseCode, List<SubscribeResult> tagResults) {
            if (responseCode == 0) {
                showResult("设置标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(tagResults.toArray()));
            } else {
                showResult("设置标签失败", "code=" + responseCode);
            }
        }

        @Override
        public void onUnsetTags(int responseCode, List<SubscribeResult> tagResults) {
            if (responseCode == 0) {
                showResult("取消标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(tagResults.toArray()));
            } else {
                showResult("取消标签失败", "code=" + responseCode);
            }
        }

        @Override
        public void onGetTags(int responseCode, List<SubscribeResult> tags) {
            if (responseCode == 0) {
                showResult("获取标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(tags.toArray()));
            } else {
                showResult("获取标签失败", "code=" + responseCode);
            }
        }

        @Override
        public void onGetPushStatus(final int responseCode, int status) {
            // Push status counts as normal only when both the response code and the status are 0;
            // for example, code 0 with status 1 is logged as an error.
            if (responseCode == 0 && status == 0) {
                showResult("Push状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                showResult("Push状态错误", "code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(final int responseCode, int status) {
            if (responseCode == 0 && status == 0) {
                showResult("通知状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                showResult("通知状态错误", "code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onSetPushTime(int responseCode, String pushTime) {
            // Logged whatever the responseCode is.
            showResult("SetPushTime", "code=" + responseCode + ",result:" + pushTime);
        }

        private  void showResult(String name, String result) {
            // Every callback result goes to the debug log under the outer class's TAG.
            LatoAndroidPushUtils.Log.d(TAG, name + ": " + result);
        }
    };


}
