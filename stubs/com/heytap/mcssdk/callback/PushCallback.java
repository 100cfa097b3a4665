// Stand-in for the OPPO (HeyTap) push SDK's PushCallback.
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetAliases(int responseCode, List<SubscribeResult> aliasResults);

    void onSetAliases(int responseCode, List<SubscribeResult> aliasResults);

    void onUnsetAliases(int responseCode, List<SubscribeResult> aliasResults);

    void onSetTags(int responseCode, List<SubscribeResult> tagResults);

    void onUnsetTags(int responseCode, List<SubscribeResult> tagResults);

    void onGetTags(int responseCode, List<SubscribeResult> tags);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String pushTime);
}
