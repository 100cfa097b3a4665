/*
 * Holds the bitmaps an embedding caller supplies for the player's buttons, shadows, volume and
 * brightness icons, and turns each one into a Drawable on demand. All state is static: setters
 * store bitmaps, and each matching getter wraps its bitmap in a BitmapDrawable on the first call,
 * using the application context saved by the constructor, then returns that same cached object.
 * The constructor has to run before any cached getter, and a bitmap has to be set before its
 * getter's first call, because later setter calls do not rebuild a cached drawable. The remaining
 * methods build seek-bar thumbs, tracks, a progress layer and a subtitle background in code, and
 * each call returns a new object.
 */
package com.midevo.ccfmx.superplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import com.tencent.rtmp.TXLiveBase;

public class CCSuperPlayerViewParams {
    /**
     * These fields are public like the other bitmap fields, so callers can assign them directly
     * instead of using the setters. Each getter reads whatever value the field holds at its first
     * call.
     */
    public static Bitmap playerTopShadowBitmap;
    public static Bitmap playerBottomShadowBitmap;

    /**
     * Cache slots filled lazily by the getters; null means the drawable has not been built yet.
     */
    private static Drawable playerTopShadowDrawable;
    private static Drawable playerBottomShadowDrawable;

    private static BitmapDrawable danmukuOffDrawable;
    private static Drawable danmukuOnDrawable;
    private static Drawable replayDrawable;

    /**
     * Every cached getter uses this to reach Resources. It stays null until an instance is
     * constructed, so a getter called before then fails at context.getResources().
     */
    private static Context context;

    /**
     * Stores the application context in the static field rather than in the instance, so this
     * object carries no state of its own and no activity is kept.
     */
    public CCSuperPlayerViewParams(Context _context){
        context = _context.getApplicationContext();
    }


    /**
     * Does not use the stored context: it takes the application context of the argument itself and
     * forwards the URL and key to the TXLiveBase singleton.
     */
    public static void setLicence(Context context, String licenceURL, String licenceKey){
        TXLiveBase.getInstance().setLicence(context.getApplicationContext(), licenceURL, licenceKey);
    }

    public static Bitmap btnBackPlayBitmap;
    private static Drawable btnBackPlayDrawable;
    public static Bitmap vodThumbBitmap ;
    private static  Drawable vodThumbDrawable;
    /**
     * After the first call this returns the same instance every time, so any change made to it is
     * shared by every caller holding it.
     */
    public static Drawable getBtnBackPlayDrawable(){
    	if(btnBackPlayDrawable==null){
            btnBackPlayDrawable = new BitmapDrawable(context.getResources(),btnBackPlayBitmap);
	    }
        return btnBackPlayDrawable;
    }

    /**
     * Delegates with init false, which is the cached path.
     */
    public static Drawable getVodThumbDrawable(){
        return getVodThumbDrawable(false);
    }

    /**
     * With init true, a fresh drawable is built from the current vodThumbBitmap on every call and
     * the cache is left untouched, so the result reflects a bitmap set after the cache was filled.
     * With false, it behaves like the other lazy getters.
     */
    public static Drawable getVodThumbDrawable(boolean init){
        if(init){
            return new BitmapDrawable(context.getResources(),vodThumbBitmap);
        }else{
            // Only the first non-init call fills the cache; earlier init calls do not.
            if(vodThumbDrawable==null){
                vodThumbDrawable = new BitmapDrawable(context.getResources(),vodThumbBitmap);
            }
            return vodThumbDrawable;
        }
    }



    /**
     * The top and bottom shadow drawables are cached separately, and each is built from its own
     * bitmap field.
     */
    public static Drawable getPlayerTopShadowDrawable(){
    	if(playerTopShadowDrawable==null){
            playerTopShadowDrawable = new BitmapDrawable(context.getResources(),playerTopShadowBitmap);
    	}
        return playerTopShadowDrawable;
    }

    
    public static Drawable getPlayerBottomShadowDrawable(){
    	if(playerBottomShadowDrawable==null){
            playerBottomShadowDrawable = new BitmapDrawable(context.getResources(),playerBottomShadowBitmap);
    	}
        return playerBottomShadowDrawable;
    }
    

