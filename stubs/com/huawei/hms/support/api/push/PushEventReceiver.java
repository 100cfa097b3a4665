// Stand-in for HMS push's PushEventReceiver: the receiver base for notification events; the app's
// subclass reads the event's extras itself.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
