/*
 * Relays content-change notifications to an AlbumContentObserverListener, with debug logs around
 * each relay; the Handler passed to the constructor sets the thread onChange is delivered on.
 */
package com.fenvonix.album;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * 相册变化监听
 */
public class AlbumContentObserver extends ContentObserver {
    private AlbumContentObserverListener mListener;

    public AlbumContentObserver(AlbumContentObserverListener listener, Handler handler) {
        super(handler);
        Log.d("Lato", "Lato: AlbumContentObserver.Create");
        this.mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d("Lato", "Lato: AlbumContentObserver.onChange");
        // Any exception from the listener, including the one a null listener causes, is logged and
        // dropped, so it never leaves onChange.
        try {
            this.mListener.onChanged(selfChange);
        }
        catch (Exception ex) {
            Log.d("Lato", "Lato: Listener Error: " + ex.getMessage());
        }
        Log.d("Lato", "Lato: AlbumContentObserver.onChanged");
    }
}
