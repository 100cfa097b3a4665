/*
 * Checks the activity that handles a push click. It reads a main activity class name, and
 * optionally an action, from its own manifest meta-data. It then starts that activity with the
 * transmission content as an extra, finishes, and passes the content on to be broadcast. setUp
 * clears the static Activity field and attaches one Bundle as this activity's meta-data. Tests
 * then edit that same Bundle before calling open(). transmissions() idles the main looper and
 * collects the data extras of transmission-content broadcasts.
 */
package com.gardebex.android.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.gardebex.android.push.LatoAndroidPushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatoPushClickActivityTest {
    /**
     * Target of the main_activity_classname meta-data. Being a public nested class, its getName()
     * gives the binary name with '$' that the click activity must be able to load.
     */
    public static class MainActivity extends Activity {
    }

    private Application app;
    private Bundle activityMeta;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starts each test with no Activity registered, which is the state in which click content
        // is held back.
        LatoAndroidPushUtils.Activity = null;
        activityMeta = new Bundle();
        activityMeta.putString("main_activity_classname", MainActivity.class.getName());
        // The shadow hands back its live PackageInfo, so setting metaData on an entry changes what
        // the package manager reports for that activity.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (ActivityInfo activity : info.activities) {
            if (activity.name.equals(LatoPushClickActivity.class.getName())) {
                // The same Bundle object is kept in activityMeta, so a test's put or remove takes
                // effect as long as it runs before open().
                activity.metaData = activityMeta;
            }
        }
    }

    private List<String> transmissions() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> data = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("eversheet.push.transmission_content".equals(intent.getAction())) {
                data.add(intent.getStringExtra("data"));
            }
        }
        return data;
    }

    private Activity open(Intent intent) {
        // create() runs only onCreate. setClass retargets the intent at the click activity but
        // keeps its action, data and extras.
        return Robolectric.buildActivity(LatoPushClickActivity.class, intent.setClass(app, LatoPushClickActivity.class))
                .create().get();
    }

    @Test
    public void clickWithActionHoldsContentUntilTheTokenAndStartsMain() {
        // There is no data URI, so the content comes from the "tc" extra. With no
        // main_activity_action set, the started intent is expected to use the MAIN action.
        Activity click = open(new Intent("push_click_activity").putExtra("tc", "hello"));
        Intent started = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("android.intent.action.MAIN", started.getAction());
        assertEquals("hello", started.getStringExtra("transmissionContent"));
        assertTrue(click.isFinishing());
        // The static Activity is still null here, so the content has not been broadcast yet.
        assertTrue(transmissions().isEmpty());

        // Registering an Activity, allowing tokens and broadcasting a token releases the held
        // content exactly once.
        LatoAndroidPushUtils.Activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatoAndroidPushUtils.CanSendToken.set(true);
        LatoAndroidPushUtils.broadcastToken("ANDROID_X", "X", "t");
        // Each transmissions() call re-reads the whole broadcast history, so the size check and
        // the get(0) below see the same single broadcast.
        assertEquals(1, transmissions().size());
        assertTrue(transmissions().get(0).contains("\"透传内容\":\"hello\""));
    }

    @Test
    public void clickWithDataUriBroadcastsAtOnceWithTheConfiguredAction() {
        // This action is put into the meta-data before open(), so the click activity reads it and
        // uses it instead of MAIN.
        activityMeta.putString("main_activity_action", "host.OPEN");
        LatoAndroidPushUtils.Activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content comes from the URI's tc query parameter. Since an Activity is already
        // registered, the broadcast goes out at once.
        Activity click = open(new Intent(Intent.ACTION_VIEW, Uri.parse("host://push?tc=from-uri")));
        Intent started = shadowOf(click).getNextStartedActivity();
        assertEquals("host.OPEN", started.getAction());
        assertEquals("from-uri", started.getStringExtra("transmissionContent"));
        assertEquals(1, transmissions().size());
    }

    @Test
    public void withoutMainActivityItStillFinishes() {
        // With no class name in the meta-data, nothing is started, but the click activity still
        // finishes.
        activityMeta.remove("main_activity_classname");
        Activity click = open(new Intent("push_click_activity"));
        assertNull(shadowOf(click).getNextStartedActivity());
        assertTrue(click.isFinishing());
    }
}
