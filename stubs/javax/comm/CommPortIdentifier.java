/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves as a jar: a port
 * with a cash drawer on it. Only the members that SComm and PComm call are here.
 */
package javax.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Names starting with COM are serial ports, LPT parallel ones. There is one identifier per name, and
 * the drawer lives here, so it outlives a close and reopen of the port. A byte written to the port
 * opens the drawer, which shuts itself two seconds after it last opened.
 */
public class CommPortIdentifier {

	private static final Map<String, CommPortIdentifier> ports = new HashMap<>();
	private static final long SHUT_AFTER_MS = 2000;

	private final String name;
	private CommPort openPort = null;
	private long openedAt = 0;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static synchronized CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		if (portName == null || !(portName.startsWith("COM") || portName.startsWith("LPT")))
			throw new NoSuchPortException();
		return ports.computeIfAbsent(portName, CommPortIdentifier::new);
	}

	/**
	 * Opens the port at once, or throws PortInUseException while it is open; the timeout is not used.
	 */
	public synchronized CommPort open(String appName, int timeout) throws PortInUseException {
		if (openPort != null)
			throw new PortInUseException();
		openPort = name.startsWith("COM") ? new SerialPort(this) : new ParallelPort(this);
		return openPort;
	}

	synchronized void portClosed(CommPort port) {
		if (openPort == port)
			openPort = null;
	}

	synchronized void openDrawer() {
		openedAt = System.currentTimeMillis();
	}

	synchronized boolean drawerOpened() {
		return System.currentTimeMillis() - openedAt < SHUT_AFTER_MS;
	}
}
