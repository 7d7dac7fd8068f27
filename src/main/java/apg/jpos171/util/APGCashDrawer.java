package apg.jpos171.util;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Port and drawer settings are passed as strings on every call instead of being kept from open().
 */
public interface APGCashDrawer {
	
	/**
	 * With deviceEnabled true, portType picks the port kind to open. With false, the kind that
	 * last opened successfully is closed.
	 */
	public void setDeviceEnabled(boolean deviceEnabled,String deviceID, String uExt,
			String portType, String port, String baudRate, String dataBits,
			String stopBits, String parity, String handShaking, String status)throws JposException;
    public void setFreezeEvents(boolean freezeEvents) throws JposException;
    public int getPowerNotify()throws JposException;
    public void setPowerNotify(int powerNotify)throws JposException;    
    public int getPowerState()throws JposException;  
    public boolean getDrawerOpened(String deviceID, String uExt, String status) throws JposException;
    public void claim(int timeout) throws JposException;
    public void close(String arg1, String arg2, String arg3, String arg4) throws JposException;
    public void checkHealth(int level)throws JposException;
    public void directIO(int command, int[] data, Object object, String deviceID, String uExt)throws JposException;
    public void open(String logicalName, EventCallbacks cb)throws JposException;
    public void release() throws JposException;
    public void openDrawer(String deviceID, String uExt, String openChar1, String openChar2) throws JposException;
    /**
     * Beep timing values are integers. deviceID, uExt and status are passed through to
     * getDrawerOpened() for polling.
     */
    public void waitForDrawerClose(int beepTimeout,int beepFrequency,int beepDuration, int beepDelay,String deviceID,String uExt,String status)throws JposException;

}
