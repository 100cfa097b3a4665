// Stand-in for the Baidu face SDK's detection screen. Without a licence the SDK never starts the
// camera or the detector, so no completion arrives on its own; onDetectCompletion records whether
// the detection completed.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceDetectActivity extends Activity {
    protected boolean mIsCompletion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView copyright = new TextView(this);
        copyright.setText(getIntent().getStringExtra("copyrightInfo"));
        setContentView(copyright);
        if (!FaceSDKManager.getInstance().isInitialized()) {
            android.util.Log.w("FaceDetectActivity", "face SDK has no licence: detection does not start");
        }
    }

    public void onDetectCompletion(FaceStatusNewEnum status, String message,
                                   HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }
}
