/*
 * Does the same forwarding through the SDK's PushService base class: each message's title and
 * content are passed to LatoAndroidPushUtils.broadcastMessageArrived.
 */
package com.gardebex.android.push.oppo;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.gardebex.android.push.LatoAndroidPushUtils;

public class LatoAndroidOppoPushService extends PushService {

    @Override
    public void processMessage(Context context, AppMessage appMessage){
        LatoAndroidPushUtils.broadcastMessageArrived(appMessage.getTitle(), appMessage.getContent());
    }
}
