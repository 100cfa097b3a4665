/*
 * Forwards every call to one LatoAndroidPushServiceImpl held in a static field, so all wrapper
 * instances share the same underlying push service.
 */
package com.gardebex.android.push.delegate;

import android.app.Activity;
import android.util.Log;

import com.gardebex.android.push.ILatoAndroidPushService;
import com.gardebex.android.push.LatoAndroidPushServiceImpl;

public class LatoPushServiceWrapper {

    private static ILatoAndroidPushService latoAndroidPushService;

    /**
     * The shared service is created by the first constructor call, with double-checked locking on
     * the class so concurrent constructors create only one.
     */
    public LatoPushServiceWrapper(){
        if (latoAndroidPushService == null) {
            synchronized (LatoPushServiceWrapper.class) {
                if (latoAndroidPushService == null) {
                    latoAndroidPushService = new LatoAndroidPushServiceImpl();
                }
            }
        }
    }

    public boolean initService(Activity activity,String cfg) {
        // A null activity is only logged here; it is still passed to init, which decides the
        // result.
        if (activity == null) {
            Log.d("LatoTest","Lato: initService activity param is null");
        } else {
            Log.d("LatoTest","Lato: initService activity param is ok");
        }
        return latoAndroidPushService.init(activity, cfg);
    }

    /**
     * 启动 推送
     */
    public boolean start() {
        return latoAndroidPushService.start();
    }

    /**
     * 关闭 推送
     */
    public boolean stop() {
        return latoAndroidPushService.stop();
    }

    /**
     * 反注册 推送
     */
    public boolean deinit(){
        return latoAndroidPushService.deinit();
    }

    public void setBadgeNum(int num) { latoAndroidPushService.setBadgeNum(num); }
}
