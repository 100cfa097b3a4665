// Stand-in for the Baidu face SDK's FaceSDKManager. Its licence check always refuses: initialize
// reports initFailure, and the SDK stays uninitialised.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    public static final int ERROR_LICENSE_REFUSED = -1;
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseID, String licenseFileName, IInitCallback callback) {
        callback.initFailure(ERROR_LICENSE_REFUSED, "license " + licenseID + " (" + licenseFileName + ") was refused");
    }

    public boolean isInitialized() {
        return false;
    }
}
