// Stand-in for HMS Scan Kit's RemoteView: the kit's own scanning view, which CCHuaweiScanner only
// declares.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    public RemoteView(Context context) {
        super(context);
    }
}
