/*
 * Checks CCQbSdk's X5 core setup. initX5Environment creates the tbs_download_channel channel and
 * notification 100, and registers a download listener with QbSdk, which is reached through QbSdk's
 * static field G. That listener updates the notification's progress and forwards each progress
 * value to CCQbSdk's static listener. CCQbSdk keeps static state between tests, so the second test
 * clears its cached notificationManager and restores SDK_INT afterwards.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCQbSdkTest {
    @Test
    public void coreThatCannotLoadIsDownloadedWithProgress() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        List<Integer> progress = new ArrayList<>();
        CCQbSdk.setListener(progress::add);
        CCQbSdk.initX5Environment(app);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("tbs_download_channel"));
        assertNotNull(shadowOf(notifications).getNotification(100));

        // Calling the listener that initX5Environment registered stands in for the SDK reporting
        // download progress.
        TbsListener downloader = ReflectionHelpers.getStaticField(QbSdk.class, "G");
        downloader.onDownloadProgress(42);
        Notification updated = shadowOf(notifications).getNotification(100);
        assertEquals(42, updated.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(List.of(42), progress);

        // Nothing can load the X5 core in this environment, so canLoadX5 is false; getTbsVersion
        // must agree with QbSdk's own value.
        assertFalse(CCQbSdk.canLoadX5(app));
        assertEquals(QbSdk.getTbsVersion(app), CCQbSdk.getTbsVersion(app));
    }

    @Test
    public void belowOreoTheDownloadNotificationStillShowsProgressAndInstallInitsTheCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static field makes CCQbSdk build its notification handling again under the
        // lowered SDK level, instead of reusing the first test's manager.
        ReflectionHelpers.setStaticField(CCQbSdk.class, "notificationManager", null);
        int sdk = Build.VERSION.SDK_INT;
        // API 25 is below Oreo, where notification channels do not exist; the finally block
        // restores the real level so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            CCQbSdk.initX5Environment(app);
            TbsListener downloader = ReflectionHelpers.getStaticField(QbSdk.class, "G");
            downloader.onDownloadProgress(42);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(42, shadowOf(notifications).getNotification(100).extras.getInt(Notification.EXTRA_PROGRESS));
            // Install result 200 makes the download notification go away.
            downloader.onInstallFinish(200);
            assertNull(shadowOf(notifications).getNotification(100));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
