// Stand-in for AMap navigation's AmapNaviPage: opens the route screen (AmapRouteActivity) with the
// start, waypoints, end, travel type and page type, and closes it again.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private INaviInfoCallback callback;
    private WeakReference<Activity> routeActivity = new WeakReference<>(null);

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        this.callback = callback;
        if (!NaviSetting.isPrivacyAgreed()) {
            callback.onInitNaviFailure();
            return;
        }
        Intent intent = new Intent(context, AmapRouteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("start", params.getStart())
                .putParcelableArrayListExtra("wayPoints",
                        params.getWayPoints() == null ? new ArrayList<>() : new ArrayList<>(params.getWayPoints()))
                .putExtra("end", params.getEnd())
                .putExtra("naviType", params.getNaviType().name())
                .putExtra("pageType", params.getPageType().name())
                .putExtra("useInnerVoice", params.isUseInnerVoice());
        context.startActivity(intent);
    }

    public void exitRouteActivity() {
        Activity activity = routeActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    void attach(Activity activity) {
        routeActivity = new WeakReference<>(activity);
    }

    INaviInfoCallback getCallback() {
        return callback;
    }
}
