// Stand-in for the OBM terminal library's ScanEvent: each code the scan engine decodes while this
// event is listening arrives at the given handler as the given message id, the code as obj.
package com.obm.mylibrary;

import android.content.Context;
import android.os.Handler;

public class ScanEvent {
    private final Handler handler;
    private final int messageId;

    public ScanEvent(Context context, Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
        ScanConnect.listen(this);
    }

    public void scan_stop() {
        ScanConnect.unlisten(this);
    }

    void deliver(String code) {
        handler.obtainMessage(messageId, code).sendToTarget();
    }
}
