/*
 * Runs a full-screen camera barcode scanner whose whole view tree is built in code from bitmaps,
 * texts and sizes held in static fields of CCHuaweiScanner. The camera opens only once the preview
 * surface exists. That happens either through SurfaceCallBack or directly in onResume when the
 * surface survived a pause, and each opening creates a CommonHandler that onPause quits. The album
 * button starts an image picker, and onActivityResult passes the picked picture to decodeBitmap,
 * which returns the scans with RESULT_OK and finishes. The mode extra from the launching intent
 * decides whether picked pictures are decoded and whether closing reports RESULT_CANCELED.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevo.ccfmx.CCAndroidHelper;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

/**
 * Activity that owns the camera and its handler for the time between onResume and onPause and
 * builds its UI without XML layouts.
 */
public class CCHuaweiScannerActivity extends Activity {

    private static final String TAG = "CCHuaweiScannerActivity";

    /**
     * Read once in onCreate and compared against CCHuaweiScanner's mode constants by the back
     * paths, the photo path and the CommonHandler constructor.
     */
    private int mode;

    private FrameLayout mRootView;
    private FrameLayout rimView;
    private Button btnPhoto;
    private TextView txtPhoto;
    private SurfaceView cameraPreview;
    private SurfaceHolder surfaceHolder;
    /**
     * Created once in onCreate and reused across pause and resume, so it is opened and closed many
     * times over the activity's life.
     */
    private CameraOperation cameraOperation;
    /**
     * Non-null only while the camera is open; initCamera creates it and onPause quits it and drops
     * it, so the next initCamera builds a fresh one.
     */
    private CommonHandler handler;
    private SurfaceCallBack surfaceCallBack;
    /**
     * True while the preview surface exists; it chooses in onResume between opening the camera now
     * and waiting for surfaceCreated.
     */
    private boolean isShow;
    private ImageView mQrLineView;
    private TranslateAnimation mAnimation;
    private Button btnFlash;
    private TextView txtFlash;
    private ImageView mscanArs;
    private TextView mscanTips;
    private ImageView backBtn;
    private TextView titleTxt;
    /**
     * Fallback for the mode extra, so a missing extra never matches any mode constant.
     */
    private int defaultValue = -1;

    int mScreenWidth;
    int mScreenHeight;


    final int SCAN_FRAME_SIZE = 240;
    public ScanResultView scanResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the preview does not dim
        // during a long scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before any content is added, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The mode stays -1 when the extra is absent. BITMAP_CODE is the only mode that decodes a
        // picked picture. The two multiprocessor modes report RESULT_CANCELED when closed without
        // a scan.
        mode = getIntent().getIntExtra(CCHuaweiScanner.DECODE_MODE,defaultValue);

        // The root stacks its children in order, with later ones drawn on top: the preview rim
        // first, then the title bar, then the full-screen scan overlay.
        mRootView = new FrameLayout(this);
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(mRootView, rootViewParams);
        // Holds the camera SurfaceView; the grey shows wherever the preview does not cover it.
        rimView = new FrameLayout(this);
        FrameLayout.LayoutParams rimViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rimView.setBackgroundColor(Color.parseColor("#C0C0C0"));
        mRootView.addView(rimView, rimViewParams);

