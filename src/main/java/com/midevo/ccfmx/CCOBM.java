/*
 * Connects a device-specific scanner and printer library to the app. Scan results arrive as
 * messages on a Handler and are passed to the CCListener as text, and printText sends text over
 * the printer connection. The constructor uses the build model, release and manufacturer to decide
 * whether the scan event and printer objects exist. startScan, stopScan and ReceiveKeyCode call
 * static ScanConnect methods on any device.
 */
package com.midevo.ccfmx;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obm.mylibrary.BluetoothPrint;
import com.obm.mylibrary.PrintConnect;
import com.obm.mylibrary.ScanConnect;
import com.obm.mylibrary.ScanEvent;
import com.obm.mylibrary.ScanPrint7s;

public class CCOBM {
    /**
     * Message code given to ScanEvent, so that handleMessage can tell scan results apart from
     * other messages.
     */
    private static final int MSG_SCANRESULT = 11;
    private Context appContext = null;
    private ScanEvent scanEvent = null;
    private BluetoothPrint bluetoothPrint;
    private PrintConnect printConnect;

    public interface CCListener {
        void onScanResult(String keyCode_Str);
    }
    private CCListener listener = null;

    /**
     * Scanner and printer are set up only on the two listed model, release and manufacturer
     * combinations. On any other device, scanEvent and printConnect stay null, so stopScan only
     * stops the scan engine and printText prints nothing.
     */
    public CCOBM(Context context) {
        appContext = context.getApplicationContext();
        if ((Build.MODEL.equals("8610") && Build.VERSION.RELEASE.equals("4.4.2") && Build.MANUFACTURER.equals("SW"))
                ||  (Build.MODEL.equals("msm8909_512") && Build.VERSION.RELEASE.equals("5.1.1") && Build.MANUFACTURER.equals("unknown"))){
            ScanPrint7s.init(appContext);
            // handler is already set at this point: field initializers run before the constructor
            // body, whatever their order in the source.
            scanEvent = new ScanEvent(context,handler,MSG_SCANRESULT);
            printConnect = new PrintConnect(context);
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SCANRESULT:
                    // A scan result is dropped when no listener is set; msg.obj is passed on as
                    // its toString text.
                    if (listener != null) {
                        listener.onScanResult(msg.obj.toString());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void startScan() {
        ScanConnect.startScan();
    }

    public void stopScan() {
        ScanConnect.stopScan();
        if (scanEvent != null) scanEvent.scan_stop();
    }

    public void ReceiveKeyCode(int key) {
        ScanConnect.receive(key);
    }

    public void printText(String text) {
        if (printConnect != null) printConnect.send(text);
    }

    public void setAlignment(int alignment) {
    }

    public void setListener(CCListener listener) {
        this.listener = listener;
    }
}
