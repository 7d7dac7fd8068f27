/*
 * Abstract base service that holds the JavaPOS common properties for an APG cash drawer.
 * setJposEntry() runs when the factory creates the instance. It copies the vendor properties into
 * string fields, derives the USB extension and the port type, and picks descriptions and
 * capabilities from the device ID. open() then sets the control information and the idle state.
 * close() releases if needed and blanks the reported properties. Most other BaseService methods
 * are empty here.
 */
package apg.jpos171.util;

import java.util.Enumeration;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import jpos.util.JposEntryUtility;

public abstract class DeviceService implements BaseService,
		JposServiceInstance {

	public String getCheckHealthText() throws JposException {
		return checkHealthText;
	}

	public boolean getClaimed() throws JposException {
		return claimed;
	}

	public String getDeviceControlDescription() throws JposException {
		return deviceControlDescription;
	}

	public int getDeviceControlVersion() throws JposException {
		return deviceControlVersion;
	}

	public boolean getDeviceEnabled() throws JposException {
		return deviceEnabled;
	}

	/**
	 * Only records the flag; no port is opened or closed here.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		this.deviceEnabled = deviceEnabled;
	}

	public String getDeviceServiceDescription() throws JposException {
		return deviceServiceDescription;
	}

	public int getDeviceServiceVersion() throws JposException {
		return deviceServiceVersion;
	}

	public boolean getFreezeEvents() throws JposException {
		return freezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		this.freezeEvents = freezeEvents;
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() throws JposException {
		return physicalDeviceName;
	}

	/**
	 * Stays 0 until open() sets JPOS_S_IDLE.
	 */
	public int getState() throws JposException {
		return state;
	}

	/**
	 * claim, checkHealth, directIO, openDrawer, release and deleteInstance are empty here and
	 * change neither claimed nor state.
	 */
	public void claim(int timeout) throws JposException {

	}

	/**
	 * After the optional release, properties read back as empty or zero and state is
	 * JPOS_S_CLOSED. The connection settings and capabilities read by setJposEntry are kept.
	 */
	public void close() throws JposException {

		if (claimed && !released)
			release();
		checkHealthText = "";
		claimed = false;
		deviceEnabled = false;
		deviceControlDescription = "";
		deviceControlVersion = 0;
		deviceServiceDescription = "";
		deviceServiceVersion = 0;
		freezeEvents = false;
		physicalDeviceDescription = "";
		physicalDeviceName = "";
		state = JposConst.JPOS_S_CLOSED;

	}

	public void checkHealth(int level) throws JposException {

	}

	public void directIO(int command, int[] data, Object object)
			throws JposException {

	}

	/**
	 * The service and physical-device descriptions are not touched, since setJposEntry fills them.
	 * deviceControlVersion 1007001 follows the JavaPOS major*1000000 + minor*1000 + build
	 * encoding, which gives 1.7.1.
	 */
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		claimed = false;
		deviceEnabled = false;
		deviceControlDescription = "APG CashDrawer JavaPOS Control, (C) 1999-2004 APG Cash Drawer Inc.";
		deviceControlVersion = 1007001;
		freezeEvents = false;
		state = JposConst.JPOS_S_IDLE;
	}

	public void openDrawer() throws JposException {
	}

	public void release() throws JposException {

	}

	public void deleteInstance() throws JposException {
	}

	/**
	 * Each vendor key that matches overwrites its field, and unmatched keys are ignored. Values
	 * are cast to String, so a non-string value throws ClassCastException, which the factory
	 * reports as JPOS_E_NOSERVICE.
	 */
	void setJposEntry(JposEntry jposEntry) {
		String key;
		Enumeration voKeys;
		Object value;

		this.jposEntry = jposEntry;
		voKeys = JposEntryUtility.getVendorPropNames(this.jposEntry);
		while (voKeys.hasMoreElements()) {
			key = (String) voKeys.nextElement();
			value = this.jposEntry.getPropertyValue(key);

			if (key.equals("PhysicalDevice")) {
				physicalDeviceName = (String) value;
			}
			// Checked for every key, so it uses whatever PhysicalDevice name has been read so far.
			// A seven-character name such as CD554-2 takes the last character minus one, giving
			// "1". Other CD554 names give "0". A non-digit last character throws
			// NumberFormatException.
			if (physicalDeviceName.startsWith("CD554")) {
				if (physicalDeviceName.length() == 7) {
					uExt = physicalDeviceName.substring(6);
					int iUExt = Integer.valueOf(uExt) - 1;
					uExt = iUExt + "";
				} else
					uExt = "0";
			}
			if (key.equals("DeviceID"))
				deviceID = (String) value;
			if (key.equals("FirstOC"))
				openChar1 = (String) value;
			if (key.equals("SecondOC"))
				openChar2 = (String) value;
			if (key.equals("PortType")) {
				portType = (String) value;
			}
			if (key.equals("PortName")) {
				port = (String) value;
			}
			if (key.equals("DrawerNo")) {
				drawerNo = (String) value;
			}
			if (key.equals("BaudRate")) {
				baudRate = (String) value;
			}
			if (key.equals("DataBitLen")) {
				dataBits = (String) value;
			}
			if (key.equals("StopBits")) {
				stopBits = (String) value;
			}
			if (key.equals("Parity")) {
				parity = (String) value;
			}
			if (key.equals("HandShaking")) {
				handShaking = (String) value;
			}
			if (key.equals("Status")) {
				status = (String) value;
			}
			if (key.equals("Timeout")) {
				timeout = (String) value;
			}
		}

		// Derive the PortType from the DeviceID when it is out of range
		int ii = Integer.valueOf(deviceID).intValue();
		// DeviceID and PortType must both be numeric strings. If either key was absent the field
		// is still "", and Integer.valueOf throws NumberFormatException.
		int pi = Integer.valueOf(portType).intValue();

		// Example: PortType "5" with DeviceID 3 becomes "2". A DeviceID outside 0..3 leaves the
		// out-of-range PortType as read.
		if (pi < 0 || pi > 2) {
			if (ii == 0) // SerialPro II
				portType = "0";
			if (ii == 1) // SmartSerial
				portType = "0";
			if (ii == 2) // Parallel
				portType = "1";
			if (ii == 3) // USBPro
				portType = "2";
		}

		// The device ID alone sets the descriptions and status capabilities. Only ID 1 reports
		// multi-drawer status detection, ID 2 reports no status support, and any other ID gets the
		// generic description.
		switch (ii) {
		case 0:
			deviceServiceDescription = "APG Model 484A SerialPRO(r) II Interface CashDrawer Device Service, (C) APG Cash Drawer Inc. 1999-2004";
			deviceServiceVersion = 1007001;
			physicalDeviceDescription = "Model 484A SerialPRO(r) II Interface";
			capStatus = true;
			capStatusMultiDrawerDetect = false;
			break;
		case 1:
			deviceServiceDescription = "APG Model 212A Smart SerialPRO(r) Interface CashDrawer Device Service, (C) APG Cash Drawer Inc. 1999-2004";
			deviceServiceVersion = 1007001;
			physicalDeviceDescription = "Model 212A Smart SerialPRO(r) Interface";
			capStatus = true;
			capStatusMultiDrawerDetect = true;
			break;
		case 2:
			deviceServiceDescription = "APG Model 182 ParallelPRO(tm) Interface CashDrawer Device Service, (C) APG Cash Drawer, Inc. 1999-2004";
			deviceServiceVersion = 1007001;
			physicalDeviceDescription = "Model 182 ParallelPRO(tm) Interface";
			capStatus = false;
			capStatusMultiDrawerDetect = false;
			break;
		case 3:
			deviceServiceDescription = "APG Model 554 USBPro(tm) Interface CashDrawer Device Service, (C) APG Cash Drawer, Inc. 1999-2004";
			deviceServiceVersion = 1007001;
			physicalDeviceDescription = "Model 554 USBPro(tm) Interface";
			capStatus = true;
			capStatusMultiDrawerDetect = false;
			break;
		default:
			deviceServiceDescription = "APG JavaPOS Generic CashDrawerService version 1.7.1";
			deviceServiceVersion = 1007001;
			physicalDeviceDescription = "Un-determined CashDrawer device";
			capStatus = false;
			capStatusMultiDrawerDetect = false;
			break;
		}
	}

	JposEntry getJposEntry() {
		return this.jposEntry;
	}

	protected String checkHealthText = "";

	protected boolean capStatus = false;
	protected boolean capStatusMultiDrawerDetect = false;
	protected boolean claimed = false;
	protected boolean released = false;
	protected boolean deviceEnabled = false;
	protected String deviceControlDescription = "";
	protected int deviceControlVersion = 0;
	protected String deviceServiceDescription = "";
	protected int deviceServiceVersion = 0;
	protected boolean freezeEvents = false;
	protected String physicalDeviceDescription = "";
	protected String physicalDeviceName = "";
	protected int state = 0;
	protected boolean drawerOpened = false;
	/**
	 * Connection settings keep the raw strings from the entry, with "" for an absent key; uExt
	 * defaults to "0".
	 */
	protected String deviceID = "";
	protected String uExt = "0";
	protected String portType = "";
	protected String port = "";
	protected String drawerNo = "";

	protected String baudRate = "";
	protected String dataBits = "";
	protected String stopBits = "";
	protected String parity = "";
	protected String handShaking = "";
	protected String openChar1 = "";
	protected String openChar2 = "";
	protected String status = "";
	protected String timeout = "";

	/**
	 * Set by setJposEntry and returned by getJposEntry; it is null before that call.
	 */
	protected JposEntry jposEntry = null;

}
