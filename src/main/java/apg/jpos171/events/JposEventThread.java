/*
 * Delivers JavaPOS events to the callbacks object, either at once or, while suspended, by
 * buffering them. suspend() makes postEvent() store up to 30 events in arrival order. resume()
 * replays them in that order and then empties the buffer. run() and terminate() do nothing, so
 * events are delivered on the caller's thread.
 */
package apg.jpos171.events;

import jpos.events.DirectIOEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class JposEventThread implements Runnable {

	public JposEventThread(EventCallbacks cb) {

		this.cb = cb;
		initialize();

	}

	private void initialize() {
		evLevel = 0;
		for (int i = 0; i < MAXEV; ++i)
			eventStack[i] = null;
	}

	public void suspend() {
		freezeEvents = true;
	}

	public void resume() {
		int i;

		freezeEvents = false;

		if (evLevel > MAXEV)
			evLevel = MAXEV;
		for (i = 0; i < evLevel; ++i)
			fireEvent(eventStack[i]);
		initialize();
	}

	public void terminate() {

	}

	public void postEvent(JposEvent evt) {
		if (freezeEvents) {
			// Events beyond the stack capacity are dropped
			if (evLevel < MAXEV) {
				eventStack[evLevel] = evt;
				++evLevel;
			}
			if (evLevel > MAXEV)
				evLevel = MAXEV;
		} else
			fireEvent(evt);
	}

	public void run() {
	}

	/**
	 * Only direct-IO and status-update events reach the callbacks; any other event type, or null,
	 * is dropped without notice.
	 */
	private void fireEvent(JposEvent event) {
		if (event instanceof DirectIOEvent)
			fireDirectIOEvent((DirectIOEvent) event);
		if (event instanceof StatusUpdateEvent)
			fireStatusUpdateEvent((StatusUpdateEvent) event);
	}

	private void fireDirectIOEvent(DirectIOEvent event) {
		cb.fireDirectIOEvent(event);
	}

	private void fireStatusUpdateEvent(StatusUpdateEvent event) {
		cb.fireStatusUpdateEvent(event);
	}

	private EventCallbacks cb = null;

	private boolean freezeEvents = false;

	private static final int MAXEV = 30;

	private JposEvent eventStack[] = new JposEvent[MAXEV];

	private int evLevel = 0;
}
