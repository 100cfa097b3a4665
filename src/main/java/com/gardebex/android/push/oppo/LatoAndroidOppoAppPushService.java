/*
 * Receives messages through the OPPO SDK's AppPushService callback and forwards each message's
 * title and content to LatoAndroidPushUtils.broadcastMessageArrived, ignoring the context.
 */
package com.gardebex.android.push.oppo;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.gardebex.android.push.LatoAndroidPushUtils;

public class LatoAndroidOppoAppPushService extends AppPushService {

    @Override
    public void processMessage(Context context, AppMessage appMessage){
        LatoAndroidPushUtils.broadcastMessageArrived(appMessage.getTitle(), appMessage.getContent());
    }
}
