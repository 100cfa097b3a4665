// Stand-in for the ZKC device service's ICallBack AIDL interface.
package com.smartdevice.aidl;

import android.os.IInterface;

public interface ICallBack extends IInterface {
}
