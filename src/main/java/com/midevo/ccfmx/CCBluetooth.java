/*
 * Wraps the device's Bluetooth adapter for classic discovery, pairing and RFCOMM connection over
 * the standard serial port profile UUID. A broadcast receiver turns discovery and bond-state
 * broadcasts into calls on one BluetoothDeviceListener. connect opens the socket on a worker
 * thread, then posts the outcome through a Handler, so onConnected runs on the thread that built
 * this object. The caller sets the listener, calls registerBltReceiver, then startDiscovery and
 * createBond or connect, and finally unregisterReceiver. The socket of the latest connect attempt
 * is kept in an instance field and copied into a static field shared by all instances.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CCBluetooth {

    public static final int BLUE_TOOTH_OPEN = 1000;
    public static final int BLUE_TOOTH_CLOSE = 1001;
    public static final int BLUE_TOOTH_SEARTH = 1002;
    public static final int BLUE_TOOTH_MY_SEARTH = 1003;
    public static final int BLUE_TOOTH_CLEAR = 1004;

    private Context mContext;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    // 规定的标准SPP serviceUUID(必须这么写)
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Socket of the most recent connect attempt: replaced on every connect and closed when that
     * attempt fails, so getBluetoothSocket can return a closed socket.
     */
    private BluetoothSocket mBluetoothSocket;
    /**
     * Static copy of the latest socket, readable without an instance; it is set only when socket
     * creation returns non-null.
     */
    public static BluetoothSocket bluetoothSocket;

    /**
     * onFound, onDiscoverFinished and the three bond callbacks come from the broadcast receiver;
     * onConnected comes from the handler after connect.
     */
    public interface BluetoothDeviceListener {
        void onFound(BluetoothDevice btdevice);
        void onDiscoverFinished();
        void onBounded(BluetoothDevice btdevice);
        void onBoundNone(BluetoothDevice btdevice);
        void onBounding(BluetoothDevice btdevice);
        void onConnected(BluetoothDevice btDevice, int error); //error 0:无错误 -1:连接错误
        void onBeConnected(BluetoothDevice btDevice);
    }
    /**
     * Must be set before registerBltReceiver or connect, because the receiver and the handler call
     * it without a null check.
     */
    private BluetoothDeviceListener bluetoothDeviceListener = null;

    // 用BroadcastReceiver来取得搜索结果
    private BroadcastReceiver searchDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取设备信息
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 搜索到蓝牙设备
                bluetoothDeviceListener.onFound(device);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 搜索蓝牙结束
                bluetoothDeviceListener.onDiscoverFinished();
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 配对状态改变
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond-state broadcasts are dispatched by the device's current state; a state
                // outside these three cases produces no callback.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        bluetoothDeviceListener.onBounded(device);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        bluetoothDeviceListener.onBounding(device);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        bluetoothDeviceListener.onBoundNone(device);
                        break;
                }
            }
        }
    };

    // 连接的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 4 is handled: it is the code connect posts, with obj the device and arg1 0
            // on success or -1 on failure.
            switch (msg.what) {
                case 4:
                    BluetoothDevice btDevice = (BluetoothDevice)msg.obj;
                    bluetoothDeviceListener.onConnected(btDevice,msg.arg1);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * The adapter stays null when the Bluetooth service or adapter is unavailable;
     * checkIsSupportBleDevice reports this. startDiscovery, cancelDiscovery, connect and
     * autoConnect use the adapter without checking, so callers should check first.
     */
    public CCBluetooth(Context context) {
        mContext = context;
        // 获得设备默认的蓝牙适配器
        if (null != bluetoothManager) {
            return;
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null != bluetoothManager){
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * The user's answer to the enable prompt arrives in the activity's onActivityResult with
     * request code 666.
     */
    public void openBleDevice(Activity activity){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 666);
    }

    public boolean checkIsSupportBleDevice(){
        return getBluetoothAdapter() != null;
    }

    public boolean checkIsBleDeviceOn(){
        return getBluetoothAdapter() !=null && getBluetoothAdapter().isEnabled();
    }

    // 开始搜索
    public boolean startDiscovery() {
        // A discovery that is already running is cancelled first, so the new one starts from
        // scratch. The adapter's result is ignored, so this always returns true.
        if(getBluetoothAdapter().isDiscovering()){
            cancelDiscovery();
        }
        getBluetoothAdapter().startDiscovery();
        return true;
    }

    // 取消搜索
    public boolean cancelDiscovery() {
        return  getBluetoothAdapter().cancelDiscovery();
    }

    // 注册蓝牙广播
    public void registerBltReceiver() {
        // 注册蓝牙监听
        IntentFilter receiveActionFilter = new IntentFilter();
        receiveActionFilter.addAction(BluetoothDevice.ACTION_FOUND);
        receiveActionFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        receiveActionFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Scan mode and adapter state changes are also received, but onReceive takes no action for
        // them.
        receiveActionFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        receiveActionFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(searchDevices, receiveActionFilter);
    }

    // 注销蓝牙广播
    public void unregisterReceiver(Context context) {
        // Must be given the same context passed to the constructor, since the receiver was
        // registered on mContext. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(searchDevices);
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().cancelDiscovery();
        }
    }

    /**
     * Returns a new list the caller may change. It is empty when there is no adapter or no bonded
     * device.
     */
    public List<BluetoothDevice> getPairedDevices(){
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        if (getBluetoothAdapter() == null){
            return devices;
        }
        // 已配对的设备
        Set<BluetoothDevice> pairedDevices = getBluetoothAdapter().getBondedDevices();
        if(pairedDevices.size() > 0){
            for(BluetoothDevice device : pairedDevices){
                devices.add(device);
            }
        }
        return devices;
    }

    // 蓝牙连接的方法
    public void connect(BluetoothDevice btDev) {
        final BluetoothDevice btDevice = btDev;
        new Thread( new Runnable() {
            @Override
            public void run() {
                Message msg=new Message();
                try {
                    // Creates an RFCOMM socket to the remote service record with the SPP UUID; the
                    // remote device must offer that service.
                    mBluetoothSocket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    if(null!= mBluetoothSocket){
                        bluetoothSocket = mBluetoothSocket;
                    }
                    // A running discovery slows down the connection and can make it fail, so it is
                    // stopped before connecting.
                    if(getBluetoothAdapter().isDiscovering()){
                        getBluetoothAdapter().cancelDiscovery();
                    }
                    // 建立socket连接 (阻塞)
                    if(!getBluetoothSocket().isConnected()){
                        getBluetoothSocket().connect();
                    }
                    if(handler==null){
                        return;
                    }else{
                        msg.what=4;
                        msg.obj = btDevice;
                        msg.arg1=0;
                        // sendMessage moves the result to the handler's thread, where onConnected
                        // is called with error 0.
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, including an IOException from the blocking connect, is
                    // reported as -1 and the socket is closed.
                    msg.what=4;
                    msg.obj = btDevice;
                    msg.arg1=-1;
                    handler.sendMessage(msg);
                    try {
                        // A failure while closing is only logged and does not change the -1 result
                        // already posted.
                        if (getBluetoothSocket() != null) {
                            getBluetoothSocket().close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 先配对,已配对则直接连接
    public void createBond(BluetoothDevice btDev) {
        final BluetoothDevice btDevice = btDev;
        new Thread( new Runnable() {
            @Override
            public void run() {
                // A device in BOND_BONDING gets no action. After createBond starts pairing, no
                // connection is made here: onBounded reports the paired device through the
                // receiver, and the caller must then call connect.
                if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
                    btDevice.createBond();
                }
                else if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                    connect(btDevice);
                }
            }
        }).start();
    }

    // 自动连接
    public void autoConnect(String address,Handler handler){
        if(getBluetoothAdapter().isDiscovering()){
            getBluetoothAdapter().cancelDiscovery();
        }
        // address must be a valid Bluetooth MAC string, otherwise getRemoteDevice throws
        // IllegalArgumentException.
        BluetoothDevice remoteDevice = getBluetoothAdapter().getRemoteDevice(address);
        connect(remoteDevice);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public BluetoothSocket getBluetoothSocket() {
        return mBluetoothSocket;
    }

    public void setBluetoothDeviceListener(BluetoothDeviceListener listener){
        bluetoothDeviceListener = listener;
    }
}