    /**
     * Only replaces the bitmap. If getBtnBackPlayDrawable has already run, it keeps returning the
     * drawable made from the old bitmap.
     */
    public static void setBtnBackPlayBitmap(Bitmap bitmap){
    	btnBackPlayBitmap = bitmap;
    }
    public static Bitmap vodPauseNormalBitmap;
    private static Drawable vodPauseNormalDrawable;
    public static Drawable getVodPauseNormalDrawable(){
    	if(vodPauseNormalDrawable==null){
            vodPauseNormalDrawable = new BitmapDrawable(context.getResources(),vodPauseNormalBitmap);
	    }
        return vodPauseNormalDrawable;
    }
    public static Bitmap vodPlayNormalBitmap;
    private static Drawable vodPlayNormalDrawable;
    public static Drawable getVodPlayNormalDrawable(){
    	if(vodPlayNormalDrawable==null){
            vodPlayNormalDrawable = new BitmapDrawable(context.getResources(),vodPlayNormalBitmap);
	    }
        return vodPlayNormalDrawable;
    }
    public static Bitmap vodFullScreenBitmap;
    private static Drawable vodFullScreenDrawable;
    public static Drawable getVodFullScreenDrawable(){
    	if(vodFullScreenDrawable==null){
            vodFullScreenDrawable = new BitmapDrawable(context.getResources(),vodFullScreenBitmap);
	    }
        return vodFullScreenDrawable;
    }

    public static Bitmap replayBitmap;
    /**
     * Its cache field, replayDrawable, is declared with the early fields at the top of the class.
     */
    public static Drawable getReplayDrawable(){
        if(replayDrawable==null){
            replayDrawable = new BitmapDrawable(context.getResources(),replayBitmap);
        }
        return replayDrawable;
    }
    public static Bitmap floatCloseBitmap;
    private static Drawable floatCloseDrawable;
    public static Drawable getFloatCloseDrawable(){
        if(floatCloseDrawable==null){
            floatCloseDrawable = new BitmapDrawable(context.getResources(),floatCloseBitmap);
        }
        return floatCloseDrawable;
    }

    public static Bitmap danmukuOffBitmap;
    /**
     * Typed as BitmapDrawable rather than Drawable, as are the snapshot and more getters, so
     * callers get the bitmap-specific methods without a cast.
     */
    public static BitmapDrawable getDanmukuOffDrawable(){
        if(danmukuOffDrawable==null){
            danmukuOffDrawable = new BitmapDrawable(context.getResources(),danmukuOffBitmap);
        }
        return danmukuOffDrawable;
    }

    public static Bitmap danmukuOnBitmap;
    public static Drawable getDanmukuOnDrawable(){
        if(danmukuOnDrawable==null){
            danmukuOnDrawable = new BitmapDrawable(context.getResources(),danmukuOnBitmap);
        }
        return danmukuOnDrawable;
    }

    public static Bitmap snapshotNormalBitmap;
    private static BitmapDrawable snapshotNormalDrawable;
    public static BitmapDrawable getSnapshotNormalDrawable(){
        if(snapshotNormalDrawable==null){
            snapshotNormalDrawable = new BitmapDrawable(context.getResources(),snapshotNormalBitmap);

        }
        return snapshotNormalDrawable;
    }

    public static Bitmap vodMoreNormalBitmap;
    private static BitmapDrawable vodMoreNormalDrawable;
    public static BitmapDrawable getVodMoreNormalDrawable(){
        if(vodMoreNormalDrawable==null){
            vodMoreNormalDrawable = new BitmapDrawable(context.getResources(),vodMoreNormalBitmap);
        }
        return vodMoreNormalDrawable;
    }

    /**
     * playBitmap feeds getPlayNormalDrawable further down. The lock bitmap is private, so it can
     * only be supplied through setPlayerLockBitmap.
     */
    public static Bitmap playBitmap;
    private static Drawable playDrawable;
    private static Drawable playerUnlockDrawable;
    private static Drawable playerLockDrawable;

    public static Bitmap playerUnlockBitmap;
    private static Bitmap playerLockBitmap;

