package apg.jpos171.util;

import apg.jpos171.comm.PComm;
import apg.jpos171.comm.SComm;
import apg.jpos171.comm.UComm;

import java.awt.Frame;
import java.awt.Toolkit;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

class CashDrawer extends Frame implements APGCashDrawer {

	public CashDrawer(String logicalName) {

		this.logicalName = logicalName;
	}

	/**
	 * portType selects the port: 0 serial, 1 parallel, 2 USB. Only a port call returning 1 records
	 * the kind for the later close. An unknown type leaves ii at 0 and throws.
	 */
	public void setDeviceEnabled(boolean deviceEnabled,  String deviceID, String uExt,
			String portType, String port, String baudRate, String dataBits,
			String stopBits, String parity, String handShaking, String status)throws JposException {
		
		int ii = 0;
		if (deviceEnabled) {

			// Selects the kind of port to open
			switch (Integer.valueOf(portType).intValue()) {
			case 0: // serial port
				ii = SComm.OpenCom(deviceID, port, baudRate, dataBits, stopBits, 
						parity, handShaking,status);
				if (ii == 1)
					iportCloseType = 0;
				break;
			case 1: // parallel port
				ii = PComm.OpenLpt(deviceID,port);
				if (ii == 1)
					iportCloseType = 1;
				break;
			case 2: // USB port
				ii = UComm.openHIDUport(Integer.valueOf(uExt));
				if (ii == 1)
					iportCloseType = 2;
				break;
			default:
				break;
			}
			if (ii == 0)
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid port or unknown kind of communication setting");

		} 
		else 
		{
			// uExt must be numeric on every disable, even for serial or parallel. If no open
			// ever succeeded, iportCloseType is still -1 and nothing is closed.
			int iUExt = Integer.valueOf(uExt).intValue();
			switch(iportCloseType)
			{
			case 0:
				SComm.CloseCom(deviceID,portType,port);
				break;
			case 1:
				PComm.CloseLpt(deviceID, portType, port);
				break;
			case 2:
				UComm.closeHIDUport(iUExt);
				break;
			}
		}
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
	}

	public int getPowerNotify() throws JposException {
		return JposConst.JPOS_PN_DISABLED;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
	}

	public int getPowerState() throws JposException {
		return JposConst.JPOS_PS_UNKNOWN;
	}

	/**
	 * deviceID is the device ID 0..3, uExt the USB extension and status the serial line to read.
	 * ID 2 always reports closed. For USB, only a native status of 1 means open.
	 */
	public boolean getDrawerOpened(String deviceID, String uExt, String status) throws JposException {
		int ii = Integer.valueOf(deviceID).intValue();
		int stUExt = Integer.valueOf(uExt).intValue();
		int stStatus = Integer.valueOf(status).intValue();
		switch(ii)
		{
			case 0: // SerialPRO II
				return SComm.GetCom(ii, stStatus);
			case 1: // SmartSerial
				return SComm.GetCom(ii, stStatus);
			case 2: // ParallelPRO
				return false;
			case 3: // USBPro
				ii = UComm.getHIDUstatus(stUExt);
				if (ii == 1) return true; 
				if (ii == 2) return false;
				break;
			default:
				break;
		}		
		return false;
	}

	public void claim(int timeout) throws JposException {

	}

	public void close(String arg1, String arg2, String arg3, String arg4) throws JposException {

	}

	public void checkHealth(int level) throws JposException {
	}

