// Stand-in for AMap navigation's NaviSetting: the privacy consent the SDK needs before it runs.
package com.amap.api.navi;

import android.content.Context;

public class NaviSetting {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    static boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }
}
