package com.midevo.ccfmx.baidu.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CCBaiduFaceLiveness {
    private Context mContext;
    private String copyrightInfo = "百度大脑技术支持";

    public CCBaiduFaceLiveness(Context context) {
        this.mContext = context;
    }

    //启动 人脸抓拍
    public void start(int requestcode) {
        // mContext must be an Activity, since the result comes back through startActivityForResult
        // with requestcode.
        Intent it = new Intent(mContext, FaceLivenessExpActivity.class);
        it.putExtra("copyrightInfo",copyrightInfo);
        ((Activity) mContext).startActivityForResult(it, requestcode);
    }

    //设置版权
    public void setCopyrightInfo(String copyrightInfo) {
        this.copyrightInfo = copyrightInfo;
    }

}
