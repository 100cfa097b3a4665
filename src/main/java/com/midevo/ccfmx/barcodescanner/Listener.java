package com.midevo.ccfmx.barcodescanner;

public class Listener {

    public interface ScanResult_Listener {
        /** code 0 with an empty message for a decoded result. */
        void OnResult(int code, String message, String result);
    }
}