    /**
     * Each setter below only stores the reference. None of them clears or rebuilds a drawable that
     * has already been cached.
     */
    public static void setVodPauseNormalBitmap(Bitmap bitmap){
        vodPauseNormalBitmap = bitmap;
    }
    public static void setVodPlayNormalBitmap(Bitmap bitmap){
        vodPlayNormalBitmap = bitmap;
    }
    public static void setVodFullScreenBitmap(Bitmap bitmap){
        vodFullScreenBitmap = bitmap;
    }
    public static void setVodMoreNormalBitmap(Bitmap bitmap){
        vodMoreNormalBitmap =bitmap;
    }
    public static void setVodThumbBitmap(Bitmap bitmap){
        vodThumbBitmap = bitmap;
    }
    public static void setReplayBitmap(Bitmap bitmap){
        replayBitmap = bitmap;
    }
    public static void setFloatCloseBitmap(Bitmap bitmap){
        floatCloseBitmap = bitmap;
    }
    public static void setDanmukuOnBitmap(Bitmap bitmap){
        danmukuOnBitmap = bitmap;
    }
    public static void setDanmukuOffBitmap(Bitmap bitmap){
        danmukuOffBitmap = bitmap;
    }
    public static void setSnapshotNormalBitmap(Bitmap bitmap){
        snapshotNormalBitmap = bitmap;
    }
    public static void setPlayBitmap(Bitmap bitmap){
        playBitmap = bitmap;
    }
    public static void setPlayerUnlockBitmap(Bitmap bitmap){
        playerUnlockBitmap = bitmap;
    }
    public static void setPlayerLockBitmap(Bitmap bitmap){
        playerLockBitmap = bitmap;
    }
    public static void setPlayerTopShadowBitmap(Bitmap bitmap){
    	playerTopShadowBitmap = bitmap;
    }

    /**
     * The lock and unlock drawables are cached independently, each from its own bitmap.
     */
    public static Drawable getPlayerUnlockDrawable(){
        if(playerUnlockDrawable == null) {
            playerUnlockDrawable = new BitmapDrawable(context.getResources(), playerUnlockBitmap);
        }
        return playerUnlockDrawable;
    }

    public static Drawable getPlayerLockDrawable(){
        if(playerLockDrawable == null) {
            playerLockDrawable = new BitmapDrawable(context.getResources(), playerLockBitmap);
        }
        return playerLockDrawable;
    }

    public static void setPlayerBottomShadowBitmap(Bitmap bitmap){
    	playerBottomShadowBitmap = bitmap;
    }



    //图片资源，供外部调用者设置显示
    public static Bitmap volumeMinBitmap;
    /**
     * The volume and brightness min/max pairs follow the same pattern of a setter plus a lazy
     * cached getter.
     */
    public static void setVolumeMinBitmap(Bitmap bitmap){
        volumeMinBitmap =bitmap;
    }

    private static Drawable volumeMinDrawable;
    public static Drawable getVolumeMinDrawable(){
        if(volumeMinDrawable == null) {
            volumeMinDrawable = new BitmapDrawable(context.getResources(), volumeMinBitmap);
        }
        return volumeMinDrawable;
    }

    public static Bitmap volumeMaxBitmap;
    public static void setVolumeMaxBitmap(Bitmap bitmap){
        volumeMaxBitmap =bitmap;
    }
    private static Drawable volumeMaxDrawable;
    public static Drawable getVolumeMaxDrawable(){
        if(volumeMaxDrawable == null) {
            volumeMaxDrawable = new BitmapDrawable(context.getResources(), volumeMaxBitmap);
        }
        return volumeMaxDrawable;
    }


    public static Bitmap lightMinBitmap;
    public static void setLightMinBitmap(Bitmap bitmap){
        lightMinBitmap =bitmap;
    }
    private static Drawable lightMinDrawable;
    public static Drawable getLightMinDrawable(){
        if(lightMinDrawable == null) {
            lightMinDrawable = new BitmapDrawable(context.getResources(), lightMinBitmap);
        }
        return lightMinDrawable;
    }

