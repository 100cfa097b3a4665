package com.midevo.ccfmx.baidu.face;

//获取百度人脸识别SDK参数回调事件
public interface Listener {
    //人脸SDKManager初始化成功
    void FaceSDKManager_initSuccess();

    //人脸SDKManager初始化失败
    void FaceSDKManager_initFailure(int errCode, String msg);
}
