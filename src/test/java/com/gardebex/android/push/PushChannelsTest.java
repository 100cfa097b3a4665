/*
 * Exercises push channel selection and token delivery under Robolectric. setUp resets static
 * selector state, empties FirebaseApp's app list and writes manifest meta-data naming six channel
 * classes, a default and each channel's credentials. initOn fakes Build.MANUFACTURER, builds an
 * activity and inits a LatoPushServiceWrapper, and start then starts it and idles the main looper.
 * Tokens are read back from eversheet.push.token broadcasts, counting only those sent after init.
 * Further tests cover a JSON channel override, fallback to the default, badge broadcasts reaching
 * launcher providers, and the calls of LatoAndroidPushServiceImpl before and after init.
 */
package com.gardebex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.gardebex.android.push.delegate.LatoPushServiceWrapper;
import com.google.firebase.FirebaseApp;
import com.heytap.mcssdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushChannelsTest {
    /**
     * Prefix of the meta-data keys that name channel classes: suffixes 1 to 6, plus "default".
     */
    private static final String SERVICE = "com.gardebex.android.push.service.";
    private Application app;
    private Bundle meta;
    private Activity activity;

    /** The launcher badge provider of a Huawei or Honor device: it keeps the last badge call. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider received through the content resolver.
         */
        static Bundle lastBadge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only change_badge calls are recorded, and the extras bundle is kept as given.
            if ("change_badge".equals(method)) {
                lastBadge = extras;
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so they are cleared to make each test select its
        // channel afresh. Xiaomi's DeviceType is put back too, since the default-fallback test
        // expects that class to report ANDROID_OTHER.
        ReflectionHelpers.setStaticField(LatoAndroidPushUtils.class, "PushSelectors", null);
        ReflectionHelpers.setStaticField(LatoAndroidPushUtils.class, "DefaultPushService", null);
        ReflectionHelpers.setStaticField(com.gardebex.android.push.xiaomi.LatoAndroidPushServiceXiaomiImpl.class, "DeviceType", "ANDROID_XIAOMI");
        ((List<?>) ReflectionHelpers.getStaticField(FirebaseApp.class, "APPS")).clear();
        meta = new Bundle();
        meta.putString(SERVICE + "1", "com.gardebex.android.push.huawei.LatoAndroidPushServiceHuaweiImpl");
        meta.putString(SERVICE + "2", "com.gardebex.android.push.honor.LatoAndroidPushServiceHonorImpl");
        meta.putString(SERVICE + "3", "com.gardebex.android.push.oppo.LatoAndroidPushServiceOppoImpl");
        meta.putString(SERVICE + "4", "com.gardebex.android.push.vivo.LatoAndroidPushServiceVivoImpl");
        meta.putString(SERVICE + "5", "com.gardebex.android.push.xiaomi.LatoAndroidPushServiceXiaomiImpl");
        meta.putString(SERVICE + "6", "com.gardebex.android.push.firebase.LatoAndroidPushServiceFirebaseImpl");
        meta.putString(SERVICE + "default", "com.gardebex.android.push.xiaomi.LatoAndroidPushServiceXiaomiImpl");
        meta.putString("com.huawei.hms.client.appid", "10001");
        meta.putString("com.hihonor.push.app_id", "20002");
        meta.putString("com.gardebex.android.push.oppo.appid", "o-id");
        meta.putString("com.gardebex.android.push.oppo.appkey", "o-key");
        meta.putString("com.gardebex.android.push.oppo.appsecret", "o-secret");
        meta.putString("com.vivo.push.app_id", "v-id");
        meta.putString("com.vivo.push.api_key", "v-key");
        meta.putString("com.gardebex.android.push.xiaomi.appid", "x-id");
        meta.putString("com.gardebex.android.push.xiaomi.appkey", "x-key");
        // Blanked in the failing-channel tests so that Firebase init fails.
        meta.putString("com.gardebex.android.push.firebase.appid", "1:42:android:abc");
        meta.putString("com.gardebex.android.push.firebase.apikey", "f-key");
        meta.putString("com.gardebex.android.push.firebase.projectid", "f-project");
        meta.putString("com.gardebex.android.push.firebase.senderid", "42");
        // Written into the package info Robolectric serves, so application meta-data lookups see
        // this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    private List<String> tokens() {
        List<String> data = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the "data" extra of token broadcasts only, in the order they were sent.
            if ("eversheet.push.token".equals(intent.getAction())) {
                data.add(intent.getStringExtra("data"));
            }
        }
        return data;
    }

    private void assertOneToken(String deviceType, String channel) {
        List<String> tokens = tokens();
        // Subtracting tokensBeforeStart ignores tokens broadcast during init, and the message
        // lists every token when the count is off.
        assertEquals(tokens.toString(), 1, tokens.size() - tokensBeforeStart);
        String last = tokens.get(tokens.size() - 1);
        // The last token's JSON must contain the device-type and channel pairs with this exact
        // quoting and ", " spacing.
        assertTrue(last, last.contains("\"设备型号大类\":\"" + deviceType + "\", \"推送通道\":\"" + channel + "\""));
    }

    /**
     * Set by initOn after its looper idle, and read by assertOneToken and
     * tokenGoesOutOncePerStart.
     */
    private int tokensBeforeStart;

    private LatoPushServiceWrapper initOn(String manufacturer, String json) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // A new activity per init, also kept in the field so the badge tests can broadcast from
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LatoPushServiceWrapper wrapper = new LatoPushServiceWrapper();
        // The json argument is passed through unchanged, and tests use null, "" and "{}" for it.
        assertTrue(wrapper.initService(activity, json));
        // Runs anything init posted so its broadcasts are counted before start.
        shadowOf(Looper.getMainLooper()).idle();
        tokensBeforeStart = tokens().size();
        return wrapper;
    }

    private void start(LatoPushServiceWrapper wrapper) {
        wrapper.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An EMUI device with a recent HMS Core, as the Huawei selector requires. */
    private void emuiWithHmsCore() {
        // Fakes both conditions: the EMUI API level property, and an installed com.huawei.hwid
        // package with version code 30000000.
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "25");
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        hwid.versionCode = 30000000;
        shadowOf(app.getPackageManager()).installPackage(hwid);
    }

    @Test
    public void huaweiDeviceGetsItsTokenThroughThePushReceiver() {
        emuiWithHmsCore();
        start(initOn("HUAWEI", null));
        assertOneToken("ANDROID_HUAWEI", "HUAWEI");
    }

    @Test
    public void huaweiWithoutEmuiIsPassedOver() {
        // Without emuiWithHmsCore a HUAWEI manufacturer is expected to skip Huawei and Honor and
        // land on Firebase, not on the default.
        start(initOn("HUAWEI", null));
        assertOneToken("ANDROID_FIREBASE", "FIREBASE");
    }

    @Test
    public void honorDeviceGetsItsToken() {
        // An empty JSON string is expected to behave like null.
        start(initOn("HONOR", ""));
        assertOneToken("ANDROID_HONOR", "HONOR");
    }

    @Test
    public void oppoDeviceGetsItsRegisterId() {
        start(initOn("OPPO", "{}"));
        assertOneToken("ANDROID_OPPO", "OPPO");
    }

    @Test
    public void vivoDeviceGetsItsRegId() {
        // The manufacturer is given in lower case here, yet the reported channel is VIVO.
        start(initOn("vivo", null));
        assertOneToken("ANDROID_VIVO", "VIVO");
    }

    @Test
    public void xiaomiDeviceGetsItsToken() {
        start(initOn("Xiaomi", null));
        assertOneToken("ANDROID_XIAOMI", "XIAOMI");
    }

    @Test
    public void otherDeviceUsesFirebase() {
        start(initOn("Google", null));
        assertOneToken("ANDROID_FIREBASE", "FIREBASE");
    }

    @Test
    public void pushChannelInJsonWinsOverTheOrder() {
        // pushChannel names a meta-data key, here key 6, and that channel beats the one the Xiaomi
        // manufacturer would select.
        start(initOn("Xiaomi", "{\"pushChannel\":\"" + SERVICE + "6\"}"));
        assertOneToken("ANDROID_FIREBASE", "FIREBASE");
    }

    @Test
    public void failingChannelFallsBackToTheDefault() {
        // With the Firebase appid blank, a Google device's channel fails and the default Xiaomi
        // class takes over. It is expected to report ANDROID_OTHER as the device type while the
        // channel stays XIAOMI.
        meta.putString("com.gardebex.android.push.firebase.appid", "");
        start(initOn("Google", null));
        assertOneToken("ANDROID_OTHER", "XIAOMI");
    }

    @Test
    public void failingChosenChannelWithNoDefaultFailsInit() {
        // Removes every channel key, default included, so the custom key "chosen" is the only
        // channel left to try.
        for (String key : new String[] {"1", "2", "3", "4", "5", "6", "default"}) {
            meta.remove(SERVICE + key);
        }
        meta.putString("chosen", "com.gardebex.android.push.firebase.LatoAndroidPushServiceFirebaseImpl");
        meta.putString("com.gardebex.android.push.firebase.appid", "");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls LatoAndroidPushServiceImpl directly: with its only channel failing and no default,
        // init must return false.
        assertFalse(new LatoAndroidPushServiceImpl().init(activity, "{\"pushChannel\":\"chosen\"}"));
    }

    @Test
    public void tokenGoesOutOncePerStart() {
        LatoPushServiceWrapper wrapper = initOn("OPPO", null);
        start(wrapper);
        start(wrapper);
        // Two starts give two tokens, one broadcast per start.
        assertEquals(2, tokens().size() - tokensBeforeStart);
    }

    @Test
    public void badgeBroadcastSetsTheHonorLauncherBadge() {
        // Registers the recording provider under the Honor launcher authority. The badge count
        // travels as JSON in the broadcast's "data" extra.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.hihonor.android.launcher.settings");
        initOn("HONOR", null);
        activity.sendBroadcast(new Intent(LatoAndroidPushUtils.BADGE_UPDATE_ACTION)
                .putExtra("data", "{\"dataSet\":[{\"badgeNum\":7}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, BadgeProvider.lastBadge.getInt("badgenumber"));
        // The badge call must also name the app's own package.
        assertEquals(app.getPackageName(), BadgeProvider.lastBadge.getString("package"));
    }

    @Test
    public void badgeBroadcastSetsTheHuaweiLauncherBadge() {
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        emuiWithHmsCore();
        LatoPushServiceWrapper wrapper = initOn("HUAWEI", null);
        activity.sendBroadcast(new Intent(LatoAndroidPushUtils.BADGE_UPDATE_ACTION)
                .putExtra("data", "{\"dataSet\":[{\"badgeNum\":3}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, BadgeProvider.lastBadge.getInt("badgenumber"));

        // After deinit the badge 4 broadcast must not reach the provider, so the last badge stays
        // 3.
        assertTrue(wrapper.deinit());
        activity.sendBroadcast(new Intent(LatoAndroidPushUtils.BADGE_UPDATE_ACTION)
                .putExtra("data", "{\"dataSet\":[{\"badgeNum\":4}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, BadgeProvider.lastBadge.getInt("badgenumber"));
    }

    @Test
    public void stopDeinitAndBadgeReachTheChosenChannel() {
        LatoAndroidPushServiceImpl service = new LatoAndroidPushServiceImpl();
        // Before init, start, stop and deinit all return false, and setBadgeNum must not throw.
        assertFalse(service.start());
        assertFalse(service.stop());
        assertFalse(service.deinit());
        service.setBadgeNum(1);

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        assertTrue(service.init(Robolectric.buildActivity(Activity.class).setup().get(), null));
        assertTrue(service.start());
        assertTrue(service.stop());
        // On OPPO, stop is expected to pause the PushManager, and deinit to clear its register ID.
        assertTrue(PushManager.getInstance().isPaused());
        assertTrue(service.deinit());
        assertNull(PushManager.getInstance().getRegisterID());
    }
}