    public static Bitmap lightMaxBitmap;
    public static void setLightMaxBitmap(Bitmap bitmap){
        lightMaxBitmap =bitmap;
    }
    private static Drawable lightMaxDrawable;
    public static Drawable getLightMaxDrawable(){
        if(lightMaxDrawable == null) {
            lightMaxDrawable = new BitmapDrawable(context.getResources(), lightMaxBitmap);
        }
        return lightMaxDrawable;
    }

    /**
     * Reads playBitmap, which is set by setPlayBitmap, even though the getter's name differs from
     * the field's name.
     */
    public static Drawable getPlayNormalDrawable(){
        if(playDrawable == null){
            playDrawable = new BitmapDrawable(context.getResources(),playBitmap);
        }
        return playDrawable;
    }


    //拖动条样式和资源
    //绿色滑块
    public static GradientDrawable getGreenThumbDrawable(Context context){
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setSize(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics())
        );
        shape.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10.0f,context.getResources().getDisplayMetrics()));
        // Passing two equal colors gives a flat fill rather than a visible gradient; the 1dp
        // stroke on the next line draws the green ring.
        shape.setColors(new int[]{Color.parseColor("#eeeeee"),Color.parseColor("#eeeeee")});
        shape.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1.0f,context.getResources().getDisplayMetrics()),Color.parseColor("#33da33"));
        return shape;
    }
  //灰色滑块
    public static GradientDrawable getGrayThumbDrawable(Context context){
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setSize(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics())
        );
        shape.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10.0f,context.getResources().getDisplayMetrics()));
        shape.setColors(new int[]{Color.parseColor("#eeeeee"),Color.parseColor("#eeeeee")});
        shape.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1.0f,context.getResources().getDisplayMetrics()),Color.parseColor("#666666"));
        return shape;
    }

   //绿色条
    public static GradientDrawable getGreenTrackDrawable(Context context){
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setSize(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics())
        );
        shape.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10.0f,context.getResources().getDisplayMetrics()));
        shape.setColors(new int[]{Color.parseColor("#33da33"),Color.parseColor("#33da33")});
        return shape;
    }
    //灰色条
    public static GradientDrawable getGrayTrackDrawable(Context context){
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setSize(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics())
        );
        shape.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10.0f,context.getResources().getDisplayMetrics()));
        shape.setColors(new int[]{Color.parseColor("#888888"),Color.parseColor("#888888")});
        return shape;
    }

    
    /**
     * Unlike the other shape builders, this takes no context because it sets no size or radius and
     * so needs no display density.
     */
    public static LayerDrawable getVideoProgressLayerDrawable(){
    	    // Layer 0 is an unsized flat gray rectangle that fills whatever bounds the layer is
    	    // given, serving as the background.
    	    GradientDrawable shape = new GradientDrawable();
    	    shape.setShape(GradientDrawable.RECTANGLE);
    	    shape.setColors(new int[]{Color.parseColor("#6b6666"),Color.parseColor("#6b6666")});

    	    // Clips from the left edge, horizontally. At level 5000 of 10000, only the left half
    	    // of the white fill shows, and a new ClipDrawable starts at level 0, so no white shows
    	    // until a level is set. The empty GradientDrawable passed here is replaced by shape1
    	    // through setDrawable below.
    	    ClipDrawable clip = new ClipDrawable(new GradientDrawable(), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	    GradientDrawable shape1 = new GradientDrawable();
    	    shape1.setShape(GradientDrawable.RECTANGLE);
    	    shape1.setColors(new int[]{Color.WHITE,Color.WHITE});
    	    clip.setDrawable(shape1);

    	    // Later layers draw on top, so the white clip has to come after the gray background in
    	    // this array.
    	    Drawable[] array = new Drawable[2];
    	    array[0] = shape;
    	    array[1] = clip;
    	    LayerDrawable ld = new LayerDrawable(array);
    	    return ld;
    }

    //tvbackground
    public static GradientDrawable getTvVttTextBackgroundDrawable(Context context){
    	    GradientDrawable shape = new GradientDrawable();
    	    shape.setShape(GradientDrawable.RECTANGLE);
    	    shape.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f,context.getResources().getDisplayMetrics()));
    	    shape.setColor(Color.parseColor("#7E000000"));
    	    return shape;
    }



}