	/**
	 * The device ID must be 0..3. For ID 3, data is not sent; the drawer on extension uExt is
	 * opened instead.
	 */
	public void directIO(int command, int[] data, Object obj, String deviceID, String uExt) throws JposException {

		byte tdata[] = new byte[data.length];

		int ii = Integer.valueOf(deviceID).intValue(); // DrawerID
		int iUExt = Integer.valueOf(uExt).intValue();
		if (ii < 0 || ii > 3)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid deviceID");
		else
			switch (ii) {
			case 0: // SerialPRO II
				SComm.PutCom(0, data);
				break;
			case 1: // SmartSerPort
				SComm.PutCom(1, data);
				break;
			case 2: // ParallelPRO
				PComm.PutLpt(2, data);
				break;
			case 3: // USBPro
				UComm.openHIDUdrawer(iUExt);
				break;
			}
		// Every call ends with a 300 ms pause, USB included, so back-to-back commands are at least
		// that far apart.
		try {
			Thread.sleep(300);
		} catch (InterruptedException error) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Internal delay failure");
		}
	}

	public void open(String logicalName, EventCallbacks cb) throws JposException {

	}

	public void release() throws JposException {

	}

	/**
	 * Sends a two-int command. ID 0 uses openChar1 only, with the second slot left 0. IDs 1 and 2
	 * use openChar1 and openChar2.
	 */
	public void openDrawer(String deviceID, String uExt, String openChar1, String openChar2) throws JposException {
		int[] rsstring = new int[2];
		
		int ii = Integer.valueOf(deviceID);
		int iUExt = Integer.valueOf(uExt).intValue();
		if (ii < 0 || ii > 3)
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid deviceID");
		else
			switch (ii) {
			case 0: // SerialPRO II
				rsstring[0] = Integer.valueOf(openChar1);
				SComm.PutCom(ii, rsstring);
				break;
			case 1: // SmartSerial
				rsstring[0] = Integer.valueOf(openChar1);
				rsstring[1] = Integer.valueOf(openChar2);
				SComm.PutCom(ii, rsstring);
				break;
			case 2: // ParallelPRO
				rsstring[0] = Integer.valueOf(openChar1);
				rsstring[1] = Integer.valueOf(openChar2);
				PComm.PutLpt(ii, rsstring);
				break;
			case 3: // USBPro
				UComm.openHIDUdrawer(iUExt);
				break;
			}
		// Unlike directIO(), USB returns without the 300 ms pause.
		if (ii < 3)
		{
			try {
				Thread.sleep(300);
			} catch (InterruptedException error) {
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"Internal delay failure");
			}
		}
	}

	/**
	 * All four values must be 1..30000. The drawer is polled every 10 ms. Once beepTimeout ms of
	 * sleep have passed, it beeps every beepDelay ms until closed. For example, beepTimeout 1000
	 * means 100 polls before the first beep.
	 */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency,
			int beepDuration, int beepDelay,String deviceID,
			String uExt, String status) throws JposException {

	    if ((beepTimeout < 1) || (beepTimeout > 30000))
	    {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid beepTimeout argument");
	    }
	    if ((beepFrequency < 1) || (beepFrequency > 30000))
	    {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid beepFrequency argument");
	    }
	    if ((beepDuration < 1) || (beepDuration > 30000))
	    {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid beepDuration argument");
	    }
	    if ((beepDelay < 1) || (beepDelay > 30000))
	    {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid beepDelay argument");
	    }
	    int beepTCount = 0;
	    // Returns only when the drawer reads closed; there is no overall time limit.
	    while (getDrawerOpened(deviceID, uExt, status) == true)
	    {
	    	if (beepTCount < beepTimeout)
	    	{
	    		try
				{
					Thread.sleep(10);
					beepTCount += 10;
				}
	    		catch (InterruptedException error)
	    		{
	    			throw new JposException(JposConst.JPOS_E_FAILURE,"Internal delay failure");
	    		}
	    	}
	    	else
			{
				Toolkit.getDefaultToolkit().beep();
				try
				{
					Thread.sleep(beepDelay);
				}
				catch (InterruptedException error)
				{
					throw new JposException(JposConst.JPOS_E_FAILURE,"Internal delay failure");
				}
	    	}
	    }
	}

	private int iportCloseType = -1;
	private int drawerOpened = 0;

	@SuppressWarnings("unused")
	private String logicalName = "Unknown";

}
