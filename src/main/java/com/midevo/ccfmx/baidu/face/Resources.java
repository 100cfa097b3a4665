/*
 * Holds the face capture bitmaps as public static fields, each set through a matching static
 * setter from outside this class. Every field starts null and stays null until its setter is
 * called, so readers must be prepared for null. Because the fields are static, one assignment is
 * shared by every user in the process, and a later call to the same setter replaces the earlier
 * value for everyone.
 */
package com.midevo.ccfmx.baidu.face;

import android.graphics.Bitmap;

import java.util.List;

//百度人脸识别资源文件

public class Resources {

    /**
     * Lists of bitmaps, one list per field, each set by the matching set...Bitmaps method.
     */
    public static List<Bitmap> eyeBitmaps;
    public static List<Bitmap> headDownBitmaps;
    public static List<Bitmap> headLeftBitmaps;
    public static List<Bitmap> headRightBitmaps;
    public static List<Bitmap> headUpBitmaps;
    public static List<Bitmap> mouthBitmaps;
    /**
     * Single bitmaps, each set by the matching set_ method.
     */
    public static Bitmap anim_eye;
    public static Bitmap ic_success;
    public static Bitmap icon_collect_bottom;
    public static Bitmap icon_titlebar_close;
    public static Bitmap icon_titlebar_close_p;
    public static Bitmap icon_titlebar_voice1;
    public static Bitmap icon_titlebar_voice2;
    public static Bitmap icon_titlebar_voice_close;
    public static Bitmap icon_titlebar_voice_close_p;

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * field.
     */
    public static void setEyeBitmaps(List<Bitmap> bitmaps) {
        eyeBitmaps = bitmaps;
    }

    public static void setHeadDownBitmaps(List<Bitmap> bitmaps) {
        headDownBitmaps = bitmaps;
    }

    public static void setHeadLeftBitmaps(List<Bitmap> bitmaps) {
        headLeftBitmaps = bitmaps;
    }

    public static void setHeadRightBitmaps(List<Bitmap> bitmaps) {
        headRightBitmaps = bitmaps;
    }

    public static void setHeadUpBitmaps(List<Bitmap> bitmaps) {
        headUpBitmaps = bitmaps;
    }

    public static void setMouthBitmaps(List<Bitmap> bitmaps) {
        mouthBitmaps = bitmaps;
    }

    /**
     * Replaces any bitmap stored earlier, and passing null clears it.
     */
    public static void set_anim_eye(Bitmap bitmap){
        anim_eye = bitmap;
    }

    public static void set_ic_success(Bitmap bitmap){
        ic_success = bitmap;
    }

    public static void set_icon_collect_bottom(Bitmap bitmap){
        icon_collect_bottom = bitmap;
    }

    public static void set_icon_titlebar_close(Bitmap bitmap){
        icon_titlebar_close = bitmap;
    }

    public static void set_icon_titlebar_close_p(Bitmap bitmap){
        icon_titlebar_close_p = bitmap;
    }

    public static void set_icon_titlebar_voice1(Bitmap bitmap){
        icon_titlebar_voice1 = bitmap;
    }

    public static void set_icon_titlebar_voice2(Bitmap bitmap){
        icon_titlebar_voice2 = bitmap;
    }

    public static void set_icon_titlebar_voice_close(Bitmap bitmap){
        icon_titlebar_voice_close = bitmap;
    }

    public static void set_icon_titlebar_voice_close_p(Bitmap bitmap){
        icon_titlebar_voice_close_p = bitmap;
    }
}
