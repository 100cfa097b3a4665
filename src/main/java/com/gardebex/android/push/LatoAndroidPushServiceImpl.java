/*
 * Routes every lifecycle call to one push channel picked at init. init puts the activity into the
 * shared utility state, lets the utilities pick a channel from the JSON params, and falls back to
 * the default channel when none is picked or the picked one fails to init. start, stop and deinit
 * return false, and test and setBadgeNum do nothing, while no channel is held, so init must run
 * first.
 */
package com.gardebex.android.push;

import android.app.Activity;
import android.util.Log;

public class LatoAndroidPushServiceImpl implements ILatoAndroidPushService {
    private static String TAG = "com.gardebex.android.push.LatoAndroidPushServiceImpl";

    /**
     * Null until init runs, and stays null when neither a picked nor a default channel exists.
     */
    ILatoAndroidPushService latoAndroidPushService = null ;
    @Override
    public boolean init(Activity activity,String jsonParams) {
        // 设置Activity
        LatoAndroidPushUtils.Activity = activity;
        // 获取用户选择要使用的推送
        latoAndroidPushService = LatoAndroidPushUtils.selector(jsonParams) ;
        if(latoAndroidPushService == null){ // 如果没有可用的推送
            latoAndroidPushService = LatoAndroidPushUtils.getDefaultPushService() ;
        }

        if(latoAndroidPushService == null) {
            Log.d(TAG, "Lato 无法获取到latoAndroidPushService,请检查AndroidManifest.xml配置是否正确") ;
            return false ;
        }
        Log.i(TAG,"Lato 调用"+this.latoAndroidPushService.getClass().getSimpleName()+".init()") ;

        boolean result = latoAndroidPushService.init(activity,jsonParams) ;

        // Falls back only when the failed channel is not already the default, so a failing default
        // is not retried against itself.
        if(!result && ! LatoAndroidPushUtils.checkIsDefaultPushService(latoAndroidPushService)){ // 使用指定推送初始化失败，并且用户选择的推送不是默认推送，则切换到默认推送上
            try {
                // Wrapped so that an exception while tearing down the failed channel cannot block
                // the switch to the default.
                latoAndroidPushService.deinit() ;
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e(TAG ,"Lato "+latoAndroidPushService.getClass().getSimpleName()+"初始化失败,切换到默认推送通道") ;
            latoAndroidPushService = LatoAndroidPushUtils.getDefaultPushService() ;
            return latoAndroidPushService != null && latoAndroidPushService.init(activity, jsonParams);
        }
        return result ;
    }

    @Override
    public boolean start() {
        if(this.latoAndroidPushService == null) {
            return  false ;
        }
        Log.i(TAG,"Lato 调用"+this.latoAndroidPushService.getClass().getSimpleName()+".start()") ;
        // Arms the one-shot flag that lets the utilities broadcast the next token; it is set
        // before delegating, so a token reported from within start is not dropped.
        LatoAndroidPushUtils.CanSendToken.set(true);
        return this.latoAndroidPushService.start() ;
    }

    @Override
    public boolean stop() {
        if(this.latoAndroidPushService == null) {
            return  false ;
        }
        Log.i(TAG,"Lato 调用"+this.latoAndroidPushService.getClass().getSimpleName()+".stop()") ;
        return this.latoAndroidPushService.stop() ;
    }

    @Override
    public boolean deinit() {
        if(this.latoAndroidPushService == null) {
            return false ;
        }
        Log.i(TAG,"Lato 调用"+this.latoAndroidPushService.getClass().getSimpleName()+".deinit()") ;
        return this.latoAndroidPushService.deinit() ;
    }

    @Override
    public void test() {
        if (this.latoAndroidPushService != null) {
            this.latoAndroidPushService.test();
        }
    }

    @Override
    public void setBadgeNum(int badgeNum) {
        if (this.latoAndroidPushService != null) {
            this.latoAndroidPushService.setBadgeNum(badgeNum);
        }
    }
}
