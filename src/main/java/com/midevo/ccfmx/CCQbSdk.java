/*
 * Prepares the QbSdk web core once per process through static state. initX5Environment applies
 * download and loader settings, then either initialises the core right away when it can already be
 * loaded, or resets it, shows a progress notification and starts a download. The TbsListener
 * copies download progress into the notification and the registered Listener. When installation
 * finishes, it initialises the core with the same callback, whose outcome lands in initResult.
 * builder and notificationManager are set only by initNotification, which runs only on the
 * download path.
 */
package com.midevo.ccfmx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;
import java.util.Map;

public class CCQbSdk {
    private static final String TAG = "CCQbSdk";

    private static NotificationCompat.Builder builder;
    private static NotificationManager notificationManager;
    private static Context appContext;

    public interface Listener{
        void onDownloadProgress(int progress);
    }

    private static Listener listener = null;
    /**
     * Starts false and is set by onViewInitFinished, so false can mean the core is not ready yet
     * or that it failed.
     */
    public static boolean initResult = false;

    public static void initX5Environment(Context context){
        appContext = context.getApplicationContext();
        // Lets the core download over networks other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        final QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isFinished) {
                if (isFinished == false) {
                    initResult = false;
                    Toast.makeText(appContext,"x5\u9350\u546e\u7273\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6!",Toast.LENGTH_LONG).show();
                }else{
                    initResult = true;
                }
                Log.d("app", " onViewInitFinished is " + isFinished);
            }
            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadProgress(int i) {
                Log.i(TAG, "Core Downloading: "+i);
                // The notification update does nothing when builder is null, for example when the
                // core could be loaded without a download. The listener still receives the
                // progress.
                updateNotification(i);
                if (listener != null){
                    listener.onDownloadProgress(i);
                }
            }

            @Override
            public void onInstallFinish(int i) {
                Log.i(TAG, "onInstallFinished: "+i);
                // Relies on initNotification having set builder and notificationManager.
                builder.setContentText("Tbs\u7039\u590e\ue5ca\u7039\u5c7e\u579a!");
                builder.setAutoCancel(true);
                notificationManager.notify(100, builder.build());
                // Initialises the freshly installed core with the same callback cb, so its result
                // again goes to initResult. The progress notification with id 100 is then removed.
                QbSdk.initX5Environment(context.getApplicationContext(),  cb);
                notificationManager.cancel(100);
            }

            @Override
            public void onDownloadFinish(int i) {
                Log.i(TAG, "onDownloadFinished: "+i);
                // Forces the 100 branch of updateNotification: full bar, finished text and
                // auto-cancel.
                updateNotification(100);
            }
        });
        // When the core cannot be loaded, it is reset and downloaded, and initialisation waits for
        // onInstallFinish.
        if (!QbSdk.canLoadX5(context.getApplicationContext())) {
            QbSdk.reset(context.getApplicationContext(), true);
            initNotification(context.getApplicationContext());
            TbsDownloader.startDownload(context.getApplicationContext(), true);
        } else {
            QbSdk.initX5Environment(context.getApplicationContext(),  cb);
        }
    }

    public static boolean canLoadX5(Context context){
        return QbSdk.canLoadX5(context.getApplicationContext());
    }

    public static int getTbsVersion(Context context){
        return QbSdk.getTbsVersion(context);
    }

    /**
     * An exception before builder is assigned leaves it null, which turns updateNotification into
     * a no-op; the error is only logged.
     */
    private static void initNotification(Context context){
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels are required from API 26, and the builder below must use the same channel
            // id. Vibration and sound are turned off for the progress updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("tbs_download_channel", "Tbs\u6d93\u5b2d\u6d47", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(context, "tbs_download_channel");
            // Starts at 0 of 100. setOnlyAlertOnce keeps later progress reposts from alerting
            // again.
            builder.setContentTitle("\u5bb8\u8e6d\u7b05\u675e\ufffd(0%)")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .setContentText("Tbs\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47")
                    .setProgress(100, 0, false)
                    .setContentIntent(createClickIntent(context));
            notificationManager.notify(100, builder.build());
        } catch (Exception e) {
            Log.e(TAG, "initNotification error=" + e);
        }
    }

    /**
     * Reposts notification 100, replacing the previous one. For example, 42 sets the bar to 42 of
     * 100 and puts 42% in the title. 100 also switches the text and enables auto-cancel. A
     * negative value leaves the title and bar unchanged but still reposts.
     */
    private static void updateNotification(int progress){
        if (builder == null) {
            return;
        }
        if (progress >= 0) {
            builder.setContentTitle("Tbs\u5bb8\u8e6d\u7b05\u675e\ufffd(" + progress + "%)");
            builder.setProgress(100, progress, false);
        }
        if (progress == 100) {
            builder.setContentText("Tbs\u59dd\uff45\u6e6a\u7039\u590e\ue5ca...");
            builder.setAutoCancel(true);
        }
        notificationManager.notify(100, builder.build());
    }

    private static PendingIntent createClickIntent(Context context) {
        // The action is the package name plus a fixed suffix. setPackage limits delivery of the
        // broadcast to this app.
        Intent intent = new Intent(context.getPackageName() + ".download.notification");
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setListener(Listener listener) {
        CCQbSdk.listener = listener;
    }

}
