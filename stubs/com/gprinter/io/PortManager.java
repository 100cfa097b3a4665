// Stand-in for the GPrinter SDK's PortManager: a port to a printer that bytes are written to and read
// from.
package com.gprinter.io;

import java.io.IOException;
import java.util.Vector;

public abstract class PortManager {
    public abstract boolean openPort();

    public abstract boolean closePort();

    /** Bytes the printer sent, or -1 when the port is not open. */
    public abstract int readData(byte[] buffer) throws IOException;

    public abstract void writeDataImmediately(Vector<Byte> data) throws IOException;
}
