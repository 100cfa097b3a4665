/*
 * Checks that CCFileSelector starts a chooser for a result, wrapping a GET_CONTENT intent with the
 * configured MIME type, title and request code. It also checks that a toast is shown when no
 * activity can take the chooser. selector() applies the same three settings for both tests.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCFileSelectorTest {
    private CCFileSelector selector(Activity activity) {
        CCFileSelector selector = new CCFileSelector(activity);
        selector.setFileType("application/pdf");
        selector.setRequestCode(42);
        selector.setTitle("Pick");
        return selector;
    }

    @Test
    public void chooserAsksForContentOfTheType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        selector(activity).ShowSelector("");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Pick", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real request in EXTRA_INTENT, so the type and action are checked
        // on that inner intent.
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("application/pdf", target.getType());
    }

    @Test
    public void withNothingToHandleItAToastShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checks on, the shadow refuses starts that no activity resolves, so the
        // selector's failure path runs and shows exactly one toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        selector(activity).ShowSelector("");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
