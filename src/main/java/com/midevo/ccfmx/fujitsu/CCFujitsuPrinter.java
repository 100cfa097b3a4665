/*
 * Turns a PDF file into printer command bytes and sends them over Bluetooth. printPDFPaper renders
 * every page with Android's PdfRenderer at 2.5 times its point size and writes each page as a
 * 24-bit BMP, named by page index, under java.io.tmpdir. It then reads each file back and converts
 * it either on the OKI path (printType 1) or on the LQ path (printType 2). Both paths reduce
 * pixels to one bit by luminance, pack them into 24-row bands, stop after the last band that has
 * ink, and hand one byte array to BLE3200Printer.writeData. The pageHeight field is shared state:
 * rendering sets it and both print paths read it.
 */
package com.midevo.ccfmx.fujitsu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.midevo.ccfmx.fujitsu.bluelibrary.BlueBean;
import com.midevo.ccfmx.fujitsu.bluelibrary.bmp.BLE3200Printer;
import com.midevo.ccfmx.fujitsu.bluelibrary.bmp.DataType;
import com.midevo.ccfmx.fujitsu.bluelibrary.bmp.MPL3000Printer;
import com.midevo.ccfmx.fujitsu.printer5580libray.Printer5580;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the Context for the printer singletons and for PdfiumCore. pageHeight, pdfiumCore and
 * pdfDocument are instance fields, so two prints running at once on one instance would overwrite
 * each other's values.
 */
public class CCFujitsuPrinter {

    private Context context;

    public CCFujitsuPrinter(Context context) {
        this.context = context;
    }

    // 扫描蓝牙
    public void startScanDevices() {
        // The scan runs inside the object that MPL3000Printer.getInstance returns. stopScanDevices
        // and getScanedDevices reach it through the same getInstance call.
        MPL3000Printer.getInstance(this.context).startScanDevices();
    }

    // 停止扫描蓝牙
    public void stopScanDevices() {
        MPL3000Printer.getInstance(this.context).stopScanDevices();
    }

    /**
     * 返回扫描到的蓝牙设备
     */
    public List<BlueBean> getScanedDevices() {
        return MPL3000Printer.getInstance(this.context).getScanedDevices();
    }

    // 打开蓝牙连接
    public int openConnection(BlueBean blueBean) {
        // Returns MPL3000Printer's int result unchanged; its meaning is defined there.
        return MPL3000Printer.getInstance(this.context).openConnection(blueBean);
    }

    /**
     * Every page is rendered into memory and saved to disk before any page prints. If rendering
     * fails, bitmapList is short or empty, and only the saved pages are sent. printMode is passed
     * to both paths; printOKIBmp turns it into a start-column offset.
     */
    public void printPDFPaper(String path, int printMode, int printType) {
        ArrayList<Bitmap> bitmapList = pdfToBitmap(new File(path));
        for (int i = 0; i < bitmapList.size(); i++) {
            // Files are named 0.bmp, 1.bmp and so on. A later call overwrites earlier files that
            // have the same index.
            saveBmp(bitmapList.get(i), i);
        }
        // Any printType other than 1 or 2 leaves the BMP files written but sends nothing.
        if (printType == 1) {
            for (int i = 0; i < bitmapList.size(); i++) {
                Log.e("OKI---->>pageHeight", pageHeight + "");
                // pageHeight holds the height, in points, of the last page pdfToBitmap opened.
                // Every page in this loop is sent with that one value.
                printOKIBmp(bmpPath(i), printMode, pageHeight);
            }
        } else if (printType == 2) {
            for (int i = 0; i < bitmapList.size(); i++) {
                Log.e("LQ ---->>pageHeight", pageHeight + "");
                printLQBmp(bmpPath(i), printMode, pageHeight);
            }
        }
    }

    /**
     * Set in pdfToBitmap for each opened page. The value is in PDF points of 1/72 inch, and both
     * print paths divide it by 72 to get inches.
     */
    int pageHeight;

