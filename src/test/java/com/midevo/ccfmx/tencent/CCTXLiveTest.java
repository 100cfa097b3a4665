/*
 * Exercises the wrappers around TXLivePlayer and TXLivePusher. The wrapped SDK objects are read
 * out of the mPlayer and mPusher fields to show that each wrapper call reaches them. The player
 * test also checks that the wrapper view gives the SDK its inner video view and passes pause,
 * resume and destroy on to it. The pusher test checks that events raised after setPushListener
 * reach the listener in order.
 */
package com.midevo.ccfmx.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.midevo.ccfmx.tencent.liveav.CCLiveAVListener;
import com.midevo.ccfmx.tencent.liveav.CCTXCloudVideoView;
import com.midevo.ccfmx.tencent.liveav.CCTXLivePlayConfig;
import com.midevo.ccfmx.tencent.liveav.CCTXLivePlayer;
import com.midevo.ccfmx.tencent.liveav.CCTXLivePushConfig;
import com.midevo.ccfmx.tencent.liveav.CCTXLivePusher;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCTXLiveTest {
    private Application app;
    private CCTXCloudVideoView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        view = new CCTXCloudVideoView(app);
    }

    @Test
    public void playerPlaysIntoTheInnerView() {
        CCTXLivePlayer player = new CCTXLivePlayer(app);
        TXLivePlayer sdk = ReflectionHelpers.getField(player, "mPlayer");
        CCTXLivePlayConfig config = new CCTXLivePlayConfig();
        config.setConnectRetryCount(7);
        player.setConfig(config);
        player.setPlayerView(view);
        // The SDK is expected to get the inner view from getVedioView, not the wrapper view
        // itself.
        assertSame(view.getVedioView(), sdk.getPlayerView());

        // An empty URL is refused with -1 and leaves the player stopped.
        assertEquals(-1, player.startPlay("", 0));
        assertFalse(player.isPlaying());
        assertEquals(0, player.startPlay("rtmp://live.test/app/stream", 0));
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        player.setMute(true);
        player.setRenderMode(1);
        player.setRenderRotation(270);
        assertTrue(sdk.isMute());
        assertEquals(270, sdk.getRenderRotation());
        assertEquals(0, player.stopPlay(true));
        assertFalse(player.isPlaying());

        view.onPause();
        assertTrue(view.getVedioView().isPaused());
        view.onResume();
        assertFalse(view.getVedioView().isPaused());
        view.onDestroy();
        assertTrue(view.getVedioView().isDestroyed());
    }

    @Test
    public void pusherRelaysItsEventsToTheListener() {
        CCTXLivePusher pusher = new CCTXLivePusher(app);
        TXLivePusher sdk = ReflectionHelpers.getField(pusher, "mPusher");
        CCTXLivePushConfig config = new CCTXLivePushConfig();
        config.enableNearestIP(true);
        pusher.setConfig(config);
        // The test expects the SDK config to keep isEnableNearestIP false even after
        // enableNearestIP(true) and setConfig.
        assertFalse(config.getConfig().isEnableNearestIP());
        pusher.startCameraPreview(view);
        assertSame(view.getVedioView(), sdk.getPreviewView());

        assertEquals(0, pusher.startPusher("rtmp://push.test/live/a"));
        List<Integer> events = new ArrayList<>();
        // The listener is attached after the first startPusher, so that start's event is not
        // recorded. Pausing, resuming, muting, switching camera and recording are expected to add
        // none either, leaving only the stop and the later begin.
        pusher.setPushListener(new CCLiveAVListener.CCITXLivePushListener() {
            @Override public void onPushEvent(int event, Bundle param) { events.add(event); }
            @Override public void onNetStatus(Bundle status) { }
        });
        pusher.pausePusher();
        assertFalse(pusher.isPushing());
        pusher.resumePusher();
        assertTrue(pusher.isPushing());
        pusher.setMute(true);
        assertTrue(sdk.isMute());
        assertTrue(pusher.setMicVolume(0.5f));
        // 0.5f is accepted and 3f is refused with false.
        assertFalse(pusher.setMicVolume(3f));
        // The current camera is read first, so the check holds whichever side the SDK starts on.
        boolean front = sdk.isFrontCamera();
        pusher.switchCamera();
        assertEquals(!front, sdk.isFrontCamera());
        assertEquals(0, pusher.startRecord("/sdcard/a.mp4"));
        pusher.stopRecord();
        assertFalse(sdk.isRecording());
        pusher.stopPusher();
        // After stopPusher, an empty URL is refused with PUSH_ERR_INVALID_URL and adds no event.
        assertEquals(TXLivePusher.PUSH_ERR_INVALID_URL, pusher.startPusher(""));
        assertEquals(0, pusher.startPusher("rtmp://push.test/live/b"));
        assertEquals(List.of(TXLivePusher.PUSH_EVT_PUSH_STOP, TXLivePusher.PUSH_EVT_PUSH_BEGIN), events);
    }
}
