/*
 * Tests the cash drawer service end to end through jpos.CashDrawer and logical names from
 * jpos.xml. Each test records the StatusUpdate and DirectIO events it sees as strings, then checks
 * them in order. In the javax.comm classes shown, a byte written to a port opens its drawer, and
 * the drawer reads shut 2000 ms later. Serial drawers therefore post status 1 and then 0 about two
 * seconds apart, which sets the test timings. Open, claim and enable must come in that order
 * before any drawer call.
 */
package apg.jpos171.cd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Drives the service through jpos.CashDrawer and the shipped jpos.xml, as a POS application does.
 * The stand-in drawers shut themselves two seconds after they open.
 */
class CashDrawerServiceTest {

	private CashDrawer drawer;
	/**
	 * Listener callbacks may run on another thread while awaitEvents reads this list, so it uses a
	 * copy-on-write list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Each test gets a fresh CashDrawer, so no listeners or state carry over from the test before.
	 */
	@BeforeEach
	void listen() {
		drawer = new CashDrawer();
		drawer.addStatusUpdateListener(e -> events.add("status " + e.getStatus()));
		drawer.addDirectIOListener(e -> events.add("directIO " + e.getEventNumber()));
	}

	/**
	 * Closes a device the test left open, so the next test can open and claim the same logical
	 * name and port again.
	 */
	@AfterEach
	void closeDrawer() throws JposException {
		if (drawer.getState() != JposConst.JPOS_S_CLOSED)
			drawer.close();
	}

