package com.midevo.ccfmx;

import android.content.Context;

/**
 * Converts density-independent and scaled sizes to pixels for views built in code.
 */
public class CCAndroidHelper {

    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
