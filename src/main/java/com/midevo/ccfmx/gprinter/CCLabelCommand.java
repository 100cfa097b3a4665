package com.midevo.ccfmx.gprinter;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * One TSPL command sequence for a label printer: label size, clear, a line of text, print.
 */
public class CCLabelCommand {
    private final Vector<Byte> command = new Vector<Byte>();

    /** SIZE width mm,height mm */
    public void addSize(int widthMm, int heightMm) {
        add("SIZE " + widthMm + " mm," + heightMm + " mm\r\n");
    }

    /** CLS */
    public void addCls() {
        add("CLS\r\n");
    }

    /** TEXT x,y in dots, in the printer's built-in simplified Chinese font. */
    public void addText(int x, int y, String text) {
        add("TEXT " + x + "," + y + ",\"TSS24.BF2\",0,1,1,\"" + text + "\"\r\n");
    }

    /** PRINT 1,copies */
    public void addPrint(int copies) {
        add("PRINT 1," + copies + "\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(String text) {
        for (byte b : text.getBytes(Charset.forName("GBK"))) {
            command.add(b);
        }
    }
}
