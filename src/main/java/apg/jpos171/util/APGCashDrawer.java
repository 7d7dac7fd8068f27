package apg.jpos171.util;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Port and drawer settings are passed as strings on every call instead of being kept from open().
 */
public interface APGCashDrawer {
	
	/**
	 * With deviceEnabled true, arg3DrawerID picks the port kind to open. With false, the kind that
	 * last opened successfully is closed.
	 */
	public void setDeviceEnabled(boolean deviceEnabled,String arg1DrawerPort, String arg2DrawerUExt,
			String arg3DrawerID, String arg4DrawerSpeed, String arg5DrawerBits, String arg6DrawerStop,
			String arg7DrawerParity, String arg8DrawerHShake, String arg9DrawerStatus, String arg10DrawerTOut)throws JposException;
    public void setFreezeEvents(boolean freezeEvents) throws JposException;
    public int getPowerNotify()throws JposException;
    public void setPowerNotify(int powerNotify)throws JposException;    
    public int getPowerState()throws JposException;  
    public boolean getDrawerOpened(String arg1, String arg2, String arg3) throws JposException;
    public void claim(int timeout) throws JposException;
    public void close(String arg1, String arg2, String arg3, String arg4) throws JposException;
    public void checkHealth(int level)throws JposException;
    public void directIO(int command, int[] data, Object object, String arg1, String arg2)throws JposException;
    public void open(String logicalName, EventCallbacks cb)throws JposException;
    public void release() throws JposException;
    public void openDrawer(String arg1, String arg2, String arg3, String arg4) throws JposException;
    /**
     * Beep timing values are integers. arg1 to arg3 are passed through to getDrawerOpened() for
     * polling.
     */
    public void waitForDrawerClose(int beepTimeout,int beepFrequency,int beepDuration, int beepDelay,String arg1,String arg2,String arg3)throws JposException;

}
