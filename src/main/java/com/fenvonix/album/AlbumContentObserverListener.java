/*
 * Callback that AlbumContentObserver invokes from its onChange, passing selfChange through
 * unchanged.
 */
package com.fenvonix.album;

public interface AlbumContentObserverListener {
    void onChanged(boolean selfChange);
}
