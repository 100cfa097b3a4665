/*
 * Checks CCBluetooth against Robolectric's Bluetooth shadows. Once registered, its receiver turns
 * discovery and bond-state broadcasts into listener calls. connect reports a result code for its
 * socket, and paired devices are read from the adapter. Every CCBluetooth built by bluetooth()
 * shares one listener that appends short strings to events, so tests assert the whole ordered
 * list. setUp grants the Bluetooth runtime permissions and looks up a remote device by a fixed
 * address.
 */
package com.midevo.ccfmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CCBluetoothTest {
    private Application app;
    private BluetoothDevice device;
    private final List<String> events = new ArrayList<>();

    private final CCBluetooth.BluetoothDeviceListener listener = new CCBluetooth.BluetoothDeviceListener() {
        @Override public void onFound(BluetoothDevice d) { events.add("found " + d.getAddress()); }
        @Override public void onDiscoverFinished() { events.add("finished"); }
        @Override public void onBounded(BluetoothDevice d) { events.add("bonded"); }
        @Override public void onBoundNone(BluetoothDevice d) { events.add("none"); }
        @Override public void onBounding(BluetoothDevice d) { events.add("bonding"); }
        @Override public void onConnected(BluetoothDevice d, int error) { events.add("connected " + error); }
        @Override public void onBeConnected(BluetoothDevice d) { events.add("be connected"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Passed as plain strings, not Manifest constants.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("00:11:22:33:44:55");
    }

    private CCBluetooth bluetooth() {
        CCBluetooth bluetooth = new CCBluetooth(app);
        bluetooth.setBluetoothDeviceListener(listener);
        return bluetooth;
    }

    /**
     * The bond state is set on the device shadow before the broadcast is sent, so the receiver
     * sees it when it reads the device.
     */
    private void bondBroadcast(int state) {
        shadowOf(device).setBondState(state);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /**
     * Polls the main looper up to 400 times, sleeping 5 ms each time (about 2 s in all), until at
     * least count events have arrived, so results that connect posts later are still caught.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 400 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void discoveryAndBondBroadcastsReachTheListener() {
        bluetooth().registerBltReceiver();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Receivers run only when the looper is idled, and bondBroadcast changes the device's
        // state at once. Idling after each bond broadcast lets the receiver see BONDED, then
        // BONDING, before the next change. The last bond broadcast and the state change are run
        // together by the idle below.
        bondBroadcast(BluetoothDevice.BOND_BONDED);
        shadowOf(Looper.getMainLooper()).idle();
        bondBroadcast(BluetoothDevice.BOND_BONDING);
        shadowOf(Looper.getMainLooper()).idle();
        bondBroadcast(BluetoothDevice.BOND_NONE);
        // The expected list has five entries, so this adapter state change adds no listener event.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("found 00:11:22:33:44:55", "finished", "bonded", "bonding", "none"), events);
    }

    @Test
    public void connectReportsSuccessThenFailureOfTheSocket() throws Exception {
        CCBluetooth bluetooth = bluetooth();
        bluetooth.connect(device);
        awaitEvents(1);
        // The first connect reports error 0 and leaves a connected socket.
        assertTrue(bluetooth.getBluetoothSocket().isConnected());
        // After this socket is closed, the second connect is expected to report -1.
        bluetooth.getBluetoothSocket().close();
        bluetooth.connect(device);
        awaitEvents(2);
        assertEquals(List.of("connected 0", "connected -1"), events);
    }

    @Test
    public void pairedDevicesComeFromTheAdapter() {
        CCBluetooth bluetooth = bluetooth();
        shadowOf(bluetooth.getBluetoothAdapter()).setBondedDevices(Set.of(device));
        assertTrue(bluetooth.checkIsSupportBleDevice());
        assertEquals(List.of(device), bluetooth.getPairedDevices());
    }

    @Test
    public void withoutAnAdapterNothingIsSupported() {
        // Static shadow setting under which no adapter is available, so support checks fail and
        // the paired list comes back empty rather than null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        CCBluetooth bluetooth = bluetooth();
        assertFalse(bluetooth.checkIsSupportBleDevice());
        assertTrue(bluetooth.getPairedDevices().isEmpty());
    }
}
