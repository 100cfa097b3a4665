package com.gardebex.android.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatoAndroidPushUtils {
    private static String TAG = "com.gardebex.android.push.LatoAndroidPushUtils";
    public static class Log {

        public static int i(String tag, String msg) {
            return android.util.Log.i(tag, msg);
        }
        public static int v(String tag, String msg) {
            return android.util.Log.v(tag, msg);
        }

        public static int d(String tag, String msg) {
            return android.util.Log.d(tag, msg);
        }
        public static int e(String tag, String msg, Exception e) {
            return android.util.Log.e(tag, msg, e);
        }

        public static int e(String tag, String msg) {
            return android.util.Log.e(tag, msg);
        }
    }

    public static volatile Activity Activity = null;
    public static AtomicBoolean CanSendToken = new AtomicBoolean(false);
    private static String META_PUSHSERVICE_PREFIX = "com.gardebex.android.push.service.";
    private static LinkedHashMap<String, ILatoAndroidPushSelector> PushSelectors = null;
    private static ILatoAndroidPushService DefaultPushService = null;
    private static synchronized LinkedHashMap<String, ILatoAndroidPushSelector> getPushSelectors() {
        if (PushSelectors == null && Activity != null) {
            synchronized (LatoAndroidPushUtils.class) {
                if (PushSelectors != null) return PushSelectors;
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = LatoAndroidPushUtils.class.getClassLoader();
                }
                PushSelectors = new LinkedHashMap<String, ILatoAndroidPushSelector>();
                for (int i = 1; i < 100; ++i) {
                    String clsName = getMetaData(Activity, META_PUSHSERVICE_PREFIX + i);
                    if (isBlank(clsName)) {
                        break;
                    }
                    try {
                        ILatoAndroidPushSelector pushSelector = null;
                        if (!PushSelectors.containsKey(clsName)) {
                            pushSelector = (ILatoAndroidPushSelector) classLoader.loadClass(clsName).newInstance();
                            if (pushSelector != null) {
                                PushSelectors.put(clsName, pushSelector);
                            }
                        }
                        if (pushSelector != null) DefaultPushService = pushSelector;
                    } catch (Exception e) {
                        Log.e(TAG, "Lato: 找不到该service类" + clsName);
                        e.printStackTrace();
                    }
                }

                String serviceClsName = getMetaData(Activity, META_PUSHSERVICE_PREFIX + "default");

                try {
                    if (!isBlank(serviceClsName)) {
                        ILatoAndroidPushSelector pushSelector = PushSelectors.get(serviceClsName);
                        if (pushSelector == null) {
                            pushSelector = (ILatoAndroidPushSelector) classLoader.loadClass(serviceClsName).newInstance();
                        }
                        if (pushSelector != null) {
                            DefaultPushService = pushSelector;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Lato: 找不到defalut service类" + serviceClsName);
                    e.printStackTrace();
                }
            }
        }
        return PushSelectors;
    }

    public static ILatoAndroidPushService getDefaultPushService() {
        ILatoAndroidPushService pushService = null;
        synchronized (LatoAndroidPushUtils.class) {
            pushService = DefaultPushService;
        }
        if (pushService == null) {
            getPushSelectors(); // 先初始化一下
            synchronized (LatoAndroidPushUtils.class) {
                pushService = DefaultPushService;
            }
        }
        return pushService;
    }


    /**
     * 检測此pushSerivce是否是指定的defaultPushService
     */
    public static boolean checkIsDefaultPushService(ILatoAndroidPushService pushService) {
        ILatoAndroidPushService defaultPushService = getDefaultPushService();
        if (pushService == defaultPushService) return true;
        if (defaultPushService != null && pushService != null
                && defaultPushService.getClass().getName().equals(pushService.getClass().getName())) {
            return true;
        }
        return false;
    }

    public static ILatoAndroidPushService selector(String jsonParams) {
        if (Activity == null) {
            return null;
        }
        ILatoAndroidPushService pushService = null;

        // 如果用户传递了指定要切换的推送类，则直接使用
        if (!isBlank(jsonParams)) {
            String pushChannel = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                if (jsonObject.has("pushChannel")) {
                    pushChannel = jsonObject.getString("pushChannel");
                }
                if (!isBlank(pushChannel)) { // 找到了使用哪个推送
                    String serviceClsName = getMetaData(Activity, pushChannel);
                    ILatoAndroidPushSelector selectedPushSelector = null;
                    try {
                        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                        if (classLoader == null) {
                            classLoader = LatoAndroidPushUtils.class.getClassLoader();
                        }
                        selectedPushSelector = (ILatoAndroidPushSelector) classLoader.loadClass(serviceClsName).newInstance();
                    } catch (Exception e) {
                        Log.e(TAG, "Lato: 无法创建指定的推送服务类: " + serviceClsName, e);
                    }
                    if (selectedPushSelector != null) {
                        try {
                            pushService = selectedPushSelector.selector(Activity, jsonParams);
                            if (pushService != null) {
                                return pushService;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Lato: 指定推送通道异常: " + pushChannel, e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Lato: 解析jsonParms失败，继续使用自动选择模式", e);
            }
        }

        LinkedHashMap<String, ILatoAndroidPushSelector> allPushSelectors = getPushSelectors();
        if (allPushSelectors != null) {
            for (ILatoAndroidPushSelector selector : allPushSelectors.values()) {
                try {
                    pushService = selector.selector(Activity, jsonParams);
                    if (pushService != null) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (pushService == null) {
            // 如果为null，则使用默认的推送SDK
            pushService = DefaultPushService;
        }
        return pushService;
    }

    public static synchronized void broadcastToken(String OSName, String channelName, String token) {
        if (Activity == null || isBlank(token) || !CanSendToken.getAndSet(false) ) {
            return;
        }
        Intent intent = new Intent();

        String data = String.format(
                "{\"eversheet\":{\"version\":1,\"dataName\":\"dataSet\"},\"dataSet\":[{\"设备型号大类\":\"%s\", \"推送通道\":\"%s\", \"推送token\":\"%s\"}]}",
                /**
                 * "{
                 *     "eversheet": {
                 *         "version": 1,
                 *         "dataName": "dataSet"
                 *     },
                 *     "dataSet": [
                 *         {
                 *             "设备型号大类": "设备型号大类",
                 *             "推送通道": "推送通道",
                 *             "推送token": "推送token" }
                 *        ]
                 *    }
                 *"
                 */

                escapeJsonValue(OSName),  // os    设备型号大类
                escapeJsonValue(channelName), // channel 推送通道
                escapeJsonValue(token)    // token
        );
        Log.d(TAG, "Lato: sendBroadcast(eversheet.push.token):" + data);

        intent.setAction("eversheet.push.token");
        intent.setPackage(Activity.getPackageName());

        intent.putExtra("data", data);
        Activity.sendBroadcast(intent);
        // 如果有缓存的发送transmissionContent的发送器，则调用send(),并注销它
        if (PreBroadcastTCSender != null) {
            PreBroadcastTCSender.send();
            PreBroadcastTCSender = null;
        }
    }

    public static synchronized void broadcastMessageArrived(String title, String content) {
        if (Activity == null || (isBlank(title) && isBlank(content))) {
            return;
        }
        Intent intent = new Intent();
        String data = "{\"eversheet\":{\"version\":1,\"dataName\":\"dataSet\"},\"dataSet\":[{\"消息标题\":\"%s\", \"消息内容\":\"%s\"}]}";
        data = String.format(data, escapeJsonValue(title), escapeJsonValue(content));
        Log.d(TAG, "Lato: sendBroadcast(eversheet.push.message_arrived):" + data);
        intent.setAction("eversheet.push.message_arrived");
        intent.setPackage(Activity.getPackageName());
        intent.putExtra("data", data);
        Activity.sendBroadcast(intent);
    }

    /**
     * {@link PreBroadcastTCSender}
     */
    private interface LatoPreBroadcastTCSender {
        void send();
    }

    private static volatile LatoPreBroadcastTCSender PreBroadcastTCSender = null;

    /**
     * 如果Activity尚未设置时收到了透传内容，便暂时缓存住发送器（发送器中已经包含了透传内容），
     * 等到broadcastToken发送token之后再调用；否则直接广播透传内容。
     */
    public static synchronized void preBroadcastTransmissionContent(final String transmissionContent) {
        if (isBlank(transmissionContent)) {
            return;
        }
        if (Activity == null) {
            PreBroadcastTCSender = new LatoPreBroadcastTCSender() {
                @Override
                public void send() {
                    broadcastTransmissionContent(transmissionContent);
                }
            };
            Log.d(TAG, "Lato: set to PreBroadcastTCSender: " + transmissionContent);
            return;
        }
        broadcastTransmissionContent(transmissionContent);
    }

    public synchronized static void broadcastTransmissionContent(String transmissionContent) {
        if(Activity == null || isBlank(transmissionContent)) {
            return ;
        }
        Intent intent = new Intent() ;

        String data = "{\"eversheet\":{\"version\":1,\"dataName\":\"dataSet\"},\"dataSet\":[{\"透传内容\":\"%s\"}]}" ;
        data = String.format(data,escapeJsonValue(transmissionContent)) ;
        Log.d(TAG,"Lato: sendBroadcast(eversheet.push.transmission_content): "+ data) ;
        intent.setAction("eversheet.push.transmission_content") ;
        intent.setPackage(Activity.getPackageName()) ;
        intent.putExtra("data",data) ;
        Activity.sendBroadcast(intent);
    }

    public static String escapeJsonValue(String value) {
        if(value != null) {
            return value.replace("\u0000","").replace("\\","\\\\").replace("\"","\\\"")
                    .replace("\n","\\n").replace("\r","\\r").replace("\t","\\t") ;
        }else{
            return "" ;
        }
    }
    public static String getMetaData(Context context, String k) {
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.d(TAG, "Lato:In getMetaData, Failed to get 'PackageManager' instance.");
            return null;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Object obj = applicationInfo.metaData.get(k);
                String v = null;
                if (obj != null) {
                    v = String.valueOf(obj);
                }
                Log.d(TAG, "Lato: In getMetaData, Success to read meta data for the " + k + ", value is " + v);
                return v;
            }
            Log.d(TAG, "Lato: In getMetaData, Failed to read meta data for the " + k);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Lato: In getMetaData, Failed to read meta data for the " + k + ", Exception Message is " +
                e.getMessage());
        }
        return null;
    }
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    // Android 系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    // 手机厂商
    public static String getMANUFACTURER() {
        return Build.MANUFACTURER;
    }
    public static String getIMEI(Context mContext) {
        String imei = null;
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            imei = mTelephonyMgr.getDeviceId();
        }
        return imei;
    }
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static <T extends CharSequence> T defaultIfEmpty(final T str,
            final T defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        final int length = searchStr.length();
        final int max = str.length() - length;
        for (int i = 0; i <= max; i++) {
            if (str.regionMatches(true, i, searchStr, 0, length)) {
                return true;
            }
        }
        return false;
    }


    public static int parseBadgeNumFromJson(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            JSONArray dataArray = dataJson.getJSONArray("dataSet");
            if(dataArray.length() > 0) {
                JSONObject dataRecord = dataArray.getJSONObject(0) ;
                return dataRecord.getInt("badgeNum") ;
            }
        }catch (Exception e) {
            Log.e(TAG, "Lato: 解析角标JSON失败: " + data, e);
        }
        return 0;
    }
    public static String defaultString(String val) {
        if (val == null) {
            return "";
        }
        return val;
    }
    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String BADGE_UPDATE_ACTION = "eversheet.push.set_badge" ;
}
