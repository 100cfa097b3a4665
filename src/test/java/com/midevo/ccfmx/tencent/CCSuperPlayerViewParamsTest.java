/*
 * Checks the static skin helpers and licence setup of CCSuperPlayerViewParams in one pass. The
 * replay drawable wraps the first bitmap set and is kept when a second one is set. The green
 * track, the progress layers and the subtitle background come out with the expected colours and
 * shape. setLicence hands the application context, URL and key on to TXLiveBase.
 */
package com.midevo.ccfmx.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.midevo.ccfmx.superplayer.CCSuperPlayerViewParams;
import com.tencent.rtmp.TXLiveBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCSuperPlayerViewParamsTest {
    @Test
    public void skinDrawablesAndLicence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is made and dropped; every getter used below is static.
        new CCSuperPlayerViewParams(activity);
        Bitmap replay = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CCSuperPlayerViewParams.setReplayBitmap(replay);
        Drawable first = CCSuperPlayerViewParams.getReplayDrawable();
        assertSame(replay, ((BitmapDrawable) first).getBitmap());
        CCSuperPlayerViewParams.setReplayBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The second bitmap is expected not to replace the drawable, so the drawable stays bound
        // to whichever bitmap was set first.
        assertSame(first, CCSuperPlayerViewParams.getReplayDrawable());

        GradientDrawable track = CCSuperPlayerViewParams.getGreenTrackDrawable(activity);
        assertEquals(Color.parseColor("#33da33"), track.getColors()[0]);
        assertTrue(track.getIntrinsicWidth() > 0);
        assertEquals(2, CCSuperPlayerViewParams.getVideoProgressLayerDrawable().getNumberOfLayers());
        assertEquals(Color.parseColor("#7E000000"),
                CCSuperPlayerViewParams.getTvVttTextBackgroundDrawable(activity).getColor().getDefaultColor());

        CCSuperPlayerViewParams.setLicence(activity, "https://licence.test/x.licence", "key-1");
        assertSame(activity.getApplicationContext(), TXLiveBase.getInstance().getLicenceContext());
        // The licence info is expected to echo the URL and key with valid false for this test
        // licence.
        assertEquals("{\"url\":\"https://licence.test/x.licence\",\"key\":\"key-1\",\"valid\":false}",
                TXLiveBase.getInstance().getLicenceInfo(activity));
    }
}
