/*
 * Acts as a trampoline activity opened by a notification tap. It takes a payload named "tc" from
 * the launching intent and hands it to LatoAndroidPushUtils.preBroadcastTransmissionContent. It
 * then starts the host app's main activity and finishes itself. getMetaData supplies both the
 * target class name and its optional action from this activity's manifest entry. If the class name
 * is missing or cannot be loaded, nothing is started and the activity still finishes.
 */
package com.gardebex.android.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.gardebex.android.push.LatoAndroidPushUtils;

/**
 * 通知栏点击打开应用
 */
public class LatoPushClickActivity extends Activity {

    private static final String TAG = "LatoPushClickActivity";
    /**
     * Meta-data keys are read from this activity's own manifest entry, not the application's. The
     * last value is the intent action that marks an explicit push-click launch.
     */
    private static String mainActivityClassNameMetaKey = "main_activity_classname";
    private static String mainActivityActionMetaKey = "main_activity_action";
    private static String pushClickActivityAction = "push_click_activity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String transmissionContent = null;
        if (intent != null){
            // An explicit push-click intent carries the payload as a string extra. Any other
            // launch, such as a deep link, must carry it as the "tc" query parameter of its data
            // URI, so a URI ending in ?tc=abc yields "abc". A null intent or an intent without
            // data leaves transmissionContent null.
            if (pushClickActivityAction.equals(intent.getAction())) {
                transmissionContent = intent.getStringExtra("tc");
                Log.i(TAG, "Lato: , transmissionContent = " + transmissionContent);
                LatoAndroidPushUtils.preBroadcastTransmissionContent(transmissionContent);
            } else {
                Uri uri = intent.getData();
                Log.i(TAG, "Lato: , intent.getData() = " + uri);
                if (uri != null) {
                    transmissionContent = uri.getQueryParameter("tc");
                    Log.i(TAG, "Lato: , transmissionContent = " + transmissionContent);
                    LatoAndroidPushUtils.preBroadcastTransmissionContent(transmissionContent);
                }
            }
        }
        String mainActivityClassName = getMetaData(mainActivityClassNameMetaKey);
        if (mainActivityClassName !=null ){
            try {
                String mainActivityAction = getMetaData(mainActivityActionMetaKey);
                Log.i(TAG, "Lato: 准备拉起activity: " + mainActivityClassName + ",action: " + mainActivityAction);
                Class mainClass = Class.forName(mainActivityClassName);
                Intent targetIntent = new Intent(this, mainClass);
                // With no action meta-data, the target is launched with the MAIN action.
                if (mainActivityAction == null) {
                    mainActivityAction = "android.intent.action.MAIN";
                }
                targetIntent.setAction(mainActivityAction);
                // REORDER_TO_FRONT brings an instance of the main activity already in the task to
                // the front instead of creating a second one.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The payload is passed on under the name "transmissionContent" and is omitted
                // entirely when none was found.
                if (transmissionContent != null){
                    targetIntent.putExtra("transmissionContent", transmissionContent);
                }
                this.startActivity(targetIntent);
            } catch (ClassNotFoundException classNotFoundException) {
                Log.e(TAG, "Lato: 无法获取[" + mainActivityClassName + "]实现", classNotFoundException);
            }
        }
        // Runs on every path, including a missing class name or a failed class lookup, so this
        // activity does not stay open.
        finish();
    }

    /**
     * Reads a value from the meta-data of this activity's own component; String.valueOf turns
     * non-string entries such as integers or booleans into text. Returns null when the
     * PackageManager, the meta-data bundle or the key is missing, or when the lookup throws.
     */
    public String getMetaData(String key) {
        PackageManager pm = getPackageManager();
        if (pm == null) {
            Log.d(TAG, "In getMetaData, Failed to get 'PackageManager' instance.");
            return null;
        }
        try {
            ActivityInfo info = pm.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Object obj = info.metaData.get(key);
                String value = obj == null ? null : String.valueOf(obj);
                Log.d(TAG, "In getMetaData, Success to read meta data for the " + key + ", value is " + value);
                return value;
            }
            Log.d(TAG, "In getMetaData, Failed to read meta data for the " + key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "In getMetaData, Failed to read meta data for the " + key + ", Exception Message is " + e.getMessage());
        }
        return null;

    }

}
