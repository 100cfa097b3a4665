/*
 * Drives the Fujitsu printer library against Robolectric's USB stack. A printer-class device is
 * registered with permission already granted, the printer is initialised, and every byte the
 * library sends over the shadow USB connection is captured by PrinterSink. Raw writes, positioned
 * text in both modes, page length and paper cutting are then checked byte for byte. A one-box PDF
 * is printed in MODE_O and MODE_L, and a file that is no PDF is shown to print nothing. Status
 * messages reach the test through a main-looper Handler, so that looper must be idled before any
 * status check.
 */
package com.midevo.ccfmx.fujitsu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;

import com.midevo.ccfmx.fujitsu.printer5580libray.Printer5580;
import com.midevo.ccfmx.fujitsu.printer5580libray.USBConnectDriver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts the ScalingThumbnails shadow in place for every test in this class, so any
 * ThumbnailUtils.extractThumbnail call made while printing runs through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Printer5580Test.ScalingThumbnails.class)
public class Printer5580Test {
    /** Robolectric's legacy bitmaps lose their pixels when scaled; this scales them pixel by pixel. */
    @Implements(ThumbnailUtils.class)
    public static class ScalingThumbnails {
        /**
         * Nearest-neighbour scaling: each output pixel copies the source pixel at row y *
         * sourceHeight / height and column x * sourceWidth / width, with integer division rounding
         * down. The result is always a new ARGB_8888 bitmap of the requested size.
         */
        @Implementation
        protected static Bitmap extractThumbnail(Bitmap source, int width, int height) {
            int[] in = new int[source.getWidth() * source.getHeight()];
            source.getPixels(in, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            int[] out = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Evaluation goes left to right, so the row is truncated to a whole number
                    // before it is multiplied by the row length. For example, scaling 6x4 to 3x2
                    // with y = 1 and x = 2 gives row 1 * 4 / 2 = 2, column 2 * 6 / 3 = 4, and
                    // index 2 * 6 + 4 = 16.
                    out[y * width + x] = in[y * source.getHeight() / height * source.getWidth() + x * source.getWidth() / width];
                }
            }
            Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            thumbnail.setPixels(out, 0, width, 0, 0, width, height);
            return thumbnail;
        }
    }

    /**
     * Builds the fake printer by reflection: one interface of the USB printer class holding one
     * bulk endpoint at address 0x01, which USB treats as OUT because bit 7 is clear, with a
     * 512-byte maximum packet size.
     */
    private static UsbDevice usbPrinter() {
        UsbEndpoint out = ReflectionHelpers.callConstructor(UsbEndpoint.class, ClassParameter.from(int.class, 0x01),
                ClassParameter.from(int.class, UsbConstants.USB_ENDPOINT_XFER_BULK), ClassParameter.from(int.class, 512),
                ClassParameter.from(int.class, 0));
        UsbInterface printer = ReflectionHelpers.callConstructor(UsbInterface.class, ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "printer"),
                ClassParameter.from(int.class, UsbConstants.USB_CLASS_PRINTER), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 2));
        ReflectionHelpers.callInstanceMethod(printer, "setEndpoints",
                ClassParameter.from(android.os.Parcelable[].class, new android.os.Parcelable[]{out}));
        // Shadow.newInstanceOf makes the device without running a constructor, so its name and
        // interface array are written straight into the fields.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mInterfaces", new UsbInterface[]{printer});
        return device;
    }

    @Test
    public void usbPrinterConnectsWritesAndPrintsAPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Passing true makes the shadow UsbManager report that permission is already held for this
        // device.
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter(), true);
        List<Object> statuses = new ArrayList<>();
        // Each message's obj is appended in the order the messages were posted. The lambda returns
        // List.add's true, which marks every message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> statuses.add(msg.obj));
        Printer5580 printer = Printer5580.getInstance(app, handler);

        printer.initPrinter();
        // The status arrives asynchronously, so the loop idles the main looper and sleeps 5 ms,
        // for up to 500 rounds, until SUCCESS shows up.
        for (int i = 0; i < 500 && !statuses.contains(Printer5580.SUCCESS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(List.of(Printer5580.DURING, Printer5580.SUCCESS), statuses);
        // Reads the live connection out of the driver singleton; its shadow's outgoing stream is
        // what PrinterSink reads.
        UsbDeviceConnection connection = ReflectionHelpers.getField(USBConnectDriver.getInstance(app), "connection");
        PrinterSink printed = new PrinterSink(shadowOf(connection).getOutgoingDataStream());

        assertTrue(printer.writeOut(new byte[]{1, 2, 3}));
        // after(n) waits until at least n bytes have arrived and the count has stopped growing,
        // then empties the buffer. Each check therefore sees only the bytes of the call just
        // before it.
        assertArrayEquals(new byte[]{1, 2, 3}, printed.after(3));
        assertTrue(printer.writeOut("A", 2, 1, Printer5580.MODE_O));
        // In MODE_O the 2 is expected as the two bytes 0 and 2, high byte first.
        assertArrayEquals(new byte[]{0x0A, 0x1B, 0x25, 0x36, 0, 2, 'A', 0x0D, 0x0A}, printed.after(9));
        assertTrue(printer.writeOut("B", 300, 0, Printer5580.MODE_L));
        // 300 does not fit in one byte, so it is expected low byte first as 44 then 1, since 300 =
        // 1 * 256 + 44.
        assertArrayEquals(new byte[]{0x1B, 0x24, 44, 1, 'B', 0x0D, 0x0A}, printed.after(7));
        printer.setPageLength(12, Printer5580.MODE_L);
        assertArrayEquals(new byte[]{0x1B, 0x43, 0x00, 12, 0x00}, printed.after(5));
        // The refused length must send nothing; otherwise its bytes would come before the 0x0C and
        // the one-byte check below would fail.
        assertThrows(RuntimeException.class, () -> printer.setPageLength(17, Printer5580.MODE_L));
        printer.postPaperCuttingCode();
        assertArrayEquals(new byte[]{0x0C}, printed.after(1));
        // The status is expected to read error even though every write above returned true.
        assertEquals("error", printer.getStatus());

        File pdf = new File(app.getCacheDir(), "box.pdf");
        try (PDDocument document = new PDDocument()) {
            // A 200 x 100 point page with a 100 x 50 box at (50, 25), which covers 5000 of 20000
            // square points, a quarter of the area.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(50, 25, 100, 50);
                content.fill();
            }
            document.save(pdf);
        }
        statuses.clear();
        printer.printPDFPaper(pdf.getPath(), Printer5580.MODE_O);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Printer5580.PDF_PRINT_START, Printer5580.PDF_PRINT_END), statuses);
        byte[] page = printed.after(1024);
        assertArrayEquals(new byte[]{0x1B, 0x25, 0x39, 0x00, 0x10}, Arrays.copyOf(page, 5));
        // The expected count is 1366 * 683 / 4 = 233244 dots, and the check allows 1366 * 683 / 20
        // = 46648 either way, because dots counts only bytes that are entirely black.
        int dots = PrinterSink.dots(page);
        // the box covers a quarter of the page, which prints as 1366 x 683 dots
        assertTrue("black box dots: " + dots, Math.abs(dots - 1366 * 683 / 4) < 1366 * 683 / 20);

        // LQ sends the page file's size plus 10000 bytes of commands and padding, and nothing more
        printer.printPDFPaper(pdf.getPath(), Printer5580.MODE_L);
        shadowOf(Looper.getMainLooper()).idle();
        // BMP_PATH is read after the LQ print has run, so its length is that of the page file just
        // sent.
        assertEquals(new File(Printer5580.BMP_PATH).length() + 10000, printed.after(1024).length);

        // a file that is no PDF prints nothing, not even the page before it
        File notPdf = new File(app.getCacheDir(), "note.pdf");
        // Plain text under a .pdf name, so the file is invalid by its content, not its extension.
        Files.write(notPdf.toPath(), "not a PDF".getBytes(Charset.forName("UTF-8")));
        statuses.clear();
        printer.printPDFPaper(notPdf.getPath(), Printer5580.MODE_O);
        shadowOf(Looper.getMainLooper()).idle();
        // No PDF_PRINT_END is expected for a file that cannot be read as a PDF.
        assertEquals(List.of(Printer5580.PDF_PRINT_START), statuses);
        // Gives the reader thread time to collect any stray bytes, because size(), unlike after(),
        // does not wait.
        Thread.sleep(100);
        assertEquals(0, printed.size());
    }
}
