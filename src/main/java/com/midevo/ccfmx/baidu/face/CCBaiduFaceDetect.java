package com.midevo.ccfmx.baidu.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CCBaiduFaceDetect {

    private Context mContext;
    private String copyrightInfo = "百度大脑技术支持";
    private boolean playSound = false;
    private int cameraFacing = 1;//1:前置；0:后置

    public CCBaiduFaceDetect(Context context) {
        this.mContext = context;
    }

    //启动 人脸检测
    public void start(int requestcode) {
        Intent it = new Intent(mContext, FaceDetectExpActivity.class);
        it.putExtra("copyrightInfo",copyrightInfo);
        it.putExtra("playSound",playSound);
        // Any value other than 0 is sent as 1; for example, setCameraFacing(5) launches with 1.
        it.putExtra("cameraFacing", (cameraFacing == 0)? 0:1);
        ((Activity) mContext).startActivityForResult(it, requestcode);
    }

    //设置摄像头
    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    //设置版权
    public void setCopyrightInfo(String copyrightInfo) {
        this.copyrightInfo = copyrightInfo;
    }

    //设置声音
    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }
}
