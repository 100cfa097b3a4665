/*
 * Runs a scan loop between the main thread and a decode thread. The main-thread handler asks the
 * camera for one preview frame at a time, onPreviewFrame hands the bytes to the decode thread, and
 * the result comes back as a success or failure message. A failure requests the next frame. A
 * success passes the text to the scanner and ends the loop unless a restart-preview message
 * arrives. Camera opening depends on both onResume and the surface lifecycle through hasSurface,
 * and onPause releases the camera and drops every pending message. Photos picked from the gallery
 * go through the same decode and report path.
 */
package com.midevo.ccfmx.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.midevo.ccfmx.CCAndroidHelper;
import com.midevo.ccfmx.CCBarcodeScanner;

import java.io.IOException;
import java.io.InputStream;

/**
 * The scan screen that CCBarcodeScanner.StartScan opens: camera preview, mask, crop frame, scan
 * line, title, tips, back, flashlight and photo buttons. Preview frames are decoded with ZXing on
 * a decode thread; a decoded text goes to CCBarcodeScanner.currentScanner.handleResult.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    /**
     * Request code that onActivityResult matches to recognise the photo picker's result.
     */
    private static final int REQUEST_PICK_PHOTO = 0x5ca1;
    /**
     * Delay between the end of one autofocus run and the start of the next.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Taken from CCBarcodeScanner.currentScanner in onCreate. It supplies the images, crop size
     * and orientation, and it receives the decoded text.
     */
    private CCBarcodeScanner scanner;
    /**
     * Null while the camera is closed or failed to open; each use here checks for null first.
     */
    private Camera camera;
    private SurfaceView surfaceView;
    /**
     * ZXing work runs on this thread's looper so it never blocks the UI thread. The thread starts
     * in onCreate and stops after the quit message from onDestroy.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private ImageButton flashButton;
    private TextView flashTips;
    /**
     * Desired torch state, read from the Flashlight extra in onCreate and reapplied each time the
     * camera opens.
     */
    private boolean flashOn;
    /** True only between surfaceCreated and surfaceDestroyed. */
    private boolean hasSurface;

    /**
     * Main-thread handler that drives the scan loop. onPause clears all its messages, which halts
     * both the frame requests and the autofocus cycle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CCBarcodeScanner.msgid_decode_succeeded) {
                // A success requests no further frame, so scanning stops here until a
                // restart-preview message arrives.
                scanner.handleResult((String) msg.obj);
            } else if (msg.what == CCBarcodeScanner.msgid_decode_failed
                    || msg.what == CCBarcodeScanner.msgid_restart_preview) {
                // A failed decode or a restart asks for the next frame, keeping at most one
                // preview frame in flight.
                requestPreviewFrame();
            } else if (msg.what == CCBarcodeScanner.msgid_auto_focus && camera != null) {
                // Each completed focus schedules the next one 1.5 seconds later, whether or not
                // focus succeeded. The camera null check ends the cycle once the camera is
                // released.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera focusedCamera) {
                        sendEmptyMessageDelayed(CCBarcodeScanner.msgid_auto_focus, AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CCBarcodeScanner.currentScanner must be set before this activity starts. The activity
        // registers itself with it and takes its screen orientation from it.
        scanner = CCBarcodeScanner.currentScanner;
        scanner.setCaptureActivity(this);
        setRequestedOrientation(scanner.screenOrientation);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildLayout(getIntent()));

        decodeThread = new HandlerThread("ccbarcodescanner-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CCBarcodeScanner.msgid_decode) {
                    // Frames arrive with arg1 as width, arg2 as height and obj as the raw preview
                    // bytes. The luminance source covers the whole frame, unmirrored.
                    LuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
                            0, 0, msg.arg1, msg.arg2, false);
                    reportDecoded(decode(source));
                } else if (msg.what == CCBarcodeScanner.msgid_quit) {
                    // Quitting ends the thread after the messages queued ahead of this one are
                    // handled.
                    getLooper().quit();
                }
            }
        };
        // Only stored here; the torch and the button image are applied later, when openCamera
        // calls setFlash.
        flashOn = getIntent().getBooleanExtra("Flashlight", false);
    }

    /**
     * Builds the screen in code as stacked FrameLayout children. Later children draw on top, so
     * the texts and buttons lie above the preview, mask and crop frame. In these layout parameters
     * -1 means match parent and -2 means wrap content.
     */
    private View buildLayout(Intent extras) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));

        ImageView mask = new ImageView(this);
        mask.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each image comes from the scanner first and falls back to an asset path given in the
        // intent extras.
        mask.setImageBitmap(bitmapOr(scanner.maskBitmap, extras.getStringExtra("Scan_Mask_Image")));
        root.addView(mask, new FrameLayout.LayoutParams(-1, -1));

        // A crop size of zero or less falls back to 240 dp, for example 480 px at density 2.
        int cropWidth = scanner.getCropWidth() > 0 ? scanner.getCropWidth() : CCAndroidHelper.dip2px(this, 240);
        int cropHeight = scanner.getCropHeight() > 0 ? scanner.getCropHeight() : CCAndroidHelper.dip2px(this, 240);
        FrameLayout crop = new FrameLayout(this);
        crop.setBackground(drawableOr(scanner.getCaptureCropDrawable(), extras.getStringExtra("Capture_Image")));
        ImageView scanLine = new ImageView(this);
        scanLine.setScaleType(ImageView.ScaleType.FIT_XY);
        scanLine.setImageBitmap(bitmapOr(scanner.scanLineBitmap, extras.getStringExtra("Scan_Line_Image")));
        crop.addView(scanLine, new FrameLayout.LayoutParams(-1, CCAndroidHelper.dip2px(this, 4)));
        // Moves the 4 dp line from the crop's top down by the full crop height every two seconds,
        // endlessly.
        TranslateAnimation sweep = new TranslateAnimation(0, 0, 0, cropHeight);
        sweep.setDuration(2000);
        sweep.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(sweep);
        root.addView(crop, new FrameLayout.LayoutParams(cropWidth, cropHeight, Gravity.CENTER));

        TextView title = text(extras.getStringExtra("Scan_Title"), 18);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        titleParams.topMargin = CCAndroidHelper.dip2px(this, 14);
        root.addView(title, titleParams);

        ImageButton back = new ImageButton(this);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setImageBitmap(bitmapOr(scanner.backButtonBitmap, extras.getStringExtra("Scan_BackImage")));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back, new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(this, 48), CCAndroidHelper.dip2px(this, 48),
                Gravity.TOP | Gravity.START));

        String extraTips = extras.getStringExtra("Scan_ExtraTips");
        // The extra tips go on a second line only when they are present and non-empty.
        String tipsText = extras.getStringExtra("Scan_Tips")
                + (extraTips == null || extraTips.isEmpty() ? "" : "\n" + extraTips);
        FrameLayout.LayoutParams tipsParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
        // With centre gravity, the top margin moves the tips down from the screen centre by its
        // full size. Half the crop height plus 36 dp puts the tips' centre 36 dp below the bottom
        // edge of the centred crop frame. For example, with a 480 px crop at density 2, the tips'
        // centre is 240 + 72 px below the screen centre.
        tipsParams.topMargin = cropHeight / 2 + CCAndroidHelper.dip2px(this, 36);
        root.addView(text(tipsText, 14), tipsParams);

        flashButton = new ImageButton(this);
        flashButton.setBackgroundColor(Color.TRANSPARENT);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored state. setFlash changes the icon and tips, and the torch too
                // when the camera is open.
                setFlash(!flashOn);
            }
        });
        FrameLayout.LayoutParams flashParams = new FrameLayout.LayoutParams(CCAndroidHelper.dip2px(this, 56),
                CCAndroidHelper.dip2px(this, 56), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        flashParams.bottomMargin = CCAndroidHelper.dip2px(this, 40);
        root.addView(flashButton, flashParams);
        flashTips = text("", 12);
        FrameLayout.LayoutParams flashTipsParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        flashTipsParams.bottomMargin = CCAndroidHelper.dip2px(this, 16);
        root.addView(flashTips, flashTipsParams);

        View photo = photoButton();
        // GONE both hides the button and takes it out of the layout.
        photo.setVisibility(scanner.getShowScanFromPhotoButton() ? View.VISIBLE : View.GONE);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI of the picked image comes back in onActivityResult under
                // REQUEST_PICK_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_PHOTO);
            }
        });
        root.addView(photo, new FrameLayout.LayoutParams(-2, CCAndroidHelper.dip2px(this, 48), Gravity.TOP | Gravity.END));
        return root;
    }

    /**
     * When the unpressed drawable holds no bitmap, a plain text button is used instead. Otherwise
     * the pressed state is added first, because a StateListDrawable uses the first matching entry
     * and the empty state set matches every state.
     */
    private View photoButton() {
        Drawable unpressed = scanner.getPhotoDrawableUnpressed();
        if (((BitmapDrawable) unpressed).getBitmap() == null) {
            Button button = new Button(this);
            button.setText("Photo");
            return button;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, scanner.getPhotoDrawablePressed());
        states.addState(new int[0], unpressed);
        ImageButton button = new ImageButton(this);
        button.setBackground(states);
        return button;
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        // The int size is taken in sp units, so the text scales with the user's font setting.
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The scanner's drawable where its bitmap is set, else the asset image at that path. */
    private Drawable drawableOr(Drawable own, String assetPath) {
        if (((BitmapDrawable) own).getBitmap() != null) {
            return own;
        }
        Bitmap asset = bitmapOr(null, assetPath);
        // Null when neither the scanner nor the asset provides an image, which leaves the view
        // without a drawable.
        return asset == null ? null : new BitmapDrawable(getResources(), asset);
    }

    /** The scanner's own bitmap where it is set, else the asset image at that path. */
    private Bitmap bitmapOr(Bitmap own, String assetPath) {
        // With no own bitmap, a null path returns null. An unreadable asset is logged and also
        // gives null, and decodeStream returns null for data that is not an image.
        if (own != null || assetPath == null) {
            return own;
        }
        try (InputStream in = getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "no image at " + assetPath);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived the pause, open the camera now; else surfaceCreated opens it.
        if (hasSurface) {
            openCamera();
        } else {
            // When the surface does not exist yet, the callback lets surfaceCreated open the
            // camera once the surface is ready.
            surfaceView.getHolder().addCallback(surfaceCallback);
        }
    }

    /**
     * Any exception while opening or starting the preview is logged and leaves camera null. The
     * flash, frame and focus steps are then skipped, so no preview or scanning runs.
     */
    private void openCamera() {
        try {
            camera = Camera.open();
            if (scanner.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Rotates only the on-screen preview; frames delivered to onPreviewFrame keep the
                // sensor's orientation.
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera could not be opened", e);
            camera = null;
            return;
        }
        // These steps run only after the preview has started, since a one-shot frame request and
        // autoFocus need a running preview.
        setFlash(flashOn);
        requestPreviewFrame();
        handler.sendEmptyMessage(CCBarcodeScanner.msgid_auto_focus);
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag keeps a repeated surfaceCreated from opening the camera a second time.
            if (!hasSurface) {
                hasSurface = true;
                openCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is not released here; onPause does that.
            hasSurface = false;
        }
    };

    @Override
    protected void onPause() {
        // Dropping the handler's messages stops the frame and focus loops before the camera goes
        // away.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            // Clearing the one-shot callback first keeps a late frame from reaching onPreviewFrame
            // after release.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // While the surface lives the callback stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The quit is queued rather than immediate, so a frame or photo already waiting on the
        // decode thread is still decoded and its result is still posted to the main handler.
        decodeHandler.sendEmptyMessage(CCBarcodeScanner.msgid_quit);
        super.onDestroy();
    }

    private void requestPreviewFrame() {
        if (camera != null) {
            // A one-shot callback delivers exactly one next frame per request, which paces
            // decoding to the decoder's speed.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // The preview size is read for each frame so the decoder gets dimensions that match the
        // byte array.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // The camera's buffer goes to the decode thread as is. The next frame is requested only
        // after this one's result returns.
        decodeHandler.obtainMessage(CCBarcodeScanner.msgid_decode, size.width, size.height, data).sendToTarget();
    }

    private void setFlash(boolean on) {
        flashOn = on;
        Intent extras = getIntent();
        // The icon and tips change even while the camera is closed, so the state shows before the
        // camera opens.
        flashButton.setImageDrawable(on
                ? drawableOr(scanner.getFlashOnDrawable(), extras.getStringExtra("Flashlight_On_Image"))
                : drawableOr(scanner.getFlashOffDrawable(), extras.getStringExtra("Flashlight_Off_Image")));
        flashTips.setText(on ? extras.getStringExtra("Flashlight_On_Tips") : extras.getStringExtra("Flashlight_Off_Tips"));
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the LED lit continuously instead of firing it at capture.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // Reading and decoding run on the decode thread, queued behind any preview frame already
        // waiting there.
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e(TAG, "photo could not be read: " + uri, e);
                }
                // A photo that cannot be read or decoded as an image reports nothing.
                if (bitmap != null) {
                    // One ARGB int per pixel, row by row with a stride equal to the width, which
                    // is the layout RGBLuminanceSource takes. A 1000 by 800 photo needs 800000
                    // ints.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    reportDecoded(decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
                }
            }
        });
    }

    /**
     * Called on the decode thread; it only posts to the main handler. A null text means no code
     * was found and becomes a failure message.
     */
    private void reportDecoded(String text) {
        if (text != null) {
            handler.obtainMessage(CCBarcodeScanner.msgid_decode_succeeded, text).sendToTarget();
        } else {
            handler.sendEmptyMessage(CCBarcodeScanner.msgid_decode_failed);
        }
    }

    /**
     * A fresh reader with default hints tries every format it supports, and the hybrid binariser
     * chooses black thresholds locally. NotFoundException, thrown when no code is found, becomes
     * null.
     */
    private static String decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
