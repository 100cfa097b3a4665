/*
 * Drives a printer that takes ESC or label commands through the gprinter library's PortManager.
 * openPort builds a port from the stored device type and Bluetooth address. The write methods send
 * raw bytes, or the command vectors built by CCLabelCommand and CCEscCommand, through that port.
 * Call setDeviceType and setBluetooth_MacAddress before openPort, since only the Bluetooth type
 * creates a port. Before any port exists, readData returns -1 and writes do nothing.
 */
package com.midevo.ccfmx;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.midevo.ccfmx.gprinter.CCEscCommand;
import com.midevo.ccfmx.gprinter.CCLabelCommand;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;

import java.io.IOException;
import java.util.Vector;

public class CCGPrinter {
    private final static int CONN_PRINTER = 0x12;
    private static final int PRINTER_COMMAND_ERROR = 0x008;
    private static final int CONN_STATE_DISCONN = 0x007;

    /**
     * Current port, replaced each time openPort creates one. closePort closes it but keeps the
     * reference.
     */
    private PortManager mPort;
    private Context appContext;
    private UsbManager usbManager;
    private PendingIntent mPermissionIntent;
    private static final int deviceType_BluetoothPort = 0;
    private static final int deviceType_UsbPort = 1;
    private static final int deviceType_EthernetPort = 2;
    private static final int deviceType_SerialPort = 3;
    private String Bluetooth_MacAddress;
    private int deviceType;
    private String SerialPort_Path;
    private int SerialPort_Baudrate;
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH};
    public interface CCGPrinterListener {
        void onConnecting();
        void onConnected();
    }
    private CCGPrinterListener printerListener = null;

    public void setPrinterListener(CCGPrinterListener listener){
        printerListener = listener;
    }

    public void setBluetooth_MacAddress(String bluetooth_MacAddress) {
        Bluetooth_MacAddress = bluetooth_MacAddress;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Only the application context is kept, so this object does not hold on to an Activity.
     */
    public CCGPrinter(Context context) {
        appContext = context.getApplicationContext();
        usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
    }

    /*打开端口*/
    public boolean openPort() {
        if (mPort != null) {
            // The earlier port is closed first, so reopening with a new address drops the old
            // connection.
            mPort.closePort();
        }
        // For any other device type no port is created. mPort keeps the port just closed, or is
        // null on the first call, which then returns false.
        if (this.deviceType == deviceType_BluetoothPort) {
            mPort = new BluetoothPort(Bluetooth_MacAddress);
        }
        return mPort != null && mPort.openPort();
    }

    /*关闭端口*/
    public boolean closePort() {
        if (mPort != null) {
            // Returns the library's close result, or false when no port has been created.
            return mPort.closePort();
        }
        return false;
    }

    /**
     * Fills buffer from the port and returns the library's read count, or -1 when no port has been
     * created.
     */
    public int readData(byte[] buffer) throws IOException {
        if (mPort != null) {
            return mPort.readData(buffer);
        }
        return -1;
    }

    /*写入数据*/
    public void writeDataImmediately(byte[] command) throws IOException {
        // Each byte is boxed into a Vector because the port's write method takes Vector<Byte>. For
        // example, a 3-byte array becomes a 3-element vector in the same order.
        final Vector<Byte> datas = new Vector<Byte>();
        for (int i = 0; i < command.length; i++)
        {
            datas.add(command[i]);
        }
        _writeDataImmediately(datas);
    }

    /*数据立即写入*/
    private void _writeDataImmediately(Vector<Byte> data) throws IOException {
        // When no port has been created, the data is dropped silently and no exception is thrown.
        if (mPort != null) {
            mPort.writeDataImmediately(data);
        }
    }

    /*发送命令数据*/
    public void sendLabelCommand(CCLabelCommand labelCommand) throws IOException {
        _writeDataImmediately(labelCommand.getCommand());
    }

    public void sendEscCommand(CCEscCommand escCommand) throws IOException {
        _writeDataImmediately(escCommand.getCommand());
    }
}
