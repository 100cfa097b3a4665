/*
 * Discovers Bluetooth devices through the ACTION_FOUND broadcast and connects to one printer over
 * an RFCOMM socket. The socket is a static field, so every instance and subclass shares it, and
 * openConnection and writeData serialise on the class lock. The device list and the receiver
 * registration belong to each instance. The calls go in this order: startScanDevices,
 * getScanedDevices once discovery has had time, stopScanDevices, then openConnection with a chosen
 * entry and writeData for each page.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the Bluetooth printers: discovery of printers and one SPP connection. The connection is
 * shared by every printer class, so a page started through one is written to the printer that
 * another connected.
 */
public class BLEPrinter {
    private static final String TAG = "BLEPrinter";
    /**
     * Service UUID that createRfcommSocketToServiceRecord uses to find the printer's serial port
     * service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Guarded by the BLEPrinter class lock; null while no connection is open.
     */
    private static BluetoothSocket socket;

    private final Context context;
    /**
     * Filled by the receiver on the main thread and read by callers, so every access synchronises
     * on the list itself.
     */
    private final List<BlueBean> scanedDevices = new ArrayList<BlueBean>();
    /**
     * Records whether the receiver is registered, so it is registered once and unregistered only
     * when registered; unregistering an unregistered receiver throws.
     */
    private boolean scanning;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // Entries are unique by address, and a repeat sighting is dropped. The name may be
            // null when the device reported none.
            synchronized (scanedDevices) {
                for (BlueBean bean : scanedDevices) {
                    if (bean.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                scanedDevices.add(new BlueBean(device.getName(), device.getAddress()));
            }
        }
    };

    public BLEPrinter(Context context) {
        this.context = context;
    }

    public void startScanDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        synchronized (scanedDevices) {
            // Each scan starts from an empty list.
            scanedDevices.clear();
        }
        if (!scanning) {
            context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            scanning = true;
        }
        // A discovery already running is cancelled so startDiscovery begins a fresh pass.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void stopScanDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (scanning) {
            context.unregisterReceiver(discoveryReceiver);
            scanning = false;
        }
    }

    public List<BlueBean> getScanedDevices() {
        synchronized (scanedDevices) {
            // Returns a copy, so callers can iterate over it while discovery keeps adding devices.
            return new ArrayList<BlueBean>(scanedDevices);
        }
    }

    /**
     * Returns 0 when connected, -1 when the connection fails, -2 without an adapter or with an
     * invalid address.
     */
    public int openConnection(BlueBean blueBean) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || blueBean == null || !BluetoothAdapter.checkBluetoothAddress(blueBean.getAddress())) {
            return -2;
        }
        synchronized (BLEPrinter.class) {
            // Any previous connection is closed first, so at most one printer is connected at a
            // time.
            closeSocket();
            try {
                // Discovery is cancelled because a running discovery slows the connection down.
                adapter.cancelDiscovery();
                socket = adapter.getRemoteDevice(blueBean.getAddress()).createRfcommSocketToServiceRecord(SPP_UUID);
                // connect blocks until the link is up or fails, and it holds the class lock
                // meanwhile, so writes from other threads wait.
                socket.connect();
                return 0;
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connection to " + blueBean.getAddress() + " failed", e);
                // A failed connect leaves no socket, so writeData then returns false.
                closeSocket();
                return -1;
            }
        }
    }

    /** Writes to the open connection; false when none is open or the write fails. */
    public boolean writeData(byte[] data) {
        synchronized (BLEPrinter.class) {
            if (socket == null) {
                return false;
            }
            try {
                // A failed write is only logged and the socket stays in place.
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
                return false;
            }
        }
    }

    /**
     * Called only with the class lock held. A close error is only logged, and the field is cleared
     * either way.
     */
    private static void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
            socket = null;
        }
    }
}
