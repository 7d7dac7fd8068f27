/*
 * Stand-in for the Java Communications API (javax.comm): a serial port with a cash drawer on it. CTS
 * and RI are set while the drawer is shut.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;

public class SerialPort extends CommPort {

	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;

	SerialPort(CommPortIdentifier identifier) {
		super(identifier);
	}

	/** The line settings have no effect on the stand-in drawer. */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
	}

	public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
	}

	public void setDTR(boolean dtr) {
	}

	public boolean isCTS() {
		return !identifier.drawerOpened();
	}

	public boolean isRI() {
		return !identifier.drawerOpened();
	}

	/** The drawer sends nothing back. */
	public InputStream getInputStream() throws IOException {
		return InputStream.nullInputStream();
	}
}
