// Stand-in for the Tencent live SDK's TXLiveBase: keeps the licence it is given. Its licence check
// always refuses.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private Context licenceContext;
    private String licenceURL;
    private String licenceKey;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public synchronized void setLicence(Context context, String url, String key) {
        licenceContext = context;
        licenceURL = url;
        licenceKey = key;
    }

    /** The licence as set, and that it was refused. */
    public synchronized String getLicenceInfo(Context context) {
        return "{\"url\":\"" + licenceURL + "\",\"key\":\"" + licenceKey + "\",\"valid\":false}";
    }

    public synchronized Context getLicenceContext() {
        return licenceContext;
    }
}
