/*
 * Holds shared Bitmap images in static fields. Each field is filled by its matching setter and
 * read directly by camera views such as the confirm-result view. Because views read these fields
 * while building themselves, the setters must run before such a view is constructed. The fields
 * start null, and each setter simply replaces the stored reference.
 */
package com.midevo.ccfmx.baidu.ocr;

import android.graphics.Bitmap;

public class Params {

    /**
     * Static, so one image is shared by every reader in the process; nothing here copies or
     * recycles the bitmap.
     */
    public static Bitmap idCardLocatorBackBitmap;

    public static Bitmap idCardLocatorFrontBitmap;

    public static Bitmap confirmBitmap;

    public static Bitmap galleryBitmap;

    public static Bitmap hintAlignBankCardBitmap;

    public static Bitmap passportLocatorBitmap;

    public static Bitmap takePhotoHighlightBitmap;

    public static Bitmap takePhotoNormalBitmap;

    public static Bitmap lightOnBitmap;

    public static Bitmap lightOffBitmap;

    public static Bitmap rotateBitmap;

    public static Bitmap cancelBitmap;

    /**
     * Accepts null, which returns the field to its unset state.
     */
    public static void setIdCardLocatorBackBitmap(Bitmap bitmap) {
        idCardLocatorBackBitmap = bitmap;
    }

    public static void setIdCardLocatorFrontBitmap(Bitmap bitmap) {
        idCardLocatorFrontBitmap = bitmap;
    }

    public static void setConfirmBitmap(Bitmap bitmap) {
        confirmBitmap = bitmap;
    }

    public static void setGalleryBitmap(Bitmap bitmap) {
        galleryBitmap = bitmap;
    }

    public static void sethintAlignBankCardBitmap(Bitmap bitmap) {
        hintAlignBankCardBitmap = bitmap;
    }

    public static void setPassportLocatorBitmap(Bitmap bitmap) {
        passportLocatorBitmap = bitmap;
    }

    public static void setTakePhotoHighlightBitmap(Bitmap bitmap) {
        takePhotoHighlightBitmap = bitmap;
    }

    public static void setTakePhotoNormalBitmap(Bitmap bitmap) {
        takePhotoNormalBitmap = bitmap;
    }

    public static void setLightOnBitmap(Bitmap bitmap) {
        lightOnBitmap = bitmap;
    }

    public static void setLightOffBitmap(Bitmap bitmap) {
        lightOffBitmap = bitmap;
    }
    public static void setRotateBitmap(Bitmap bitmap) {
        rotateBitmap = bitmap;
    }
    public static void setCancelBitmap(Bitmap bitmap) {
        cancelBitmap = bitmap;
    }

}
