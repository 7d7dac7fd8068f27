package apg.jpos171.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.ParallelPort;
import javax.comm.PortInUseException;

import jpos.JposConst;
import jpos.JposException;

/**
The <code>PComm</code> class provides static helpers for writing to a parallel port.
 **/
public class PComm implements Runnable
{

	/**
	 * All port state is static, so every caller shares one open parallel port. Opening another
	 * port replaces these references.
	 */
	private static Enumeration portList = null;
	private static CommPortIdentifier portId = null;
	private static ParallelPort parallelPort = null;
	private static String[] pportList = {"", "", "", ""};
	private static InputStream inputStream = null;
	private static OutputStream outputStream = null;

	/**
	 * <code>OpenLpt</code> opens a parallel port on a PC.
	 *  @param deviceID  Device index.
	 * @param port Port reference string.
	 * @return 1 when the port is opened or already listed.
	 */
	public static int OpenLpt( String deviceID, String port ) throws JposException
	{
		boolean PortError = true;
		boolean PortFound = false;
		//verify deviceID number
		if( (Integer.valueOf( deviceID ).intValue() != 2) )	//invalid deviceID
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Invalid deviceID" );

		//verify port is free
		if( Integer.valueOf( deviceID ).intValue() == 2 )
		{
			for( int k = 0; k < 4; k++ )
			{
				if( pportList[k].equals( port ) )
				{
					PortFound = true;
					break;
				}
			}  //end for-loop

			// A port already in the list returns 1 without being opened again.
			if( PortFound )  //port is in use
				return ( 1 );
			else		//port is free, get the port in array for port use
			{
				for( int i = 0; i < 4; i++ )
				{
					if( pportList[i].equals( null ) )
					{
						pportList[i] = port;
						break;
					}
				} //end for-loop
			}
		}

		//-------------------------------------------------------------------
		//  Get and hold an exclusive control of the port.
		//-------------------------------------------------------------------
		PortError = false;

		try
		{
			portId = CommPortIdentifier.getPortIdentifier( port );
		} catch( NoSuchPortException nspe )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Invalid port or communication setting" );
		}

		try
		{
			// The owner name is "openPortP", and the call waits up to 2000 ms for another owner to
			// let go.
			parallelPort = (ParallelPort) portId.open( "openPortP", 2000 );
		} catch( PortInUseException piue )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
		}

		try
		{
			outputStream = parallelPort.getOutputStream();
		} catch( IOException ex )
		{
			throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
		}

		if( !PortError )
			return ( 1 );
		else
			return ( 0 );
	} // end-OpenLpt

	/**
	 * <code>PutLpt</code> sends data to any device connecting to the parallel port on a PC.
	 *
	 *  @param deviceID Device index.
	 *  @param outData Bytes to write; at most the first two are sent.
	 */
	public static void PutLpt( int deviceID, int[] outData ) throws JposException
	{
		byte[] buffer = new byte[2];
		int i;
		int dwWrite = outData.length;
		// An empty array sends nothing. Only the first two values are written, each cut to its low
		// 8 bits (0x11B is sent as 0x1B).
		if( dwWrite < 1 )

			return;
		if( dwWrite > 2 )
			dwWrite = 2;

		switch( deviceID )
		{
			case 2:
				try
				{
					for( i = 0; i < dwWrite; i++ )
					{
						buffer[i] = (byte) outData[i];
						outputStream.write( buffer[i] );
					} //end-for

					//reopen the port after writing
					parallelPort.close();
					parallelPort = null;
					try
					{
						parallelPort = (ParallelPort) portId.open( "openPortP", 2000 );
					} catch( PortInUseException piue )
					{
						throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
					}

					try
					{
						outputStream = parallelPort.getOutputStream();
					} catch( IOException ex )
					{
						throw new JposException( JposConst.JPOS_E_FAILURE, "Failed to get exclusive access to the device" );
					}
					break;
				} catch( IOException ioe )
				{
					throw new JposException( JposConst.JPOS_E_FAILURE, "Output failure" );
				}
			default:
				break;
		} // end-switch
	} // end-putLpt

	/**
	 * <code>CloseLpt</code> closes the parallel port.
	 *
	 *  @param deviceID Device index.
	 *  @param portType Port type; not used.
	 *  @param port Port looked up in the port list.
	 */

	public static void CloseLpt( String deviceID, String portType, String port ) throws JposException
	{
		boolean PortFound = false;

		// For type 1 a port found in the list is taken out of the list and left open; an unlisted
		// port is closed. For other types the port is always closed.
		if( Integer.valueOf( deviceID ).intValue() == 1 )		// don't close a port found in the list
		{
			for( int k = 0; k < 4; k++ )
			{
				if( pportList[k].equals( port ) )
				{
					pportList[k] = null;
					PortFound = true;
					break;
				}
			}  //end for-loop

			if( !PortFound )		// close port for normal case
			{
				parallelPort.close();
				parallelPort = null;
			}
		}
		else
		{
			parallelPort.close();
			parallelPort = null;
		}
	} // end-CloseLpt

	public PComm()
	{
	}

	public void run()
	{
		return;
	}

}
