// Stand-in for the OBM terminal library's BluetoothPrint: the Bluetooth printer type, which CCOBM
// only declares.
package com.obm.mylibrary;

public class BluetoothPrint {
}
