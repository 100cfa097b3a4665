package com.midevo.ccfmx.fujitsu.printer5580libray;

/**
 * A USB line printer driven through USBConnectDriver.
 */
public interface Printer {
    void initPrinter();

    void closePrinter();

    boolean writeOut(byte[] data);

    boolean writeOut(String text, int x, int y, int type);

    void postPaperCuttingCode();
}
