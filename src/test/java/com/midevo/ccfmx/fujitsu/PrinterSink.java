package com.midevo.ccfmx.fujitsu;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

/** What a printer receives through a Robolectric pipe, read on a thread of its own so that long writes never block. */
class PrinterSink {
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final Object pipe;

    PrinterSink(InputStream in) {
        pipe = in instanceof FilterInputStream ? ReflectionHelpers.getField(in, "in") : in;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    synchronized (sent) {
                        sent.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // the pipe closes when the test ends
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** What the printer received, once at least expectedLength bytes came and no more are coming. */
    byte[] after(int expectedLength) throws InterruptedException {
        int last = -1;
        for (int i = 0; i < 500; i++) {
            // the reader would otherwise look for the last bytes only once a second
            synchronized (pipe) {
                pipe.notifyAll();
            }
            int size;
            synchronized (sent) {
                size = sent.size();
                if (size >= expectedLength && size == last) {
                    byte[] bytes = sent.toByteArray();
                    sent.reset();
                    return bytes;
                }
            }
            last = size;
            Thread.sleep(20);
        }
        throw new AssertionError("only " + sent.size() + " of " + expectedLength + " bytes arrived");
    }

    /** Eight dots for every byte that is all black; a rough measure of how much of a page prints. */
    static int dots(byte[] bytes) {
        int dots = 0;
        for (byte b : bytes) {
            dots += b == (byte) 0xFF ? 8 : 0;
        }
        return dots;
    }

    int size() {
        synchronized (sent) {
            return sent.size();
        }
    }
}
