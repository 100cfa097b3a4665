package com.midevo.ccfmx.fujitsu.printer5580libray.bmp;

/** Four bytes of a bitmap header field, little-endian. */
public class DataType {
    public byte[] datachar = new byte[4];
}
