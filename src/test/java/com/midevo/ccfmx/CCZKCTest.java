/*
 * Connects CCZKC to an in-process ZKCDeviceService by registering that service's binder for the
 * bind intent. CCZKC binds when it is constructed, and the connection callback runs on the main
 * looper, so the test idles the looper first. Each printer call is then recorded by the service as
 * a string, and the test compares the whole list in order. The second test shows the
 * missing-service path, which reports with a toast.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.smartdevice.aidl.ZKCDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCZKCTest {
    @Test
    public void boundServiceIsPoweredAndPrints() {
        Application app = RuntimeEnvironment.getApplication();
        // The action and package must match the intent CCZKC binds with; otherwise nothing
        // answers, as in the second test.
        Intent bind = new Intent("com.zkc.aidl.all").setPackage("com.smartdevice.aidl");
        ZKCDeviceService device = Robolectric.buildService(ZKCDeviceService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.smartdevice.aidl", ZKCDeviceService.class.getName()), device.onBind(bind));
        CCZKC zkc = new CCZKC(app);
        // The service connection arrives on the main looper, so it must run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(zkc.checkZKCDeviceService());
        assertTrue(device.isPowerOn());
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        zkc.setModuleFlag(CCZKC.ModuleFlag_printer);
        zkc.printerInit();
        zkc.printGBKText("gbk");
        zkc.printUnicodeText("utf");
        zkc.printPic(bitmap, CCZKC.ImageType_POINT);
        zkc.printPic(bitmap, CCZKC.ImageType_GRAY);
        zkc.printPic(bitmap, CCZKC.ImageType_RASTER);
        // Image type 7 and a null bitmap add no entry: only the three known types appear among the
        // recorded picture prints.
        zkc.printPic(bitmap, 7);
        zkc.printPic(null, CCZKC.ImageType_POINT);
        // Alignment 1 is recorded as align1 with the bitmap's 8x4 size.
        zkc.printBitmapAlgin(bitmap, 1, 0, 0);
        zkc.generateSpace();
        assertEquals(List.of("init", "gbk:gbk", "unicode:utf", "bitmap:8x4", "gray:8x4", "raster:8x4", "align1:8x4", "space"),
                device.getPrinted());
        assertEquals(CCZKC.ModuleFlag_printer, device.getModule());
        assertEquals("normal", zkc.getPrinterStatus());
        assertTrue(zkc.checkPrinterAvailable());

        // The service's status string is passed through as is; "paper out" makes
        // checkPrinterAvailable false.
        device.setStatus("paper out");
        assertEquals("paper out", zkc.getPrinterStatus());
        assertFalse(zkc.checkPrinterAvailable());
        zkc.closePower();
        assertFalse(device.isPowerOn());
    }

    @Test
    public void unboundServiceIsReportedWithAToast() {
        CCZKC zkc = new CCZKC(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // With no service registered for the intent, the check fails and the user gets a toast.
        assertFalse(zkc.checkZKCDeviceService());
        assertEquals("未安装ZKC设备服务!", ShadowToast.getTextOfLatestToast());
        zkc.unbindService();
        // unbindService still releases the one connection, even though it never connected.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
