/*
 * Wraps a bound Android service, reached through the IZKCService interface, that drives the
 * device's modules, such as the printer. Constructing the object starts the bind. The connection
 * callback stores the service proxy and sends the power-on flag. Nearly every public method
 * forwards one call to that proxy, catches RemoteException, prints its stack trace, and returns
 * null or false where a value is expected. mIzkcService stays null until the connection arrives
 * and again after a disconnect, and only unbindService and checkZKCDeviceService test it, so
 * callers need checkZKCDeviceService to return true before using the rest.
 */
package com.midevo.ccfmx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.smartdevice.aidl.ICallBack;
import com.smartdevice.aidl.IZKCService;

public class CCZKC {

    /**
     * Module numbers passed to setModuleFlag; only the two power flags below are used inside this
     * class.
     */
    public static int ModuleFlag_psam = 1;
    public static int ModuleFlag_magneticCard = 2;
    public static int ModuleFlag_cscreen = 3;
    public static int ModuleFlag_scanner = 4;
    public static int ModuleFlag_printer = 0;

    public static int ModuleFlag_openpower = 8;
    public static int ModuleFlag_closepower = 9;

    private Context appContext;
    public IZKCService mIzkcService;
    private ICallBack mCallBack;
    /**
     * Callbacks for the bind started in bindService; they run after bindService returns, so
     * mIzkcService is filled in later, not during construction.
     */
    private android.content.ServiceConnection mServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            Log.e("client", "onServiceDisconnected");
            // Clearing the proxy makes checkZKCDeviceService report false and makes unbindService
            // skip closePower.
            mIzkcService = null;
            Toast.makeText(appContext, "服务绑定失败!", Toast.LENGTH_SHORT).show();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("client", "onServiceConnected");
            // asInterface can yield null, hence the guard before the power-on call.
            mIzkcService = IZKCService.Stub.asInterface(service);
            if (mIzkcService != null) {
                try {
                    mIzkcService.setModuleFlag(ModuleFlag_openpower);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The connection is asynchronous, so right after this constructor returns mIzkcService is
     * still null.
     */
    public CCZKC(Context context) {
        appContext = context;
        bindService();
    }

    /**
     * Unbinds only when the collector finalizes this object, so callers do not control when that
     * happens.
     */
    @Override
    protected void finalize() {
        unbindService();
    }

    public void bindService() {
        // setPackage makes the intent explicit, which bindService needs on newer Android versions.
        Intent intent = new Intent("com.zkc.aidl.all");
        intent.setPackage("com.smartdevice.aidl");
        appContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Power is cut first, while the service reference is still held; after a disconnect there
        // is none to cut.
        if (mIzkcService != null) closePower();
        appContext.unbindService(mServiceConn);
    }

    /**
     * Returns false, with a toast, whenever no proxy is held, including while the bind is still
     * pending.
     */
    public boolean checkZKCDeviceService() {
        if (mIzkcService != null) return true;
        Toast.makeText(appContext, "未安装ZKC设备服务!", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void openPower() {
        try {
            mIzkcService.setModuleFlag(ModuleFlag_openpower);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Blocks the calling thread for one second after the power-on flag is sent.
        SystemClock.sleep(1000);
    }

    public void closePower() {
        try {
            mIzkcService.setModuleFlag(ModuleFlag_closepower);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setModuleFlag(int moduleflag) {
        try {
            mIzkcService.setModuleFlag(moduleflag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printerInit() {
        try {
            mIzkcService.printerInit();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the remote call fails.
     */
    public String getPrinterStatus() {
        try {
            return mIzkcService.getPrinterStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false if the remote call fails.
     */
    public boolean checkPrinterAvailable() {
        try {
            return mIzkcService.checkPrinterAvailable();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void printGBKText(String gbkstring) {
        try {
            mIzkcService.printGBKText(gbkstring);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printUnicodeText(String utfstring) {
        try {
            mIzkcService.printUnicodeText(utfstring);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * These values match the case labels in printPic.
     */
    public static int ImageType_POINT = 0;
    public static int ImageType_GRAY = 1;
    public static int ImageType_RASTER = 2;

    /**
     * A null bitmap is ignored; type 0, 1 or 2 picks one of three remote print calls, and any
     * other value does nothing.
     */
    public void printPic(Bitmap bitmap, int type) {
        if (bitmap == null) return;
        switch (type) {
            case 0: //ImageType_POINT
                try {
                    mIzkcService.printBitmap(bitmap);
                } catch (RemoteException e) {
                    Log.e("", "远程服务未连接...");
                    e.printStackTrace();
                }
                break;
            case 1: //ImageType_GRAY
                try {
                    mIzkcService.printImageGray(bitmap);
                } catch (RemoteException e) {
                    Log.e("", "远程服务未连接...");
                    e.printStackTrace();
                }
                break;
            case 2: //ImageType_RASTER
                try {
                    mIzkcService.printRasterImage(bitmap);
                } catch (RemoteException e) {
                    Log.e("", "远程服务未连接...");
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Alignment and the two margins are passed to the service unchanged; a null bitmap is ignored.
     */
    public void printBitmapAlgin(final Bitmap bitmap, final int aligh, int rigth, int left) {
        if (bitmap == null) return;
        try {
            mIzkcService.printBitmapAlgin(bitmap, aligh, rigth, left);
        } catch (RemoteException e) {
            Log.e("", "远程服务未连接...");
            e.printStackTrace();
        }
    }

    public void generateSpace() {
        try {
            mIzkcService.generateSpace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
