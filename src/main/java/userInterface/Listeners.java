/*
 * Supplies the Swing action listeners that turn user choices into calls on one shared serial
 * manager. The port selector stores a port name, or null for an empty list or the undefined entry,
 * and the open and close buttons open and release the port. The baud, data bit, stop bit and
 * parity selectors translate the chosen item into the matching jssc constant and store it. New
 * line settings therefore take effect only at the next open.
 */
package userInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import jssc.SerialPort;

import main.LogManager;

import serialPort.SerialManager;

public class Listeners 
{	
	//Global classes
	SerialManager mySerialManager;

	/**
	 * Every inner listener calls through this one stored manager.
	 */
	public Listeners(SerialManager serialManagerInstance)
	{
		//Save handle to global classes
		mySerialManager = serialManagerInstance;
	}
	
	//New port selected
	public class invokeSelectPort implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			JComboBox portsTemp = (JComboBox) src.getSource();
			// Null when the combo box holds no ports.
			String portTemp = (String) portsTemp.getSelectedItem();
			
			//Filter if no port is available on the system
			if (portTemp == null)
			{
				LogManager.info("Selected port: NULL", getClass());
				
				//Feed port to serialManager
				mySerialManager.choosePort(null);
			}
			else
			{
				//Filter if PORT_UNDEF is selected
				if (portTemp.equals(MainWindow.portUndef))
				{
					// The placeholder entry counts as no selection, so openPort will refuse until
					// a real port is picked.
					LogManager.info("Selected port: UNDEF", getClass());
					
					//Feed port to serialManager
					mySerialManager.choosePort(null);
				}
				else
				{
					LogManager.info("Selected port: " + portTemp, getClass());
					
					//Feed port to serialManager
					mySerialManager.choosePort(portTemp);
				}
			}
		}
	}
	
	//Open button pushed
	public class invokeOpen implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			//Try to open new port using SerialManager
			LogManager.info("Try to open port...", getClass());
			// Open errors are reported by SerialManager in dialogs, not here.
			mySerialManager.openPort();
		}
	}
	
	//Close port button pushed
	public class invokeClose implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			LogManager.info("Close port...", getClass());
			// Does nothing when no port is held.
			mySerialManager.closePort();
		}
	}
	
	//Change baudrate
	public class invokeSelectBaud implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			JComboBox baudTemp = (JComboBox) src.getSource();
			// The items must be Integer values, since the selection is cast and then unboxed for
			// the switch.
			Integer baudrate = (Integer) baudTemp.getSelectedItem();
			
			LogManager.info("Selected Baudrate: " + baudrate, getClass());
			// Only the listed rates are stored; any other value, such as 2400, leaves the previous
			// rate in place.
			switch(baudrate)
			{
				case 300:
					mySerialManager.setBaud(SerialPort.BAUDRATE_300);
				break;
				
				case 600:
					mySerialManager.setBaud(SerialPort.BAUDRATE_600);
				break;
				
				case 1200:
					mySerialManager.setBaud(SerialPort.BAUDRATE_1200);
				break;
				
				case 4800:
					mySerialManager.setBaud(SerialPort.BAUDRATE_4800);
				break;
				
				case 9600:
					mySerialManager.setBaud(SerialPort.BAUDRATE_9600);
				break;
				
				case 14400:
					mySerialManager.setBaud(SerialPort.BAUDRATE_14400);
				break;
				
				case 38400:
					mySerialManager.setBaud(SerialPort.BAUDRATE_38400);
				break;
				
				case 57600:
					mySerialManager.setBaud(SerialPort.BAUDRATE_57600);
				break;
				
				case 115200:
					mySerialManager.setBaud(SerialPort.BAUDRATE_115200);
				break;
				
				case 128000:
					mySerialManager.setBaud(SerialPort.BAUDRATE_128000);
				break;
				
				case 256000:
					mySerialManager.setBaud(SerialPort.BAUDRATE_256000);
				break;
			}
		}
	}
	
	//Change databits
	public class invokeSelectDataBits implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			JComboBox databTemp = (JComboBox) src.getSource();
			Integer datab = (Integer) databTemp.getSelectedItem();
			
			LogManager.info("Selected Databits: " + datab, getClass());
			// Values other than 5 to 8 leave the stored data bits unchanged.
			switch(datab)
			{
				case 5:
					mySerialManager.setDataBits(SerialPort.DATABITS_5);
				break;
				
				case 6:
					mySerialManager.setDataBits(SerialPort.DATABITS_6);
				break;
						
				case 7:
					mySerialManager.setDataBits(SerialPort.DATABITS_7);
				break;
					
				case 8:
					mySerialManager.setDataBits(SerialPort.DATABITS_8);
				break;
			}
		}
	}
	
	//Change stopbits
	public class invokeSelectStopBits implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			JComboBox stopbTemp = (JComboBox) src.getSource();
			// Stop bits are matched as text, including the comma form for one and a half.
			String stopb = (String) stopbTemp.getSelectedItem();
			
			LogManager.info("Selected Stopbits: " + stopb, getClass());
			// Separate ifs work here because the strings are distinct; an unmatched string stores
			// nothing.
			if (stopb.equals("1"))
			{
				mySerialManager.setStopBits(SerialPort.STOPBITS_1);
			}
			
			if (stopb.equals("1,5"))
			{
				mySerialManager.setStopBits(SerialPort.STOPBITS_1_5);
			}
			
			if (stopb.equals("2"))
			{
				mySerialManager.setStopBits(SerialPort.STOPBITS_2);
			}
		}
	}
	
	//Change parity
	public class invokeSelectParity implements ActionListener
	{
		public void actionPerformed(ActionEvent src)
		{
			JComboBox parityTemp = (JComboBox) src.getSource();
			String parity = (String) parityTemp.getSelectedItem();
			
			LogManager.info("Selected Parity: " + parity, getClass());
			// Only even, odd, none and mark are mapped; any other text keeps the previous parity.
			if (parity.equals("even"))
			{
				mySerialManager.setParity(SerialPort.PARITY_EVEN);
			}
			
			if (parity.equals("odd"))
			{
				mySerialManager.setParity(SerialPort.PARITY_ODD);
			}
			
			if (parity.equals("none"))
			{
				mySerialManager.setParity(SerialPort.PARITY_NONE);
			}
			
			if (parity.equals("mark"))
			{
				mySerialManager.setParity(SerialPort.PARITY_MARK);
			}
		}
	}
}
