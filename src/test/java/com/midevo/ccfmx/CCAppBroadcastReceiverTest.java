/*
 * Checks CCAppBroadcastReceiver on boot. Application meta-data flags decide whether it registers
 * push, shown as a toast carrying the token, and whether it launches the app named by
 * appPackageName. setUp installs a fresh Bundle as the application meta-data. It also registers a
 * MAIN/LAUNCHER activity for com.host.app, so the package manager can resolve a launch intent for
 * that package. deliver() calls onReceive directly and then idles the main looper.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCAppBroadcastReceiverTest {
    private Application app;
    private Bundle meta;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        meta = new Bundle();
        // The Bundle stays live after this, so tests put their flags into meta after setUp has
        // run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ComponentName launcher = new ComponentName("com.host.app", "com.host.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager resolves a package's launch entry by the MAIN action plus the
        // LAUNCHER category, so both are needed on this filter.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private void deliver(String action) {
        new CCAppBroadcastReceiver().onReceive(app, new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRegistersPushAndLaunchesTheNamedApp() throws Exception {
        meta.putBoolean("startXGPushServiceOnBootCompleted", true);
        meta.putBoolean("startAppOnBootCompleted", true);
        meta.putString("appPackageName", "com.host.app");
        deliver(Intent.ACTION_BOOT_COMPLETED);
        // The toast must read the fixed prefix, spelled as the receiver writes it, followed by a
        // token made of one or more word characters.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\+\\+\\+ register push sucess\\. token:\\w+"));
        assertEquals("com.host.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withoutMetaDataOrOnOtherActionsNothingHappens() {
        // First call: a boot broadcast with empty meta-data. Second call: all flags set, but an
        // action other than boot. Neither may show a toast or start an activity.
        deliver(Intent.ACTION_BOOT_COMPLETED);
        meta.putBoolean("startXGPushServiceOnBootCompleted", true);
        meta.putBoolean("startAppOnBootCompleted", true);
        meta.putString("appPackageName", "com.host.app");
        deliver(Intent.ACTION_SCREEN_ON);
        // The toast count spans both deliveries, so zero means neither one produced a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
