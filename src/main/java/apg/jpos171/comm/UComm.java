package apg.jpos171.comm;

import jpos.JposException;

public class UComm implements Runnable
{

	/**
	 * Static initializers run in textual order, so the native library is loaded before uComm is
	 * created. If loading fails, the class cannot be used.
	 */
	static
	{
		System.loadLibrary("USB554JNI");
	} // end-static


	/**
	* Returns the native library version.
	*/
	public native int UVersion();

	/**
	* Opens a USB port.
	*/
	public native int OpenUPort(int port);

	/**
	* Closes a USB port.
	*/
	public native int CloseUPort(int port);

	/**
	* Opens a USB cash drawer.
	*/
	public native int OpenUCashDrawer(int uExt);


	/**
	* Returns the USB cash drawer status.
	*/
	public native int UCashDrawerStatus(int uExt);

	/**
	 * All static helpers call the native methods through this single shared instance.
	 */
	static UComm uComm = new UComm();   //preinitialize


	/**
	* open a new port.
	* @return a int value.
	*/
	public static int openHIDUport(int uExt) throws JposException
	{
		// The native return code is passed through unchanged.
		return (uComm.OpenUPort(uExt));
	}

	/**
	* close a port.
	* @return a int value.
	*/
	public static int closeHIDUport(int uExt) throws JposException
	{
		return (uComm.CloseUPort(uExt));
	}

	/**
	* open a new usb cash drawer.
	* @return a int value.
	*/
	public static int openHIDUdrawer(int uExt) throws JposException
	{
		return (uComm.OpenUCashDrawer(uExt));
	}

	/**
	* check usb CashDrawer status.
	* @return a int value.
	*/
	public static int getHIDUstatus(int uExt) throws JposException
	{
		return (uComm.UCashDrawerStatus(uExt));
	}

	public void run()
	{
		return;
	}

}
