/*
 * Handles HMS push-event broadcasts: the base class processes each intent first, then, when the
 * intent carries a "selfshow_info" byte array, the bytes are decoded as UTF-8 JSON. The path
 * msgContent.psContent is followed, and its notifyTitle and content are forwarded to
 * LatoAndroidPushUtils.broadcastMessageArrived. Any missing key or malformed payload throws, and
 * the exception is only printed.
 */
package com.gardebex.android.push.huawei;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.support.api.push.PushEventReceiver;
import com.gardebex.android.push.LatoAndroidPushUtils;

import org.json.JSONObject;

public class LatoAndroidHuaweiPushEventReceiver extends PushEventReceiver {

    public static final String TAG = "com.gardebex.android.push.huawei.LatoAndroidHuaweiPushRevicer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Base handling runs before the payload is parsed, so it happens even when parsing later
        // fails.
        super.onReceive(context, intent);
        try {
            if (intent.getByteArrayExtra("selfshow_info") != null) {
                String selfshowInfo = new String(intent.getByteArrayExtra("selfshow_info"), "UTF-8");
                Log.d(TAG, "Lato: huawei 消息到达 action: " + intent.getAction() + ",Extras: " + selfshowInfo);
                JSONObject jsonObject = new JSONObject(selfshowInfo);
                // getJSONObject throws when a key is absent, so a payload lacking msgContent or
                // psContent reaches the catch and nothing is broadcast.
                jsonObject = jsonObject.getJSONObject("msgContent");
                jsonObject = jsonObject.getJSONObject("psContent");
                // getString requires both keys, unlike the optString reads of pass-through
                // messages, where either key alone is enough.
                LatoAndroidPushUtils.broadcastMessageArrived(jsonObject.getString("notifyTitle"),jsonObject.getString("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
