/*
 * Starts a Huawei HMS scan screen for a single code and turns the returned HmsScan into a small
 * JSON string, with an optional beep, vibration and toast. A caller constructs it with an
 * Activity, which goes into a static field, then calls StartScan; that prepares the beep player
 * and launches CCHuaweiScannerActivity for a result. The caller then passes the Activity's result
 * to ParseScanResult. Screen texts, bitmaps, scan-area size and camera facing are public static
 * fields with static setters, so all instances share one copy. vibrate needs the stored Activity,
 * so the constructor must run first.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CCHuaweiScanner {
    /**
     * Intent extra key under which StartScan passes the decode mode to the scanner activity.
     */
    public static  final String DECODE_MODE = "decode_mode";
    public static  final int DEFINED_CODE = 222;
    public static  final int BITMAP_CODE = 333;
    public static  final int MULTIPROCESSOR_SYN_CODE = 444;
    public static  final int MULTIPROCESSOR_ASYN_CODE = 555;

    /**
     * Intent extra key for the Parcelable array of HmsScan results that ParseScanResult reads.
     */
    public static final String SCAN_RESULT = "scanResult";
    private static final int REQUEST_CODE_SCAN_ONE = 1;
    private static final int REQUEST_CODE_DEFINE = 273;
    /**
     * Request code used by StartScan; ParseScanResult returns "{}" for any other request code.
     */
    private static final int REQUEST_CODE_SCAN_MULTI = 17;
    public static Bitmap scanLineBitmap = null;
    private static boolean playVoice = true;
    private static boolean vibrate = true;
    /**
     * Milliseconds handed to Vibrator.vibrate by vibrate().
     */
    private static int vibrateDuartion = 200;
    /**
     * One player shared by all instances: built once by initBeepSound and reused by every later
     * scan.
     */
    private static  MediaPlayer mediaPlayer;
    /**
     * Overwritten by each constructor call, so the Activity of the last scanner built is the one
     * every static method uses.
     */
    public static Activity activity = null;
    public static int scanAreaWidth = 300; //扫码界面扫码区宽度
    public static int scanAreaHeight = 268; //扫码界面扫码区高度
    /**
     * getCameraId searches for the opposite of this value, so the default 1 makes it look for
     * facing 0.
     */
    public static int cameraFacing = 1;
    public static String title = "扫码";
    public static String photofText = "相册";
    public static String flashLightOnText = "关灯";
    public static String flashLightOffText = "开灯";
    public static String scanTip = "将码放入取景框，即可自动扫码";
    public static Bitmap cropBitmap = null;
    public static Bitmap backBitmap = null;
    public static Bitmap photoBitmap = null;
    public static Bitmap photoPressedBitmap = null;
    public static Bitmap flashLightOnBitmap = null;
    public static Bitmap flashLightOffBitmap = null;
    private RemoteView remoteView;
    private int [] scanTypes;


    public static  final int REQUEST_CODE_PHOTO = 0x1113;
    private float BEEP_VOLUME = 1.0f;

    private boolean toastResult = true;
    private String scanSucceededFile = "scan_succeeded.mp3";
    private boolean photoMode = true;
    private int viewType = 0;

    public CCHuaweiScanner(Activity activity) {
        CCHuaweiScanner.activity = activity;
    }


    /**
     * Returns the index of the first camera whose facing matches the flipped value, or 0 without
     * checking when exactly one camera exists. Example: cameraFacing 1 gives a search for 0
     * (CameraInfo.CAMERA_FACING_BACK); with camera 0 back and camera 1 front it returns 0. With no
     * match, including a device reporting zero cameras, it returns -1.
     */
    public static int getCameraId() {
        // The camera facing searched for is the opposite of cameraFacing
        int cameraFacing = CCHuaweiScanner.cameraFacing == 0 ? 1:0;


        int cameraId = -1;
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        if(numberOfCameras == 1)
            return 0;
        else {
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraFacing) {
                    cameraId = i;
                    break;
                }
            }
        }
        return cameraId;
    }

    /**
     * Builds the beep player only on the first call (or after a failed load), then opens the
     * scanner screen; the answer comes back through the Activity's onActivityResult.
     */
    public void StartScan() {
        if (playVoice) {
            if (mediaPlayer == null) {
                initBeepSound();
            }
        }

        Intent intent = new Intent(activity, CCHuaweiScannerActivity.class);
        intent.putExtra(DECODE_MODE, CCHuaweiScanner.BITMAP_CODE);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN_MULTI);
    }

    /**
     * Starts from an empty object, so any result other than RESULT_OK with data under request code
     * 17 gives "{}". Example: one scanned code with value "abc" gives
     * {"type":<scanType>,"value":"abc"}.
     */
    public String ParseScanResult (int requestCode, int resultCode, Intent data) throws JSONException {
        JSONObject object = new JSONObject();
        String result = object.toString();

        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_SCAN_MULTI) {
                Parcelable[] parcelables = data.getParcelableArrayExtra(CCHuaweiScanner.SCAN_RESULT);
                HmsScan[] scans = null;

                // Only exactly one non-null scan with a non-empty original value is accepted; two
                // scans or an empty value leave scans null and the result stays "{}". An element
                // that is not an HmsScan fails the cast with ClassCastException.
                if (parcelables != null && parcelables.length > 0 && parcelables.length == 1 &&
                        parcelables[0] != null && !TextUtils.isEmpty(((HmsScan) parcelables[0]).getOriginalValue())) {
                    scans = new HmsScan[parcelables.length];
                    // Copies the one element into a typed array so the HmsScan fields can be read.
                    System.arraycopy(parcelables, 0, scans, 0, parcelables.length);
                }
                if (scans != null) {
                    object.put("type", scans[0].scanType);
                    object.put("value", scans[0].originalValue);
                    result = object.toString();
                    if(toastResult)
                        Toast.makeText(activity, scans[0].originalValue, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return result;
    }

    /**
     * On IOException the player is released and dropped to null, so playSucceed stays silent and
     * the next StartScan tries again.
     */
    void initBeepSound() {
        // The repeated check keeps a direct call from replacing a player that already exists.
        if (playVoice && mediaPlayer == null) {
            mediaPlayer = getMediaPlayer(activity.getApplicationContext());
            // Set before the data source so the beep follows the media volume stream.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            AssetManager assetManager = activity.getAssets();
            AssetFileDescriptor fileDescriptor = null;
            try {
                // Read from the app's assets; changing scanSucceededFile only matters before the
                // player is first built, because later scans reuse it.
                fileDescriptor = assetManager.openFd(scanSucceededFile);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // Closing right after setDataSource returns keeps the asset descriptor from
                // staying open for the player's whole life.
                fileDescriptor.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Returns at once; the player becomes ready in the background.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Silent until initBeepSound has built a player, and after playVoice is turned off.
     */
    public static void playSucceed() {
        if (playVoice && null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    /**
     * Looks up the Vibrator service on each call through the stored Activity.
     */
    public static void vibrate() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(CCHuaweiScanner.vibrateDuartion);
        }
    }

    /**
     * Creates a plain MediaPlayer, then uses reflection to build a hidden SubtitleController with
     * a fresh Handler and attach it through setSubtitleAnchor. If any of those platform classes or
     * members cannot be found or called, the error is printed and the plain player is still
     * returned.
     */
    private MediaPlayer getMediaPlayer(Context context){
        MediaPlayer mp = new MediaPlayer();

        try {
            Class<?> timedtextcls = Class.forName("android.media.MediaTimeProvider");
            Class<?> subTitleClscls = Class.forName("android.media.SubtitleController");
            Class<?> AnchorCls = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> AnchorListenerCls = Class.forName("android.media.SubtitleController$Listener");
            Constructor subTitleClsconstruct = subTitleClscls.getConstructor(
                    new Class[]{Context.class, timedtextcls, AnchorListenerCls});
            Object subtitleInstance = subTitleClsconstruct.newInstance(context, null, null);

            Field f = subTitleClscls.getDeclaredField("mHandler");

            f.setAccessible(true);
            try {
                // The new Handler is bound to the calling thread's Looper.
                f.set(subtitleInstance, new Handler());
            }
            catch (IllegalAccessException e) {
                // If the field cannot be written, the player is returned without a subtitle
                // anchor.
                return mp;
            }
            finally {
                // Restores the field's accessibility whether or not the write succeeded.
                f.setAccessible(false);
            }

            Method m = mp.getClass().getMethod("setSubtitleAnchor", subTitleClscls, AnchorCls);
            m.invoke(mp, subtitleInstance, null);

        } catch (Exception e){
            e.printStackTrace();
        }

        return mp;
    }

    /**
     * Each static setter below overwrites the single shared copy, so the change reaches every
     * instance and every later scan.
     */
    public static void serFlashLightOffText(String flashLightOffText) {
        CCHuaweiScanner.flashLightOffText = flashLightOffText;
    }

    public static void serFlashLightOnText(String flashLightOnText) {
        CCHuaweiScanner.flashLightOnText = flashLightOnText;
    }

    public static void serPhotoText(String photofText) {
        CCHuaweiScanner.photofText = photofText;
    }

    public static void setBackBitmap(Bitmap backBitmap) {
        CCHuaweiScanner.backBitmap = backBitmap;
    }

    public static void setCameraFacing(int cameraFacing) {
        CCHuaweiScanner.cameraFacing = cameraFacing;
    }

    public static void setCropBitmap(Bitmap cropBitmap) {
        CCHuaweiScanner.cropBitmap = cropBitmap;
    }

    public static void setFlashLightOffBitmap(Bitmap flashLightOffBitmap) {
        CCHuaweiScanner.flashLightOffBitmap = flashLightOffBitmap;
    }

    public static void setFlashLightOnBitmap(Bitmap flashLightOnBitmap) {
        CCHuaweiScanner.flashLightOnBitmap = flashLightOnBitmap;
    }

    public static void setPhotoBitmap(Bitmap photoBitmap) {
        CCHuaweiScanner.photoBitmap = photoBitmap;
    }

    public static void setPhotoPressedBitmap(Bitmap photoPressedBitmap) {
        CCHuaweiScanner.photoPressedBitmap = photoPressedBitmap;
    }

    public static void setScanAreaHeight(int scanAreaHeight) {
        CCHuaweiScanner.scanAreaHeight = scanAreaHeight;
    }

    public static void setScanAreaWidth(int scanAreaWidth) {
        CCHuaweiScanner.scanAreaWidth = scanAreaWidth;
    }

    public static void setScanLineBitmap(Bitmap scanLineBitmap) {
        CCHuaweiScanner.scanLineBitmap = scanLineBitmap;
    }

    public static void setScanTip(String scanTip) {
        CCHuaweiScanner.scanTip = scanTip;
    }

    public static void setTitle(String title) {
        CCHuaweiScanner.title = title;
    }



    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    /**
     * playVoice is static, so this instance setter changes the beep for every scanner; turning it
     * on takes effect at the next StartScan, which builds the player.
     */
    public void setPlayVoice(boolean play) {
        playVoice = play;
    }

    public void setScanSucceededFile(String filename) {
        scanSucceededFile = filename;
    }

    public void setScanTypes(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    /**
     * Per instance, unlike the sound and vibration flags; read only by ParseScanResult.
     */
    public void setToastResult(boolean showToast) {
        toastResult = showToast;
    }

   /**
    * Static flag, so this affects vibrate() for all instances.
    */
   public void setVibrate(boolean vibrate) {
        CCHuaweiScanner.vibrate = vibrate;
    }

    public void setVibrateDuartion(int vibrateDuartion) {
        CCHuaweiScanner.vibrateDuartion = vibrateDuartion;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
