// Stand-in for HMS Scan Kit's ScanUtil: decodeWithBitmap hands decoding on to ZXing.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {
    private static final Object[][] TYPES = {
            {BarcodeFormat.QR_CODE, HmsScan.QRCODE_SCAN_TYPE}, {BarcodeFormat.AZTEC, HmsScan.AZTEC_SCAN_TYPE},
            {BarcodeFormat.DATA_MATRIX, HmsScan.DATAMATRIX_SCAN_TYPE}, {BarcodeFormat.PDF_417, HmsScan.PDF417_SCAN_TYPE},
            {BarcodeFormat.CODE_39, HmsScan.CODE39_SCAN_TYPE}, {BarcodeFormat.CODE_93, HmsScan.CODE93_SCAN_TYPE},
            {BarcodeFormat.CODE_128, HmsScan.CODE128_SCAN_TYPE}, {BarcodeFormat.EAN_13, HmsScan.EAN13_SCAN_TYPE},
            {BarcodeFormat.EAN_8, HmsScan.EAN8_SCAN_TYPE}, {BarcodeFormat.ITF, HmsScan.ITF14_SCAN_TYPE},
            {BarcodeFormat.UPC_A, HmsScan.UPCCODE_A_SCAN_TYPE}, {BarcodeFormat.UPC_E, HmsScan.UPCCODE_E_SCAN_TYPE},
            {BarcodeFormat.CODABAR, HmsScan.CODABAR_SCAN_TYPE}};

    /** The codes found in the bitmap (at most one), or an empty array. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) {
            return new HmsScan[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        java.util.List<BarcodeFormat> formats = new java.util.ArrayList<>();
        for (Object[] type : TYPES) {
            if (options.mode == HmsScan.ALL_SCAN_TYPE || (options.mode & (Integer) type[1]) != 0) {
                formats.add((BarcodeFormat) type[0]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (options.photoMode) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            // ZXing's MultiFormatReader does the decoding here, not Scan Kit's own engine, so at
            // most one code is found per bitmap.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return new HmsScan[]{new HmsScan(typeOf(result.getBarcodeFormat()), result.getText(), border(result))};
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }

    private static int typeOf(BarcodeFormat format) {
        for (Object[] type : TYPES) {
            if (type[0] == format) {
                return (Integer) type[1];
            }
        }
        return HmsScan.ALL_SCAN_TYPE;
    }

    /**
     * The rect spans ZXing's result points, which for a QR code are finder-pattern centres, so it
     * can fall inside the code's outer edge; it stays null when no point is given.
     */
    private static Rect border(Result result) {
        Rect rect = null;
        for (ResultPoint point : result.getResultPoints()) {
            if (point == null) {
                continue;
            }
            int x = (int) point.getX();
            int y = (int) point.getY();
            if (rect == null) {
                rect = new Rect(x, y, x, y);
            } else {
                rect.union(x, y);
            }
        }
        return rect;
    }
}
