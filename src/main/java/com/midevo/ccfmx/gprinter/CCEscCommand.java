package com.midevo.ccfmx.gprinter;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * One ESC/POS command sequence for a receipt printer: initialise, text in GBK, print and feed a
 * line.
 */
public class CCEscCommand {
    private final Vector<Byte> command = new Vector<Byte>();

    /** ESC @ */
    public void addInitializePrinter() {
        add(new byte[]{0x1B, 0x40});
    }

    public void addText(String text) {
        add(text.getBytes(Charset.forName("GBK")));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(new byte[]{0x0A});
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
