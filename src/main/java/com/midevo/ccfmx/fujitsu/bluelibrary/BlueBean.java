/*
 * Holds the name and address of one discovered device; the address serves duplicate checks and
 * openConnection.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

/**
 * A printer found by Bluetooth discovery.
 */
public class BlueBean {
    private final String name;
    private final String address;

    public BlueBean(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
