// Stand-in for the ZKC device service (action com.zkc.aidl.all): keeps the power and module state,
// what was printed, and the printer's status.
package com.smartdevice.aidl;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ZKCDeviceService extends Service {
    public static final int FLAG_OPEN_POWER = 8;
    public static final int FLAG_CLOSE_POWER = 9;
    public static final String STATUS_NORMAL = "normal";

    private boolean powerOn;
    private int module = -1;
    private String status = STATUS_NORMAL;
    private final List<String> printed = new ArrayList<>();

    private final IZKCService.Stub binder = new IZKCService.Stub() {
        @Override
        public void setModuleFlag(int flag) {
            if (flag == FLAG_OPEN_POWER || flag == FLAG_CLOSE_POWER) {
                powerOn = flag == FLAG_OPEN_POWER;
            } else {
                module = flag;
            }
        }

        @Override
        public void printerInit() {
            print("init");
        }

        @Override
        public String getPrinterStatus() {
            return powerOn ? status : "power off";
        }

        @Override
        public boolean checkPrinterAvailable() {
            return powerOn && STATUS_NORMAL.equals(status);
        }

        @Override
        public void printGBKText(String text) {
            print("gbk:" + text);
        }

        @Override
        public void printUnicodeText(String text) {
            print("unicode:" + text);
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            print("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void printImageGray(Bitmap bitmap) {
            print("gray:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void printRasterImage(Bitmap bitmap) {
            print("raster:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void printBitmapAlgin(Bitmap bitmap, int align, int right, int left) {
            print("align" + align + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void generateSpace() {
            print("space");
        }
    };

    private synchronized void print(String what) {
        if (powerOn) {
            printed.add(what);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized int getModule() {
        return module;
    }

    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }

    /** The printer's state as the device reports it, for example "paper out". */
    public synchronized void setStatus(String status) {
        this.status = status;
    }
}
