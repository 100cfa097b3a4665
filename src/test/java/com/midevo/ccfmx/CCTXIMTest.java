/*
 * CCTXIM's init passes the app ID through to the TIMManager singleton, login with an empty
 * signature leaves no user logged in, login with a signature logs that user in, and logout clears
 * the user.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCTXIMTest {
    @Test
    public void loginAndLogoutRunThroughTheImManager() {
        CCTXIM im = new CCTXIM();
        im.init(RuntimeEnvironment.getApplication(), 1400000001);
        assertEquals(1400000001, TIMManager.getInstance().getSdkAppId());
        // An empty signature is not enough to log in.
        im.login("alice", "");
        assertNull(TIMManager.getInstance().getLoginUser());
        im.login("alice", "sig-for-alice");
        assertEquals("alice", TIMManager.getInstance().getLoginUser());
        im.logout();
        assertNull(TIMManager.getInstance().getLoginUser());
    }
}
