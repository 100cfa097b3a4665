package com.midevo.ccfmx.fujitsu.printer5580libray.bmp;

/** Eight bytes of a field, little-endian. */
public class DataLongType {
    public byte[] datachar = new byte[8];
}
