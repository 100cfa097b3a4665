/*
 * Receives the WebView events that rbWebClient and rbWebChromeClient forward, most of them after
 * the default handling has run. The boolean methods let the implementer claim an event, onJsCall
 * returns the reply to a page's MyWebHelper.exec call, and onShowFileChooser gets an
 * rbFilePathCallback to fill.
 */
package com.fenvonix.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface rbBrowserListener {
    void onReceivedTitle(WebView view, String title);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * Returning true stops rbWebClient from loading the URL itself.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

    /**
     * Return extra request headers as CRLF-separated 'Name: value' lines, or null or empty for
     * none.
     */
    String addHeaders(WebView view, String url, String referer);

    String onJsCall(String jsMessage);

    boolean onShowFileChooser(WebView webView, rbFilePathCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
    void onFormResubmission(WebView view, Message dontResend, Message resend);
    void onLoadResource(WebView view, String url);
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    void onScaleChanged(WebView view, float oldScale, float newScale);
    void onUnhandledKeyEvent(WebView view, KeyEvent event);
}
