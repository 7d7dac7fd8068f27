package apg.jpos171.cd;

import apg.jpos171.events.JposEventThread;
import apg.jpos171.util.APGCashDrawer;
import apg.jpos171.util.APGCashDrawerFactory;
import apg.jpos171.util.DeviceService;

import java.util.Vector;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService17;
import jpos.services.EventCallbacks;

/**
 * The <i>CashDrawerService</i> interface is implemented by all <i>Cash Drawer</i> services. <i>CashDrawerService</i> defines the methods used to monitor and manipulate a cash
 * drawer.
 */

public class CashDrawerService extends DeviceService implements CashDrawerService17, Runnable
{

	protected Vector statusUpdateListeners;

	/**
	 * <b>Not supported.</b>
	 *
	 * @return Always 0.
	 */
	public int getCapPowerReporting() throws JposException {
		return 0;
	}

	/**
	 * Whether the hardware supports reporting the open/close status of the cash drawer.
	 *
	 * @return <i>True</i> if the drawer provides open/close status to the software; <i>False</i> otherwise.
	 */
	public boolean getCapStatus() throws JposException
	{
		return( capStatus );
	}

	/**
	 * Whether the hardware supports detecting and reporting multiple cash drawer status.
	 *
	 * @return <i>True</i> if the hardware supports detecting and reporting multiple cash drawer status; <i>False</i> otherwise.
	 */
	public boolean getCapStatusMultiDrawerDetect() throws JposException
	{
		return( capStatusMultiDrawerDetect );
	}

	/**
	 * Enables or disables the device. Enabling posts the current drawer status and, for device types 0, 1 and 3,
	 * starts the polling thread; disabling stops it.
	 */
	public void setDeviceEnabled( boolean deviceEnabled ) throws JposException
	{
		// Every state change requires a prior claim; this rule is repeated in each operation
		// below.
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );

