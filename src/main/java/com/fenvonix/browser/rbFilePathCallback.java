/*
 * Wraps the WebView file-chooser callback so the listener can fill a Uri array and then deliver
 * it. Call initializeInputFileUris before setInputFileUris; the array is created only once,
 * out-of-range indexes are ignored, and doCallback with no array delivers null.
 */
package com.fenvonix.browser;

import android.net.Uri;
import android.webkit.ValueCallback;

public class rbFilePathCallback {
    private ValueCallback<Uri[]> filePathCallback;
    private Uri[] inputFileUris;

    public rbFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void initializeInputFileUris(int size) {
        if (inputFileUris == null && size > 0) {
            inputFileUris = new Uri[size];
        }
    }

    public void setInputFileUris(int index, Uri uri) {
        if (inputFileUris != null && index >= 0 && index <= inputFileUris.length - 1) {
            inputFileUris[index] = uri;
        }
    }

    public void doCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(inputFileUris);
        }
    }
}
