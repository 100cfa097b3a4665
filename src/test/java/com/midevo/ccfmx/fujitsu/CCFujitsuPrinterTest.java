/*
 * Tests CCFujitsuPrinter and the MPL3000Printer instance over a Robolectric Bluetooth RFCOMM
 * socket. Each test connects to ADDRESS, then reads back what reached the socket's output sink to
 * check command text, bitmap encodings and size limits. MPL3000Printer.getInstance hands out the
 * printer that the tests connect and drive. For the PDF test, PdfRenderer and its pages are
 * shadowed so that PDFBox loads and draws the document.
 */
package com.midevo.ccfmx.fujitsu;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.midevo.ccfmx.fujitsu.bluelibrary.BlueBean;
import com.midevo.ccfmx.fujitsu.bluelibrary.bmp.MPL3000Printer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CCFujitsuPrinterTest {
    /**
     * One MAC address serves both to open the printer connection and to look up the socket that
     * receives its bytes.
     */
    private static final String ADDRESS = "00:11:22:33:44:77";
    private Application app;

    /** Robolectric renders no PDF; this draws each page with PDFBox, on white. */
    @Implements(PdfRenderer.class)
    public static class PdfBoxRenderer {
        @RealObject private PdfRenderer real;
        private PDDocument document;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input)) {
                document = Loader.loadPDF(in.readAllBytes());
            }
        }

        @Implementation
        protected int getPageCount() {
            return document.getNumberOfPages();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // A real Page is built through its constructor, which its shadow turns into a no-op;
            // the page's shadow then gets the document and index, since it has no other way to
            // reach them.
            PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
            PdfBoxPage shadow = Shadow.extract(page);
            shadow.document = document;
            shadow.index = index;
            return page;
        }

        @Implementation
        protected void close() throws IOException {
            document.close();
        }
    }

    /**
     * Page shadow whose document and index are filled in by PdfBoxRenderer.openPage; its
     * constructor and close do nothing.
     */
    @Implements(PdfRenderer.Page.class)
    public static class PdfBoxPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Page sizes are the media box in points, truncated to int: 200 x 100 for the test
            // page.
            return (int) document.getPage(index).getMediaBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) document.getPage(index).getMediaBox().getHeight();
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) throws IOException {
            // The scale is the clip width over the page width, e.g. a 500-wide clip on the
            // 200-point page gives 2.5; only the overlap of the rendered image and the bitmap is
            // copied, from the top-left corner.
            BufferedImage image = new PDFRenderer(document).renderImage(index, clip.width() / (float) getWidth());
            int width = Math.min(image.getWidth(), bitmap.getWidth());
            int height = Math.min(image.getHeight(), bitmap.getHeight());
            bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * Opens the printer to ADDRESS (0 means it connected) and returns a reader over the output
     * sink of the socket for that address and the serial-port UUID.
     */
    private PrinterSink connect() throws IOException {
        assertEquals(0, MPL3000Printer.getInstance(app).openConnection(new BlueBean("MPL3000", ADDRESS)));
        return new PrinterSink(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth connect and scan permissions are granted before every test, since connecting
        // and scanning need them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void discoveredPrinterConnects() {
        CCFujitsuPrinter printer = new CCFujitsuPrinter(app);
        // Discovery is started, and a found device is only added after the ACTION_FOUND broadcast
        // runs on the main looper.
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
        // A malformed address makes openConnection return -2.
        assertEquals(-2, printer.openConnection(new BlueBean("bad", "not-an-address")));
        printer.stopScanDevices();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    @Config(shadows = {PdfBoxRenderer.class, PdfBoxPage.class})
    public void pdfPagesPrintTheirGreenBoxInLqAndOki() throws Exception {
        PrinterSink printed = connect();
        File pdf = new File(app.getCacheDir(), "green.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(0f, 0.8f, 0f);
                content.addRect(50, 25, 100, 50);
                content.fill();
            }
            document.save(pdf);
        }
        CCFujitsuPrinter printer = new CCFujitsuPrinter(app);
        // the box is drawn at 2.5 times its 100 x 50 points; its green is darker than middle grey
        for (int printType : new int[]{2, 1}) {
            printer.printPDFPaper(pdf.getPath(), 0, printType);
            int dots = PrinterSink.dots(printed.after(1024));
            // At 2.5 times, the 100 x 50 point box is 250 x 125 = 31250 dots; the count may be off
            // by under a tenth, 3125.
            assertTrue("green box dots: " + dots, Math.abs(dots - 250 * 125) < 250 * 125 / 10);
        }
    }

    @Test
    public void escBitmapPrintsAMidToneByItsGreyAndSendsNoMore() throws Exception {
        PrinterSink printed = connect();
        // a 24-bit BMP, 8 x 24 pixels of blue 0, green 200, red 0
        ByteBuffer bmp = ByteBuffer.allocate(54 + 8 * 3 * 24).order(ByteOrder.LITTLE_ENDIAN);
        // A 54-byte header: "BM", file size, reserved, pixel offset 54, then a 40-byte info header
        // with width 8, height 24, 1 plane and 24 bits per pixel; each row is 24 bytes, a multiple
        // of 4, so rows need no padding.
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
                .putInt(40).putInt(8).putInt(24).putShort((short) 1).putShort((short) 24);
        for (int i = 0; i < 8 * 24; i++) {
            // Pixels are stored blue, green, red, so offset 1 in each pixel is the green byte.
            bmp.put(54 + i * 3 + 1, (byte) 200);
        }
        MPL3000Printer.getInstance(app).print_ESC_Bitmap(new ByteArrayInputStream(bmp.array()));
        byte[] sent = printed.after(1024);
        // The sink must hold exactly 630 + 10000 = 10630 bytes, so nothing more than that goes
        // out.
        assertEquals(bmp.capacity() + 10000, sent.length);
        // ESC * in mode 0x21 with width 8 as low byte and 0 as high byte.
        assertArrayEquals(new byte[]{0x1B, 0x2A, 0x21, 8, 0}, Arrays.copyOf(sent, 5));
        byte[] band = new byte[8 * 3];
        Arrays.fill(band, (byte) 0xFF);
        // By its grey value this mid-tone prints black, so the first band's 8 columns of 3 bytes
        // (24 dots each) are all 0xFF.
        assertArrayEquals(band, Arrays.copyOfRange(sent, 5, 5 + band.length));
    }

    @Test
    public void bitmapsSendOnlyTheirOwnBytes() throws Exception {
        PrinterSink printed = connect();
        MPL3000Printer printer = MPL3000Printer.getInstance(app);
        Bitmap black = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // Each 8-pixel black row is one byte FF, so a height of 2 gives "FFFF"; the line is 17
        // bytes.
        printer.image(3, 4, black);
        assertEquals("EG 1 2 3 4 FFFF\r\n", new String(printed.after(17), "GBK"));

        // a white bitmap 4 pixels wide goes out as one blank byte
        printer.NFCP_createPage(576, 400);
        Bitmap white = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        printer.NFCP_printBitmap(0, 0, white, false);
        // The page header is 19 + 9 + 8 + 8 = 44 bytes, and the bitmap command adds 13, for 57.
        assertEquals("! 0 200 200 400 1\r\nIN-DOTS\r\nPW 576\r\nPH 400\r\nCG 1 1 0 0  \0",
                new String(printed.after(57), "GBK"));

        // a bitmap over 15 KiB is left out whole, header and all
        printer.NFCP_printBitmap(0, 0, Bitmap.createBitmap(568, 300, Bitmap.Config.ARGB_8888), false);
        printer.NFCP_printBitmap(0, 0, white, false);
        assertEquals("CG 1 1 0 0  \0", new String(printed.after(13), "GBK"));

        // each page may send 35 KiB
        char[] text = new char[30 * 1024];
        Arrays.fill(text, 'A');
        printer.send_str(new String(text));
        printer.NFCP_createPage(576, 400);
        printer.send_str(new String(text));
        // Each 30 KiB string fits under 35 KiB, and the second page resets the allowance, so 2 x
        // 30720 bytes plus the 44-byte header all arrive.
        assertEquals(2 * text.length + 44, printed.after(2 * text.length + 44).length);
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
        // GB18030 extends GBK, and for this ASCII text both decode alike.
        assertEquals(expected, new String(sent, "GB18030"));
    }
}
