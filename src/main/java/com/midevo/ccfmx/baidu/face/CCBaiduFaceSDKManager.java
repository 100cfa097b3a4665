/*
 * Initializes the face platform SDK singleton with a license ID and license file name, and relays
 * the outcome to a Listener on the UI thread. The listener is read when the callback runs, not
 * when initialize is called, so setListener may be called after initialize as long as it happens
 * before the result arrives. The context passed to initialize is the one used, and it must be an
 * Activity for the runOnUiThread cast.
 */
package com.midevo.ccfmx.baidu.face;

import android.app.Activity;
import android.content.Context;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;

public class CCBaiduFaceSDKManager {

    private Listener listener = null;

    private Context mContext = null;

    public CCBaiduFaceSDKManager(Context context) {
        this.mContext = context;
    }

    //人脸兼容SDKManager
    public void initialize(final Context context, String licenseID, final String licenseFileName) {
        FaceSDKManager.getInstance().initialize(context, licenseID, licenseFileName,
                new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no listener set, the result is dropped.
                                if (listener != null) {
                                    listener.FaceSDKManager_initSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.FaceSDKManager_initFailure(errCode, errMsg);
                                }
                            }
                        });
                    }
                });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
