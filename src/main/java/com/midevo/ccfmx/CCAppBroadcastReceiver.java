/*
 * Responds to the boot-completed broadcast by reading this app's manifest meta-data. When
 * "startXGPushServiceOnBootCompleted" is true it registers with XG push and shows the result in a
 * toast. When "startAppOnBootCompleted" is true and "appPackageName" is non-empty, it launches
 * that package's launch intent. Any other broadcast action does nothing.
 */
package com.midevo.ccfmx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class CCAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            try {

                // Throws NameNotFoundException before any push or launch work, which the catch
                // below only prints.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String appPackageName = "";

                boolean startAppOnBootCompleted =  false;

                if (info.metaData != null) {

                    // An absent key counts as false, so push registration must be opted into in
                    // the manifest.
                    if (info.metaData.getBoolean("startXGPushServiceOnBootCompleted", false) == true) {

                        XGPushManager.registerPush(context, new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {

                                // The callbacks reuse the receiver's context, and the token text
                                // is whatever data's toString yields.
                                Toast.makeText(context,"+++ register push sucess. token:" + data,Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                Toast.makeText(context,"+++ register push fail. msg:" + msg,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }

                // When metaData is null both launch settings keep their defaults, false and empty,
                // so no launch happens.
                if (info.metaData != null) {

                    startAppOnBootCompleted = info.metaData.getBoolean("startAppOnBootCompleted", false);
                    appPackageName = info.metaData.getString("appPackageName", "");

                }

            if (startAppOnBootCompleted == true) {
                if (appPackageName.equals("") == false) {
                    // Resolves the package named in meta-data, which need not be this app.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                    // Package may not be installed or may have no launcher activity
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                }
            }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
