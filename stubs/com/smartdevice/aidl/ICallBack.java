// Stand-in for the ZKC device service's ICallBack AIDL interface.
package com.smartdevice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICallBack extends IInterface {
    void onReturnValue(byte[] buffer, int size) throws RemoteException;
}
