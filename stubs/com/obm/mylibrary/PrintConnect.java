// Stand-in for the OBM terminal library's PrintConnect: sends text to the built-in printer, which
// keeps what it printed.
package com.obm.mylibrary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PrintConnect {
    private static final List<String> printed = new ArrayList<>();

    public PrintConnect(Context context) {
    }

    public void send(String text) {
        synchronized (PrintConnect.class) {
            if (ScanPrint7s.isPowered()) {
                printed.add(text);
            }
        }
    }

    public static synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }
}
