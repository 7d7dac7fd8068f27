/*
 * Stand-in for the Java Communications API (javax.comm): a parallel port with a cash drawer on it.
 */
package javax.comm;

public class ParallelPort extends CommPort {

	ParallelPort(CommPortIdentifier identifier) {
		super(identifier);
	}
}
