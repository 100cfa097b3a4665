/*
 * Drives a USB printer in three steps. enumDevice picks the first printer-class interface with a
 * bulk OUT endpoint, openConnection obtains permission and claims that interface, and writeData
 * sends bytes in packet-sized bulk transfers. The device, interface, endpoint and connection are
 * state of one process-wide instance, and the methods that touch them are synchronized. writeDataO
 * and writeDataL wrap a line of text in positioning commands for two command sets before sending
 * it. getPrinterStatus reads the port status through a class control request.
 */
package com.midevo.ccfmx.fujitsu.printer5580libray;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Finds the USB printer (printer-class interface with a bulk OUT endpoint), opens it and writes to
 * it. A successful open sends the broadcast (action "") that Printer5580 listens for.
 */
public class USBConnectDriver {
    private static final String TAG = "USBConnectDriver";
    /**
     * Action of the permission result broadcast; the pending intent and the receiver must use the
     * same action.
     */
    private static final String ACTION_USB_PERMISSION = "com.midevo.ccfmx.fujitsu.USB_PERMISSION";
    private static final int TIMEOUT_MS = 3000;
    /**
     * Volatile so the double-checked getInstance sees a fully built instance.
     */
    private static volatile USBConnectDriver instance;

    private final Context context;
    private final UsbManager usbManager;
    private UsbDevice device;
    private UsbInterface printerInterface;
    private UsbEndpoint bulkOut;
    private UsbDeviceConnection connection;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself on the first result, since openConnection registers it anew for
            // each request. When permission is granted it retries the open.
            context.unregisterReceiver(this);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                openConnection();
            }
        }
    };

    private USBConnectDriver(Context context) {
        // Only the application context is kept, so holding the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    public static USBConnectDriver getInstance(Context context) {
        if (instance == null) {
            synchronized (USBConnectDriver.class) {
                if (instance == null) {
                    instance = new USBConnectDriver(context);
                }
            }
        }
        return instance;
    }

    /** Finds the first attached printer; false when there is none. */
    public synchronized boolean enumDevice() {
        // Stops at the first match in device, interface and endpoint order. With no match it
        // returns false and leaves any earlier selection in place.
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            for (int i = 0; i < candidate.getInterfaceCount(); i++) {
                UsbInterface usbInterface = candidate.getInterface(i);
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                    continue;
                }
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                            && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        device = candidate;
                        printerInterface = usbInterface;
                        bulkOut = endpoint;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Opens the printer found, asking the user's permission first when it is not yet granted. */
    public synchronized boolean openConnection() {
        // enumDevice must have found a printer first.
        if (device == null) {
            return false;
        }
        if (!usbManager.hasPermission(device)) {
            // Without permission this returns false at once. The user's answer arrives later in
            // permissionReceiver, which calls openConnection again.
            context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE));
            return false;
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        // Passing true forces the claim by detaching any kernel driver bound to the interface.
        if (opened == null || !opened.claimInterface(printerInterface, true)) {
            Log.e(TAG, "printer could not be opened");
            return false;
        }
        connection = opened;
        context.sendBroadcast(new Intent("").setPackage(context.getPackageName()));
        return true;
    }

    public synchronized void closeConnection() {
        if (connection != null) {
            // The interface is released before the connection is closed.
            connection.releaseInterface(printerInterface);
            connection.close();
            connection = null;
        }
    }

    /** Sends the data as bulk transfers of at most the endpoint's packet size. */
    public synchronized boolean writeData(byte[] data) {
        if (connection == null) {
            return false;
        }
        // Each transfer carries at most the larger of the packet size and 64 bytes. For example,
        // 150 bytes with a 64-byte packet go as 64, 64 and 22.
        int packet = Math.max(bulkOut.getMaxPacketSize(), 64);
        for (int offset = 0; offset < data.length; offset += packet) {
            int length = Math.min(packet, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            // A negative result stops the write, and the chunks already sent stay sent.
            if (connection.bulkTransfer(bulkOut, chunk, length, TIMEOUT_MS) < 0) {
                return false;
            }
        }
        return true;
    }

    /** OKI: y line feeds, ESC % 6 with the dot position high byte first, the text, CR LF. */
    public boolean writeDataO(String text, int x, int y) {
        ByteArrayOutputStream out = lineFeeds(y);
        out.write(0x1B);
        out.write(0x25);
        out.write(0x36);
        // A position of 300 gives the bytes 1 then 44 here, and 44 then 1 in writeDataL.
        out.write(x / 256);
        out.write(x % 256);
        return writeText(out, text);
    }

    /** LQ (ESC/P): y line feeds, ESC $ with the position low byte first, the text, CR LF. */
    public boolean writeDataL(String text, int x, int y) {
        ByteArrayOutputStream out = lineFeeds(y);
        out.write(0x1B);
        out.write(0x24);
        out.write(x % 256);
        out.write(x / 256);
        return writeText(out, text);
    }

    /**
     * A count of zero or less writes no line feeds.
     */
    private static ByteArrayOutputStream lineFeeds(int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            out.write(0x0A);
        }
        return out;
    }

    private boolean writeText(ByteArrayOutputStream out, String text) {
        // The text is encoded as GBK, so each Chinese character takes two bytes.
        byte[] bytes = text.getBytes(Charset.forName("GBK"));
        out.write(bytes, 0, bytes.length);
        out.write(0x0D);
        out.write(0x0A);
        return writeData(out.toByteArray());
    }

    /**
     * The printer's port status (USB printer class GET_PORT_STATUS): "paper empty", "error",
     * "selected" or "offline"; "not connected" without a connection, "no status" when it does not
     * answer.
     */
    public synchronized String getPrinterStatus() {
        if (connection == null) {
            return "not connected";
        }
        byte[] status = new byte[1];
        // Class request 1, sent as an IN control transfer to the interface, reads one status byte
        // from the printer interface.
        int read = connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_CLASS | 0x01, 1, 0,
                printerInterface.getId(), status, 1, TIMEOUT_MS);
        if (read < 0) {
            return "no status";
        }
        // The bits are tested in order. Paper empty wins over an error, and the select bit is read
        // only when the error bit reports no error.
        if ((status[0] & 0x20) != 0) {
            return "paper empty";
        }
        // A cleared 0x08 bit means an error.
        if ((status[0] & 0x08) == 0) {
            return "error";
        }
        return (status[0] & 0x10) != 0 ? "selected" : "offline";
    }
}
