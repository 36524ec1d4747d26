/*
 * Keeps the chosen port name and line settings, and holds at most one jssc port at a time. The
 * user interface picks a port and stores settings through the setters. openPort then opens the
 * port and configures it with those settings. closePort releases it and clears the handle so
 * another open is allowed.
 */
package serialPort;

import javax.swing.JOptionPane;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class SerialManager
{
	//Global constants
	public final String REQUEST = "request";
	public final String RESPONSE = "response";

	//Global Classes
	private Translator myTranslator = null;
	
	//Global variables
	private String portString = null;
	private SerialPort port = null;

	/**
	 * These start at 0 and are passed unchanged to setParams, so each should be set before
	 * openPort.
	 */
	private Integer baudRate = 0;
	private Integer dataBits = 0;
	private Integer stopBits = 0;
	private Integer parity = 0;
	
	public SerialManager()
	{
		init();
	}
	
	//Constructor
	public SerialManager(Translator translatorObj)
	{
		//Assign global classes
		myTranslator = translatorObj;
		
		init();
	}
	
	private void init()
	{

		
	}
	
	public Translator getTranslator()
	{
		return myTranslator;
	}
	
	public String[] getSerialPorts()
	{
		String[] ports = SerialPortList.getPortNames();
		
		return ports;
	}
	
	public void choosePort(String port)
	{
		//Save port
		portString = port;
		
		return;
	}
	
	/**
	 * Refuses with an error dialog when a port is already held or no name was chosen.
	 */
	public void openPort()
	{
		if (port != null)
		{
			JOptionPane.showMessageDialog(null, "Not possible. Another port is still open.", "Error opening port", JOptionPane.ERROR_MESSAGE);
			return;		
		}
		
		if (portString == null)
		{
			JOptionPane.showMessageDialog(null, "Not possible. No valid port selected.", "Error opening port", JOptionPane.ERROR_MESSAGE);
			return;	
		}
		
		//Generate instance of the port
		port = new SerialPort(portString);
			
		//Try to open and configure the port
		try
		{
			port.openPort();
			// Settings are applied only here, so changing them while the port is open has no
			// effect until the next open.
			port.setParams(baudRate, dataBits, stopBits, parity);
		}
		catch (SerialPortException e)
		{
			e.printStackTrace();
		}
 		
		//Check if port could be opened
		if ((port == null) || (port.isOpened() == false))
		{
			// Any failure, including an exception above, clears the handle here so a retry starts
			// fresh.
			JOptionPane.showMessageDialog(null, "Opening port failed", "Error opening port", JOptionPane.ERROR_MESSAGE);
			closePort();
			return;
		}
		
		//Send dummy data for testing
		sendDummyData();
	}
	
	public void closePort()
	{
		if (port != null)
		{
			//Close the port
			if (port.isOpened())
			{
				try	
				{
					port.closePort();
				}
				catch (SerialPortException e)
				{
					e.printStackTrace();
				}
			}	
			// Cleared even if closing threw, so openPort no longer sees a port held.
			port = null;
		}
		return;
	}
	
	public SerialPort getPort()
	{
		return port;
	}
	
	public void setBaud(Integer data)
	{
		this.baudRate = data;
	}
	
	public void setDataBits(Integer data)
	{
		this.dataBits = data;
	}
	
	public void setStopBits(Integer data)
	{
		this.stopBits = data;
	}
	
	public void setParity(Integer data)
	{
		this.parity = data;
	}
	
	public void sendData(byte[] data)
	{ 
		try
		{
			// Needs an opened port; port is null before openPort succeeds.
			port.writeBytes(data);
		}
		catch (SerialPortException e)
		{
			e.printStackTrace();
		}	
	}
	
	public void sendDummyData()
	{ 
		try
		{
			port.writeString("Hallo Welt");
		}
		catch (SerialPortException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	
}
