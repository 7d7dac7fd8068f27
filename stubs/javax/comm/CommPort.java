/*
 * Stand-in for the Java Communications API (javax.comm): what serial and parallel ports share. Each
 * byte written opens the drawer on the port.
 */
package javax.comm;

import java.io.IOException;
import java.io.OutputStream;

public abstract class CommPort {

	protected final CommPortIdentifier identifier;
	private boolean closed = false;

	CommPort(CommPortIdentifier identifier) {
		this.identifier = identifier;
	}

	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			public void write(int b) throws IOException {
				if (closed)
					throw new IOException("Port closed");
				identifier.openDrawer();
			}
		};
	}

	public void close() {
		closed = true;
		identifier.portClosed(this);
	}
}
