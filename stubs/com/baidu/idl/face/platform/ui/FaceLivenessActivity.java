// Stand-in for the Baidu face SDK's liveness screen. Without a licence the SDK never starts the
// camera or the liveness check, so no completion arrives on its own; onLivenessCompletion records
// whether the check completed.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView copyright = new TextView(this);
        copyright.setText(getIntent().getStringExtra("copyrightInfo"));
        setContentView(copyright);
        if (!FaceSDKManager.getInstance().isInitialized()) {
            android.util.Log.w("FaceLivenessActivity", "face SDK has no licence: liveness does not start");
        }
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }
}