    /**
     * 将pdf转换成bitmap
     *
     * @param pdfFile pdf文件
     */
    private ArrayList<Bitmap> pdfToBitmap(File pdfFile) {
        // Any exception while opening or rendering is caught and printed. The list then holds only
        // the pages finished before the failure, possibly none.
        ArrayList<Bitmap> bmps = new ArrayList<>();
        try {
            Bitmap bitmap;
            PdfRenderer.Page pageReceipt;
            PdfRenderer pdfReceiptRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            int pageCount = pdfReceiptRenderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                pageReceipt = pdfReceiptRenderer.openPage(i);
                pageHeight = pageReceipt.getHeight();
                // Scales each side by 2.5 and truncates. Example: an A4 page of 595 by 842 points
                // gives 1487 by 2105 pixels, since 1487.5 is cut to 1487.
                bitmap = Bitmap.createBitmap((int) (pageReceipt.getWidth() * 2.5), (int) (pageReceipt.getHeight() * 2.5), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The page is rendered on top of opaque white. Without this fill, unpainted areas
                // would keep the bitmap's initial zero pixels, whose blue, green and red are all
                // 0, and the print paths would treat them as black.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                pageReceipt.render(bitmap, new Rect(0, 0, (int) (pageReceipt.getWidth() * 2.5), (int) (pageReceipt.getHeight() * 2.5)), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bmps.add(bitmap);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                pageReceipt.close();
            }
            pdfReceiptRenderer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmps;
    }

    /**
     * Target pixel width for pdf2bmp; the height is scaled by the same ratio.
     */
    private static final int DEFAULT_WIDTH = 1530;

    /**
     * Renders only page 0 with Pdfium, shrinks it through Printer5580.convertToBMW and saves it as
     * 0.bmp. On failure it prints the error and returns before anything is drawn. The document
     * handle is kept in the pdfDocument field, so the recycle call inside saveBmp also closes it.
     */
    private void pdf2bmp(String path) {
        // 创建pdf文件实例
        pdfiumCore = new PdfiumCore(context);
        pdfDocument = null;
        byte[] data = getBytes(path);
        try {
            pdfDocument = pdfiumCore.newDocument(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 打开第一页
        pdfiumCore.openPage(pdfDocument, 0);
        int pdWidth = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
        int pdHeight = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

        // 按默认宽度等比计算渲染高度
        int renderPdHeight = pdHeight * DEFAULT_WIDTH / pdWidth;

        // Renders at 2.5 times the point size in RGB_565 before reducing to DEFAULT_WIDTH by
        // renderPdHeight. The value 180 is passed to convertToBMW as given.
        Bitmap bitmap = Bitmap.createBitmap((int) (pdWidth * 2.5), (int) (pdHeight * 2.5), Bitmap.Config.RGB_565);// 实际渲染宽高
        // 将pdf转换为bitmap
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 将分辨率压缩为1530
        bitmap = Printer5580.convertToBMW(bitmap, DEFAULT_WIDTH, renderPdHeight, 180);
        saveBmp(bitmap,0);
        // 释放内存-很重要
        pdfiumCore.closeDocument(pdfDocument);
    }
    /**
     * Set by pdf2bmp; recycle reads it to close pdfDocument.
     */
    PdfiumCore pdfiumCore;
    PdfDocument pdfDocument;

    // Page bitmaps go to java.io.tmpdir, the app's own cache directory on Android, as in Printer5580.
    private static String bmpPath(int i) {
        // saveBmp and both print paths build file names here, so the writer and the readers agree
        // on each page's location.
        return System.getProperty("java.io.tmpdir") + "/" + i + ".bmp";
    }

    /**
     * Writes a bottom-up, uncompressed 24-bit BMP: a 14-byte file header, a 40-byte info header,
     * then padded rows. A null bitmap is skipped without writing a file.
     */
    private void saveBmp(Bitmap bitmap, int i) {
        if (bitmap == null) return;
        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();
        // The row stride nBmpWidth * 3 + nBmpWidth % 4 is always a multiple of 4, because 3w + (w
        // mod 4) is congruent to 4w. Example: width 5 gives 15 + 1 = 16 bytes per row; width 1487
        // gives 4461 + 3 = 4464.
        int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);
        FileOutputStream fileos = null;
        try {
            String fname = bmpPath(i);
            File tf = new File(fname);
            // FileOutputStream truncates an existing file, so an old page file of the same index
            // is fully replaced.
            if (!tf.exists()) tf.createNewFile();
            fileos = new FileOutputStream(fname);
            // Written little-endian this gives the bytes 'B' then 'M', which printOKIBmp checks
            // for.
            int bfType = 0x4d42;
            long bfSize = 14 + 40 + bufferSize;
            int bfReserved1 = 0;
            int bfReserved2 = 0;
            // The pixel data starts at 54, the value both print paths use as startp.
            long bfOffBits = 14 + 40;
            long biSize = 40L;
            long biWidth = nBmpWidth;
            // A positive height marks the rows as stored bottom-up, which is why the loop below
            // writes the bitmap's top row last.
            long biHeight = nBmpHeight;
            int biPlanes = 1;
            // Readers take the four bytes from offset 28, this field plus the low half of
            // biCompression. They decode pixels only when that value is 24.
            int biBitCount = 24;
            long biCompression = 0L;
            long biSizeImage = 0L;
            long biXpelsPerMeter = 0L;
            long biYPelsPerMeter = 0L;
            long biClrUsed = 0L;
            long biClrImportant = 0L;
            writeWord(fileos, bfType);
            writeDword(fileos, bfSize);
            writeWord(fileos, bfReserved1);
            writeWord(fileos, bfReserved2);
            writeDword(fileos, bfOffBits);
            writeDword(fileos, biSize);
            writeLong(fileos, biWidth);
            writeLong(fileos, biHeight);
            writeWord(fileos, biPlanes);
            writeWord(fileos, biBitCount);
            writeDword(fileos, biCompression);
            writeDword(fileos, biSizeImage);
            writeLong(fileos, biXpelsPerMeter);
            writeLong(fileos, biYPelsPerMeter);
            writeDword(fileos, biClrUsed);
            writeDword(fileos, biClrImportant);
            byte[] bmpData = new byte[bufferSize];
            int wWidth = (nBmpWidth * 3) + nBmpWidth % 4;
            // nCol walks the bitmap's rows from the top while nRealCol walks file rows from the
            // bottom. Padding bytes keep the zero they got when the array was created.
            for (int nCol = 0, nRealCol = nBmpHeight - 1; nCol < nBmpHeight; ++nCol, --nRealCol)
                for (int wRow = 0, wByteIdex = 0; wRow < nBmpWidth; wRow++, wByteIdex += 3) {
                    int clr = bitmap.getPixel(wRow, nCol);
                    // Each pixel is stored as blue, green, red, the order the readers compare
                    // against.
                    bmpData[nRealCol * wWidth + wByteIdex] = (byte) Color.blue(clr);
                    bmpData[nRealCol * wWidth + wByteIdex + 1] = (byte) Color.green(clr);
                    bmpData[nRealCol * wWidth + wByteIdex + 2] = (byte) Color.red(clr);
                }
            fileos.write(bmpData);
            fileos.flush();
            fileos.close();
            fileos = null;
            // Closes any Pdfium document still held in pdfDocument, even when this bitmap came
            // from pdfToBitmap.
            recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the Pdfium document only if pdf2bmp has set one. The field is not cleared afterwards,
     * so a later saveBmp closes the same handle again.
     */
    private void recycle() {
        if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument);// 释放内存-很重要
    }

    // 按小端顺序写入2字节
    protected void writeWord(FileOutputStream stream, int value) throws IOException {
        byte[] b = new byte[2];
        // Example: 0x4d42 is written as 0x42, 0x4d.
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        stream.write(b);
    }

    // 按小端顺序写入4字节
    protected void writeDword(FileOutputStream stream, long value) throws IOException {
        byte[] b = new byte[4];
        // Example: 54 is written as 0x36, 0x00, 0x00, 0x00.
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }

    // 按小端顺序写入4字节
    protected void writeLong(FileOutputStream stream, long value) throws IOException {
        // Same byte layout as writeDword; saveBmp uses it for the width, height and
        // pixels-per-meter fields.
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[3] = (byte) (value >> 24 & 0xff);
        stream.write(b);
    }

    /**
     * LQ path: reads a 24-bit BMP, makes a one-bit image, packs it into 24-row bands of three
     * bytes per column, and sends the bands from the top through the last band with ink. Each band
     * is preceded by fixed command bytes and followed by CR LF. The page length, from pageHeight,
     * is sent once up front. Nothing is returned, so the caller cannot tell whether the write
     * happened.
     */
    private void printLQBmp(String fileName, long papermode, int pageHeight){

        File file = new File(fileName);
        if (file.exists()) {
            try {
                //导入位图
                byte[] bmp_buffer = getBytes(fileName);
                // img is sized from these constants, not from the header. xmax and ymax are reset
                // to the header's width and height once it is read.
                int ymax = 3082;
                int xmax = 3910;
                byte[][] img = new byte[xmax][ymax];
                int startp = 54;   //24位图片,bf.bfOffBits==54,去掉头位置,像素从this.Fbf.bfOffBits开始
                //读取bmp的宽高和数据类型
                int w;
                int h;
                int bmpwidth;
                int bmpheight;
                int wordbyte;
                int delta;
                DataType dTyle = new DataType();
                for (int i = 0; i < 4; i++) {
                    // Bytes 18 to 21 hold the width, 22 to 25 the height, and 28 onward the bit
                    // count; byteArrayToInt reads each as little-endian.
                    dTyle.datachar[i] = bmp_buffer[i + 18];
                }
                bmpwidth = byteArrayToInt(dTyle.datachar);
                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 22];
                }
                bmpheight = byteArrayToInt(dTyle.datachar);

                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 28];
                }
                wordbyte = byteArrayToInt(dTyle.datachar);

                w = wordbyte * bmpwidth;       //每行位数
                // Recomputes the row stride the way the BMP format pads rows. Example: width 5 at
                // 24 bits gives 120 bits, 15 bytes, rounded up to 16, so delta is 1, the same
                // padding saveBmp wrote.
                h = ((w / 8) + 3) / 4 * 4;     //补齐到4字节后的每行字节数
                delta = h - bmpwidth * 3;

                startp = 54;
                xmax = bmpwidth;
                ymax = bmpheight;

                // Only 24-bit files are decoded. For any other depth img stays all zero and the
                // bands go out blank.
                if (wordbyte == 24) {
                    int index = startp;
                    for (int y = 0; y < bmpheight; y++) {
                        for (int x = 0; x < bmpwidth; x++) {
                            // Exact white and exact black are decided directly. Every other color
                            // is converted to a gray level first.
                            if (bmp_buffer[index] == (byte) 0xff && bmp_buffer[index + 1] == (byte) 0xff && bmp_buffer[index + 2] == (byte) 0xff) {
                                // The row index is flipped so img holds the picture top-down
                                // again.
                                img[x][bmpheight - 1 - y] = 0;
                            } else if (bmp_buffer[index] == (byte) 0x00 && bmp_buffer[index + 1] == (byte) 0x00 && bmp_buffer[index + 2] == (byte) 0x00) {
                                img[x][bmpheight - 1 - y] = 1;
                            } else {
                                //首先进行灰度处理
                                int i = bmp_buffer[index + 2] & 0xff;
                                // Gray is 0.3 red + 0.59 green + 0.11 blue, and the pixel is inked
                                // when gray is 127 or less. Example: red 100, green 150, blue 200
                                // gives 140.5, cut to 140; 115 is not above 140, so the pixel
                                // stays white.
                                int gray = (int) (i * 0.3 + (bmp_buffer[index + 1] & 0xff) * 0.59
                                        + (bmp_buffer[index] & 0xff) * 0.11);
                                if (255 - gray > gray) {
                                    img[x][bmpheight - 1 - y] = 1;
                                } else {
                                    img[x][bmpheight - 1 - y] = 0;
                                }
                            }
                            index = index + 3;
                        }
                        // Skips the row's padding so index lands on the next row's first pixel.
                        index = index + delta;//行尾补齐字节
                    }
                }
                //现在将整个图片的数据转成一维数组
                int[] imgarr = new int[ymax * xmax * 4];
                int o = 0;
                for (int y = 0; y < ymax; y = y + 24) {
                    for (int x = 0; x < xmax; x++) {
                        // Each column of a 24-row band becomes three bytes, with the top row in
                        // the most significant bit of the first byte. Example: a column whose only
                        // inked pixel is row y+9 gives 0x00, 0x40, 0x00.
                        imgarr[o] = img[x][y + 7] + (img[x][y + 6] << 1) + (img[x][y + 5] << 2) + (img[x][y + 4] << 3) + (img[x][y + 3] << 4) + (img[x][y + 2] << 5) + (img[x][y + 1] << 6) + (img[x][y] << 7);
                        imgarr[o + 1] = img[x][y + 15] + (img[x][y + 14] << 1) + (img[x][y + 13] << 2) + (img[x][y + 12] << 3) + (img[x][y + 11] << 4) + (img[x][y + 10] << 5) + (img[x][y + 9] << 6) + (img[x][y + 8] << 7);
                        imgarr[o + 2] = img[x][y + 23] + (img[x][y + 22] << 1) + (img[x][y + 21] << 2) + (img[x][y + 20] << 3) + (img[x][y + 19] << 4) + (img[x][y + 18] << 5) + (img[x][y + 17] << 6) + (img[x][y + 16] << 7);
                        o = o + 3;
                    }
                }


                //开始进行壹位图打印，去掉空白段
                int mit1 = 0;
                // mit2 / 24 rounds the band count up. Example: 2105 rows give 2128 / 24 = 88
                // bands.
                int mit2 = ymax + 23;
                for (int i = 0; i < (mit2 / 24); i++) {
                    for (int i1 = 0; i1 < xmax; i1++) {
                        if (imgarr[(i * 3 * xmax) + (i1 * 3)] > 0 || imgarr[(i * 3 * xmax) + (i1 * 3) + 1] > 0 || imgarr[(i * 3 * xmax) + (i1 * 3) + 2] > 0) {
                            // Ends as the index of the last band with any nonzero byte. It stays 0
                            // for a blank image, so one band is still sent.
                            mit1 = i;
                        }
                    }
                }
                byte[] printBuffer;   //打印控制数组
                byte[] printCache;    //打印结果数组
                try {
                    // Each band needs 3 * xmax + 11 bytes, far fewer than the 24 BMP rows of at
                    // least 3 * xmax bytes each that it came from. So the file length plus 10000
                    // spare bytes is enough.
                    printBuffer = new byte[bmp_buffer.length + 10000];
                    int printIndex = 0;
                    printBuffer[printIndex++] = 0x1B;
                    printBuffer[printIndex++] = 0x33;
                    printBuffer[printIndex++] = 0x18;
                    // Rounds the page height in inches to the nearest half inch, then multiplies
                    // by 360. Example: 842 points is 11.69 inches; f = 0.69 falls in the middle
                    // range, giving 11.5 * 360 = 4140, sent as 44 then 16.
                    int intHeight = pageHeight / 72;
                    float i = (float) (pageHeight / 72.0);
                    float f = i - intHeight;
                    if (f >= 0.75) {
                        intHeight = (intHeight + 1) * 360;

                    } else if (f < 0.75 && f >= 0.25) {
                        intHeight = (int) ((float) (intHeight + 0.5) * 360);
                    } else {
                        intHeight = intHeight * 360;
                    }
                    // ESC ( C followed by the bytes 2 and 0, then intHeight as low byte and high
                    // byte.
                    printBuffer[printIndex++] = 0x1B;
                    printBuffer[printIndex++] = 0x28;
                    printBuffer[printIndex++] = 0x43;
                    printBuffer[printIndex++] = 0x02;
                    printBuffer[printIndex++] = 0x00;
                    printBuffer[printIndex++] = (byte) (intHeight % 256);
                    printBuffer[printIndex++] = (byte) (intHeight / 256);

                    for (int k = 0; k < (mit2 / 24); k++) {
                        // Each band starts with ESC $ and two zero bytes, then ESC * 0x27 with the
                        // column count as low byte and high byte.
                        printBuffer[printIndex++] = 0x1B;
                        printBuffer[printIndex++] = 0x24;
                        printBuffer[printIndex++] = 0x00;
                        printBuffer[printIndex++] = 0x00;

                        printBuffer[printIndex++] = 0x1B;
                        printBuffer[printIndex++] = 0x2A;
                        printBuffer[printIndex++] = 0x27;
                        printBuffer[printIndex++] = (byte) (xmax % 256);
                        printBuffer[printIndex++] = (byte) (xmax / 256);
                        for (int m = 0; m < xmax; m++) {
                            printBuffer[printIndex++] = (byte) imgarr[(k * 3 * xmax) + (m * 3)];
                            printBuffer[printIndex++] = (byte) imgarr[(k * 3 * xmax) + (m * 3) + 1];
                            printBuffer[printIndex++] = (byte) imgarr[(k * 3 * xmax) + (m * 3) + 2];
                        }
                        printBuffer[printIndex++] = 0x0d;
                        printBuffer[printIndex++] = 0x0a;
                        // The band at mit1 is sent, then the loop stops. Blank bands after it are
                        // dropped; blank bands before it are still sent in full.
                        if (k >= mit1) {
                            break;
                        }
                    }
                    printBuffer[printIndex++] = 0x1B;
                    printBuffer[printIndex++] = 0x32;
                    printBuffer[printIndex++] = 0x0C;
                    // Only the bytes actually filled are copied, so the spare room in printBuffer
                    // is never sent.
                    printCache = Arrays.copyOfRange(printBuffer, 0, printIndex);
                    BLE3200Printer.getInstance(context).writeData(printCache);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;     //means failed
        }



    }


    /**
     * OKI path: decodes the BMP like the LQ path into 24-row bands. Within each band it sends only
     * runs of non-empty columns. Each run is preceded by ESC % 6 with its start column and ESC % 1
     * with its column count, and every band ends with CR LF. The page length from pageheight and a
     * start-column offset from pape_mode are written into the header.
     */
    private void printOKIBmp(String fileName, long pape_mode, int pageheight) {
        if (new File(fileName).exists()) {
            //导入壹位图
            byte[] bmp_buffer = getBytes(fileName);
            DataType dTyle = new DataType();
            // Files that do not start with 'B' 'M' are ignored and nothing is sent.
            if (bmp_buffer[0] == 'B' && bmp_buffer[1] == 'M') {
                int bmpwidth; //bitmap width

                int bmpheight; // bitmap height
                int wordbyte; //bitmap bits

                // 取得10~13字节
                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 10];
                }
                byteArrayToInt(dTyle.datachar);

                // 取得18~21字节
                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 18];
                }
                bmpwidth = byteArrayToInt(dTyle.datachar);//Bitmap width
                // 取得22~25字节
                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 22];
                }
                bmpheight = byteArrayToInt(dTyle.datachar);//Bitmap height

                // 取得28~31字节
                for (int i = 0; i < 4; i++) {
                    dTyle.datachar[i] = bmp_buffer[i + 28];
                }
                wordbyte = byteArrayToInt(dTyle.datachar);

                int w = wordbyte * bmpwidth; //Bit number
                int h = (((w / 8) + 3) / 4) * 4; //补齐到4字节后的每行字节数
                int delta = h - bmpwidth * 3;

                int startp = 54;
                int ymax = bmpheight;
                int xmax = bmpwidth;

                byte[][] img = new byte[xmax][];

                for (int i = 0; i < xmax; i++) {
                    // Rows are rounded up to a multiple of 24, so packing the last band reads
                    // zeros past the bottom. Example: 50 rows give 72, and rows 50 to 71 stay 0.
                    img[i] = new byte[(ymax + 23) / 24 * 24];
                }
                if (wordbyte == 24) {

                    int index = startp;
                    for (int y = 0; y < bmpheight; y++) {
                        for (int x = 0; x < bmpwidth; x++) {
                            if (bmp_buffer[index] == (byte) 0xff
                                    && bmp_buffer[index + 1] == (byte) 0xff
                                    && bmp_buffer[index + 2] == (byte) 0xff) { // white
                                img[x][bmpheight - 1 - y] = 0;
                            } else if (bmp_buffer[index] == (byte) 0x00
                                    && bmp_buffer[index + 1] == (byte) 0x00
                                    && bmp_buffer[index + 2] == (byte) 0x00) { // black

                                img[x][bmpheight - 1 - y] = 1;

                            } else { // 其它颜色按灰度判断
                                //首先进行灰度处理
                                int i = bmp_buffer[index + 2] & 0xff;
                                int gray = (int) (i * 0.3 + (bmp_buffer[index + 1] & 0xff) * 0.59
                                        + (bmp_buffer[index] & 0xff) * 0.11);
                                if (255 - gray > gray) {
                                    img[x][bmpheight - 1 - y] = 1;
                                } else {
                                    img[x][bmpheight - 1 - y] = 0;
                                }
                            }
                            index = index + 3;
                        }
                        index = index + delta;
                    }
                }


                //现在将整个图片的数据转成一维数组
                byte[] imgarr = new byte[((ymax + 23) / 24) * 3 * xmax];
                int o = 0;

                for (int y = 0; y < ymax; y = y + 24) {
                    for (int x = 0; x < xmax; x++) {
                        imgarr[o] = (byte) (img[x][y + 7] + (img[x][y + 6] << 1) + (img[x][y + 5] << 2) + (img[x][y + 4] << 3)
                                + (img[x][y + 3] << 4) + (img[x][y + 2] << 5) + (img[x][y + 1] << 6) + (img[x][y] << 7));
                        imgarr[o + 1] = (byte) (img[x][y + 15] + (img[x][y + 14] << 1) + (img[x][y + 13] << 2)
                                + (img[x][y + 12] << 3) + (img[x][y + 11] << 4) + (img[x][y + 10] << 5) + (img[x][y + 9] << 6)
                                + (img[x][y + 8] << 7));
                        imgarr[o + 2] = (byte) (img[x][y + 23] + (img[x][y + 22] << 1) + (img[x][y + 21] << 2)
                                + (img[x][y + 20] << 3) + (img[x][y + 19] << 4) + (img[x][y + 18] << 5) + (img[x][y + 17] << 6)
                                + (img[x][y + 16] << 7));
                        o = o + 3;
                    }
                }
                boolean bFound = false;

                //开始进行壹位图打印，去掉空白段
                //先统计所需缓冲区长度及最后一个非空组
                int m = 0;
                int mm = (ymax + 23) / 24;

                int len = 5;      // 控制码长度
                int dataLen = 0;  // 位图数据长度

                for (int i = 0; i < mm; i++) {
                    len = len + 10;
                    bFound = false;
                    for (int i1 = 0; i1 < xmax; i1++) {
                        if (imgarr[i * 3 * xmax + i1 * 3] != 0
                                || imgarr[i * 3 * xmax + i1 * 3 + 1] != 0
                                || imgarr[i * 3 * xmax + i1 * 3 + 2] != 0) {
                            if (!bFound) {
                                // 记录最后一个有数据的组
                                m = i;
                                bFound = true;
                            }
                            dataLen = dataLen + 3;
                        } else {
                            if (bFound) {
                                len = len + 10;
                                bFound = false;
                            }
                        }
                    }
                    if (!bFound) {
                        len = len - 10;
                    }
                    len = len + 2;
                }

                // 横向起始偏移
                int heightlen = (int) (10L * pape_mode / 254L * 18L);

                // The pre-pass counts are topped up with 1000 spare bytes; only the filled part is
                // sent at the end.
                byte[] printBuffer = new byte[dataLen + (len + 4) + 1000];

                int printIndex = 0;
                // Same half-inch rounding as the LQ path, but multiplied by 6. Example: 842 points
                // gives 11.5 * 6 = 69.
                int intHeight = pageheight / 72;
                float i = (float) (pageheight / 72.0);
                float f = i - intHeight;
                if (f >= 0.75) {
                    intHeight = (intHeight + 1) * 6;

                } else if (f < 0.75 && f >= 0.25) {
                    intHeight = (int) ((float) (intHeight + 0.5) * 6);
                } else {
                    intHeight = intHeight * 6;
                }

                printBuffer[printIndex++] = 0x1B;
                printBuffer[printIndex++] = 0x36;
                printBuffer[printIndex++] = 0x1B;
                printBuffer[printIndex++] = 0x46;
                // Example: 69 is sent as 9 then 6, one decimal digit per byte.
                printBuffer[printIndex++] = (byte) (intHeight % 10); // 传送高度，10进制低位
                printBuffer[printIndex++] = (byte) (intHeight / 10); // 传送高度，10进制高位
                printBuffer[printIndex++] = 0x1B; // 指定打印方向
                printBuffer[printIndex++] = 0x25;
                printBuffer[printIndex++] = 0x39;
                printBuffer[printIndex++] = 0x00;
                printBuffer[printIndex++] = (byte) (0x10); // 换行时前进0x10
                mm = (ymax + 23) / 24;

                int count = 0;
                for (int i1 = 0; i1 < mm; i1++) {
                    printBuffer[printIndex++] = 0x1B; // 第i1组开始
                    printBuffer[printIndex++] = 0x25;
                    printBuffer[printIndex++] = 0x36;
                    // tempIndex marks the run header's two position bytes. The count bytes sit
                    // five bytes later, at tempIndex + 5 and + 6.
                    int tempIndex = printIndex;
                    printBuffer[printIndex++] = 0x00;
                    printBuffer[printIndex++] = 0x00;
                    printBuffer[printIndex++] = 0x1B;// 位图数据传送
                    printBuffer[printIndex++] = 0x25;
                    printBuffer[printIndex++] = 0x31;
                    printBuffer[printIndex++] = 0x00;
                    printBuffer[printIndex++] = 0x00;
                    bFound = false;
                    count = 0;
                    for (int j = 0; j < xmax; j++) {
                        if (bFound) {
                            if (imgarr[i1 * 3 * xmax + j * 3] != 0
                                    || imgarr[i1 * 3 * xmax + j * 3 + 1] != 0
                                    || imgarr[i1 * 3 * xmax + j * 3 + 2] != 0) {
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3];
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3 + 1];
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3 + 2];
                                count = count + 1;

                            } else {
                                // 这个组结束

                                printBuffer[tempIndex + 5] = (byte) (count / 256);
                                printBuffer[tempIndex + 6] = (byte) (count % 256);
                                bFound = false;

                                // A new run header is opened as soon as a run ends. It is rolled
                                // back at the end of the band if no inked column follows.
                                printBuffer[printIndex++] = 0x1B; // 第i1组开始
                                printBuffer[printIndex++] = 0x25;
                                printBuffer[printIndex++] = 0x36;
                                tempIndex = printIndex;
                                printBuffer[printIndex++] = 0x00;
                                printBuffer[printIndex++] = 0x00;

                                printBuffer[printIndex++] = 0x1B;// 位图数据传送
                                printBuffer[printIndex++] = 0x25;
                                printBuffer[printIndex++] = 0x31;
                                printBuffer[printIndex++] = 0x00;
                                printBuffer[printIndex++] = 0x00;
                                count = 0;
                            }
                        } else {
                            if (imgarr[i1 * 3 * xmax + j * 3] != 0
                                    || imgarr[i1 * 3 * xmax + j * 3 + 1] != 0
                                    || imgarr[i1 * 3 * xmax + j * 3 + 2] != 0) {
                                bFound = true;
                                // Fills the open header with the run's first column plus
                                // heightlen. Example: first inked column 9 with heightlen 54 gives
                                // 0 and 63.
                                printBuffer[tempIndex] = (byte) ((j + heightlen) / 256);
                                printBuffer[tempIndex + 1] = (byte) ((j + heightlen) % 256);
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3];
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3 + 1];
                                printBuffer[printIndex++] = imgarr[i1 * 3 * xmax + j * 3 + 2];
                                count = count + 1;
                            }
                        }
                    }

                    if (!bFound) {
                        // The 10 bytes are one ESC % 6 header and one ESC % 1 header with their
                        // 2-byte fields. So the unused header after the final run, or the only
                        // header of a blank band, is removed. The CR LF is still written.
                        printIndex = printIndex - 10; // 最后一组数据全为0，该组不发送
                    } else {
                        printBuffer[tempIndex + 5] = (byte) (count / 256);
                        printBuffer[tempIndex + 6] = (byte) (count % 256);
                    }
                    printBuffer[printIndex++] = 0x0d;
                    printBuffer[printIndex++] = 0x0a;

                    // Bands after m hold no ink and are not sent.
                    if (i1 >= m) {
                        break;
                    }
                }
                // The buffer ends with a single 0x0C byte, and only the filled bytes are copied
                // and written.
                printBuffer[printIndex++] = 0x0C;
                byte[] printCache = Arrays.copyOfRange(printBuffer, 0, printIndex);
                BLE3200Printer.getInstance(this.context).writeData(printCache);
                return;

            }
        }
    }

    // Java 字节缓冲结果转化到int  高位放在数组尾
    public static int byteArrayToInt(byte[] bRefArr) {
        // Reads four bytes as a little-endian int. Example: 0x10, 0x02, 0, 0 gives 0x0210, which
        // is 528.
        int iOutcome = 0;
        iOutcome |= bRefArr[0] & 0xFF;

        iOutcome |= (bRefArr[1] & 0xFF) << 8;
        iOutcome |= (bRefArr[2] & 0xFF) << 16;
        iOutcome |= (bRefArr[3] & 0xFF) << 24;

        return iOutcome;
    }
    private byte[] getBytes(String filePath)
    {
        // Returns null if the file cannot be opened or read; otherwise the whole file is held in
        // memory.
        byte[] buffer = null;
        try
        {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
    }


    /**
     * Reads in 100-byte chunks until read returns 0 or -1. The stream is left open for the caller.
     */
    public static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }


}
