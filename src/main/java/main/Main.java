/*
 * Builds the translator and serial manager, hands them to the main window, then polls on the main
 * thread while the window stays visible. Each pass shows the port status and reads any pending
 * bytes as a hex string. It decodes them into a message, passes valid messages to the window, then
 * sleeps briefly before the next pass.
 */
package main;

import java.util.logging.Level;

import jssc.SerialPort;
import jssc.SerialPortException;

import serialPort.SerialManager;
import serialPort.Translator;

import userInterface.MainWindow;

public class Main
{
	public static void main(String[] args)
	{
		//Generate all global classes
		Translator messageObj = new Translator();
		SerialManager commObj = new SerialManager(messageObj);

		//Generate new MainWindow instance and feed with data
		MainWindow ui = new MainWindow("Hack the Automower", commObj);
		ui.setSerialPorts(commObj.getSerialPorts());
		
				
		//Main loop	
		while(ui.isVisible())
		{
			
			// Null until a port is opened and again after it is closed, which the window shows as
			// idle.
			SerialPort port = commObj.getPort();
			if (port != null)
			{
				ui.setPortStatus(port.getPortName() + " - Open: " + port.isOpened());
					
				//Port is open: read available data
				if (port.isOpened())
				{
				    int availableBytes = 0;
					String data = "";
					try
					{
						availableBytes = port.getInputBufferBytesCount();
						data = port.readHexString();
					}
					catch (SerialPortException e)
					{
						e.printStackTrace();
					}
				        
				    // If the read threw, the count stays 0, so nothing is decoded on that pass.
				    if (availableBytes > 0)
				    {
				    	LogManager.getLogger().log(Level.INFO, "New data: " + data);
				    	        	
				    	//Decode data to MowerMessage
				    	Translator myDecoder = new Translator();
				    	Translator.MowerMessage myMessage = myDecoder.decode(data);
				    			
				    	//Send decoded data to MainWindow
				    	if (myMessage != null)
				    	{
				    		ui.addRxData(myMessage);
				    	}
				    }
				 }
			}
			else
			{
				ui.setPortStatus("idle");
			}
		    
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}		
	}
}
