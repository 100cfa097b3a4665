// Stand-in for Tencent XG push's XGPushManager: plays the push service's part, registering the app
// and handing its token to onSuccess.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    private static String token;

    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (context == null) {
            callback.onFail(null, -1, "context is null");
            return;
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(token, 0);
    }
}
