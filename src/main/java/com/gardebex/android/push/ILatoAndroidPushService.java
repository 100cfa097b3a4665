/*
 * Push channel lifecycle: init with an activity and JSON params, then start, stop, deinit, plus
 * badge setting.
 */
package com.gardebex.android.push;

import android.app.Activity;

public interface ILatoAndroidPushService {

    boolean init(Activity activity,String jsonParams) ;

    boolean start();

    boolean stop() ;

    boolean deinit() ;

    void test() ;


    void setBadgeNum(int badgeNum) ;
}