		if( deviceEnabled )
		{
			mCD.setDeviceEnabled( deviceEnabled, deviceID, uExt, portType, port, baudRate, dataBits, stopBits, parity, handShaking, status );
			// The enabled state is recorded only once the port is open.
			super.setDeviceEnabled( deviceEnabled ); //Keep track of state
			claimed = true;
			released = false;

			//preserve device type and useExt
			rdeviceID = deviceID;
			// The polling thread reads these copies rather than the live fields, so it keeps using
			// the values captured at enable time.
			ruExt = uExt;
			rstatus = status;
			int idx = Integer.valueOf( deviceID ).intValue();
			// The first status read is discarded. Only the read taken after the settle delay is
			// reported.
			mCD.getDrawerOpened( rdeviceID, uExt, rstatus );

			try
			{
				// Device type 0 waits 1000 ms and every other type waits 200 ms before the status
				// is read. An interrupt turns into JPOS_E_FAILURE.
				if( idx == 0 )
					Thread.sleep( 1000 );
				else
					Thread.sleep( 200 );
			} catch( InterruptedException e )
			{
				throw new JposException( JposConst.JPOS_E_FAILURE, "Internal delay failure" );
			}

			boolean opened = mCD.getDrawerOpened( rdeviceID, ruExt, rstatus );

			// Only types 0, 1 and 3 post an initial StatusUpdateEvent (1 = open, 0 = closed) and
			// poll. Any other type is enabled without events or polling.
			switch( idx )
			{
				case 0:
				case 1:
					gcdstat = opened ? CashDrawerConst.CASH_SUE_DRAWEROPEN : CashDrawerConst.CASH_SUE_DRAWERCLOSED;
					sue = new StatusUpdateEvent( this, gcdstat );
					eventHelper.postEvent( sue );
					// The runningThread guard keeps a second enable from starting another poller
					// while one is still alive.
					if( !runningThread )
					{
						runningThread = true;
						stopThread = false;
						new Thread( this ).start();
					}
					break;
				case 3:
					gcdstat = opened ? CashDrawerConst.CASH_SUE_DRAWEROPEN : CashDrawerConst.CASH_SUE_DRAWERCLOSED;
					sue = new StatusUpdateEvent( this, gcdstat );
					eventHelper.postEvent( sue );
					if( !runningThread )
					{
						runningThread = true;
						stopThread = false;
						new Thread( this ).start();
					}
					break;
				default:
					break;
			}
		}
		else		//false
		{
			super.setDeviceEnabled( deviceEnabled ); //Keep track of state
			// The poll loop checks this flag after each 100 ms sleep and read. The 1000 ms wait
			// gives it time to exit before the device is disabled underneath it.
			stopThread = true;
			try
			{
				Thread.sleep( 1000 );
			} catch( InterruptedException e )
			{
				throw new JposException( JposConst.JPOS_E_FAILURE, "Internal delay failure" );
			}
			mCD.setDeviceEnabled( deviceEnabled, deviceID, uExt, portType, port, baudRate, dataBits, stopBits, parity, handShaking, status );
		}
	}

	/**
	 * Suspends event delivery when set to <i>True</i> and resumes it when set to <i>False</i>.
	 */
	public void setFreezeEvents( boolean freezeEvents ) throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );

		// Suspending holds posted events in the helper, and resuming delivers them.
		super.setFreezeEvents( freezeEvents );

		if( freezeEvents )
			eventHelper.suspend();
		else
			eventHelper.resume();
	}

	/**
	 * <b>Not supported.</b>
	 *
	 * @return Always 0.
	 */
	public int getPowerNotify() throws JposException {
		return 0;
	}

	/**
	 * <b>Not supported.</b>
	 */
	public void setPowerNotify( int notify ) throws JposException {
	}

	/**
	 * <b>Not supported.</b>
	 *
	 * @return Always <i>JPOS_PS_UNKNOWN</i>.
	 */
	public int getPowerState() throws JposException {
		return JposConst.JPOS_PS_UNKNOWN;
	}

	/**
	 *  Open and close status of the drawer. <i>True</i> is open, Closed is <i>False</i>.
	 *
	 *  @return <i>True</i> for open; <i>False</i> for closed.
	 */
	public boolean getDrawerOpened() throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );
		if( !deviceEnabled )
			throw new JposException( JposConst.JPOS_E_DISABLED, "Device not enabled" );
		// The drawer is read from the device on every call; the cached field only holds the latest
		// answer.
		drawerOpened = mCD.getDrawerOpened( deviceID, uExt, status );
		return( drawerOpened );
	}


	/**
	 * This method enables a device to establish communication with a Control Object, but it does not necessarily allow I/O with a device.  An <b>open</b> must be performed before
	 * an <b>enable</b> or an exception is thrown.
	 *
	 * @param logicalName The logical device name.
	 * @param ecb The <i>EventCallbacks</i>.
	 * @throws JposException Failed to create the cash drawer object
	 *
	 * @see jpos.services.EventCallbacks
	 * @see apg.jpos171.util.APGCashDrawer
	 */
	public void open( String logicalName, EventCallbacks ecb ) throws JposException
	{
		super.open( logicalName, ecb );

		//get Events queue reference
		this.ecb = ecb;
		eventHelper = new JposEventThread( ecb );

		//create a cash drawer object for communication w/ the native device
		mCD = new APGCashDrawerFactory().createCashDrawers( logicalName );
		if( mCD == null )
			throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to create APG CashDrawer object" );

	}

	/**
	 *  Marks the device as claimed; the timeout is ignored.
	 *
	 *  @param timeout The timeout, in milliseconds, to wait for the device to be claimed.
	 */
	public void claim( int timeout ) throws JposException
	{
		// The timeout is ignored and no exclusivity is checked, so a claim always succeeds.
		claimed = true;
	}

	/**
	 *  This method provides a “back door” to the device
	 *
	 *  @param command The command number.
	 *  @param data The data to be transformed.
	 *  @param object The object to be transformed.
	 */
	public void directIO( int command, int[] data, Object object ) throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );
		if( !deviceEnabled )
			throw new JposException( JposConst.JPOS_E_DISABLED, "Device not enabled" );
		mCD.directIO( command, data, object, deviceID, uExt );
		// The event number is syncCounter, which starts at 1. It is posted and incremented only
		// when the device call did not throw.
		dio = new DirectIOEvent( this, syncCounter, 0, null );
		eventHelper.postEvent( dio );
		syncCounter++;
	}

	/**
	 *  This method opens a drawer attached to the device. There is no check that the drawer is already open.
	 */
	public void openDrawer() throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );
		if( !deviceEnabled )
			throw new JposException( JposConst.JPOS_E_DISABLED, "Device not enabled" );
		mCD.openDrawer( deviceID, uExt, openChar1, openChar2 );
	}

	/**
	 *  This method waits for a drawer attached to the device to be closed, and then returns control to the application.
	 *  The beep settings are passed on to the cash drawer object.
	 */
	public void waitForDrawerClose( int beepTimeout, int beepFrequency, int beepDuration, int beepDelay ) throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );
		if( !deviceEnabled )
			throw new JposException( JposConst.JPOS_E_DISABLED, "Device not enabled" );
		mCD.waitForDrawerClose( beepTimeout, beepFrequency, beepDuration, beepDelay, deviceID, uExt, status );
	}

	/**
	 * Releases the device, disabling it first if it is enabled.
	 *
	 * @throws JposException	 The device is not claimed, or the internal delay failed.
	 */
	public void release() throws JposException
	{
		//Check whether claimed
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );

		//Check whether Enabled. If yes, disable first.
		if( deviceEnabled )
		{
			// This is the same stop sequence as disabling, but deviceEnabled is cleared directly
			// without going through the base class.
			stopThread = true;
			try
			{
				Thread.sleep( 1000 );
			} catch( InterruptedException e )
			{
				throw new JposException( JposConst.JPOS_E_FAILURE, "Internal delay failure" );
			}

			deviceEnabled = false;
			mCD.setDeviceEnabled( deviceEnabled, deviceID, uExt, portType, port, baudRate, dataBits, stopBits, parity, handShaking, status );
		}
		claimed = false;
		released = true;
	}

	/**
	 * This method terminates communication with the device.
	 *
	 */
	public void close( String deviceID, String uExt, String status, String deviceType ) throws JposException
	{
		// nothing do at this time.
	}

	/**
	 * Conducts a check of the device.
	 *
	 *  @param level Level of the check - internal (1), external (2) or interactive (3, not supported)
	 *
	 * @throws JposException  The device is not claimed or not enabled, or the interactive check was requested.
	 **/
	public void checkHealth( int level ) throws JposException
	{
		if( !claimed )
			throw new JposException( JposConst.JPOS_E_NOTCLAIMED, "Device not claimed" );
		if( !deviceEnabled )
			throw new JposException( JposConst.JPOS_E_DISABLED, "Device not enabled" );

		// Levels other than the three listed leave checkHealthText unchanged and throw nothing.
		switch( level )
		{
			case JposConst.JPOS_CH_INTERNAL:
				checkHealthText = "Internal HCheck: Successful";
				break;
			case JposConst.JPOS_CH_EXTERNAL:
				checkHealthText = "External HCheck: Successful";
				break;
			case JposConst.JPOS_CH_INTERACTIVE:
				throw new JposException( JposConst.JPOS_E_ILLEGAL );
		}  // end switch
	} // end method

	/**
	 * Polls the drawer state and posts a <i>StatusUpdateEvent</i> (1 = open, 0 = closed) on each change until stopped.
	 *   */
	public void run()
	{
		//gcdstat is a shared var between run thread and main thread
		boolean status = gcdstat == CashDrawerConst.CASH_SUE_DRAWEROPEN;
		// The loop starts from the state already posted at enable time, so that state is not
		// reported a second time.
		boolean runningStatus = status;

		while( !stopThread )
		{
			try
			{
				Thread.sleep( 100 );
			} catch( InterruptedException e )
			{
			}

			try
			{
				// A failed read is ignored. status keeps its last value, so no event is posted for
				// that pass.
				status = mCD.getDrawerOpened( rdeviceID, ruExt, rstatus );
			} catch( JposException e )
			{
			}

			if( status != runningStatus )
			{
				if( !status ) //is False
				{
					sue = new StatusUpdateEvent( this, CashDrawerConst.CASH_SUE_DRAWERCLOSED );
					eventHelper.postEvent( sue );
				}
				else
				{
					sue = new StatusUpdateEvent( this, CashDrawerConst.CASH_SUE_DRAWEROPEN );
					eventHelper.postEvent( sue );
				}
				runningStatus = status;
			}
		}

		// Both flags are reset on exit so that a later enable can start a fresh poller.
		runningThread = false;
		stopThread = false;
		return;
	}

	private boolean drawerOpened = false;
	private APGCashDrawer mCD = null;

	private JposEventThread eventHelper = null;
	private EventCallbacks ecb;
	private DirectIOEvent dio = null;
	private StatusUpdateEvent sue = null;
	private int syncCounter = 1;
	/**
	 * This value is shared between setDeviceEnabled and the poller: 1 = open, 0 = closed.
	 */
	private int gcdstat = 0;
	private volatile boolean stopThread = false;
	private volatile boolean runningThread = false;
	private boolean freezeEvents = false;
	private String rdeviceID = "";
	private String ruExt = "";
	private String rstatus = "";


}
