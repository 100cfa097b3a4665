/*
 * Drives a CCGPrinter over a Robolectric Bluetooth socket and checks the exact bytes that reach
 * the socket's output sink. The printer opens an RFCOMM connection to a MAC address. The test then
 * asks the shadow adapter for a socket to the same address and serial-port UUID, and uses it to
 * read what was written and to feed replies back. The steps run in a fixed order: grant
 * permissions, pick the device type and address, open the port, send, read, close.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.midevo.ccfmx.gprinter.CCEscCommand;
import com.midevo.ccfmx.gprinter.CCLabelCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CCGPrinterTest {
    /**
     * A single read may return fewer bytes than asked for, so this loops and adds up the counts
     * until exactly count bytes are gathered.
     */
    private static byte[] take(InputStream in, int count) throws Exception {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            read += in.read(bytes, read, count - read);
        }
        return bytes;
    }

    @Test
    public void bluetoothPrinterGetsExactlyItsCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        CCGPrinter printer = new CCGPrinter(app);
        // With no port open yet, readData reports -1 rather than a byte count.
        assertEquals(-1, printer.readData(new byte[4]));
        // With device type 1, openPort returns false in this environment; device type 0 plus a MAC
        // address is the Bluetooth path that opens.
        printer.setDeviceType(1);
        assertFalse(printer.openPort());
        printer.setDeviceType(0);
        printer.setBluetooth_MacAddress("00:11:22:33:44:66");
        assertTrue(printer.openPort());

        // The test relies on this lookup returning the socket the printer connected, which the
        // isConnected assertion confirms.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        assertTrue(socket.isConnected());
        InputStream sink = shadowOf(socket).getOutputStreamSink();

        CCEscCommand esc = new CCEscCommand();
        esc.addInitializePrinter();
        esc.addText("票");
        esc.addPrintAndLineFeed();
        printer.sendEscCommand(esc);
        // The ESC text is encoded as GBK, so one Chinese character takes two bytes: ESC @ (1B 40),
        // the two GBK bytes, then LF (0A), for 5 bytes in all.
        byte[] gbk = "票".getBytes(Charset.forName("GBK"));
        assertArrayEquals(new byte[]{0x1B, 0x40, gbk[0], gbk[1], 0x0A}, take(sink, 5));

        CCLabelCommand label = new CCLabelCommand();
        label.addSize(40, 30);
        label.addCls();
        label.addText(10, 20, "A");
        label.addPrint(2);
        printer.sendLabelCommand(label);
        // Each label command is a TSPL text line ending in CRLF; addText fills in font TSS24.BF2,
        // rotation 0 and scale 1,1, and addPrint(2) becomes PRINT 1,2.
        String tspl = "SIZE 40 mm,30 mm\r\nCLS\r\nTEXT 10,20,\"TSS24.BF2\",0,1,1,\"A\"\r\nPRINT 1,2\r\n";
        assertEquals(tspl, new String(take(sink, tspl.length()), "GBK"));

        // Raw bytes given to writeDataImmediately reach the socket unchanged.
        printer.writeDataImmediately(new byte[]{0x10, 0x04, 0x01});
        assertArrayEquals(new byte[]{0x10, 0x04, 0x01}, take(sink, 3));

        // Bytes written to the feeder become the socket's input; readData returns the count it
        // actually read (2), not the buffer length (8).
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x12, 0x34});
        byte[] answer = new byte[8];
        assertEquals(2, printer.readData(answer));
        assertEquals(0x34, answer[1]);

        // Closing the port also disconnects the underlying socket.
        assertTrue(printer.closePort());
        assertFalse(socket.isConnected());
    }
}