        //region titleRelLayout
        RelativeLayout titleRelLayout = new RelativeLayout(this);
        // A 56 dp bar pinned to the top of the root.
        FrameLayout.LayoutParams relLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CCAndroidHelper.dip2px(this, 56));
        titleRelLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleRelLayout.setBackgroundColor(Color.BLACK);
        mRootView.addView(titleRelLayout, relLayoutParams2);

        backBtn = new ImageView(this);
        // A generated id is needed because the title text is placed END_OF this view.
        backBtn.setId(View.generateViewId());
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, 48), CCAndroidHelper.dip2px(this, 48));
        int padding = CCAndroidHelper.dip2px(this, 12);
        backBtn.setPadding(padding, padding, padding, padding);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        backBtnParams.setMarginStart(CCAndroidHelper.dip2px(this, 12));
        backBtnParams.topMargin = CCAndroidHelper.dip2px(this, 4);
        // Uses the shared static bitmap as it stands; if it was never set, the button shows no
        // image.
        backBtn.setImageBitmap(CCHuaweiScanner.backBitmap);
        titleRelLayout.addView(backBtn, backBtnParams);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two multiprocessor modes set a result here, and finish alone leaves the
                // caller with its default result.
                if (mode==CCHuaweiScanner.MULTIPROCESSOR_ASYN_CODE||mode==CCHuaweiScanner.MULTIPROCESSOR_SYN_CODE){
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        titleTxt = new TextView(this);
        RelativeLayout.LayoutParams titleTxtParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleTxtParams.setMarginStart(CCAndroidHelper.sp2px(this,10));
        titleTxtParams.addRule(RelativeLayout.END_OF, backBtn.getId());
        titleTxt.setGravity(Gravity.CENTER_VERTICAL);
        titleTxt.setText(CCHuaweiScanner.title);
        titleTxt.setAllCaps(false);
        titleTxt.setTextColor(Color.parseColor("#FFFFFF"));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleRelLayout.addView(titleTxt, titleTxtParams);
        //endregion

        //region scanRelLayout
        RelativeLayout scanRelLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRootView.addView(scanRelLayout, relLayoutParams);

        //region scanView
        scanResultView = new ScanResultView(this);
        RelativeLayout.LayoutParams scanResultViewParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scanRelLayout.addView(scanResultView,scanResultViewParams);
        //endregion

        //region maskView
        ImageView maskView = new ImageView(this);
        RelativeLayout.LayoutParams maskViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        maskViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        maskViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scanRelLayout.addView(maskView,maskViewParams);
        //endregion

        //region imageView
        ImageView scanAreaView = new ImageView(this);
        // The tips text is positioned ABOVE this view, which needs a real id.
        scanAreaView.setId(View.generateViewId());
        scanAreaView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width and height are the static dp values from CCHuaweiScanner, converted to pixels and
        // centred, so the crop image always sits in the middle of the overlay.
        RelativeLayout.LayoutParams mscanArsParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, CCHuaweiScanner.scanAreaWidth),
                CCAndroidHelper.dip2px(this, CCHuaweiScanner.scanAreaHeight));
        mscanArsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mscanArsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scanAreaView.setImageBitmap(CCHuaweiScanner.cropBitmap);
        scanRelLayout.addView(scanAreaView, mscanArsParams);
        //endregion

        //region scanerLayout
        RelativeLayout scanerLayout = new RelativeLayout(this);
        // A fixed 280 dp square, centred like the scan area, that bounds the moving scan line.
        RelativeLayout.LayoutParams scannerLayoutParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, 280),
                CCAndroidHelper.dip2px(this, 280));
        scannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scanRelLayout.addView(scanerLayout, scannerLayoutParams);
        //endregion

        //region qrLineView
        mQrLineView = new ImageView(this);
        RelativeLayout.LayoutParams qrLineViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CCAndroidHelper.dip2px(this, 3));
        mQrLineView.setScaleType(ImageView.ScaleType.FIT_XY);
        mQrLineView.setImageBitmap(CCHuaweiScanner.scanLineBitmap);
        scanerLayout.addView(mQrLineView, qrLineViewParams);
        // X stays fixed while Y runs from 0 to 0.96 of the parent's height; in the 280 dp box that
        // is about 268.8 dp, so the 3 dp line ends at about 271.8 dp and stays inside the box.
        mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,  0.96f);
        // One pass takes 1500 ms; the linear interpolator keeps the speed even along the whole
        // pass.
        mAnimation.setDuration(1500);
        // REVERSE makes the line bounce, so one full down-and-up cycle takes 3000 ms.
        mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        //endregion

        //region tips
        mscanTips=new TextView(this);
        RelativeLayout.LayoutParams mscanTipsParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, 220),
                CCAndroidHelper.dip2px(this, 20));
        mscanTipsParams.bottomMargin=CCAndroidHelper.sp2px(this, 10);
        mscanTipsParams.addRule(RelativeLayout.ABOVE,scanAreaView.getId());
        mscanTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mscanTips.setGravity(Gravity.CENTER);
        mscanTips.setText(CCHuaweiScanner.scanTip);
        mscanTips.setAllCaps(false);
        mscanTips.setTextColor(Color.parseColor("#FFFFFF"));
        mscanTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scanRelLayout.addView(mscanTips, mscanTipsParams);
        //endregion

        //endregion

        //region controllerRelLayout
        RelativeLayout controllerRelLayout=new RelativeLayout(this);
        RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        controllerRelLayout.setBackgroundColor(Color.BLACK);
        controllerRelLayout.setPadding(0,CCAndroidHelper.dip2px(this,1),0,CCAndroidHelper.dip2px(this,5));
        controllerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scanRelLayout.addView(controllerRelLayout, controllerParams);

        //region btnLightLayout
        RelativeLayout relBtnLightLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relBtnLightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relBtnLightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relBtnLightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relBtnLightLayoutParams.leftMargin = CCAndroidHelper.dip2px(this, 80);
        controllerRelLayout.addView(relBtnLightLayout, relBtnLightLayoutParams);

        //region btnScanLight

        btnFlash = new Button(this);
        // The flash label is laid out BELOW this button, so it needs a real id.
        btnFlash.setId(View.generateViewId());
        RelativeLayout.LayoutParams btnFlashBtnParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, 65), CCAndroidHelper.dip2px(this, 67));
        btnFlashBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A StateListDrawable uses the first entry whose states match, so order matters: pressed
        // shows flashLightOnBitmap, then not selected shows flashLightOffBitmap, and selected
        // shows flashLightOnBitmap.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable imgFlashOn = new BitmapDrawable(CCHuaweiScanner.flashLightOffBitmap);
        Drawable imgFlashOff = new BitmapDrawable(CCHuaweiScanner.flashLightOnBitmap);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, imgFlashOff);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, imgFlashOn);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, imgFlashOff);
        btnFlash.setBackground(stateListDrawable);
        relBtnLightLayout.addView(btnFlash, btnFlashBtnParams);
        //endregion

        //region txtScanLight
        txtFlash = new TextView(this);
        RelativeLayout.LayoutParams txtFlashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtFlashParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtFlashParams.addRule(RelativeLayout.BELOW, btnFlash.getId());
        txtFlashParams.topMargin = CCAndroidHelper.dip2px(this, 20);
        txtFlash.setText(CCHuaweiScanner.flashLightOffText);
        txtFlash.setTextColor(Color.WHITE);
        txtFlash.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        relBtnLightLayout.addView(txtFlash, txtFlashParams);
        //endregion

        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换
                cameraOperation.toggleFlashLight();
                // The selected state and the label are both derived from flashLightState after the
                // toggle, so the UI follows what the camera reports, with 1 read as on.
                btnFlash.setSelected(cameraOperation.flashLightState == 1);
                txtFlash.setText(cameraOperation.flashLightState == 1 ? CCHuaweiScanner.flashLightOnText : CCHuaweiScanner.flashLightOffText);
            }
        });
        //endregion

        //region btnAlbumSelect
        RelativeLayout relBtnPhotoLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relBtnPhotoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relBtnPhotoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relBtnPhotoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relBtnPhotoLayoutParams.rightMargin = CCAndroidHelper.dip2px(this, 80);
        controllerRelLayout.addView(relBtnPhotoLayout, relBtnPhotoLayoutParams);

        btnPhoto = new Button(this);
        btnPhoto.setId(View.generateViewId());
        RelativeLayout.LayoutParams btnPhotoParams = new RelativeLayout.LayoutParams(CCAndroidHelper.dip2px(this, 65), CCAndroidHelper.dip2px(this, 67));
        btnPhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        StateListDrawable sl = new StateListDrawable();
        Drawable imgScan1 = new BitmapDrawable(CCHuaweiScanner.photoBitmap);
        Drawable imgScan2 = new BitmapDrawable(CCHuaweiScanner.photoPressedBitmap);
        // Pressed comes first so it wins over the not-pressed entry while a finger is down.
        sl.addState(new int[]{android.R.attr.state_pressed}, imgScan2);
        sl.addState(new int[]{-android.R.attr.state_pressed}, imgScan1);
        btnPhoto.setBackground(sl);
        relBtnPhotoLayout.addView(btnPhoto, btnPhotoParams);
        txtPhoto = new TextView(this);
        RelativeLayout.LayoutParams txtPhotoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtPhotoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtPhotoParams.addRule(RelativeLayout.BELOW, btnPhoto.getId());
        txtPhotoParams.topMargin = CCAndroidHelper.dip2px(this, 20);
        txtPhoto.setText(CCHuaweiScanner.photofText);
        txtPhoto.setTextColor(Color.WHITE);
        txtPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        relBtnPhotoLayout.addView(txtPhoto, txtPhotoParams);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择照片会触发 onActivityResult
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The request code must match the check in onActivityResult, or the picked
                // picture is ignored.
                startActivityForResult(intent, CCHuaweiScanner.REQUEST_CODE_PHOTO);
            }
        });
        //endregion

        //endregion

        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();
        cameraPreview = new SurfaceView(this);
        FrameLayout.LayoutParams cameraPreviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rimView.addView(cameraPreview, cameraPreviewParams);
        // Must run after addView, because getLayoutParams returns the params object only once the
        // view has been added; before that it is null and the cast and field writes would fail.
        adjustSurface(cameraPreview);
        // The holder is kept so onResume and onPause can add and remove the callback and
        // initCamera can hand it to the camera.
        surfaceHolder = cameraPreview.getHolder();
        // No surface exists yet at this point, so the first onResume registers the callback rather
        // than opening the camera.
        isShow = false;
    }

    /**
     * Sizes the preview to a 1080 by 1920 frame scaled up to cover the whole display and centres
     * it with a negative margin. For example, a 1080 by 2400 display gives xRatio 1.0 and yRatio
     * 1.25, so the width becomes 1350 and the left margin becomes -(1350 - 1080) / 2 = -135. The
     * params object is edited in place during onCreate, before any layout pass.
     */
    private void adjustSurface(SurfaceView cameraPreview){
        // Reference size whose 9 by 16 shape the preview keeps; these values remain unused if no
        // WindowManager is returned, in which case the params stay MATCH_PARENT.
        int screenWidth = 1080;
        int screenHeight = 1920;
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) cameraPreview.getLayoutParams();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            // getRealSize reports the full display, including system bars, so the preview is sized
            // to the whole screen.
            display.getRealSize(outPoint);
            int x = outPoint.x;
            int y = outPoint.y;
            float xRatio = x / (float)screenWidth;
            float yRatio = y / (float)screenHeight;
            // The larger ratio wins, so the frame covers the display rather than fitting inside
            // it. For example, 1600 by 2000 gives xRatio of about 1.481 against 1.042, so the
            // height becomes 2844 and the top margin -(2844 - 2000) / 2 = -422.
            if (xRatio > yRatio) {
                screenHeight = (int)(screenHeight * xRatio);
                // Only the dimension that overflows is set explicitly.
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = screenHeight;
                int y_ = (int)(-(screenHeight - y) / 2.0F);
                // The margin is applied only when negative, meaning the frame is larger than the
                // display on that axis.
                if (y_ < 0) {
                    layoutParams.topMargin = y_;
                }
            } else {
                screenWidth = (int)(screenWidth * yRatio);
                layoutParams.width = screenWidth;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                int x_ = (int)(-(screenWidth - x) / 2.0F);
                if (x_ < 0) {
                    layoutParams.leftMargin = x_;
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Same rule as the back button in the title bar, so both ways out report alike.
        if (mode==CCHuaweiScanner.MULTIPROCESSOR_ASYN_CODE||mode==CCHuaweiScanner.MULTIPROCESSOR_SYN_CODE){
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface outlived the pause, surfaceCreated will not fire again, so the camera is
        // opened directly; otherwise opening waits for the callback.
        if (isShow) {
            initCamera();
        } else {
            surfaceHolder.addCallback(surfaceCallBack);
        }

        if (mQrLineView != null && mAnimation != null) {
            mQrLineView.startAnimation(mAnimation);
        }
    }

    @Override
    protected void onPause() {
        // The handler is quit before the camera is closed, so it is already shut down when the
        // camera goes away.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        cameraOperation.close();

        // With no surface the callback is removed so it cannot open the camera while paused; when
        // the surface still exists the callback stays, so surfaceDestroyed can still clear isShow.
        if (!isShow) {
            surfaceHolder.removeCallback(surfaceCallBack);
        }

        if (mQrLineView != null) {
            mQrLineView.clearAnimation();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and other request codes.
        if (resultCode == RESULT_OK && data != null && requestCode == CCHuaweiScanner.REQUEST_CODE_PHOTO) {
            Bitmap bitmap = null;
            try {
                // In any mode but BITMAP_CODE the picked picture is not decoded and the scanner
                // stays open.
                if (mode==CCHuaweiScanner.BITMAP_CODE) {
                    // Loads the whole picture into memory at full size; a failure here skips
                    // decoding and the scanner stays open.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    decodeBitmap(bitmap, 0);
                }
            } catch (Exception e) {
                // String.valueOf keeps a null exception message from breaking the log call; it
                // logs the text "null" instead.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Opens the camera on the current holder and, on success, attaches one CommonHandler built
     * with this activity, the camera and the mode.
     */
    private void initCamera() {
        try {
            cameraOperation.open(surfaceHolder);
            // Reuses a handler that already exists, so a repeated call while open does not create
            // a second one.
            if (handler == null) {
                handler = new CommonHandler(this, cameraOperation, mode);
            }
        } catch (IOException ioe) {
            // If open fails, no handler is created and the preview stays blank until the next
            // attempt on resume or surface creation.
            Log.w(TAG, ioe);
        }
    }

    /**
     * 使用Bitmap格式解码并获取界面显示
     *
     * @param bitmap 获取到的图片
     */
    private void decodeBitmap(Bitmap bitmap, int SCAN_TYPE) {

        //设置识别模式
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(SCAN_TYPE)
                .setPhotoMode(true)
                .create();

        //Call decode
        HmsScan[] scans = ScanUtil.decodeWithBitmap(this, bitmap, options);
        // The result counts only when the first scan has non-empty original text; otherwise
        // nothing happens and the activity stays open for another try.
        if (scans != null && scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
            //处理扫码结果
            Intent intent = new Intent();
            // The whole scans array, not only the first element, goes back to the caller under
            // SCAN_RESULT.
            intent.putExtra(CCHuaweiScanner.SCAN_RESULT, scans);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Bridges surface lifetime to the camera: the first creation opens it, and destruction marks
     * the surface gone for the next onResume.
     */
    class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The guard stops a second open when onResume has already opened the camera for a
            // surface that exists.
            if (!isShow) {
                isShow = true;
                initCamera();
            }
        }

        /**
         * Size changes are ignored, because adjustSurface fixed the preview size in onCreate.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The camera is not closed here; onPause does that, and the next onResume then waits
            // for a new surfaceCreated.
            isShow = false;
        }
    }
}
