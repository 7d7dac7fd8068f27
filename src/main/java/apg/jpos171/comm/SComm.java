package apg.jpos171.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;

/**
The <code>SComm</code> class provides serial port communication.
 **/
public class SComm implements Runnable
{

	/**
	 * As in PComm, all serial state is static, so one serial port is shared by all callers.
	 */
	private static Enumeration portList = null;
	private static CommPortIdentifier portId = null;
	private static SerialPort serialPort = null;
	private static String[] sportList = {"", "", "", "", "", "", "", ""};
	private static InputStream inputStream = null;
	private static OutputStream outputStream = null;

	public SComm()
	{
	}

	/**
	 * <code>OpenCom</code> opens a serial port and applies the communication settings.
	 *
	 * @param deviceID Device index (0 or 1).
	 * @param port Port reference string.
	 * @param baudRate Baud rate code "1" to "6" (600 to 19200).
	 * @param dataBitsText Data bits, "7" or "8".
	 * @param stopBitsText Stop bits, "1" or "2".
	 * @param parityText Parity, "0" to "2".
	 * @param handShakingText Handshaking, "0" (none) or "1" (RTS/CTS).
	 * @param okbusyText Drawer status setting, "0" to "2".
	 * @return 1 when the port is opened or already listed.
	 */
	public static int OpenCom( String deviceID, String port, String baudRate, String dataBitsText, String stopBitsText, String parityText, String handShakingText, String okbusyText ) throws JposException
	{
		boolean PortError = true;
		boolean PortFound = false;
		int idx = Integer.valueOf( deviceID ).intValue();
		//verify deviceID
		if( (idx < 0) || (idx > 1) )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid deviceID" );

		//register the port
		if( Integer.valueOf( deviceID ).intValue() == 1 )
		{
			for( int k = 0; k < 8; k++ )
			{
				if( sportList[k].equals( port ) )
				{
					PortFound = true;
					break;
				}
			}  //end for-loop

			// For type 1 a port already listed returns 1 without reopening or reconfiguring it.
			if( PortFound )  //port is in use
				return ( 1 );
			else		//port is free
			{
				for( int i = 0; i < 8; i++ )
				{
					if( sportList[i].equals( null ) )
					{
						sportList[i] = port;
						break;
					}
				} //end for-loop
			}
		}

		//-------------------------------------------------------------------
		//  Get and hold an exclusive control of the port.
		//-------------------------------------------------------------------
		PortError = false;
		// All settings are validated before the port is touched, so an invalid code throws without
		// opening anything.
		int dwBaudRate = -1;
		int dwDatabit = -1;
		int dwStopbit = -1;
		int dwParity = -1;
		int dwHandShaking = -1;
		int dwOkBusy = -1;

		// Codes map to rates, for example "5" gives 9600. Any other text leaves -1 and throws.
		if( baudRate.equals( "1" ) )
			dwBaudRate = 600;
		if( baudRate.equals( "2" ) )
			dwBaudRate = 1200;
		if( baudRate.equals( "3" ) )
			dwBaudRate = 2400;
		if( baudRate.equals( "4" ) )
			dwBaudRate = 4800;
		if( baudRate.equals( "5" ) )
			dwBaudRate = 9600;
		if( baudRate.equals( "6" ) )
			dwBaudRate = 19200;
		if( dwBaudRate == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid BaudRate value" );

		// Data bits, stop bits and parity codes are used as given because they equal the
		// javax.comm constants (PARITY_NONE 0, ODD 1, EVEN 2).
		if( dataBitsText.equals( "7" ) )
			dwDatabit = 7;
		if( dataBitsText.equals( "8" ) )
			dwDatabit = 8;
		if( dwDatabit == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid DataBitLen value" );

		if( stopBitsText.equals( "1" ) )
			dwStopbit = 1;
		if( stopBitsText.equals( "2" ) )
			dwStopbit = 2;
		if( dwStopbit == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid StopBits value" );

		if( parityText.equals( "0" ) )
			dwParity = 0;
		if( parityText.equals( "1" ) )
			dwParity = 1;
		if( parityText.equals( "2" ) )
			dwParity = 2;
		if( dwParity == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid Parity value" );

		// These values are only validated here. The flow mode below is chosen from the text, and
		// the drawer status value is not passed to the port.
		if( handShakingText.equals( "0" ) )
			dwHandShaking = 0;
		if( handShakingText.equals( "1" ) )
		{
			dwHandShaking = 2;
		}
		if( dwHandShaking == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid HandShaking value" );

		if( okbusyText.equals( "0" ) )
			dwOkBusy = 0;
		if( okbusyText.equals( "1" ) )
			dwOkBusy = 1;
		if( okbusyText.equals( "2" ) )
			dwOkBusy = 2;
		if( dwOkBusy == -1 )
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid Drawer Status value" );

		try
		{
			portId = CommPortIdentifier.getPortIdentifier( port );
		} catch( NoSuchPortException nspe )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Invalid Port or Communication Setting" );
		}

		try
		{
			// The owner name is "openPort", and the call waits up to 2000 ms.
			serialPort = (SerialPort) portId.open( "openPort", 2000 );
		} catch( PortInUseException piue )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
		}

		try
		{
			outputStream = serialPort.getOutputStream();
		} catch( IOException ex )
		{
			serialPort.close();
			throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
		}

		try
		{
			serialPort.setSerialPortParams( dwBaudRate, dwDatabit, dwStopbit, dwParity );
		} catch( UnsupportedCommOperationException ucoe )
		{
			serialPort.close();
			throw new JposException( JposConst.JPOS_E_FAILURE, "Error Port Setting Configuration" );
		}

		//Set FlowControl
		if( handShakingText.equals( "0" ) )
		{
			try
			{
				serialPort.setFlowControlMode( SerialPort.FLOWCONTROL_NONE );
			} catch( UnsupportedCommOperationException ucoe )
			{
				serialPort.close();
				throw new JposException( JposConst.JPOS_E_FAILURE, "Error FlowControl Setting Configuration" );
			}
		}

		if( handShakingText.equals( "1" ) )
		{
			try
			{
				serialPort.setFlowControlMode( SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT );
			} catch( UnsupportedCommOperationException ucoe )
			{
				serialPort.close();
				throw new JposException( JposConst.JPOS_E_FAILURE, "Error FlowControl Setting Configuration" );
			}
		}

		//setup the DTR signal
		if( Integer.valueOf( deviceID ).intValue() == 0 )
			serialPort.setDTR( false );
		else
			serialPort.setDTR( true );

		if( !PortError )
			return ( 1 );
		else
			return ( 0 );
	} // end-OpenCom

	/**
	 * <code>PutCom</code> sends data to any device connecting to the serial port on a PC.
	 *
	 *  @param deviceID  Device index.
	 *  @param outData  Bytes to write; at most the first two are sent.
	 */
	public static void PutCom( int deviceID, int[] outData ) throws JposException
	{
		byte[] buffer = new byte[2];
		int i;
		int dwWrite = outData.length;
		if( dwWrite < 1 )

			return;
		if( dwWrite > 2 )
			dwWrite = 2;

		// Types 0 and 1 write the same way. Any other type is silently ignored.
		switch( deviceID )
		{
			case 0:
				try
				{
					for( i = 0; i < dwWrite; i++ )
					{
						buffer[i] = (byte) outData[i];
						outputStream.write( buffer[i] );
					} //end-for
				} catch( IOException ioe )
				{
					throw new JposException( JposConst.JPOS_E_FAILURE, "Output failure" );
				}
				break;
			case 1:
				try
				{
					for( i = 0; i < dwWrite; i++ )
					{
						buffer[i] = (byte) outData[i];
						outputStream.write( buffer[i] );
					} //end-for
				} catch( IOException ioe )
				{
					throw new JposException( JposConst.JPOS_E_FAILURE, "Output failure" );
				}
				break;
			default:
				break;
		} // end-switch
	} // end-PutCom

	/**
	 * <code>GetCom</code> reads a modem line of the serial port.
	 *
	 *  @param deviceID  Device index.
	 *  @param Index  CTS(0)/RI(1); other values return false
	 *  @return <i>True</i> when the selected line is not set.
	 */
	public static boolean GetCom( int deviceID, int Index ) throws JposException
	{
		// deviceID is not used; the read always comes from whichever serial port was opened last.
		try
		{
			inputStream = serialPort.getInputStream();
		} catch( IOException ex2 )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Receive failure" );
		}
		// The result is inverted: an asserted CTS or RI line returns false. Any index other than 0
		// or 1 returns false.
		switch( Index )
		{
			case 0:
				if( serialPort.isCTS() )
					return false;
				else
					return true;
			case 1:
				if( serialPort.isRI() )
					return false;
				else
					return true;
			case 3:
				return false;
			default:
				return false;
		}
	} // end-GetCom

	/**
	 * <code>CloseCom</code> closes the serial port.
	 *
	 *  @param deviceID  Device index.
	 *  @param portType  Port type; not used.
	 *  @param port  Port looked up in the port list.
	 */
	public static void CloseCom( String deviceID, String portType, String port ) throws JposException
	{
		boolean PortFound = false;
		int idx = Integer.valueOf( deviceID ).intValue();
		// For type 1 a listed port is removed from the list and left open. Otherwise the port is
		// closed.
		if( idx == 1 )		// don't close a port found in the list
		{
			for( int k = 0; k < 8; k++ )
			{
				if( sportList[k].equals( port ) )
				{
					sportList[k] = null;
					PortFound = true;
					break;
				}
			}  //end for-loop

			if( !PortFound )		// close port for normal case
			{
				serialPort.close();
				serialPort = null;
			}
		}
		else
		{
			serialPort.close();
			serialPort = null;
		}
	} // end-CloseCom

	public void run()
	{
		return;
	}

}
