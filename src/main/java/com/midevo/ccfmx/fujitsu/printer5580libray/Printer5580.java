/*
 * Turns the first page of a PDF into printer command bytes for one of two printer modes, and sends
 * raw data and text to a USB printer through USBConnectDriver. A PDF is printed in three steps:
 * pdf2bmp renders page 0 with Pdfium, convertToBMW forces it to black and white at 1366 pixels
 * wide, and saveBmp writes it as a 24-bit BMP at BMP_PATH. printOKIBmp or printLQBmp then reads
 * that file back, packs each 24-row band into 3-byte columns, wraps the bands in mode-specific
 * command bytes, and writeDataByPackge sends the result in 1024-byte chunks. Progress and
 * connection state reach the caller as Handler messages whose what is STATUS_DECRIBE and whose obj
 * is PDF_PRINT_START, PDF_PRINT_END or CON_CODE. initPrinter must run first, because it opens the
 * USB connection in the background.
 */
package com.midevo.ccfmx.fujitsu.printer5580libray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;

import com.midevo.ccfmx.fujitsu.printer5580libray.bmp.DataLongType;
import com.midevo.ccfmx.fujitsu.printer5580libray.bmp.DataType;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Printer5580 implements Printer {
    // java.io.tmpdir is the app's own cache directory on Android, so the page bitmap can be written there.
    public static final String BMP_PATH = System.getProperty("java.io.tmpdir") + "/printer5580.bmp";
    public static final String PDF_PATH = "";

    /**
     * Connection state shared by all users of the class: ConnectTask sets it to DURING and the
     * broadcast receiver sets it to SUCCESS. Each change is also posted to the Handler as the
     * message obj.
     */
    public static int CON_CODE = -1;
    public static final int DURING = 0;
    public static final int ERROR = -1;
    public static final int SUCCESS = 1;

    public static final int MODE_O = 1;
    public static final int MODE_L = 2;
    /**
     * The Handler sees this what value for connection messages and for print-progress messages
     * alike, so the receiver must tell them apart by obj (0, -1 or 1 for connection, 109 or 111
     * for printing).
     */
    public static final int STATUS_DECRIBE = 3;

    public static final int PDF_PRINT_START = 109;
    public static final int PDF_PRINT_END = 111;

    /**
     * Width in pixels of the rendered page, and so the number of dot columns in each band sent to
     * the printer.
     */
    private static final int DEFAULT_WIDTH = 1366;

    /**
     * Set by pdf2bmp for each job. saveBmp closes the document through recycle once the BMP is
     * written.
     */
    PdfiumCore pdfiumCore;
    PdfDocument pdfDocument;

    private Context mContext;
    private Handler  mHandler;

    private static volatile Printer5580 instance = null;
    /**
     * The receiver is registered only here, and the singleton ensures this runs just once per
     * process.
     */
    private Printer5580(Context context, Handler handler) {

        this.mContext = context;
        this.mHandler = handler;

        IntentFilter filter = new IntentFilter();
        filter.addAction("");
        mContext.registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Double-checked locking on a volatile field. Only the first call's context and handler are
     * kept; arguments to later calls are ignored.
     */
    public static Printer5580 getInstance(Context context, Handler handler) {
        if (null == instance) {
            synchronized (Printer5580.class) {
                if (null == instance) {
                    instance = new Printer5580(context, handler);
                }
            }
        }
        return instance;
    }

    @Override
    public void initPrinter() {
        // Returns at once. The connection is opened in ConnectTask, and success is reported later
        // through the broadcast receiver, not through this call.
        new ConnectTask().execute();
    }

    @Override
    public void closePrinter(){
        USBConnectDriver.getInstance(mContext).closeConnection();
    }

    @Override
    public boolean writeOut(byte[] data) {
        return USBConnectDriver.getInstance(mContext).writeData(data);
    }

    /**
     * Only MODE_O and MODE_L reach the driver; any other type returns false without sending
     * anything.
     */
    @Override
    public boolean writeOut(String text, int x, int y, int type) {
        boolean result = false;
        switch (type) {
            case MODE_O:
                result = USBConnectDriver.getInstance(mContext).writeDataO(text, x, y);
                break;
            case MODE_L:
                result = USBConnectDriver.getInstance(mContext).writeDataL(text, x, y);
                break;
        }
        return result;
    }

    public String getStatus(){
        return USBConnectDriver.getInstance(mContext).getPrinterStatus();
    }

    /**
     * 设置页长
     *
     * @param n 页长，最大16
     * @param paperType 打印方式
     */
    public void setPageLength(int n, int paperType) {
        // Any n above 16 throws before any byte is written. Other values pass, because there is no
        // lower bound check.
        if (n > 16) {
            throw new RuntimeException("");
        }
        switch (paperType) {
            // The page length goes out as a single raw byte.
            case MODE_L://LQ打印机
                // ESC C NUL n : 页长设定
                byte[] bytesLine = {0x1B, 0X43, 0x00, (byte) n, 0x00};
                writeOut(bytesLine);
                break;
            case MODE_O://OKI打印机
                writeOut(new byte[]{(byte) 0x1b, (byte) 0x36});
                byte[] result = new byte[5];
                result[0] = (byte) 0x1b;
                result[1] = (byte) 0x46;
                // The OKI form sends n*6 as two raw decimal digit values, not ASCII characters.
                // For example, n=11 gives 66, so bytes 6 and 6 are sent, and result[4] stays 0.
                int temp = n * 6;
                result[2] = (byte) ((temp / 10) % 10);
                result[3] = (byte) (temp % 10);
                writeOut(result);
                break;
        }
    }

    @Override
    public void postPaperCuttingCode() {
        writeOut(new byte[]{0x0C});
    }

    /**
     * @param path 路径
     * @param type 纸张打印方式
     * @param left 左侧边距
     */
    public void printPDFPaper(String path,int left,int type){
        /**
         * 1.读取PDF文档，获取第一页
         * 2.渲染image，转化为bitmap
         * 3.将bitmap转化为黑白bitmap
         * 4.黑白bitmap转化为bmp
         */
        pdf2bmp(path);

        // For a type other than MODE_O or MODE_L the BMP is still written, but nothing is printed.
        switch (type) {
            case MODE_O:
                printOKIBmp(BMP_PATH,left);
                break;
            case MODE_L:
                printLQBmp(BMP_PATH,left);
                break;
        }
    }

    /**
     * @param path 路径
     * @param type 纸张打印方式
     */
    public void printPDFPaper(String path, int type) {
        /**
         * 1.读取PDF文档，获取第一页
         * 2.渲染image，转化为bitmap
         * 3.将bitmap转化为黑白bitmap
         * 4.黑白bitmap转化为bmp
         */
        pdf2bmp(path);

        // Same flow as the overload above, with a left offset of 0.
        switch (type) {
            case MODE_O:
                printOKIBmp(BMP_PATH, 0);
                break;
            case MODE_L:
                printLQBmp(BMP_PATH, 0);
                break;
        }
    }

    /**
     * Releases the native Pdfium document. saveBmp calls it after writing, so the document is
     * closed before any printing starts.
     */
    private void recycle(){
        if(pdfDocument!=null){
            pdfiumCore.closeDocument(pdfDocument);
        }
    }

    /**
     * PDF转bmp
     */
    private void pdf2bmp(String path){
        // Sent before the PDF is parsed. If parsing fails below, no PDF_PRINT_END follows, because
        // only writeDataByPackge sends that.
        mHandler.obtainMessage(STATUS_DECRIBE, PDF_PRINT_START).sendToTarget();
        pdfiumCore = new PdfiumCore(mContext);
        pdfDocument = null;
        try {
            pdfDocument = pdfiumCore.newDocument(getBytes(path));
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is printed, not even the page of an earlier job.
            new File(BMP_PATH).delete();
            return;
        }

        // Only the first page is rendered; any later pages are ignored.
        pdfiumCore.openPage(pdfDocument, 0);
        int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
        int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

        int newWidth = DEFAULT_WIDTH;
        // Keeps the page's aspect ratio at 1366 wide. For a 595x842 point page: 842*1366/595 =
        // 1933 rows, using integer division.
        int newHeight = height * newWidth / width;

        // The page is rendered at 2.5 times its point size, so 595x842 becomes 1487x2105.
        // convertToBMW then scales it down to newWidth x newHeight.
        double hight = height*2.5;
        double wigth = width*2.5;

        // ARGB_8888 - best quality, high memory usage, higher possibility of OutOfMemoryError
        // RGB_565 - little worse quality, twice less memory usage
        Bitmap bitmap = Bitmap.createBitmap((int)wigth, (int)hight,
                Bitmap.Config.RGB_565);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0,
                0, (int)wigth, (int)hight);

        // 180 is the per-channel cut-off: a pixel turns white only if red, green and blue are all
        // above it.
        Bitmap bmp = convertToBMW(bitmap, newWidth, newHeight, 180);
        saveBmp(bmp);
    }

    /**
     * OKI格式打印bmp图片
     *
     * @param path          图片路径
     * @param LineFeedCount 左侧偏距
     */
    private void printOKIBmp(String path, long LineFeedCount) {
        // The BMP comes from saveBmp. A missing file means the PDF could not be opened, so nothing
        // is sent.
        File file = new File(path);
        if (!file.exists())
            return;

        byte[] data = getBytes(path);
        DataType dt = new DataType();

        if (data[0] != 66 || data[1] != 77) {//检查是否bitmap文件
            return;
        }

        // Little-endian fields at the standard BMP header offsets: 10 is the pixel data offset, 18
        // the width, 22 the height and 28 the bits per pixel.
        for (int i = 0; i < 4; i++) {
            dt.datachar[i] = data[10 + i];
        }
        Printer5580.byteArrayToInt(dt.datachar);

        for (int i = 0; i < 4; i++) {
            dt.datachar[i] = data[18 + i];
        }
        int biWidth = Printer5580.byteArrayToInt(dt.datachar);

        for (int i = 0; i < 4; i++) {
            dt.datachar[i] = data[22 + i];
        }
        int biHeight = Printer5580.byteArrayToInt(dt.datachar);


        for (int i = 0; i < 4; i++) {
            dt.datachar[i] = data[28 + i];
        }
        int bpp = Printer5580.byteArrayToInt(dt.datachar);
        // Row padding in bytes, so each row fills a multiple of 4 bytes. For width 1366 at 24 bpp:
        // 4098 bytes round up to 4100, giving over_s=2, the same w%4 padding that saveBmp writes.
        int over_s = ((biWidth * bpp / 8 + 3) / 4 * 4) - biWidth * 3;

        byte[][] windows = new byte[biWidth][];
        // Number of 24-row bands, rounded up. For 1933 rows that is 81 bands (1944 rows), and the
        // extra rows stay 0, so the packing below can read i+23 without running past the array.
        int widthcount = (biHeight + 23) / 24;
        int len = widthcount * 24;
        for (int i = 0; i < biWidth; i++) {
            windows[i] = new byte[len];
        }
        // Pixel data starts right after the 14-byte file header and the 40-byte info header that
        // saveBmp writes. If bpp is not 24, windows stays all zero and only empty bands are sent.
        int e_index = 54;
        if (bpp == 24) {
            for (int i = 0; i < biHeight; i++) {
                for (int j = 0; j < biWidth; j++) {
                    if (data[e_index] == (byte) 0xff && data[e_index + 1] == (byte) 0xff && data[e_index + 2] == (byte) 0xff) {
                        // BMP rows are stored bottom-up, so the row index is flipped to make index
                        // 0 the top of the page. 1 means a dot is printed.
                        windows[j][biHeight - 1 - i] = (byte) 0;
                    } else if (data[e_index] == (byte) 0x00 && data[e_index + 1] == (byte) 0x00 && data[e_index + 2] == (byte) 0x00) {
                        windows[j][biHeight - 1 - i] = (byte) 1;
                    } else {
                        int R = data[e_index + 2] & 0xff;
                        int G = data[e_index + 1] & 0xff;
                        int B = data[e_index] & 0xff;
                        int gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                        // A pixel becomes a dot when gray is 127 or less. For example, RGB
                        // (100,100,100) gives gray 100, and since 155 > 100 it prints.
                        if (255 - gray > gray) {
                            windows[j][biHeight - 1 - i] = (byte) 1;
                        } else {
                            windows[j][biHeight - 1 - i] = (byte) 0;
                        }
                    }
                    e_index += 3;
                }
                e_index += over_s;
            }
        }
        // Layout: for band tt and column j, three bytes at j*3 + tt*3*biWidth hold that column's
        // 24 dots.
        byte[] ps = new byte[widthcount * 3 * biWidth];
        for (int i = 0, tt = 0; i < biHeight; i += 24, tt++) {
            for (int j = 0; j < biWidth; j++) {
                // The top row of the band goes to bit 7 of the first byte. Rows 8-15 and 16-23
                // fill the second and third bytes the same way.
                ps[0 + j * 3 + tt * 3 * biWidth] = (byte) ((windows[j][0 + i] << 7) + (windows[j][1 + i] << 6) + (windows[j][2 + i] << 5) + (windows[j][3 + i] << 4) + (windows[j][4 + i] << 3) + (windows[j][5 + i] << 2) + (windows[j][6 + i] << 1) + (windows[j][7 + i]));
                ps[1 + j * 3 + tt * 3 * biWidth] = (byte) ((windows[j][8 + i] << 7) + (windows[j][9 + i] << 6) + (windows[j][10 + i] << 5) + (windows[j][11 + i] << 4) + (windows[j][12 + i] << 3) + (windows[j][13 + i] << 2) + (windows[j][14 + i] << 1) + (windows[j][15 + i]));
                ps[2 + j * 3 + tt * 3 * biWidth] = (byte) ((windows[j][16 + i] << 7) + (windows[j][17 + i] << 6) + (windows[j][18 + i] << 5) + (windows[j][19 + i] << 4) + (windows[j][20 + i] << 3) + (windows[j][21 + i] << 2) + (windows[j][22 + i] << 1) + (windows[j][23 + i]));
            }
        }


        // 统计发送数据长度：last_all为命令头字节数（含5字节起始命令），data_len为图像数据字节数
        int last_n = 0;
        int data_len = 0;
        int last_all = 5;
        for (int i = 0; i < widthcount; i++) {
            last_all += 10;
            int ds = 0;
            for (int j = 0; j < biWidth; j++) {
                int k = j * 3 + i * 3 * biWidth;
                boolean empty = ps[k] == 0 && ps[k + 1] == 0 && ps[k + 2] == 0;
                if (ds == 0) {
                    if (empty) {
                        continue;
                    }
                    data_len += 3;
                    // Ends up as the index of the last band that has any dot, so the emit loop can
                    // stop there and skip trailing blank bands.
                    last_n = i;
                    ds = 1;
                } else {
                    if (empty) {
                        last_all = last_all + 10;
                        ds = 0;
                        continue;
                    }
                    data_len += 3;
                }
            }
            if (ds == 0) {
                last_all = last_all - 10;
            }
            last_all = last_all + 2;
        }

        // Integer math, so the left offset moves in steps of 18 columns. For example, 100 gives
        // 1000/254 = 3, and 3*18 = 54; any value under 26 gives 0.
        int all = (int) (LineFeedCount * 10 / 254 * 18);
        // Beyond the sized length, 1000 spare bytes are added; the whole array is handed to
        // writeDataByPackge.
        byte[] data_send = new byte[data_len + (last_all + 4) + 1000];
        data_send[0] = 0x1b;
        data_send[1] = 0x25;
        data_send[2] = 0x39;
        data_send[3] = 0x00;
        data_send[4] = 0x10;
        int p_index = 5;
        // Each band is sent as one run per stretch of consecutive non-empty columns, so blank
        // columns cost no data bytes.
        for (int i = 0; i < widthcount; i++) {
            // 每段数据头：ESC % 6 起始位置(2字节) ESC % 1 数据个数(2字节)
            data_send[p_index] = 0x1b;
            data_send[p_index + 1] = 0x25;
            data_send[p_index + 2] = 0x36;
            int h_index = p_index + 3;
            data_send[p_index + 5] = 0x1b;
            data_send[p_index + 6] = 0x25;
            data_send[p_index + 7] = 0x31;
            p_index += 10;

            int count = 0;
            int ds = 0;
            for (int j = 0; j < biWidth; j++) {
                int k = j * 3 + i * 3 * biWidth;
                if (ds == 0) {
                    if (ps[k] != 0 || ps[k + 1] != 0 || ps[k + 2] != 0) {
                        int pos = j + all;
                        // h_index points at the two position bytes of the current run's header;
                        // the count bytes follow at h_index+5 and h_index+6.
                        data_send[h_index] = (byte) (pos / 256); //高位在前
                        data_send[h_index + 1] = (byte) (pos % 256);
                        data_send[p_index++] = ps[k];
                        data_send[p_index++] = ps[k + 1];
                        data_send[p_index++] = ps[k + 2];
                        count++;
                        ds = 1;
                    }
                } else {
                    // An empty column ends the run: its count is filled in and a fresh header is
                    // opened for the next run, which may stay unused.
                    if (ps[k] == 0 && ps[k + 1] == 0 && ps[k + 2] == 0) {
                        data_send[h_index + 5] = (byte) (count / 256);
                        data_send[h_index + 6] = (byte) (count % 256);
                        data_send[p_index] = 0x1b;
                        data_send[p_index + 1] = 0x25;
                        data_send[p_index + 2] = 0x36;
                        h_index = p_index + 3;
                        data_send[p_index + 5] = 0x1b;
                        data_send[p_index + 6] = 0x25;
                        data_send[p_index + 7] = 0x31;
                        p_index += 10;
                        count = 0;
                        ds = 0;
                    } else {
                        data_send[p_index++] = ps[k];
                        data_send[p_index++] = ps[k + 1];
                        data_send[p_index++] = ps[k + 2];
                        count++;
                    }
                }
            }
            // If the band ended outside a run, the header just opened is dropped. Otherwise the
            // last run's count is written.
            if (ds == 0) {
                p_index -= 10;
            } else {
                data_send[h_index + 5] = (byte) (count / 256);
                data_send[h_index + 6] = (byte) (count % 256);
            }
            data_send[p_index++] = 0x0d;
            data_send[p_index++] = 0x0a;
            // Stops after the last band that has dots (last_n). A page with no dots still sends
            // band 0 as a bare CR LF.
            if (i >= last_n) {
                break;
            }
        }
        // Ends with the same 0x0C byte that postPaperCuttingCode sends.
        data_send[p_index] = (byte) 0x0c;

        writeDataByPackge(data_send);
    }

    /**
     * @param path             图片路径
     * @param alineation 左侧偏距（未使用）
     */
    private void printLQBmp(String path, long alineation) {
        try {
            File file = new File(path);
            if (!file.exists())
                return;

            byte[] basebuf = getBytes( path);

            // Fixed-size buffer: an image wider than 3910 columns, or with rows past index 3081
            // once padded to 24, throws. The catch below then drops the job without sending.
            byte[][] sz = new byte[3910][3082];

            DataType dt = new DataType();
            DataLongType dl = new DataLongType();

            for (int i = 0; i < 4; i++) {
                dt.datachar[i] = basebuf[10 + i];
            }
            Printer5580.byteArrayToInt(dt.datachar);

            for (int i = 0; i < 4; i++) {
                dt.datachar[i] = basebuf[18 + i];
            }
            int biWidth = Printer5580.byteArrayToInt(dt.datachar);

            for (int i = 0; i < 4; i++) {
                dt.datachar[i] = basebuf[22 + i];
            }
            int biHeight = Printer5580.byteArrayToInt(dt.datachar);

            for (int i = 0; i < 4; i++) {
                dt.datachar[i] = basebuf[28 + i];
            }
            int bpp = Printer5580.byteArrayToInt(dt.datachar);
            int over_s = ((biWidth * bpp / 8 + 3) / 4 * 4) - biWidth * 3;

            int e_index = 54;
            // 1bit格式可直接提取数据
            if (bpp == 1) {
                for (int i = 0; i < biHeight; i++) {
                    for (int j = 0; j < biWidth; j++) {
                        sz[j][biHeight - 1 - i] = basebuf[e_index++];
                    }
                }
            } else if (bpp == 24) {
                for (int i = 0; i < biHeight; i++) {
                    for (int j = 0; j < biWidth; j++) {
                        if (basebuf[e_index] == (byte) 0xff && basebuf[e_index + 1] == (byte) 0xff && basebuf[e_index + 2] == (byte) 0xff) {
                            sz[j][biHeight - 1 - i] = (byte) 0;
                        } else if (basebuf[e_index] == (byte) 0x00 && basebuf[e_index + 1] == (byte) 0x00 && basebuf[e_index + 2] == (byte) 0x00) {
                            sz[j][biHeight - 1 - i] = (byte) 1;
                        } else {
                            int R = basebuf[e_index + 2] & 0xff;
                            int G = basebuf[e_index + 1] & 0xff;
                            int B = basebuf[e_index] & 0xff;
                            int gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                            if (255 - gray > gray) {
                                sz[j][biHeight - 1 - i] = (byte) 1;
                            } else {
                                sz[j][biHeight - 1 - i] = (byte) 0;
                            }
                        }
                        e_index += 3;
                    }
                    e_index += over_s;
                }
            } else {
                // Any depth other than 1 or 24 bits returns without sending anything.
                return;
            }
            // Sized well beyond the 3*biWidth bytes per band needed; bands beyond the image stay
            // zero.
            byte[] ps = new byte[biHeight * biWidth * 4];
            for (int i = 0, tt = 0; i < biHeight; i += 24, tt++) {
                for (int j = 0; j < biWidth; j++) {
                    ps[0 + j * 3 + tt * 3 * biWidth] = (byte) ((sz[j][0 + i] << 7) + (sz[j][1 + i] << 6) + (sz[j][2 + i] << 5) + (sz[j][3 + i] << 4) + (sz[j][4 + i] << 3) + (sz[j][5 + i] << 2) + (sz[j][6 + i] << 1) + (sz[j][7 + i]));
                    ps[1 + j * 3 + tt * 3 * biWidth] = (byte) ((sz[j][8 + i] << 7) + (sz[j][9 + i] << 6) + (sz[j][10 + i] << 5) + (sz[j][11 + i] << 4) + (sz[j][12 + i] << 3) + (sz[j][13 + i] << 2) + (sz[j][14 + i] << 1) + (sz[j][15 + i]));
                    ps[2 + j * 3 + tt * 3 * biWidth] = (byte) ((sz[j][16 + i] << 7) + (sz[j][17 + i] << 6) + (sz[j][18 + i] << 5) + (sz[j][19 + i] << 4) + (sz[j][20 + i] << 3) + (sz[j][21 + i] << 2) + (sz[j][22 + i] << 1) + (sz[j][23 + i]));
                }
            }
            byte[] result = new byte[basebuf.length + 10000];

            int iLen=3;
            result[0] = (byte)0x1B;
            result[1] = (byte)0x33;
            result[2] = (byte)0x18;//设置行间距;
            // Band count is biHeight/24+1. For 1933 rows that is 81, matching the bands packed
            // above. When the height is an exact multiple of 24, one extra all-zero band is sent.
            for (int i = 0, tt = 0; i < (biHeight/24+1); i++,tt++) {
                result[iLen] = (byte)0x1B;
                result[iLen+1] = (byte)0x24;
                result[iLen+2] = (byte)0x00;
                result[iLen + 3] = (byte) 0x00;
                //
                result[iLen+4] = (byte)0x1B;
                result[iLen+5] = (byte)0x2A;
                result[iLen+6] = (byte)0x27;
                // Unlike the big-endian OKI run headers, the column count goes low byte first. For
                // example, 1366 is sent as 86, 5.
                result[iLen+7] = (byte)(biWidth%256);
                result[iLen+8] = (byte)(biWidth/256);
                iLen = iLen+9;
                for (int j = 0; j < biWidth; j++) {
                    result[iLen++] =  ps[0 + j * 3 +tt*3*biWidth];  //1b
                    result[iLen++] =  ps[1 + j * 3 +tt*3*biWidth]; //2b
                    result[iLen++] =  ps[2 + j * 3 +tt*3*biWidth]; //3b
                }
                result[iLen++] =  0x0D;
                result[iLen++] =  0x0A;
            }
            //
            result[iLen++] = (byte)0x1B;
            result[iLen++] = (byte)0x32;//恢复缺省行间距;
            result[iLen++] = (byte)0x0D;
            result[iLen++] = (byte)0x0A;

            writeDataByPackge(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * filePath and fileName are joined with nothing between them, so filePath must end with a
     * separator. Errors are only printed, and the streams are closed in finally.
     */
    public static void getFile(byte[] bfile, String filePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(filePath + "" + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the data into 1024-byte writes in order. For example, 2500 bytes go as 1024, 1024 and
     * then a 452-byte array. The result of each write is not checked.
     */
    private void writeDataByPackge(byte[] data_send){
        int packageSize = 1024;
        int count = data_send.length / packageSize;
        byte[] buf = new byte[packageSize];
        int ps = 0;
        if(data_send.length%packageSize==0){
            for(int i = 0; i < count; i ++){
                // The same buf array is refilled for every full chunk, so each writeOut must
                // finish using it before the next copy.
                System.arraycopy(data_send,ps,buf,0,buf.length);
                writeOut(buf);
                ps += packageSize;
            }
        }else{
            for(int i = 0; i < count + 1; i ++){
                if(i==count){
                    buf = new byte[data_send.length-packageSize*(count)];
                    System.arraycopy(data_send,ps,buf,0,data_send.length-packageSize*(count));
                    writeOut(buf);
                }else{
                    System.arraycopy(data_send,ps,buf,0,packageSize);
                    writeOut(buf);
                }
                ps += packageSize;
            }
        }
        // Sent after the last chunk, whichever print mode produced the data.
        mHandler.obtainMessage(STATUS_DECRIBE, PDF_PRINT_END).sendToTarget();
    }

    /**
     * 转换为黑白图片
     *
     * @param originalBitmap 原图
     * @param w 输出宽度
     * @param h 输出高度
     * @param color 黑白阈值
     * @return 黑白图片
     */
    public static Bitmap convertToBMW(Bitmap originalBitmap, int w, int h, int color) {
        // 得到图像的宽度和长度
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha;
        int red, green, blue;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                // A signed shift: only alpha 0xFF comes back as -1, which rebuilds to 0xFF000000.
                // So a pixel can turn white only when it is fully opaque.
                alpha = ((grey & 0xFF000000) >> 24);
                red = ((grey & 0x00FF0000) >> 16) > color ? 0xFF : 0x00;
                green = ((grey & 0x0000FF00) >> 8) > color ? 0xFF : 0x00;
                blue = (grey & 0x000000FF) > color ? 0xFF : 0x00;

                grey = (alpha << 24) | (red << 16) | (green << 8) | blue;

                // Each output pixel is pure opaque white or black. For example, (200,190,181)
                // becomes white, but (200,180,255) becomes black because 180 is not above the
                // threshold.
                if (grey == 0xFFFFFFFF)
                    pixels[width * i + j] = 0xFFFFFFFF;
                else
                    pixels[width * i + j] = 0xFF000000;
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // Scales and center-crops to w x h. Because pdf2bmp keeps the page's aspect ratio, almost
        // nothing is cropped. The print methods still grade any pixel that is not pure black or
        // white by gray level.
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, w, h);
        return resizeBmp;
    }

    /**
     * Little-endian, as in BMP headers. For example, {0x56,0x05,0,0} gives 0x0556 = 1366.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * Little-endian, 8 bytes. Bytes 3 to 7 are widened to long before shifting, so the high bytes
     * are not lost to int overflow.
     */
    public static long byteArrayToLong(byte[] b) {
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | ((long) b[3] & 0xFF) << 24
                | ((long) b[4] & 0xFF) << 32 | ((long) b[5] & 0xFF) << 40 | ((long) b[6] & 0xFF) << 48
                | ((long) b[7] & 0xFF) << 56;
    }

    /**
     * Reads the whole file into memory. On any error it prints the trace and returns null, so
     * callers get no exception.
     */
    private byte[] getBytes(String path){
        File file = new File(path);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = fis.read(buf)) != -1) {
                baos.write(buf, 0, numBytesRead);
            }
            fis.close();
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveBmp(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int bitCount = 24;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The w%4 term is exactly the padding a 24-bit row needs to reach a multiple of 4. For
        // width 1366: 4098 + 2 = 4100 bytes per row.
        int imagesize = (w * bitCount / 8 + w%4) * h;
        try {
            File bmpFile = new File(BMP_PATH);
            // Overwrites the file from any earlier job.
            if (!bmpFile.exists()) {// 如果文件不存在，创建它
                bmpFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(BMP_PATH);
            // 以下是图象文件头信息
            //位图类型，2字节
            writeWord(fos, 0x4d42);
            //位图大小，4字节
            writeDword(fos, (long) (imagesize + 14 + 40));
            //位图保留字，2字节
            writeWord(fos, 0);
            //位图保留字，2字节
            writeWord(fos, 0);

            //位图数据开始位置
            writeDword(fos, 14 + 40);
            // 位图信息头总长度为40
            writeDword(fos, 40);
            //位图宽度，4字节
            writeLong(fos, w);
            //位图高度，4字节
            writeLong(fos, h);
            //位图信息头，2字节
            writeWord(fos, 1);
            //位图信息头，2字节
            writeWord(fos, bitCount);
            //位图信息头，4字节
            writeDword(fos, 0);
            //位图信息头，4字节
            writeDword(fos, 0);
            //位图信息头，4字节
            writeLong(fos, 0);
            //位图信息头，4字节
            writeLong(fos, 0);
            //位图信息头，4字节
            writeDword(fos, 0);
            //位图信息头，4字节
            writeDword(fos, 0);

            // Starts zero-filled, so the padding bytes at the end of each row are 0.
            byte[] bmpData = new byte[imagesize];
            //位图宽度
            int bWidth = bitmap.getWidth();
            //位图高度
            int bHeight = bitmap.getHeight();
            int wWidth = (w * bitCount / 8 + w % 4);

            // Bitmap row 0 (the top) goes to the last BMP row, matching the bottom-up order that
            // the print methods flip back.
            for (int i = 0; i < bHeight; i++)
                for (int j = 0; j < bWidth; j++) {
                    int rgb = bitmap.getPixel(j, i);

                    //注：BMP采用BGR像素格式排列，依次为B、G、R分；
                    bmpData[(bHeight - 1 - i) * wWidth + j * 3] = (byte) Color.blue(rgb);
                    bmpData[(bHeight - 1 - i) * wWidth + j * 3 + 1] = (byte) Color.green(rgb);
                    bmpData[(bHeight - 1 - i) * wWidth + j * 3 + 2] = (byte) Color.red(rgb);
                }
            // 写到文件去
            fos.write(bmpData);
            fos.flush();
            fos.close();
            // Closes the PDF only after a successful write. If an exception is thrown first, the
            // document stays open until the next job.
            recycle();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 按小端序写入2字节
    protected void writeWord(FileOutputStream stream, int value) throws IOException {
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        stream.write(b);
    }


    // 按小端序写入4字节
    protected void writeDword(FileOutputStream stream, long value) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }


    // 按小端序写入4字节
    protected void writeLong(FileOutputStream stream, long value) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }

    /**
     * Opens the USB connection off the main thread. onPreExecute runs first and reports DURING.
     */
    class ConnectTask extends AsyncTask {
        private int code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CON_CODE = DURING ;
            mHandler.obtainMessage(STATUS_DECRIBE,CON_CODE).sendToTarget();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Devices must be enumerated before openConnection. The outcome is not reported from
            // here.
            USBConnectDriver.getInstance(mContext).enumDevice();
            USBConnectDriver.getInstance(mContext).openConnection();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Only this receiver sets CON_CODE to SUCCESS and reports it to the Handler.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("".equals(action)) {
                CON_CODE = SUCCESS;
                mHandler.obtainMessage(STATUS_DECRIBE,CON_CODE).sendToTarget();
            }
        }
    };
}
