/*
 * Handles vivo SDK callbacks: arrived notifications are forwarded as title and content, new
 * register IDs are broadcast as tokens, and clicks are ignored.
 */
package com.gardebex.android.push.vivo;

import android.content.Context;

import com.gardebex.android.push.LatoAndroidPushUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.BasePushMessageReceiver;

public  class  LatoAndroidVivoPushMessageReceiver extends BasePushMessageReceiver {



    @Override
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message){

        LatoAndroidPushUtils.broadcastMessageArrived(message.getTitle(), message.getContent());
        return true;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message){
    }

    @Override
    public void onReceiveRegId(Context context, String regid) {
        // Uses the vivo implementation's static values, so overrides from its init apply here;
        // before init runs, the built-in defaults are sent.
        LatoAndroidPushUtils.broadcastToken(LatoAndroidPushServiceVivoImpl.DeviceType,LatoAndroidPushServiceVivoImpl.PushChannel,regid);
    }
}
