/*
 * Drives rbBrowser, a WebView, through Robolectric's ShadowWebView. Each test calls the browser,
 * or the WebViewClient and WebChromeClient it installed, then reads the last loaded URL, headers
 * or script interface back from the shadow. HostListener stands in for the host app, so the tests
 * can show which decisions rbBrowser leaves to its listener: overriding URLs, adding headers,
 * answering HTTP auth, replying to script calls and choosing files.
 */
package com.fenvonix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RbBrowserTest {
    /** A host's listener: answers with the values a test sets. */
    static class HostListener implements rbBrowserListener {
        /**
         * Returned as is from shouldOverrideUrlLoading, so a test can make the listener claim a
         * URL.
         */
        boolean override;
        String headers;
        /**
         * Records the referer rbBrowser passes in, so the test can compare it with the Referer
         * header sent.
         */
        String lastReferer;
        /**
         * Kept so a test can finish choosing files after onShowFileChooser has returned.
         */
        rbFilePathCallback fileCallback;

        @Override public void onReceivedTitle(WebView view, String title) { }
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { }
        @Override public void onPageFinished(WebView view, String url) { }
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { return override; }
        @Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) { return false; }
        @Override public String addHeaders(WebView view, String url, String referer) { lastReferer = referer; return headers; }
        @Override public String onJsCall(String jsMessage) { return "answer:" + jsMessage; }
        @Override public boolean onShowFileChooser(WebView webView, rbFilePathCallback callback, WebChromeClient.FileChooserParams params) {
            fileCallback = callback;
            return true;
        }
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
        @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) { }
        @Override public void onFormResubmission(WebView view, Message dontResend, Message resend) { }
        @Override public void onLoadResource(WebView view, String url) { }
        @Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // httpAuthIsAnsweredByTheListenerAlone expects this proceed to be the only call the
            // handler receives.
            handler.proceed("user", "secret");
        }
        @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { }
        @Override public void onScaleChanged(WebView view, float oldScale, float newScale) { }
        @Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) { }
    }

    private rbBrowser browser;
    private ShadowWebView shadow;
    private HostListener listener;

    @Before
    public void setUp() {
        // Each test gets a new browser, shadow and listener, so no state carries between tests.
        browser = new rbBrowser(RuntimeEnvironment.getApplication());
        shadow = shadowOf(browser);
        listener = new HostListener();
        // The listener must be set before any test reaches the installed clients.
        browser.setWebViewListener(listener);
    }

    @Test
    public void loadUrlWithHeadersSendsEachHeader() {
        // Expects the CRLF-separated lines to be split at the colon, with each value keeping its
        // leading space ("A: 1" gives "A" → " 1"), and the colonless line "broken" to be dropped.
        browser.loadUrlWithHeaders("https://a.test/", "A: 1\r\nB: 2\r\nbroken");
        assertEquals("https://a.test/", shadow.getLastLoadedUrl());
        assertEquals(Map.of("A", " 1", "B", " 2"), shadow.getLastAdditionalHttpHeaders());

        // A null header string is expected to load with no header map at all, not an empty one.
        browser.loadUrlWithHeaders("https://b.test/", null);
        assertEquals("https://b.test/", shadow.getLastLoadedUrl());
        assertNull(shadow.getLastAdditionalHttpHeaders());
    }

    @Test
    public void followedLinkCarriesRefererAndListenerHeaders() {
        WebViewClient client = shadow.getWebViewClient();
        // Two page starts come before the link, and the expected Referer is the first of them,
        // "one", not the latest, "two".
        client.onPageStarted(browser, "https://a.test/one", null);
        client.onPageStarted(browser, "https://a.test/two", null);
        listener.headers = "X-Token: t";
        // When the listener declines, rbBrowser loads the link itself and returns true, sending
        // the Referer merged with the listener's headers.
        assertTrue(client.shouldOverrideUrlLoading(browser, "https://a.test/three"));
        assertEquals("https://a.test/three", shadow.getLastLoadedUrl());
        assertEquals(Map.of("Referer", "https://a.test/one", "X-Token", " t"), shadow.getLastAdditionalHttpHeaders());
        assertEquals("https://a.test/one", listener.lastReferer);

        // about:blank is expected to be left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(browser, "about:blank"));
        listener.override = true;
        // When the listener claims the URL, true is still returned but nothing loads, so the last
        // URL stays at "three".
        assertTrue(client.shouldOverrideUrlLoading(browser, "https://a.test/four"));
        assertEquals("https://a.test/three", shadow.getLastLoadedUrl());
    }

    @Test
    public void httpAuthIsAnsweredByTheListenerAlone() {
        List<String> calls = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void cancel() { calls.add("cancel"); }
            @Override public void proceed(String username, String password) { calls.add(username); }
        };
        shadow.getWebViewClient().onReceivedHttpAuthRequest(browser, handler, "a.test", "realm");
        // Only "user" is recorded: the browser neither cancels nor proceeds on its own.
        assertEquals(List.of("user"), calls);
    }

    @Test
    public void pageScriptCallGetsTheListenerAnswer() {
        // The interface is expected under the name MyWebHelper, and exec returns the listener's
        // onJsCall answer unchanged.
        rbJSObject helper = (rbJSObject) shadow.getJavascriptInterface("MyWebHelper");
        assertEquals("answer:ping", helper.exec("ping"));
    }

    @Test
    public void fileChooserHandsTheUrisSetOnItsCallback() {
        Uri[][] given = new Uri[1][];
        // The chrome client hands the request to the listener and returns the listener's true. The
        // lambda stores whatever array the callback finally delivers.
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(browser, value -> given[0] = value, null));
        Uri picked = Uri.parse("content://media/1");
        // One slot is prepared, so the set at index 1 is expected to be ignored. The page receives
        // a one-element array holding the same Uri instance.
        listener.fileCallback.initializeInputFileUris(1);
        listener.fileCallback.setInputFileUris(0, picked);
        listener.fileCallback.setInputFileUris(1, Uri.parse("content://media/2"));
        listener.fileCallback.doCallback();
        assertEquals(1, given[0].length);
        assertSame(picked, given[0][0]);
    }
}