	/** Registers a copy of a shipped entry under a new name, with one property changed or removed. */
	private static String entryLike(String shipped, String name, String property, String value) {
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		// Copies the shipped entry so that jpos.xml's own entry keeps its properties for later
		// tests.
		JposEntry entry = ((SimpleEntry) registry.getJposEntry(shipped)).copy();
		entry.modifyPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME, name);
		// A null value removes the property instead of setting it, as in
		// entryWithoutDeviceIdHasNoService.
		if (value == null)
			entry.removeProperty(property);
		else
			entry.modifyPropertyValue(property, value);
		registry.addJposEntry(name, entry);
		return name;
	}

	private void enable(String logicalName) throws JposException {
		drawer.open(logicalName);
		drawer.claim(1000);
		drawer.setDeviceEnabled(true);
	}

	/**
	 * Use this when only setDeviceEnabled is expected to fail; open and claim must still succeed.
	 */
	private void enable(String logicalName, int errorCode) throws JposException {
		drawer.open(logicalName);
		drawer.claim(1000);
		assertFails(errorCode, () -> drawer.setDeviceEnabled(true));
	}

	/**
	 * Polls every 50 ms until at least as many events as expected arrive, up to 5000 ms, then
	 * compares the whole list. Events still arriving after the count is reached make the
	 * comparison fail.
	 */
	private void awaitEvents(String... expected) throws InterruptedException {
		for (int waited = 0; waited < 5000 && events.size() < expected.length; waited += 50)
			Thread.sleep(50);
		assertEquals(List.of(expected), events);
	}

	private static void assertFails(int errorCode, Executable call) {
		assertEquals(errorCode, assertThrows(JposException.class, call).getErrorCode());
	}

	@Test
	void openDescribesTheDeviceOfTheEntrysDeviceId() throws JposException {
		// Columns: logical name, physical description, CapStatus, CapStatusMultiDrawerDetect,
		// physical device name and description prefix. The last row is a ParallelDrawer copy with
		// DeviceID 7.
		Object[][] expected = {
				{ "SerialDrawer", "Model 484A SerialPRO(r) II Interface", true, false, "", "APG Model 484A" },
				{ "SmartSerialDrawer", "Model 212A Smart SerialPRO(r) Interface", true, true, "", "APG Model 212A" },
				{ "ParallelDrawer", "Model 182 ParallelPRO(tm) Interface", false, false, "", "APG Model 182" },
				{ "USBDrawer", "Model 554 USBPro(tm) Interface", true, false, "CD554_1", "APG Model 554" },
				{ entryLike("ParallelDrawer", "GenericDrawer", "DeviceID", "7"), "Un-determined CashDrawer device", false, false, "",
						"APG JavaPOS Generic" } };
		for (Object[] device : expected) {
			drawer.open((String) device[0]);
			assertEquals(device[1], drawer.getPhysicalDeviceDescription(), (String) device[0]);
			assertTrue(drawer.getDeviceServiceDescription().startsWith((String) device[5]), (String) device[0]);
			// In the JavaPOS encoding this is version 1.7.1 (major times 1000000, plus minor times
			// 1000, plus build).
			assertEquals(1007001, drawer.getDeviceServiceVersion());
			assertEquals(device[2], drawer.getCapStatus(), (String) device[0]);
			assertEquals(device[3], drawer.getCapStatusMultiDrawerDetect(), (String) device[0]);
			assertEquals(device[4], drawer.getPhysicalDeviceName());
			drawer.close();
		}
	}

	@Test
	void entryWithoutDeviceIdHasNoService() {
		String name = entryLike("SerialDrawer", "NoDeviceIdDrawer", "DeviceID", null);
		assertFails(JposConst.JPOS_E_NOSERVICE, () -> drawer.open(name));
	}

	@Test
	void serialDrawerOpensAndReportsItsCtsLine() throws Exception {
		enable("SerialDrawer");
		// Enabling posts the current state at once: 0 is drawer closed and 1 is drawer open.
		awaitEvents("status 0");
		drawer.openDrawer();
		assertTrue(drawer.getDrawerOpened());
		// The 1 follows openDrawer, and the 0 comes about two seconds later, when the drawer shuts
		// on its own.
		awaitEvents("status 0", "status 1", "status 0");
		assertFalse(drawer.getDrawerOpened());
		drawer.release();
		drawer.close();
		assertEquals(JposConst.JPOS_S_CLOSED, drawer.getState());
	}

	@Test
	void smartSerialDrawerReportsItsRiLine() throws Exception {
		enable("SmartSerialDrawer");
		drawer.openDrawer();
		assertTrue(drawer.getDrawerOpened());
		awaitEvents("status 0", "status 1", "status 0");
	}

	@Test
	void parallelDrawerAlwaysReadsClosedAndPostsNoStatus() throws Exception {
		enable("ParallelDrawer");
		drawer.openDrawer();
		assertFalse(drawer.getDrawerOpened());
		// Gives any status event time to arrive before checking that none came.
		Thread.sleep(300);
		assertEquals(List.of(), events);
	}

	@Test
	void usbDrawerOpensAndWaitReturnsOnceItShuts() throws Exception {
		enable("USBDrawer");
		awaitEvents("status 0");
		// the second disable finds no poller to stop; the next enable still polls
		drawer.setDeviceEnabled(false);
		drawer.setDeviceEnabled(false);
		drawer.setDeviceEnabled(true);
		// Each enable posts its own initial status 0.
		awaitEvents("status 0", "status 0");
		drawer.openDrawer();
		assertTrue(drawer.getDrawerOpened());
		// The arguments are beep timeout, frequency, duration and delay. The call returns once the
		// drawer reads shut, about two seconds after opening.
		drawer.waitForDrawerClose(1000, 500, 100, 500);
		assertFalse(drawer.getDrawerOpened());
		awaitEvents("status 0", "status 0", "status 1", "status 0");
	}

	@Test
	void callsNeedAClaimAndAnEnabledDevice() throws JposException {
		drawer.open("ParallelDrawer");
		assertFails(JposConst.JPOS_E_NOTCLAIMED, () -> drawer.setDeviceEnabled(true));
		drawer.claim(1000);
		assertFails(JposConst.JPOS_E_DISABLED, drawer::openDrawer);
	}

	@Test
	void releaseOfAnEnabledDeviceStopsItsStatusAndFreesThePort() throws Exception {
		enable("SerialDrawer");
		awaitEvents("status 0");
		drawer.release();
		assertFalse(drawer.getDeviceEnabled());
		// the drawer, opened by hand on the freed port, opens and shuts with no event
		SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier("COM1").open("test", 0);
		try (OutputStream out = port.getOutputStream()) {
			out.write(7);
			// CTS reads true again only once the drawer has shut, about 2000 ms after the write.
			for (int waited = 0; waited < 5000 && !port.isCTS(); waited += 50)
				Thread.sleep(50);
		} finally {
			port.close();
		}
		assertEquals(List.of("status 0"), events);
	}

	@Test
	void failedEnableLeavesTheDeviceDisabled() throws JposException {
		enable(entryLike("SerialDrawer", "BadBaudRateDrawer", "BaudRate", "9"), JposConst.JPOS_E_ILLEGAL);
		assertFalse(drawer.getDeviceEnabled());
		assertFails(JposConst.JPOS_E_DISABLED, drawer::openDrawer);
		drawer.close();
		// getPortIdentifier throws NoSuchPortException for names that start with neither COM nor
		// LPT, and enable reports that as JPOS_E_FAILURE.
		enable(entryLike("SerialDrawer", "UnknownPortDrawer", "PortName", "XYZ1"), JposConst.JPOS_E_FAILURE);
	}

	@Test
	void portTypeOutOfRangeIsDerivedFromDeviceId() throws JposException {
		// A PortType of 9 is out of range, yet enabling still succeeds because the port type comes
		// from DeviceID.
		enable(entryLike("ParallelDrawer", "NoPortTypeDrawer", "PortType", "9"));
		assertTrue(drawer.getDeviceEnabled());
	}

	@Test
	void waitForDrawerCloseChecksItsArgumentsAndBeepsUntilShut() throws Exception {
		enable("SerialDrawer");
		// Each row breaks one argument: a timeout of 0, a frequency of 30001, a duration of 0 or a
		// delay of 30001.
		int[][] illegal = { { 0, 1, 1, 1 }, { 1, 30001, 1, 1 }, { 1, 1, 0, 1 }, { 1, 1, 1, 30001 } };
		for (int[] a : illegal)
			assertFails(JposConst.JPOS_E_ILLEGAL, () -> drawer.waitForDrawerClose(a[0], a[1], a[2], a[3]));
		drawer.openDrawer();
		long start = System.currentTimeMillis();
		// The 100 ms timeout passes long before the drawer shuts at about 2000 ms, yet the call
		// returns only after more than a second.
		drawer.waitForDrawerClose(100, 500, 100, 100);
		assertTrue(System.currentTimeMillis() - start > 1000);
		assertFalse(drawer.getDrawerOpened());
	}

	@Test
	void directIOSendsTheDataAndNumbersItsEvents() throws Exception {
		enable("ParallelDrawer");
		drawer.directIO(0, new int[] { 7 }, null);
		drawer.directIO(0, new int[] { 7, 7 }, null);
		// Events are numbered 1 and 2 in call order, and the numbers do not depend on the data
		// sent.
		awaitEvents("directIO 1", "directIO 2");
	}

	@Test
	void frozenEventsAreHeldFromBeforeEnableAndDeliveredInOrder() throws Exception {
		drawer.open("SerialDrawer");
		drawer.claim(1000);
		// Freezing before enable also holds back the initial status 0 that enable posts.
		drawer.setFreezeEvents(true);
		drawer.setDeviceEnabled(true);
		drawer.directIO(0, new int[0], null);
		assertEquals(List.of(), events);
		drawer.setFreezeEvents(false);
		// No wait is made, so the held events must be delivered before setFreezeEvents(false)
		// returns.
		assertEquals(List.of("status 0", "directIO 1"), events);
	}

	@Test
	void checkHealthSetsItsTextAndRefusesInteractive() throws JposException {
		enable("ParallelDrawer");
		drawer.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Successful", drawer.getCheckHealthText());
		drawer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
		assertEquals("External HCheck: Successful", drawer.getCheckHealthText());
		assertFails(JposConst.JPOS_E_ILLEGAL, () -> drawer.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
	}

	@Test
	void closeReleasesAClaimedDevice() throws JposException {
		enable("SerialDrawer");
		// close is called with no release first, so it must drop the claim and stop the device
		// itself for the reopen below to work.
		drawer.close();
		assertEquals(JposConst.JPOS_S_CLOSED, drawer.getState());
		enable("SerialDrawer");
		assertTrue(drawer.getDeviceEnabled());
	}
}
