/*
 * Builds printer command streams and sends them through the inherited writeData, either as
 * CRLF-terminated text lines encoded in GB18030 or GBK, or as binary sequences with 16-bit
 * little-endian fields. Most bitmap paths turn a picture into one bit per pixel, eight pixels per
 * byte with the leftmost pixel in the most significant bit. The exception is printLQBmp, which
 * parses a BMP file and packs 24 vertical dots per column into 24-row bands. Two pieces of state
 * are shared between calls: listData, which add fills and getPageData drains for image, and
 * CountBTData, which NFCP_createPage resets and the send_str and send_byte helpers check. Every
 * caller works on one lazily created instance obtained through getInstance.
 */
package com.midevo.ccfmx.fujitsu.bluelibrary.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.midevo.ccfmx.fujitsu.bluelibrary.BLEPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Its constructor is private, so the only way to obtain an instance is getInstance, and that
 * always returns the holder's single object.
 */
public class MPL3000Printer extends BLEPrinter {
    /**
     * Staging buffer that add appends to at offset listDataLen. An append that would run past its
     * 128 KiB makes System.arraycopy throw IndexOutOfBoundsException, and listDataLen is then left
     * unchanged.
     */
    private byte listData[] = new byte[128*1024];
    private int listDataLen = 0;
    /**
     * Number of valid bytes in totalData after the last getPageData call. image uses it to trim
     * the shared array before sending.
     */
    private int totalDataLen = 0;
    /**
     * getPageData returns this same array on every call and overwrites it each time, so a caller
     * has to copy out the first totalDataLen bytes before calling again.
     */
    private byte totalData[] = new byte[128*1024];
    /**
     * getInstance sets this before the holder class is first touched, so the single instance is
     * built with whatever context was stored on that first call.
     */
    private static Context mContext = null;
    /**
     * In the shown code, begin and end only ever receive empty strings, so totalData ends up
     * holding just the listData bytes.
     */
    private String begin = "";
    private String end = "";
    private static final String TAG="MPL3000Printer";
    /**
     * The JVM initializes this nested class, and creates INSTANCE, the first time INSTANCE is
     * read. Class initialization runs once, so concurrent first calls still share one object.
     */
    private static class SinglePrinter {
        private static final MPL3000Printer INSTANCE = new MPL3000Printer(mContext);
    }
    private MPL3000Printer(Context context) {
        super(context);
    }
    /**
     * Stores the application context rather than the caller's context, then returns the shared
     * instance. The context matters only on the very first call, because later calls never rebuild
     * the instance.
     */
    public static MPL3000Printer getInstance(Context context) {
        mContext = context.getApplicationContext();
        return SinglePrinter.INSTANCE;
    }

    //create new page
    public void NFCP_130createPage(int width, int height)
    {
        // The buffer is eight bytes long, but only seven are set, so the last byte is sent as 0.
        byte[] buf = new byte[8];
        buf[0] = 0x1C;
        buf[1] = 0x4C;
        buf[2] = 0x70;
        // Width and height each go out low byte first: width 576 gives 576 % 256 = 64 and 576 /
        // 256 = 2, so the bytes are 0x40 0x02. The byte casts drop any part of a value above
        // 65535.
        buf[3] = (byte)(width % 256);
        buf[4] = (byte)(width / 256);
        buf[5] = (byte)(height % 256);
        buf[6] = (byte)(height / 256);
        writeData(buf);
    }

    public void NFCP_130printPage(int mode, int count)
    {
        // Mode and count are each cast to a single byte. The buffer holds seven bytes and the last
        // two stay 0, but all seven are sent.
        byte[] buf = new byte[7];
        buf[0] = 0x1C;
        buf[1] = 0x4C;
        buf[2] = 0x6F;
        buf[3] = (byte)mode;
        buf[4] = (byte)count;
        writeData(buf);
    }

