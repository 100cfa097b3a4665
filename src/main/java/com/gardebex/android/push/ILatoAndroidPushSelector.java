/*
 * Adds a probe step to the push service contract; callers treat a null selector result as
 * unavailable.
 */
package com.gardebex.android.push;

import android.app.Activity;

public interface ILatoAndroidPushSelector extends ILatoAndroidPushService {
    /**
     * 检测是否该push service可用,若可用则返回该实例
     * 该检测一般检测该push SDK集成后的AndroidManifest.xml是否可用, 查看是否有该push使用所需要的参数.
     */
    ILatoAndroidPushService selector(Activity activity,String jsonParams) ;
}
