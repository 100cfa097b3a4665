// Stand-in for the Tencent live SDK's TXCloudVideoView: the view video renders into; it keeps
// whether it is paused or destroyed.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TXCloudVideoView extends View {
    private boolean paused;
    private boolean destroyed;

    public TXCloudVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void onPause() { paused = true; }

    public void onResume() { paused = false; }

    public void onDestroy() { destroyed = true; }

    public boolean isPaused() { return paused; }

    public boolean isDestroyed() { return destroyed; }
}
