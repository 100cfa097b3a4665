package com.midevo.ccfmx.commlib;

import android.app.Activity;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdkUtils {

    /**
     * Formats a time in milliseconds since the epoch (UTC) with the pattern, in the device's time
     * zone.
     */
    public static String formatUTC(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Keeps the activity's screen on while its window is shown. */
    public static void KeepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
