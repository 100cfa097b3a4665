/*
 * Page-callable exec bridge; messages go to rbWebClient.onJsCall, which returns null without a
 * listener.
 */
package com.fenvonix.browser;

import android.webkit.JavascriptInterface;

public class rbJSObject {
    private rbWebClient mClient;

    public rbJSObject(rbWebClient client) {
        mClient = client;
    }

    @JavascriptInterface
    public String exec(String message) {
        return mClient.onJsCall(message);
    }

}
