/*
 * Checks that push payloads arriving as broadcast intents or as started services are sent out
 * again by the app as JSON broadcasts on its own actions. Each test feeds in one input. sent()
 * then runs pending work and collects the "data" extra of each recorded broadcast with the given
 * action. arrived() builds the exact JSON expected for a notification with a title and content.
 * Before each test, setUp puts a freshly set-up Activity into the static
 * LatoAndroidPushUtils.Activity field. The token test also sets the static CanSendToken flag
 * before it starts its service.
 */
package com.gardebex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gardebex.android.push.honor.LatoAndroidHonorMessageReceiver;
import com.gardebex.android.push.honor.LatoAndroidPushServiceHonorImpl;
import com.gardebex.android.push.oppo.LatoAndroidOppoAppPushService;
import com.gardebex.android.push.oppo.LatoAndroidOppoPushService;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The click-activity test holds transmission content while this static is null, so a live
        // Activity is stored here before any input is sent.
        LatoAndroidPushUtils.Activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<String> sent(String action) {
        // Receivers run on the main looper. Idling it runs the queued receivers first, and their
        // own re-broadcasts are what this method reads.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> data = new ArrayList<>();
        // The recorded list holds every broadcast sent so far, in send order, including the test's
        // own input intents. The action filter drops those inputs.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                data.add(intent.getStringExtra("data"));
            }
        }
        return data;
    }

    private static String arrived(String title, String content) {
        // Plain concatenation with no escaping, so it only fits titles and contents without quotes
        // or backslashes. For example, arrived("Hi", "") yields one dataSet row whose content
        // value is the empty string. The line-break test parses the output instead of using this
        // helper.
        return "{\"eversheet\":{\"version\":1,\"dataName\":\"dataSet\"},\"dataSet\":[{\"消息标题\":\"" + title
                + "\", \"消息内容\":\"" + content + "\"}]}";
    }

    @Test
    public void huaweiPassMessageWithOnlyATitleIsBroadcast() {
        // The payload has only a title, yet the expected row still carries the content key with an
        // empty string rather than leaving it out.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", "{\"title\":\"Hi\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of(arrived("Hi", "")), sent("eversheet.push.message_arrived"));
    }

    @Test
    public void huaweiNotificationEventIsBroadcast() {
        // The notification fields sit two objects deep, under msgContent and then psContent.
        // notifyTitle becomes the title and content becomes the content.
        String info = "{\"msgContent\":{\"psContent\":{\"notifyTitle\":\"T\",\"content\":\"C\"}}}";
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("selfshow_info", info.getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of(arrived("T", "C")), sent("eversheet.push.message_arrived"));
    }

    @Test
    public void honorServiceForwardsDataAndItsOwnToken() {
        // The flag is static and set to true here so the service's token broadcast goes out.
        LatoAndroidPushUtils.CanSendToken.set(true);
        Robolectric.buildService(LatoAndroidHonorMessageReceiver.class,
                new Intent().putExtra("data", "payload").putExtra("token", "honor-token")).create().startCommand(0, 1);
        assertEquals(List.of("{\"eversheet\":{\"version\":1,\"dataName\":\"dataSet\"},\"dataSet\":[{\"透传内容\":\"payload\"}]}"),
                sent("eversheet.push.transmission_content"));
        // Only the first token broadcast is read, and only for the quoted device-type constant, so
        // the rest of its JSON is not pinned down.
        String token = sent("eversheet.push.token").get(0);
        assertTrue(token, token.contains("\"" + LatoAndroidPushServiceHonorImpl.DeviceType + "\""));
        // Besides broadcasting it, the service keeps the received token in a static field.
        assertEquals("honor-token", LatoAndroidPushServiceHonorImpl.token);
    }

    @Test
    public void oppoServicesForwardTitleAndContent() {
        Robolectric.buildService(LatoAndroidOppoPushService.class,
                new Intent().putExtra("title", "A").putExtra("content", "1")).create().startCommand(0, 1);
        Robolectric.buildService(LatoAndroidOppoAppPushService.class,
                new Intent().putExtra("title", "B").putExtra("content", "2")).create().startCommand(0, 1);
        // The expected order A then B matches the order the two services were started, since
        // sent() keeps send order.
        assertEquals(List.of(arrived("A", "1"), arrived("B", "2")), sent("eversheet.push.message_arrived"));
    }

    @Test
    public void vivoNotificationIsBroadcastWithQuotesBackslashesAndLineBreaksIntact() throws JSONException {
        // Mixes quotes, CR, LF, tab and backslashes, so each must be escaped on the way out and
        // restored on parsing.
        String content = "say \"hi\",\r\n\tsaved to C:\\temp\\new";
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "V").putExtra("content", content));
        List<String> data = sent("eversheet.push.message_arrived");
        assertEquals(1, data.size());
        // (?s) lets the dot span line terminators, so the pattern finds a raw CR, LF or tab
        // anywhere in the JSON text, and none is allowed.
        assertFalse(data.get(0), data.get(0).matches("(?s).*[\\r\\n\\t].*"));
        JSONObject row = new JSONObject(data.get(0)).getJSONArray("dataSet").getJSONObject(0);
        assertEquals("V", row.getString("消息标题"));
        // Parsing back must return the original string character for character, so every escape
        // round-trips.
        assertEquals(content, row.getString("消息内容"));
    }

    @Test
    public void xiaomiArrivedNotificationIsBroadcast() {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("X");
        message.setContent("Y");
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("message", message));
        assertEquals(List.of(arrived("X", "Y")), sent("eversheet.push.message_arrived"));
    }
}
