/*
 * Checks that CCOBM sets up its scanner and printer only when the device model matches. The test
 * writes the Build fields by reflection before constructing CCOBM. Decoded barcodes reach the
 * listener through the main looper, so each test idles the looper before it checks the collected
 * scans.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.obm.mylibrary.PrintConnect;
import com.obm.mylibrary.ScanConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CCOBMTest {
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> scans = new ArrayList<>();

    @Test
    public void supportedModelScansAndPrints() {
        // These values must be in place before CCOBM is constructed, because the supported-model
        // setup is what lets scans and prints through.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "msm8909_512");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "5.1.1");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "unknown");
        CCOBM obm = new CCOBM(RuntimeEnvironment.getApplication());
        obm.setListener(scans::add);
        // Key code 139 triggers a scan here; the decoded value is only delivered once the main
        // looper runs.
        obm.ReceiveKeyCode(139);
        ScanConnect.onDecoded("6901234567892");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("6901234567892"), scans);

        obm.printText("receipt");
        assertTrue(PrintConnect.getPrinted().contains("receipt"));
        obm.stopScan();
    }

    @Test
    public void otherModelSetsNothingUp() {
        // Only MODEL is changed here; with this model, the decode below never reaches the listener
        // and the text is not printed.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel");
        CCOBM obm = new CCOBM(RuntimeEnvironment.getApplication());
        obm.setListener(scans::add);
        obm.startScan();
        ScanConnect.onDecoded("123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scans.isEmpty());
        obm.printText("x");
        assertFalse(PrintConnect.getPrinted().contains("x"));
        obm.stopScan();
    }
}
