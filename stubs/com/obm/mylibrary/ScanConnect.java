// Stand-in for the OBM terminal library's ScanConnect: the scan engine. A scan runs from startScan
// (or the scan key) until stopScan; onDecoded is the engine reading a code, which reaches every
// listening ScanEvent while a scan runs on a powered module.
package com.obm.mylibrary;

import java.util.ArrayList;
import java.util.List;

public class ScanConnect {
    private static final List<ScanEvent> events = new ArrayList<>();
    private static boolean scanning;

    public static synchronized void startScan() {
        scanning = ScanPrint7s.isPowered();
    }

    public static synchronized void stopScan() {
        scanning = false;
    }

    /** A hardware key: any key code pressed on the scan trigger starts a scan. */
    public static void receive(int keyCode) {
        startScan();
    }

    public static void onDecoded(String code) {
        List<ScanEvent> targets;
        synchronized (ScanConnect.class) {
            if (!scanning) {
                return;
            }
            scanning = false;
            targets = new ArrayList<>(events);
        }
        for (ScanEvent event : targets) {
            event.deliver(code);
        }
    }

    static synchronized void listen(ScanEvent event) {
        events.add(event);
    }

    static synchronized void unlisten(ScanEvent event) {
        events.remove(event);
    }
}
