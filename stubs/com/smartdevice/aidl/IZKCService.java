// Stand-in for the ZKC device service's IZKCService AIDL interface (the members CCZKC calls); Stub
// hands a bound binder on as the service within this process.
package com.smartdevice.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZKCService extends IInterface {
    void setModuleFlag(int flag) throws RemoteException;

    void printerInit() throws RemoteException;

    String getPrinterStatus() throws RemoteException;

    boolean checkPrinterAvailable() throws RemoteException;

    void printGBKText(String text) throws RemoteException;

    void printUnicodeText(String text) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void printImageGray(Bitmap bitmap) throws RemoteException;

    void printRasterImage(Bitmap bitmap) throws RemoteException;

    void printBitmapAlgin(Bitmap bitmap, int align, int right, int left) throws RemoteException;

    void generateSpace() throws RemoteException;

    abstract class Stub extends Binder implements IZKCService {
        private static final String DESCRIPTOR = "com.smartdevice.aidl.IZKCService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZKCService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so this gives null, where a
            // generated AIDL Stub would wrap that binder in a proxy.
            return local instanceof IZKCService ? (IZKCService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
