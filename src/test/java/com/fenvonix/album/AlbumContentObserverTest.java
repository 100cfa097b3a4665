/*
 * Checks under Robolectric that an AlbumContentObserver, registered for external image URIs,
 * passes a MediaStore change on to its listener.
 */
package com.fenvonix.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumContentObserverTest {
    @Test
    public void mediaStoreChangeReachesTheListener() {
        List<Boolean> changes = new ArrayList<>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new AlbumContentObserver(changes::add, new Handler(Looper.getMainLooper())));
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The change is delivered through the main-looper handler, so the looper must idle before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one call, carrying false.
        assertEquals(List.of(false), changes);
    }
}
