/*
 * Forwards WebView events to an rbBrowserListener and, unless the listener claims a link, loads
 * every non-about: link itself so it can attach headers. onPageStarted and onPageFinished keep
 * referer pointing at the previous page, and shouldOverrideUrlLoading sends it as a Referer header
 * alongside listener-supplied headers. Most other events run the default handling first, then
 * reach the listener if one is set.
 */
package com.fenvonix.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class rbWebClient extends WebViewClient {

    public String onJsCall(String jsMessage) {
        return mListener != null ? mListener.onJsCall(jsMessage) : null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        if (mListener != null) {
            mListener.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);

        if (mListener != null) {
            mListener.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        if (mListener != null) {
            mListener.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Resetting referer to currentUrl on finish means links followed from page A carry
        // 'Referer: A'; onPageStarted had left referer on the page before A.
        referer = currentUrl;
        super.onPageFinished(view, url);

        if (mListener != null) {
            mListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shift the previous page into referer before recording the new one: starting B after A
        // gives referer A, currentUrl B.
        referer = currentUrl;
        currentUrl = url;
        super.onPageStarted(view, url, favicon);

        if (mListener != null) {
            mListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (mListener != null) {
            mListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The default cancels the request, so it runs only when no listener can answer it.
        if (mListener == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        if (mListener != null) {
            mListener.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);

        if (mListener != null) {
            mListener.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);

        if (mListener != null) {
            mListener.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);

        if (mListener != null) {
            mListener.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // The listener gets first say on key events; a false answer falls back to the WebView
        // default.
        if (mListener != null && mListener.shouldOverrideKeyEvent(view, event)) {
            return true;
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // about: URLs are left to the WebView, skipping both headers and the listener.
        if (url.startsWith("about:")) {
            return false;
        }

        Map<String, String> headerMap = new HashMap<String, String>();

        // Referer is skipped while unset and when the target is the referer itself, such as a link
        // back to the page just finished.
        if (referer != null && referer.compareTo(url) != 0) {
            headerMap.put("Referer", referer);
        }

        if (mListener != null) {
            // A listener claim ends handling with no load here, and true tells the WebView not to
            // load either.
            if (mListener.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            // Listener headers parse as in rbBrowser.loadUrlWithHeaders; a line named exactly
            // 'Referer' replaces the computed one because the map is written after it.
            String headers = mListener.addHeaders(view, url, referer);
            if (headers != null && !headers.isEmpty()) {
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
            }
        }

        // Either way the URL is loaded here and true is returned, so the WebView does not run the
        // original navigation.
        if (headerMap.isEmpty()) {
            view.loadUrl(url);
        }
        else {
            view.loadUrl(url, headerMap);
        }

        return true;
    }

    public void setWebViewListener(rbBrowserListener listener) {
        mListener = listener;
    }

    private rbBrowserListener mListener;

    /**
     * Previous page URL; null until the first page finishes or a second page starts.
     */
    private String referer;
    private String currentUrl;
}
