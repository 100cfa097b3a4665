// Stand-in for the OBM 7s terminal library's ScanPrint7s: powers the scan and print modules.
package com.obm.mylibrary;

import android.content.Context;

public class ScanPrint7s {
    private static boolean powered;

    public static synchronized void init(Context context) {
        powered = true;
    }

    static synchronized boolean isPowered() {
        return powered;
    }
}
