/*
 * A WebView that installs its own rbWebClient and rbWebChromeClient, enables JavaScript and
 * exposes an rbJSObject to pages under the name MyWebHelper. setWebViewListener hands one
 * rbBrowserListener to both clients, which forward WebView events to it.
 */
package com.fenvonix.browser;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class rbBrowser extends WebView {

    private rbWebClient mWebClient = new rbWebClient();
    private rbWebChromeClient mWebChromeClient;

    public rbBrowser(Context context) {
        super(context);

        this.setWebViewClient(mWebClient);

        mWebChromeClient = new rbWebChromeClient();
        this.setWebChromeClient(mWebChromeClient);

        this.setFocusable(true);
        this.getSettings().setJavaScriptEnabled(true);

        // The bridge shares mWebClient, so page calls reach whatever listener is set later.
        this.addJavascriptInterface(new rbJSObject(mWebClient), "MyWebHelper");
    }

    public void setWebViewListener(rbBrowserListener listener) {
        mWebClient.setWebViewListener(listener);
        mWebChromeClient.setWebViewListener(listener);
    }

    public void loadUrlWithHeaders(String url, String headers) {
        if (headers != null && !headers.isEmpty()) {
            Map<String, String> headerMap = new HashMap<String, String>();
            // Each CRLF-separated line splits at its first colon: 'Accept: text/html' gives key
            // 'Accept' and value ' text/html', with the leading space kept; lines with no colon or
            // a leading colon are dropped.
            String[] headerArray = headers.split("\r\n");
            for (int i = 0; i < headerArray.length; ++i) {
                int pos = headerArray[i].indexOf(':');
                if (pos > 0) {
                    headerMap.put(
                        headerArray[i].substring(0, pos),
                        headerArray[i].substring((pos + 1))
                    );
                }
            }
            if (!headerMap.isEmpty()) {
                this.loadUrl(url, headerMap);
            }
            else {
                this.loadUrl(url);
            }
        }
        else {
            this.loadUrl(url);
        }
    }

}
