package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

import android.content.Context;

import com.midevo.ccfmx.fujitsu.bluelibrary.BLEPrinter;

/**
 * The BLE3200 printer; a single instance, built on the first getInstance call like MPL3000Printer's.
 */
public class BLE3200Printer extends BLEPrinter {
    private static Context mContext = null;

    private static class SinglePrinter {
        private static final BLE3200Printer INSTANCE = new BLE3200Printer(mContext);
    }

    private BLE3200Printer(Context context) {
        super(context);
    }

    public static BLE3200Printer getInstance(Context context) {
        mContext = context.getApplicationContext();
        return SinglePrinter.INSTANCE;
    }
}
