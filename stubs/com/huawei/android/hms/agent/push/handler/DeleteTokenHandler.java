// Stand-in for the HMS agent's DeleteTokenHandler.
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rtnCode);
}
