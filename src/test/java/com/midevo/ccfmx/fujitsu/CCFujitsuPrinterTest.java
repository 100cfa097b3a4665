package com.midevo.ccfmx.fujitsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.midevo.ccfmx.fujitsu.bluelibrary.BlueBean;
import com.midevo.ccfmx.fujitsu.bluelibrary.bmp.MPL3000Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CCFujitsuPrinterTest {
    private static final String ADDRESS = "00:11:22:33:44:77";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void discoveredPrinterConnects() {
        CCFujitsuPrinter printer = new CCFujitsuPrinter(app);
        printer.startScanDevices();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("MPL3000");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        List<BlueBean> found = printer.getScanedDevices();
        assertEquals(1, found.size());
        assertEquals("MPL3000", found.get(0).getName());
        assertEquals(0, printer.openConnection(found.get(0)));
        assertEquals(-2, printer.openConnection(new BlueBean("bad", "not-an-address")));
        printer.stopScanDevices();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void labelPageCommandsReachTheConnectedPrinterInOrder() throws Exception {
        MPL3000Printer printer = MPL3000Printer.getInstance(app);
        assertEquals(0, printer.openConnection(new BlueBean("MPL3000", ADDRESS)));
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();

        printer.NFCP_createPage(576, 400);
        printer.NFCP_setText(10, 20, "Hi", 0, 0, true, false);
        printer.NFCP_drawLine(0, 0, 100, 0, 2);
        printer.NFCP_drawBarCode(5, 6, 0, "123", 50, 2);
        printer.NFCP_printQRcode(10, 20, "q", 6, 1, 0);
        printer.NFCP_printPage(0, 1);
        String expected = "! 0 200 200 400 1\r\nIN-DOTS\r\nPW 576\r\nPH 400\r\n"
                + "SETBOLD  1\r\nTEXT 55 0 10 20 Hi\r\nSETBOLD  0\r\nSET-TEXT-REVERSE 0\r\n"
                + "LINE 0 0 100 0 2\r\n"
                + "BT OFF\r\nBARCODE 128 49 0 2 5 6 123\r\n"
                + "B QR 10 20 M 1 U 0\r\nMA,q\r\nENDQR\r\n"
                + "FORM\r\nPRINT\r\n";
        byte[] sent = new byte[expected.length()];
        int read = 0;
        while (read < sent.length) {
            read += sink.read(sent, read, sent.length - read);
        }
        assertEquals(expected, new String(sent, "GB18030"));
    }
}
