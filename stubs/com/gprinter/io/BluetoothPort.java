// Stand-in for the GPrinter SDK's BluetoothPort: hands on to Android's Bluetooth, an SPP (RFCOMM)
// socket to the printer with the given address; written bytes go to its output, reads come from
// its input.
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPort extends PortManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothPort(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public boolean openPort() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (IOException | SecurityException e) {
            Log.e("BluetoothPort", "could not connect to " + macAddress, e);
            closePort();
            return false;
        }
    }

    @Override
    public boolean closePort() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            socket = null;
        }
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        if (socket == null) {
            return -1;
        }
        return socket.getInputStream().read(buffer);
    }

    @Override
    public void writeDataImmediately(Vector<Byte> data) throws IOException {
        if (socket == null) {
            throw new IOException("port is not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }
}
