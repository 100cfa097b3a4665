/*
 * Sets up a barcode scan, opens a camera capture screen with the chosen images, texts and
 * flashlight state, and then handles the decoded text. StartScan builds the beep player the first
 * time, points the static currentScanner at this instance, keeps the screen on, and starts
 * CaptureActivity with the settings passed as intent extras. handleResult needs setCaptureActivity
 * to have been called first, because it closes the capture screen held in a weak reference. It
 * then plays the beep or vibrates, shows a toast and calls the registered listener. The public
 * fields and setters hold appearance and feedback settings that the scan reads.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import com.midevo.ccfmx.barcodescanner.CaptureActivity;
import com.midevo.ccfmx.barcodescanner.Listener;
import com.midevo.ccfmx.commlib.SdkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CCBarcodeScanner {

	/**
	 * Prepared beep player, built once by initBeepSound. It is null when the beep is turned off or
	 * the sound asset failed to load, and StartScan rebuilds it only while it is null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set from the ringer mode only when the player is first built, so a later ringer change is
	 * not noticed while a player exists.
	 */
	private boolean playBeep;
	/**
	 * Applied to both channels when the player is prepared, so changing it later does not affect a
	 * player that is already built.
	 */
	private float BEEP_VOLUME = 1.0f;
	
	/**
	 * Each StartScan overwrites this, so it always points at the scanner that was started last.
	 */
	public static CCBarcodeScanner currentScanner;
	/**
	 * Shared by every instance and increased once per handleResult call; nothing in this class
	 * resets it.
	 */
	public static int scanCount;
	
	public Listener.ScanResult_Listener scanResult_Listener;
	
	/**
	 * Defaults are 0. This class only stores and returns these values through its accessors.
	 */
	private int x=0,y=0;
	private int cropWidth=0,cropHeight=0;
	
	public final static int msgid_auto_focus=R.anim.core_popup_in_anim;
	public final static int msgid_decode=R.anim.core_popup_out_anim;
	public final static int msgid_restart_preview=2131034119;
	
	public final static int msgid_decode_succeeded=2131034115;
	public final static int msgid_decode_failed=2131034114;
	public final static int msgid_quit=2131034117;
	
	public final static int msgid_scanresult_ok=2131034121;
	public final static int msgid_scanresult_failed=2131034128;
	
	/**
	 * SharedActivity launches the capture screen and gets keep-screen-on. AppContext is used for
	 * system services, assets and toasts, so those calls do not depend on the activity staying
	 * alive.
	 */
	public Activity SharedActivity;
	public Context AppContext;
	
	public Bitmap backButtonBitmap=null;
	public Bitmap captureCropBitmap=null;
	/**
	 * Each Drawable in this class is made from its bitmap on the first getter call and then
	 * cached. A bitmap set after that first call is ignored, and if the bitmap was null at that
	 * moment, the cached drawable wraps null.
	 */
	private Drawable captureCropDrawable=null;
	
	public Bitmap maskBitmap=null;
	public Bitmap scanLineBitmap=null;
		
	public Bitmap flashOnBitmap=null;
	private Drawable flashOnDrawable=null;
	
	private Bitmap flashOffBitmap=null;
	private Drawable flashOffDrawable =null;
	
	private Bitmap photoBitmapUnpressed=null;
	private Drawable photoDrawableUnpressed =null;
	
	private Bitmap photoBitmapPressed=null;
	private Drawable photoDrawablePressed =null;
	
	private boolean showScanFromPhotoButton=true;
	
	/**
	 * Defaults to portrait. setScreenOrientation changes it only for the inputs 0 and 1.
	 */
	public int screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * The image paths below are joined to this folder when the object is created, so changing
	 * assetsFolder later does not move them. The beep path is joined when the player is built, so
	 * it does follow the change.
	 */
	public String assetsFolder="ccbarcodescanner/";
	public String Scan_BackImage=assetsFolder+"scan_back.png";
	public String Scan_Mask_Image=assetsFolder+"scan_mask.png";
	public String Capture_Image=assetsFolder+"capture.png";
	public String Scan_Line_Image=assetsFolder+"scan_line.png";
	public String Flashlight_On_Image=assetsFolder+"flashlight_on.png";
	public String Flashlight_Off_Image=assetsFolder+"flashlight_off.png";

	/**
	 * Label texts are copied into the intent extras by StartScan. Their setters take effect only
	 * on the next StartScan.
	 */
	private String Flashlight_On_Tips="\u5bee\ufffd\u940f\ufffd";
	private String Flashlight_Off_Tips="\u934f\u5d07\u4f05";
	
	private String Scan_Title="\u6d5c\u5c80\u6dee\u942e\ufffd/\u93c9\uff04\u721c";
	private String Scan_Tips="\u704f\u55d5\u7c29\u7f01\u5bf8\u721c/\u93c9\uff04\u721c\u93c0\u60e7\u53c6\u5997\u55d7\u5534\u951b\u5c7d\u5d46\u9359\ue21d\u569c\u9354\u3126\u58c2\u93bb\ufffd";
	private String Scan_ExtraTips="";
										
	/**
	 * Starting flashlight state for the capture screen, sent as the "Flashlight" extra.
	 */
	private boolean Flashlight=false;
	private int Vibrate=1;															//1: vibrate after a result, 0: don't
	private long VibrateDuartion=200;												//vibration length in milliseconds
	private int PlayVoice=1;														//1: play the beep after a result, 0: don't
	private int ToastResult=1;														//1: show the result in a Toast, 0: don't
	private String Voice_Scan_Succeeded="scan_succeeded.mp3";						//beep file name, relative to assetsFolder
		
	public Drawable getCaptureCropDrawable(){
		
		if(captureCropDrawable==null){
			captureCropDrawable=new BitmapDrawable(this.captureCropBitmap);
		}
		return this.captureCropDrawable;
	}
	
	public Drawable getFlashOnDrawable(){
		
		if(flashOnDrawable==null){
			flashOnDrawable=new BitmapDrawable(this.flashOnBitmap);
		}
		return this.flashOnDrawable;
	}
	
	public Drawable getFlashOffDrawable(){
		
		if(flashOffDrawable==null){
			flashOffDrawable=new BitmapDrawable(this.flashOffBitmap);
		}
		return this.flashOffDrawable;
	}
	
	public Drawable getPhotoDrawableUnpressed(){
		
		if(photoDrawableUnpressed==null){
			photoDrawableUnpressed=new BitmapDrawable(this.photoBitmapUnpressed);
		}
		return this.photoDrawableUnpressed;
	}
	
	public Drawable getPhotoDrawablePressed(){
		
		if(photoDrawablePressed==null){
			photoDrawablePressed=new BitmapDrawable(this.photoBitmapPressed);			
		}
		return this.photoDrawablePressed;
	}
	
	/**
	 * Does nothing on purpose, so the player stays prepared and each later start() plays the sound
	 * again from the beginning.
	 */
	private  MediaPlayer.OnCompletionListener beepListener = new MediaPlayer. OnCompletionListener() {
		
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
	
			}
	};
	
	
	/**
	 * Held weakly so this long-lived scanner does not keep a finished capture screen in memory. It
	 * stays null until setCaptureActivity runs.
	 */
	private WeakReference<CaptureActivity> captureActivityWeakReference;
	
	public void setCaptureActivity(CaptureActivity captureActivity){
		
		captureActivityWeakReference=new WeakReference<CaptureActivity>(captureActivity);
	}
	
	public CCBarcodeScanner(Activity activity){
		
		SharedActivity=activity;
		
		AppContext=activity.getApplicationContext();
	}
		
	/**
	 * Only the first call, or the first call after the player has been cleared, builds the beep
	 * player. Every call resets currentScanner and starts a new capture screen.
	 */
	public void StartScan(){
		
		if (mediaPlayer == null) {
			// Only beep when the ringer is in normal mode
			playBeep = true;
			AudioManager audioService = (AudioManager) AppContext
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			initBeepSound();
		}
		
		// Done before the capture screen starts, so the static field already refers to this
		// instance.
		CCBarcodeScanner.setCurrentScanner(this);
		
		SdkUtils.KeepScreenOn(this.SharedActivity);
		
		// Built from the application context but started from SharedActivity, so no new-task flag
		// is needed.
		Intent intent =new Intent(AppContext, CaptureActivity.class);
		
		intent.putExtra("Scan_BackImage",this.Scan_BackImage);
		
		intent.putExtra("Scan_Mask_Image",this.Scan_Mask_Image);
		intent.putExtra("Capture_Image",this.Capture_Image);
		intent.putExtra("Scan_Line_Image",this.Scan_Line_Image);
		
		intent.putExtra("Flashlight_On_Image",this.Flashlight_On_Image);
		intent.putExtra("Flashlight_Off_Image",this.Flashlight_Off_Image);
		
		intent.putExtra("Flashlight_On_Tips",this.Flashlight_On_Tips);
		intent.putExtra("Flashlight_Off_Tips",this.Flashlight_Off_Tips);
		
		intent.putExtra("Scan_Title",this.Scan_Title);
		intent.putExtra("Scan_Tips",this.Scan_Tips);
		intent.putExtra("Scan_ExtraTips",this.Scan_ExtraTips);
		
		intent.putExtra("Flashlight",this.Flashlight);
		
		SharedActivity.startActivity(intent);
		
	}
	
	/**
	 * The steps run in this order: count, beep or vibration, close the capture screen, toast, then
	 * listener. The listener always receives code 0, an empty message and the decoded text.
	 */
	public void handleResult(String result){
		
		CCBarcodeScanner.scanCount++;
		
		this.playBeepSoundAndVibrate();
		
		// The weak reference must have been set by setCaptureActivity, and the activity must still
		// be alive, for finish() to reach it.
		CaptureActivity captureActivity=captureActivityWeakReference.get();
		
		captureActivity.finish();
		
		if(this.getToastResult()==1){
			Toast.makeText(AppContext, result, Toast.LENGTH_SHORT).show();
		}
		
		if(scanResult_Listener!=null){
			scanResult_Listener.OnResult(0, "", result);
		}
		
	}
	
	/**
	 * Does nothing unless the beep is turned on and no player exists yet. If the asset cannot be
	 * opened or prepared, the player is released and set to null, so playBeepSoundAndVibrate skips
	 * the sound and the next StartScan tries again.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			mediaPlayer=this.getMediaPlayer(AppContext);
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
	
			AssetManager am=AppContext.getAssets();
	
			try {
				// The path is assetsFolder plus the sound file name, for example
				// "ccbarcodescanner/scan_succeeded.mp3" with the default settings.
				AssetFileDescriptor file=am.openFd(this.assetsFolder+this.getVoice_Scan_Succeeded());
				
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// Closed as soon as setDataSource returns, once the player has the offset and
				// length it needs.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Sound needs three things: the ringer allowed it when the player was built, the player
	 * loaded, and PlayVoice is 1. Vibration depends only on Vibrate. Example: ringer on silent
	 * with both flags at 1 gives no sound and a 200 ms vibration.
	 */
	public void playBeepSoundAndVibrate() {
	
		if (playBeep && mediaPlayer != null && this.getPlayVoice()==1) {
			
			mediaPlayer.start();
		}
		if(this.getVibrate()==1){
			Vibrator vibrator = (Vibrator)AppContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(this.getVibrateDuartion());
		}
	}
	
	// Creates a player and, through hidden APIs, gives it a SubtitleController
	// with a Handler; any reflection failure is only logged.
	private MediaPlayer getMediaPlayer(Context context){
		MediaPlayer mp = new MediaPlayer();
		try{
			Class<?> clsMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");

			// SubtitleController
			Class<?> clsSubtitleController = Class.forName("android.media.SubtitleController");

			// SubtitleController.Anchor
			Class<?> clsSubtitleControllerAnchor= Class.forName("android.media.SubtitleController$Anchor");

			// SubtitleController.Listener
			Class<?> clsSubtitleControllerListener= Class.forName("android.media.SubtitleController$Listener");

			// Constructor SubtitleController(Context, MediaTimeProvider,Listener)
			Constructor<?> subtitleControllerConstructor = clsSubtitleController.getConstructor(new Class[]{Context.class,clsMediaTimeProvider,clsSubtitleControllerListener});

			// Created with no time provider and no listener. Only its Handler is filled in below.
			Object subtitleInstance = subtitleControllerConstructor.newInstance(context, null, null);

			Field f = clsSubtitleController.getDeclaredField("mHandler");

			f.setAccessible(true);
			try {
				// new Handler() binds to the calling thread's looper. On a thread without a looper
				// it throws, and the outer catch logs that.
				f.set(subtitleInstance, new Handler());
			}
			catch (IllegalAccessException e){
				// If the field cannot be written, the plain player is returned without an anchor.
				// The finally block still resets accessibility.
				return mp;
			}
			finally{
				f.setAccessible(false);
			}

			Method setsubtitleanchor = mp.getClass().getMethod("setSubtitleAnchor",clsSubtitleController,clsSubtitleControllerAnchor);

			// The anchor argument is null; only the controller is attached.
			setsubtitleanchor.invoke(mp, subtitleInstance, null);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return mp;
	}
	
	/**
	 * Stops the player only while it is playing, then releases it and sets it to null, so the next
	 * StartScan builds a new one.
	 */
	private void ReleasePlayer(){
		
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	private static void setCurrentScanner(CCBarcodeScanner scanner){

		CCBarcodeScanner.currentScanner=scanner;
	}
	
	/**
	 * A null listener means handleResult only beeps, closes the screen and shows the toast.
	 */
	public void SetScanResult_Listener(Listener.ScanResult_Listener l){
		this.scanResult_Listener=l;
	}
		
	public float getBEEP_VOLUME() {
		return BEEP_VOLUME;
	}
	
	public int getCropHeight() {
		return cropHeight;
	}
	
	public int getCropWidth() {
		return cropWidth;
	}
	
	public boolean getFlashlight() {
		return Flashlight;
	}
	
	public String getFlashlight_Off_Tips() {
		return Flashlight_Off_Tips;
	}
	
	public String getFlashlight_On_Tips() {
		return Flashlight_On_Tips;
	}
	
	public int getPlayVoice() {
		
		return PlayVoice;
	}
	
	public String getScan_ExtraTips() {
		return Scan_ExtraTips;
	}
	
	public String getScan_Tips() {
		return Scan_Tips;
	}
	
	public String getScan_Title() {
		return Scan_Title;
	}
	
	public boolean getShowScanFromPhotoButton() {
		return showScanFromPhotoButton;
	}
	
	public int getToastResult() {
		return ToastResult;
	}
	
	public int getVibrate() {
		return Vibrate;
	}
	
	public long getVibrateDuartion() {
		return VibrateDuartion;
	}
	
	/**
	 * The name is read only when the player is built. A new value set later is used only after the
	 * player has been cleared and built again.
	 */
	public String getVoice_Scan_Succeeded() {
		return Voice_Scan_Succeeded;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public void setBEEP_VOLUME(float bEEP_VOLUME) {
		BEEP_VOLUME = bEEP_VOLUME;
	}
	
	public void setBackButtonBitmap(Bitmap backButtonBitmap){
		this.backButtonBitmap=backButtonBitmap;
	}
	
	public void setCaptureCropBitmap(Bitmap captureCropBitmap){
		this.captureCropBitmap=captureCropBitmap;
	}
	
	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}
	
	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}
	
	public void setFlashOffBitmap(Bitmap flashOffBitmap) {
		this.flashOffBitmap = flashOffBitmap;
	}
	
	public void setFlashOnBitmap(Bitmap flashOnBitmap) {
		this.flashOnBitmap = flashOnBitmap;
	}
	
	public void setFlashlight(boolean flashlight) {
		Flashlight = flashlight;
	}
	
	public void setFlashlight_Off_Tips(String flashlight_Off_Tips) {
		Flashlight_Off_Tips = flashlight_Off_Tips;
	}
	
	public void setFlashlight_On_Tips(String flashlight_On_Tips) {
		Flashlight_On_Tips = flashlight_On_Tips;
	}
	
	public void setMaskBitmap(Bitmap maskBitmap){
		this.maskBitmap=maskBitmap;
	}
	
	public void setPhotoBitmapPressed(Bitmap photoBitmapPressed){
		this.photoBitmapPressed=photoBitmapPressed;
	}
	
	public void setPhotoBitmapUnpressed(Bitmap photoBitmapUnpressed){
		this.photoBitmapUnpressed=photoBitmapUnpressed;
	}
	
	public void setPlayVoice(int playVoice) {
		PlayVoice = playVoice;
	}
	
	public void setScanLineBitmap(Bitmap scanLineBitmap){
		this.scanLineBitmap=scanLineBitmap;
	}
	
	public void setScan_ExtraTips(String scan_ExtraTips) {
		Scan_ExtraTips = scan_ExtraTips;
	}
	
	public void setScan_Tips(String scan_Tips) {
		Scan_Tips = scan_Tips;
	}
	
	public void setScan_Title(String scan_Title) {
		Scan_Title = scan_Title;
	}
	
	/**
	 * Other values leave the orientation unchanged. For example, 2 keeps whatever was set before.
	 */
	public void setScreenOrientation(int orientation){
		if(orientation==0){
			this.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}else if(orientation==1){
			this.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}
	
	public void setShowScanFromPhotoButton(boolean showScanFromPhotoButton) {
		this.showScanFromPhotoButton = showScanFromPhotoButton;
	}
	
	public void setToastResult(int toastResult) {
		ToastResult = toastResult;
	}
	
	public void setVibrate(int vibrate) {
		Vibrate = vibrate;
	}
	
	public void setVibrateDuartion(long vibrateDuartion) {
		VibrateDuartion = vibrateDuartion;
	}
	
	public void setVoice_Scan_Succeeded(String voice_Scan_Succeeded) {
		Voice_Scan_Succeeded = voice_Scan_Succeeded;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}
}
