/*
 * Passes page titles and file-chooser requests to the rbBrowserListener set through
 * setWebViewListener, falling back to default WebChromeClient behaviour when none is set.
 */
package com.fenvonix.browser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class rbWebChromeClient extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (mListener == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        // The raw callback is wrapped and kept in a field; the listener's return value decides
        // whether the WebView treats the chooser as handled.
        this.filePathCallback = new rbFilePathCallback(filePathCallback);
        return mListener.onShowFileChooser(webView, this.filePathCallback, fileChooserParams);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (mListener != null) {
            mListener.onReceivedTitle(view, title);
        }
    }

    public void setWebViewListener(rbBrowserListener listener) {
        mListener = listener;
    }

    private rbBrowserListener mListener;

    private rbFilePathCallback filePathCallback;
}