    public void NFCP_createPage(int width, int height) {
        // Resetting the counter starts a fresh 35 KiB budget for the send_str and send_byte
        // helpers on the new page.
        CountBTData = 0;
        // For width 576 and height 800 this builds "! 0 200 200 800 1", "IN-DOTS", "PW 576" and
        // "PH 800", each line ending in CRLF.
        String cmd = new StringBuffer()
                .append(String.format("! 0 200 200 %d 1\r\n", height))
                .append(String.format("IN-DOTS\r\n" + "PW %d\r\n", width))
                .append(String.format("PH %d\r\n", height)).toString();
        byte[] buf;
        // UnsupportedEncodingException is a subclass of IOException, so the catch covers a missing
        // charset. In that case nothing is sent and only the stack trace is printed.
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an 11-field header, made of three command bytes, x, y, the row width in bytes and the
     * height, each 16 bits little-endian. The packed pixel rows follow in a second writeData call.
     * The buffer is twelve bytes long, so a trailing 0 byte goes out with the header.
     */
    public void NFCP_Page_printBitmap(int x, int y, Bitmap img)
    {
        byte c1;
        int bwidth,bheight,i,k;
        int col,row,rpt,rmax;
        int bmpdata_width;
        byte[] bmp;

        Bitmap bitmap = img;
        bwidth = bitmap.getWidth();
        bheight = bitmap.getHeight();

        // Rounds up to whole bytes: a width of 13 gives 13 / 8 = 1 with a remainder, so each row
        // takes 2 bytes.
        if ((bwidth % 8) != 0)    bmpdata_width = bwidth/8 + 1;
        else                      bmpdata_width = bwidth/8;
        byte[] buf1 = new byte[12];
        buf1[0] = 0x1C;
        buf1[1] = 0x4C;
        buf1[2] = 0x6D;
        buf1[3] = (byte)(x % 256);
        buf1[4] = (byte)(x / 256);
        buf1[5] = (byte)(y % 256);
        buf1[6] = (byte)(y / 256);
        buf1[7] = (byte)(bmpdata_width % 256);
        buf1[8] = (byte)(bmpdata_width / 256);
        buf1[9] = (byte)(bheight % 256);
        buf1[10] = (byte)(bheight / 256);
        writeData( buf1 );
        //------------------------------------------------------
        bmp = new byte[bmpdata_width * bheight];
        // i is the write position in bmp and advances once per packed byte, so the array is filled
        // exactly: bmpdata_width * bheight bytes, with no gaps.
        i = 0;
        for ( row = 0; row < bheight; ++row)  {
            for ( col= 0; col < bmpdata_width; ++col)  {
                c1 = 0x00;
                for (k = 0; k < 8 ; ++k)  {
                    // rmax is the pixel column for bit k. Bits at or past the bitmap width are
                    // skipped, so the padding bits at the end of each row stay 0.
                    rmax = (col * 8) + k;
                    if (rmax < bwidth)  {
                        // ピクセルデータの取得
                        int pixelColor = bitmap.getPixel(rmax, row);
                        // white and fully transparent pixels stay blank
                        if ( (pixelColor != Color.WHITE) && (pixelColor != Color.TRANSPARENT) )  {
                            // Places the leftmost pixel in the top bit: k = 0 gives 0x80 and k = 7
                            // gives 0x01. Only pixels exactly equal to opaque white or to the
                            // all-zero transparent value stay blank, so near-white or partly
                            // transparent pixels still print.
                            rpt = ((0x080) >> k);
                            c1 = (byte)( c1 | rpt );
                        }
                    }
                }
                // データの登録
                bmp[i] = c1;
                ++i;
            }
        }
        writeData( bmp );
    }

    /**
     * Sends the FORM and PRINT lines that close a page begun with NFCP_createPage, encoded in
     * GB18030 the same way as the header.
     */
    public void NFCP_printPage(int pagemode, int count)
    {
        byte[] buf;
        String cmd = new StringBuffer()
                .append(String.format("FORM\r\n"))
                .append(String.format("PRINT\r\n")).toString();
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the bitmap to dark and light dots, writes them as one text command with hex data,
     * queues that command in listData through add, and then drains and sends it through
     * getPageData.
     */
    public void image(int x, int y, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // (width + 7) / 8 rounds up, so a width of 10 gives 2 bytes per row. Padding bits past the
        // width are never set.
        int bwidth = (width + 7) / 8;
        int[] pixel = new int[width * height];
        int i,j,k;
        byte[] binary = new byte[bwidth  * height];

        // Each int is split into red (bits 16 to 23), green (bits 8 to 15) and blue (bits 0 to 7).
        bitmap.copyPixelsToBuffer(IntBuffer.wrap(pixel));   //pixel取得
        for (i=0;i<height;i++) {
            for (j=0;j<width;j++)  {
                int index = i * width + j;
                int r = (pixel[index] >> 16) & 0xFF ;
                int g = (pixel[index] >> 8) & 0xFF ;
                int b = pixel[index] & 0xFF ;
                // Weighted integer gray with +50 for rounding. For r = 200, g = 100 and b = 50:
                // (6000 + 5900 + 550 + 50) / 100 = 125, which is below 128, so the dot is printed.
                int gray = ( r * 30  + g * 59 + b * 11 + 50) / 100 ;
                if (gray < 128)  {
                    // Each row starts at bwidth * i. Bit j % 8 is counted from the most
                    // significant bit, so column 0 maps to 0x80.
                    binary[bwidth * i + j / 8] |= (0x080) >> (j % 8);
                }
            }
        }
        // For a 16-by-2 image at (10, 20), this gives "EG 2 2 10 20 ", followed by 2 * 2 bytes
        // written as 8 hex characters.
        String cmd = String.format("%s %d %d %d %d ", "EG", bwidth, height, x, y);
        String pdata_str = "";
        // Each byte becomes two uppercase hex digits, high nibble first. Concatenating in a loop
        // copies the growing string on every step, so the cost rises with the square of the data
        // size.
        for (k=0;k<binary.length;k++)  {
            pdata_str +=ByteToString(binary[k]);
        }
        cmd +=pdata_str;
        cmd +="\r\n";
        add( cmd.getBytes() );
        // getPageData(0, 1) copies the queued bytes into totalData and empties listData.
        // Arrays.copyOf trims the result to totalDataLen, because the shared array is 128 KiB long
        // and holds leftovers beyond that point.
        writeData( Arrays.copyOf(getPageData(0, 1), totalDataLen) );
    }

    /**
     * Appends at listDataLen and advances it. Nothing reaches the printer until getPageData is
     * called.
     */
    private void add(byte[] data){
            System.arraycopy(data, 0, listData,listDataLen, data.length);
            listDataLen += data.length;

    }


    /**
     * The mask removes sign extension from the shift. For 0xA5 (-91), -91 >> 4 = -6, and -6 & 0x0f
     * = 0x0A, giving "A"; the low nibble 0x05 gives "5", so the result is "A5".
     */
    private String ByteToString(byte binData)    {
        String Value = "";
        byte bData;
        //上位データ
        bData = (byte)( ( binData >> 4 ) & 0x0f );
        Value += IntToHex(bData);
        bData = (byte)( binData & 0x0f );
        Value += IntToHex(bData);
        return Value;
    }

    /**
     * Maps a value from 0 to 15 to one hex digit. Any other value logs a message and returns an
     * empty string. ByteToString masks to four bits first, so only 0 to 15 arrive from there.
     */
    private String IntToHex(byte iData)    {
        String Value = "";
        switch(iData)    {
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
                Value = Character.toString((char)('0' + iData));
                break;
            case 0x0a:
                Value = "A";
                break;
            case 0x0b:
                Value = "B";
                break;
            case 0x0c:
                Value = "C";
                break;
            case 0x0d:
                Value = "D";
                break;
            case 0x0e:
                Value = "E";
                break;
            case 0x0f:
                Value = "F";
                break;
            default:
                Log.d("long","ch is error ");
                break;
        }
        return Value;
    }

    /**
     * Builds totalData as begin, then listData, then end. Every piece that head and end select
     * here is an empty string, so totalDataLen always equals the queued byte count.
     */
    public byte[] getPageData(int head, int end)
    {
        if (head == 1)
            begin += String.format("");
        if(end == 1)
        {
            add("".getBytes());
        }
        else if(end == 2)
        {
            add("".getBytes());
        }
        else if(end == 3)
        {
            add("".getBytes());
        }
        this.end = String.format("");

        totalDataLen = begin.length() + listDataLen + this.end.length();

        System.arraycopy(begin.getBytes(), 0, totalData, 0, begin.length());
        int currLen = begin.length();
        System.arraycopy(listData, 0, totalData, currLen, listDataLen);
        currLen += listDataLen;
        System.arraycopy(this.end.getBytes(), 0, totalData, currLen, this.end.length());

        // Draining here means each call sends only what was added since the previous call. A
        // second call with nothing added yields a length of 0.
        listDataLen = 0;

        return totalData;
    }

    /**
     * A null data value throws IllegalArgumentException before anything is sent. type 0 selects
     * "128"; any other value selects "39".
     */
    public void NFCP_drawBarCode(int x, int y, int type, String data, int height, int narrowln) throws UnsupportedEncodingException {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        String codetype;
        int ratio = (height * 10) / height;
        int inkt = 0;
        if (type == 0) {
            codetype = "128";
        }else {
            codetype = "39";
        }
        // A ratio of 15, 20, 25, 30 or 35 maps to (ratio / 5) - 3, which gives 0 to 4; for
        // example, 25 gives 2. Any other value from 20 to 30 is kept as it is, and everything else
        // gives 0.
        if (ratio == 15 || ratio == 20 || ratio == 25 || ratio == 30 || ratio == 35) {
            inkt = (ratio / 5) - 3;
        }else if (ratio >= 20 && ratio <= 30) {
            inkt = ratio;
        }else  {
            inkt = 0;
        }

        // A "BT OFF" line comes first. For type 0, height 50 and narrowln 2 at (10, 20) with data
        // "ABC", the second line reads "BARCODE 128 49 0 2 10 20 ABC".
        String cmd = new StringBuffer()
                .append("BT OFF\r\n")
                .append(String.format("BARCODE %s %d %d %d %d %d ",codetype,height-1,inkt,narrowln,x,y))
                .append(data).append("\r\n")
                .toString();
        byte[] buf;
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the stream to printLQBmp, which reads it to the end. The stream is not closed here.
     */
    public void print_ESC_Bitmap(InputStream inputStream) {
        printLQBmp(inputStream);
    }

    /**
     * Copies the stream in 100-byte reads and stops as soon as read returns -1 or 0.
     */
    public static final byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }

    /**
     * Loads the whole BMP file into memory and reads width, height and bit count from the header.
     * It turns the pixels into a dot grid, packs each run of 24 rows into a band of three bytes
     * per column, and sends all bands through writeDataByPackge. Only bit counts 24 and 1 produce
     * output. An exception thrown before the send, such as an index past a fixed array bound, only
     * prints its stack trace.
     */
    private void printLQBmp(InputStream inputStream) {
        byte first[]; //whole BMP file
        // Indexed as [column][row], with a fixed size of 3910 by 3082. That comes to about 12 MB
        // allocated on every call, whatever the image size. Entries not written stay 0, which
        // means no dot.
        byte bmpdata[][] = new byte[3910][3082];
        try {
            first = input2byte(inputStream);
            DataType bmpwidth = new DataType();
            DataType bmpheight = new DataType();
            DataType bitcount = new DataType();

            // These are the BMP header fields for width (offset 18), height (offset 22) and bit
            // count (offset 28). Each is read as four bytes and combined little-endian by
            // byteArrayToInt.
            for (int i = 0; i < 4; i++) {
                bmpwidth.datachar[i] = first[i + 18];
            }
            for (int i = 0; i < 4; i++) {
                bmpheight.datachar[i] = first[i + 22];
            }
            for (int i = 0; i < 4; i++) {
                bitcount.datachar[i] = first[i + 28];
            }
            int bmpwidthnum = byteArrayToInt(bmpwidth.datachar);
            int bmpheightnum = byteArrayToInt(bmpheight.datachar);
            int bmpType = byteArrayToInt(bitcount.datachar);
            int bitwidth = bmpwidthnum * bmpType;
            // Rows are padded to 4 bytes. Width 101 at 24 bits: 2424 / 8 = 303, (303 + 3) / 4 * 4
            // = 304, so bbyte1 = 1 padding byte is skipped after each row.
            int newbitwidth = ((bitwidth / 8) + 3) / 4 * 4;
            int bbyte1 = newbitwidth - (bmpwidthnum * 3);
            int i, j;
            // Pixel data is read from byte 54, right after the 14-byte file header and the 40-byte
            // info header.
            int count = 54;
            int width = bmpwidthnum;
            int height = bmpheightnum;
            if (bmpType == 24) {
                // 24-bit rows are stored bottom-up; 1 marks a dark dot
                for (i = 0; i < height; i++) {
                    for (j = 0; j < width; j++) {
                        // Pixels are stored as blue, green, red. All three bytes equal to 0xFF (-1
                        // when signed) give a blank, all three equal to 0 give a dot, and every
                        // other mix goes through the gray test.
                        if ((first[count]) == -1) {
                            if ((first[count + 1]) == -1) {
                                if ((first[count + 2]) == -1) {
                                    // height - 1 - i flips the bottom-up row order, so row 0 of
                                    // bmpdata is the top of the image.
                                    bmpdata[j][height - 1 - i] = 0x00;
                                } else {
                                    int b1 = first[count + 2] & 0xff;
                                    int b2 = first[count + 1] & 0xff;
                                    int b3 = first[count] & 0xff;
                                    // Weights are 0.3 for red, 0.59 for green and 0.11 for blue. A
                                    // dot is printed when mash is 127 or less. For blue 0, green 0
                                    // and red 255, mash = 76 and 255 - 76 > 76, so a dot is
                                    // printed.
                                    int mash = (int) (0.3 * b1 + 0.59 * b2 + 0.11 * b3);
                                    if ((255 - mash) > mash)
                                        bmpdata[j][height - 1 - i] = 1;
                                    else
                                        bmpdata[j][height - 1 - i] = 0;
                                }
                            } else {
                                int b1 = first[count + 2] & 0xff;
                                int b2 = first[count + 1] & 0xff;
                                int b3 = first[count] & 0xff;
                                int mash = (int) (0.3 * b1 + 0.59 * b2 + 0.11 * b3);
                                if ((255 - mash) > mash)
                                    bmpdata[j][height - 1 - i] = 1;
                                else
                                    bmpdata[j][height - 1 - i] = 0;
                            }
                        } else if (first[count] == 0) {
                            if (first[count + 1] == 0) {
                                if (first[count + 2] == 0) {
                                    bmpdata[j][height - 1 - i] = 1;
                                } else {
                                    int b1 = first[count + 2] & 0xff;
                                    int b2 = first[count + 1] & 0xff;
                                    int b3 = first[count] & 0xff;
                                    int mash = (int) (0.3 * b1 + 0.59 * b2 + 0.11 * b3);
                                    if ((255 - mash) > mash)
                                        bmpdata[j][height - 1 - i] = 1;
                                    else
                                        bmpdata[j][height - 1 - i] = 0;
                                }
                            } else {
                                int b1 = first[count + 2] & 0xff;
                                int b2 = first[count + 1] & 0xff;
                                int b3 = first[count] & 0xff;
                                int mash = (int) (0.3 * b1 + 0.59 * b2 + 0.11 * b3);
                                if ((255 - mash) > mash)
                                    bmpdata[j][height - 1 - i] = 1;
                                else
                                    bmpdata[j][height - 1 - i] = 0;
                            }
                        } else {
                            int b1 = first[count + 2] & 0xff;
                            int b2 = first[count + 1] & 0xff;
                            int b3 = first[count] & 0xff;
                            int mash = (int) (0.3 * b1 + 0.59 * b2 + 0.11 * b3);
                            if ((255 - mash) > mash)
                                bmpdata[j][height - 1 - i] = 1;
                            else bmpdata[j][height - 1 - i] = 0;
                        }
                        count += 3;
                    }
                    // Skips the padding bytes at the end of each stored row.
                    count += bbyte1;
                }
                // pack 24 vertical dots per column into three bytes
                int l = 0;
                // Each column of a 24-row band yields three bytes, with the band's top row in the
                // highest bit of the first byte; a band whose only dot is in row i sets the first
                // byte to 0x80. l grows by 3 per column, so band k, column p lands at k * width *
                // 3 + p * 3. Rows below the image read the zeros already in bmpdata.
                int alleftbmpcommands[] = new int[height * width * 4];
                for (i = 0; i < height; i += 24) {
                    for (j = 0; j < width; j++) {
                        alleftbmpcommands[l] += (bmpdata[j][i + 7]);
                        alleftbmpcommands[l] += (bmpdata[j][i + 6] << 1);
                        alleftbmpcommands[l] += (bmpdata[j][i + 5] << 2);
                        alleftbmpcommands[l] += (bmpdata[j][i + 4] << 3);
                        alleftbmpcommands[l] += (bmpdata[j][i + 3] << 4);
                        alleftbmpcommands[l] += (bmpdata[j][i + 2] << 5);
                        alleftbmpcommands[l] += (bmpdata[j][i + 1] << 6);
                        alleftbmpcommands[l] += (bmpdata[j][i] << 7);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 15]);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 14] << 1);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 13] << 2);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 12] << 3);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 11] << 4);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 10] << 5);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 9] << 6);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 8] << 7);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 23]);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 22] << 1);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 21] << 2);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 20] << 3);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 19] << 4);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 18] << 5);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 17] << 6);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 16] << 7);
                        l += 3;
                    }
                }
                // The output buffer is sized first.length + 10000, and writeDataByPackge sends the
                // whole array, so the unused tail goes out as 0 bytes.
                byte byEncodeData[] = new byte[first.length + 10000];
                int alllenbmp = 0;
                // Produces height / 24 + 1 bands: a height of 48 gives three. Each band is 0x1B
                // 0x2A 0x21, the width little-endian, 3 * width data bytes, and then 0x1B 0x4A
                // 0x00 '\r'. That is 3 * width + 9 bytes, so a width of 384 gives 1161.
                for (int k = 0; k < ((height / 24) + 1); k++) {
                    byEncodeData[alllenbmp] = 0X1B;
                    byEncodeData[alllenbmp + 1] = 0X2A;
                    byEncodeData[alllenbmp + 2] = 0X21;
                    byEncodeData[alllenbmp + 3] = (byte) (width % 256);
                    byEncodeData[alllenbmp + 4] = (byte) (width / 256);
                    alllenbmp += 5;
                    for (int p = 0; p < width; p++) {
                        int q = p * 3 + (k * width * 3);
                        byEncodeData[alllenbmp] = (byte) alleftbmpcommands[q];
                        byEncodeData[alllenbmp + 1] = (byte) alleftbmpcommands[q + 1];
                        byEncodeData[alllenbmp + 2] = (byte) alleftbmpcommands[q + 2];
                        alllenbmp += 3;
                    }
                    byEncodeData[alllenbmp] = 0x1B;
                    byEncodeData[alllenbmp + 1] = 0x4A;
                    byEncodeData[alllenbmp + 2] = 0;
                    byEncodeData[alllenbmp + 3] = '\r';
                    alllenbmp += 4;
                }
                writeDataByPackge(byEncodeData);
            }else if (bmpType == 1) {
                // One bit per pixel. For width 200: (200 / 8 + 3) / 4 * 4 = 28 stored bytes per
                // row, of which bbyte_p1 = 25 hold pixels, so bbyte3 = 3 padding bytes are skipped
                // per row.
                int bitwidth1 = bmpwidthnum;
                int newbitwidth1 = ((bitwidth1 / 8) + 3) / 4 * 4;
                int bbyte_p1 = (bmpwidthnum + 7) / 8;
                int bbyte3 = newbitwidth1 - bbyte_p1;
                // Pixel data starts at 62, which is the 54 header bytes plus an 8-byte table of
                // two palette entries.
                int count1 = 62;
                int width1 = bmpwidthnum;
                int height1 = bmpheightnum;
                // monochrome rows: a clear bit prints a dot
                for (i = 0; i < height1; i++) {
                    for (j = 0; j < bbyte_p1; j++) {
                        // Bits are read most significant first, left to right. XOR with 1 inverts
                        // each bit, and the shift binds before the mask. Every byte fills eight
                        // columns, including the padding bits past the width.
                        bmpdata[j * 8][height1 - 1 - i] = (byte) (((first[count1]) >> 7 & 1) ^ 1);
                        bmpdata[j * 8 + 1][height1 - 1 - i] = (byte) (((first[count1]) >> 6 & 1) ^ 1);
                        bmpdata[j * 8 + 2][height1 - 1 - i] = (byte) (((first[count1]) >> 5 & 1) ^ 1);
                        bmpdata[j * 8 + 3][height1 - 1 - i] = (byte) (((first[count1]) >> 4 & 1) ^ 1);
                        bmpdata[j * 8 + 4][height1 - 1 - i] = (byte) (((first[count1]) >> 3 & 1) ^ 1);
                        bmpdata[j * 8 + 5][height1 - 1 - i] = (byte) (((first[count1]) >> 2 & 1) ^ 1);
                        bmpdata[j * 8 + 6][height1 - 1 - i] = (byte) (((first[count1]) >> 1 & 1) ^ 1);
                        bmpdata[j * 8 + 7][height1 - 1 - i] = (byte) ((((first[count1]) & 0x01) ^ 1));
                        count1++;
                    }
                    count1 = count1 + bbyte3;
                }
                // The packing and band framing below repeat the 24-bit branch exactly, using
                // width1 and height1.
                int l = 0;
                int alleftbmpcommands[] = new int[height1 * width1 * 4];
                for (i = 0; i < height1; i += 24) {
                    for (j = 0; j < width1; j++) {
                        alleftbmpcommands[l] += (bmpdata[j][i + 7]);
                        alleftbmpcommands[l] += (bmpdata[j][i + 6] << 1);
                        alleftbmpcommands[l] += (bmpdata[j][i + 5] << 2);
                        alleftbmpcommands[l] += (bmpdata[j][i + 4] << 3);
                        alleftbmpcommands[l] += (bmpdata[j][i + 3] << 4);
                        alleftbmpcommands[l] += (bmpdata[j][i + 2] << 5);
                        alleftbmpcommands[l] += (bmpdata[j][i + 1] << 6);
                        alleftbmpcommands[l] += (bmpdata[j][i] << 7);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 15]);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 14] << 1);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 13] << 2);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 12] << 3);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 11] << 4);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 10] << 5);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 9] << 6);
                        alleftbmpcommands[l + 1] += (bmpdata[j][i + 8] << 7);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 23]);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 22] << 1);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 21] << 2);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 20] << 3);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 19] << 4);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 18] << 5);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 17] << 6);
                        alleftbmpcommands[l + 2] += (bmpdata[j][i + 16] << 7);
                        l += 3;
                    }
                }
                byte byEncodeData[] = new byte[first.length + 10000];
                int alllenbmp = 0;
                for (int k = 0; k < ((height1 / 24) + 1); k++) {
                    byEncodeData[alllenbmp] = 0X1B;
                    byEncodeData[alllenbmp + 1] = 0X2A;
                    byEncodeData[alllenbmp + 2] = 0X21;
                    byEncodeData[alllenbmp + 3] = (byte) (width1 % 256);
                    byEncodeData[alllenbmp + 4] = (byte) (width1 / 256);
                    alllenbmp += 5;
                    for (int p = 0; p < width1; p++) {
                        int q = p * 3 + (k * width1 * 3);
                        byEncodeData[alllenbmp] = (byte) alleftbmpcommands[q];
                        byEncodeData[alllenbmp + 1] = (byte) alleftbmpcommands[q + 1];
                        byEncodeData[alllenbmp + 2] = (byte) alleftbmpcommands[q + 2];
                        alllenbmp += 3;
                    }
                    byEncodeData[alllenbmp] = 0x1B;
                    byEncodeData[alllenbmp + 1] = 0x4A;
                    byEncodeData[alllenbmp + 2] = 0;
                    byEncodeData[alllenbmp + 3] = '\r';
                    alllenbmp += 4;
                }
                writeDataByPackge(byEncodeData);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the four bytes low byte first: 0x40 0x01 0x00 0x00 gives 64 + 256 = 320. Fewer than
     * four bytes in b throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] b)   {
        return  b[0] & 0xFF |
                (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 16 |
                (b[3] & 0xFF) << 24;
    }

    /**
     * Reads the whole file in 1 KiB blocks. It returns null when the file is missing or a read
     * fails.
     */
    private byte[] getBytes(String filePath){
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
    /**
     * Sent in 1024-byte writes with the remainder last, so 2500 bytes go out as 1024, 1024 and
     * 452. The same array is refilled for each full chunk, so writeData must be finished with it
     * when it returns.
     */
    private void writeDataByPackge(byte[] data){
        int packageLen = 1024;
        int count = data.length / packageLen;
        int off = 0;
        byte[] packageData = new byte[packageLen];
        int currOff;
        // When the length is an exact multiple of 1024, every write is a full chunk taken from the
        // reused array.
        if(data.length%packageLen == 0){
            for(int i=0;i<count;i++,off=currOff){
                currOff = off + packageLen;
                System.arraycopy(data, off, packageData, 0, packageLen);
                writeData(packageData);
            }
        }else{
            for(int i=0;i<(count+1);i++,off=currOff){
                currOff = off + packageLen;
                if(i == count){
                    // The last write gets its own array sized to the remainder, so no stale bytes
                    // from the previous chunk go out.
                    packageData = new byte[data.length - count*packageLen];
                    System.arraycopy(data, off, packageData, 0, data.length - count*packageLen);
                    writeData(packageData);
                }else{
                    System.arraycopy(data, off, packageData, 0, packageLen);
                    writeData(packageData);
                }
            }
        }
        Log.d("lwlw","\u93b5\u64b3\u5d43\u7f01\u64b4\u6f6b1111");
    }

    /**
     * A null data value throws IllegalArgumentException before anything is sent. narrowln 1
     * selects level M, 3 selects Q, and any other value selects L. With (10, 20), rotation 6,
     * narrowln 1 and data "HI", the bytes are "B QR 10 20 M 1 U 6\r\nMA,HI\r\nENDQR\r\n".
     */
    public void NFCP_printQRcode(int x, int y, String data, int height, int narrowln, int rotation) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        String levelstr;
        if(narrowln==1)
            levelstr="M";
        else if(narrowln==3)
            levelstr="Q";
        else
            levelstr="L";
        String cmd = new StringBuffer()
                .append(String.format("B QR %d %d M 1 U %d\r\n%sA,", x, y,rotation,levelstr))
                .append(data).append("\r\nENDQR\r\n")
                .toString();
        byte[] buf;
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "CG" header, or "VCG" when isReverse is true, with the byte width, the height, and x
     * and y each multiplied by 8, so x = 2 and y = 3 become 16 and 24. A single space byte and the
     * packed rows follow. All parts go through the budget-checked send helpers.
     */
    public void NFCP_printBitmap(int x, int y, Bitmap bit, boolean isReverse) {

        int icount = 0;
        String str_cmdh;
        byte[] dev_data;
        int i, j;
        int width = bit.getWidth();
        int hight = bit.getHeight();
        int fill_width = 0;
        int fill_hight = 0;

        // This check uses the original width. Widths up to 575 pass, and bitmap_converter may then
        // pad them to 576.
        if (width > 575) {
            return;
        }

        if (isReverse)
            str_cmdh = "VCG";
        else
            str_cmdh = "CG";

        Bitmap bitmap = bitmap_converter(bit);

        width = bitmap.getWidth();
        hight = bitmap.getHeight();

        // Exact division, because bitmap_converter has already padded the width to a multiple of
        // 8.
        fill_width = width / 8;
        fill_hight = hight;
        // send_byte takes at most 15 KiB, so a larger bitmap is left out before its header goes.
        if (fill_width * fill_hight > 15 * 1024) {
            return;
        }

        send_str(String.format("%s %d %d %d %d ", str_cmdh, fill_width, fill_hight, x * 8, y * 8));
        send_byte((byte) 0x20);
        // The array holds one more byte than the data; only the first fill_width * fill_hight
        // bytes are sent.
        dev_data = new byte[(fill_width * fill_hight) + 1];

        for (i = 0; i < (fill_width * fill_hight); i++) {
            dev_data[i] = 0x00;
        }
        for (i = 0; i < hight; i++) {
            for (j = 0; j < width; j++) {

                int mData = bitmap.getPixel(j, i);

                // Index of the byte holding column j in row i. Row i starts at i * fill_width.
                icount = i * fill_width + j / 8;

                // This compares the signed ARGB int. Pixels above light grey stay blank and every
                // other pixel sets its bit, most significant bit leftmost.
                if (mData > Color.LTGRAY) {
                    continue;
                } else {
                    dev_data[icount] = (byte) (dev_data[icount] | (1 << (7 - j % 8)));
                }
            }
        }

        // Goes through the budgeted path, which breaks the data into 1024-byte writes with pauses
        // between them.
        send_byte(dev_data, (fill_width * fill_hight));

        return;
    }

    /**
     * Bytes sent on the current page; NFCP_createPage starts it again at 0. Once it passes 35 KiB,
     * later send_str and send_byte calls on that page send nothing. It is increased before the
     * limit check, so a rejected send still counts.
     */
    private int CountBTData = 0;

    /**
     * The 15 KiB cap is checked after the page budget, so a rejected block still counts. Each full
     * 1024-byte chunk is followed by a 100 ms sleep and the remainder by 50 ms: 3000 bytes sleep
     * 250 ms in total, blocking the calling thread.
     */
    private void send_byte(byte[] date, int count) {
        CountBTData += count;
        if (CountBTData > 35 * 1024) return;

        if (count > 15 * 1024) return;
        int m, i;
        i = count;
        m = 0;
        // An interrupt during a sleep is caught and printed. Thread.sleep clears the interrupt
        // flag when it throws, and sending continues.
        while (i >= 1024) {
            byte[] buf = new byte[1024];
            System.arraycopy(date, m, buf, 0, 1024);
            writeData(buf);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i -= 1024;
            m += 1024;
        }
        if (i > 0) {
            byte[] buf = new byte[i];
            System.arraycopy(date, m, buf, 0, i);
            writeData(buf);

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Sends a single byte, counted as one toward the page budget.
     */
    private void send_byte(byte count) {
        CountBTData += 1;
        if (CountBTData > 35 * 1024) return;
        byte buf[] = new byte[1];
        buf[0] = count;
        writeData(buf);

    }

    /**
     * Sends the whole array in one writeData call, with no chunking, size cap or pause. It is
     * still subject to the page budget.
     */
    public void send_byte(byte[] date) {
        int count = date.length;
        CountBTData += count;
        if (CountBTData > 35 * 1024) return;
        writeData(date);
    }

    /**
     * The budget counts GBK-encoded bytes, so "CG 72 100 16 24 " counts 16. If GBK is unavailable,
     * nothing is counted and nothing is sent.
     */
    public void send_str(String val) {
        try {
            CountBTData += val.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (CountBTData > 35 * 1024) return;
        try {
            writeData(val.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds the width up to a multiple of 8 (13 becomes 16) and keeps the height. It draws the
     * source through a zero-saturation color matrix, which turns it gray. RGB_565 has no alpha, so
     * the result is fully opaque.
     */
    private Bitmap bitmap_converter(Bitmap mBit) {
        int width = mBit.getWidth();
        int hight = mBit.getHeight();
        int imgfwidth = width;
        int imgfhight = hight;
        int mod_width = imgfwidth % 8;

        if (mod_width > 0) {
            imgfwidth = (width / 8) * 8 + 8;
            imgfhight = hight;
        }

        Bitmap bitmap = Bitmap.createBitmap(imgfwidth, imgfhight, Bitmap.Config.RGB_565);
        // Padding columns and transparent areas print blank.
        bitmap.eraseColor(Color.WHITE);
        Canvas cas = new Canvas(bitmap);
        Paint paint = new Paint();

        ColorMatrix grayColorMatrix = new ColorMatrix();
        grayColorMatrix.setSaturation(0);

        paint.setColorFilter(new ColorMatrixColorFilter(grayColorMatrix));
        cas.drawBitmap(mBit, 0, 0, paint);
        return bitmap;
    }

    /**
     * Sends one "LINE sx sy ex ey width" line, encoded in GB18030.
     */
    public void NFCP_drawLine(int sx, int sy, int ex, int ey, int width) {

        String cmd = new StringBuffer()
                .append(String.format("LINE %d %d %d %d %d\r\n",sx,sy,ex,ey,width)).toString();
        byte[] buf;
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional reverse and bold lines come first, then one TEXT line. selectfont chooses the size
     * and ratio: selectfont 3 at (10, 20) with rotation 0 gives "TEXT 8 3 10 20 AB". Rotations 1
     * to 3 pick TEXT90, TEXT180 and TEXT270, and any other rotation sends no TEXT line. The bold
     * and reverse reset lines are always sent, so the next call starts with both off.
     */
    public void NFCP_setText(int x, int y, String data,int selectfont,int rotation,boolean isbold, boolean isReverse) throws UnsupportedEncodingException {
        StringBuffer cmdbuff=new StringBuffer();
        if(isReverse)
            cmdbuff.append("SET-TEXT-REVERSE 1\r\n");
        if(isbold){
            cmdbuff.append("SETBOLD  1\r\n");
        }
        int size,ratio;
        // unlisted fonts fall back to font 55, size 0
        size=55;
        ratio=0;
        if(selectfont==0){
            size=55;
            ratio=0;
        }else if(selectfont==1||selectfont==2){
            size=8;
            ratio=0;
        }else if(selectfont==3){
            size=8;
            ratio=3;
        }else if(selectfont==4){
            size=55;
            ratio=6;
        }else if(selectfont==5){
            size=8;
            ratio=6;
        }else if(selectfont==6){
            size=8;
            ratio=8;
        }else if(selectfont==7){
            size=55;
            ratio=1;
        }else if(selectfont==8){
            size=8;
            ratio=2;
        }else if(selectfont==10){
            size=55;
            ratio=4;
        }else if(selectfont==11){
            size=8;
            ratio=5;
        }else if(selectfont==14){
            // selectfont 14 sets only the ratio, so the size stays at the default of 55.
            ratio=2;
        }else if(selectfont==15){
            size=8;
            ratio=1;
        }else if(selectfont==17){
            size=55;
            ratio=5;
        }else if(selectfont==18){
            size=8;
            ratio=4;
        }else if(selectfont==20){
            size=8;
            ratio=7;
        }
        if(rotation==0){
            cmdbuff.append(String.format("TEXT %d %d %d %d %s\r\n", size, ratio, x, y, data));

        }else if(rotation==1){
            cmdbuff.append(String.format("TEXT90 %d %d %d %d %s\r\n", size, ratio, x, y, data));
        }else if(rotation==2){
            cmdbuff.append(String.format("TEXT180 %d %d %d %d %s\r\n", size, ratio, x, y, data));
        }else if(rotation==3){
            cmdbuff.append(String.format("TEXT270 %d %d %d %d %s\r\n", size, ratio, x, y, data));
        }
        cmdbuff.append("SETBOLD  0\r\n");
        cmdbuff.append("SET-TEXT-REVERSE 0\r\n");
        String cmd=cmdbuff.toString();
        byte[] buf;
        try {
            buf = cmd.getBytes("GB18030");
            writeData(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each pixel to pure black or white, treating hight as the per-channel cutoff. It then
     * scales and center-crops the result with ThumbnailUtils.extractThumbnail to width by height.
     * The input bitmap's pixels are only read.
     */
    public static Bitmap convertToBMW(Bitmap createBitmap, int width,
                                      int height, int hight) {
        int w = createBitmap.getWidth();
        int h = createBitmap.getHeight();
        int[] pixels = new int[w * h];
        createBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pixel = pixels[w * i + j];

                // each channel is thresholded on its own; only opaque white stays white
                int alpha = ((pixel & 0xFF000000) >> 24);
                int red = ((pixel & 0x00FF0000) >> 16);
                int green = ((pixel & 0x0000FF00) >> 8);
                int blue = (pixel & 0x000000FF);

                if (red > hight)
                    red = 255;
                else
                    red = 0;
                if (blue > hight)
                    blue = 255;
                else
                    blue = 0;
                if (green > hight)
                    green = 255;
                else
                    green = 0;
                pixel = (alpha << 24) | (red << 16) | (green << 8) | blue;
                pixels[w * i + j] = pixel;
                // Only a fully opaque pixel with all three channels above the cutoff stays white.
                // Any pixel with alpha below 0xFF turns black.
                if (pixel == 0xFFFFFFFF) {
                    pixels[w * i + j] = Color.WHITE;
                } else {
                    pixels[w * i + j] = Color.BLACK;
                }

            }
        }

        // The black-and-white result goes into a new ARGB_8888 bitmap, and that bitmap is what
        // gets scaled.
        createBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        createBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        Bitmap bMapScale = ThumbnailUtils.extractThumbnail(createBitmap, width,
                height);
        return bMapScale;
    }

}
