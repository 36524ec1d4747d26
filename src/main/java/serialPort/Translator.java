package serialPort;

import jssc.SerialPort;

import main.LogManager;

public class Translator
{
	SerialPort test = null;
	
	//Data class used as a return value of encode and decode
	public class MowerMessage
	{
		//User data
		byte commandByte;
		byte[] intData;
		
		//Internal data
		String direction;
		byte length;
		byte chkSum;
		
		/**
		 * The data array is stored, not copied. The length is taken as given and not checked
		 * against data.length.
		 */
		public MowerMessage(byte commandByte, String direction, byte length, byte crc, byte[] data)
		{
			//Log message data
			LogManager.info("New message: CMD 0x" + String.format("%02X", commandByte) + " DIR " + direction + " LEN " + length + " CRC 0x" + String.format("%02X", crc), getClass());
			
			//Copy data
			this.commandByte = commandByte;
			this.direction = direction;
			this.length = length;
			this.chkSum = crc;
			this.intData = data;
		}
		
		//Get byte representation of this MowerMessage
		public byte[] getDataBytes()
		{
			// Frame layout is start byte, command, length, data, checksum, 0x03, so the array is
			// length + 5. For example, command 0x01 with no data as a request gives 02 01 00 C4
			// 03.
			byte[] data = new byte[length + 5];
	
			//Copy data into the array
			//Every frame starts with 0x02, whatever its direction
			data[0] = 0x02;
			data[1] = this.commandByte;
			data[2] = this.length;
			// Reads intData up to the length field, so intData must hold at least that many bytes.
			for (int i = 0; i < this.length; i++)
			{	
				data[i+3] = this.intData[i];
			}
			data[this.length + 3] = this.chkSum;
			data[this.length + 4] = 0x03;
		
			return data;
		}
		
		//Get string representation of this MowerMessage
		public String getDataString()
		{
			byte[] rawMsg = this.getDataBytes();
			String retVal = new String();
			
			retVal += "RAW: ";
			for (int i = 0; i < rawMsg.length; i++)
			{
				retVal += String.format("%02X", rawMsg[i]);
			}
			
			retVal += "    DIR: " + this.direction + "  ";
			retVal += "CMD: " + String.format("%02X", this.commandByte) + "  ";
			retVal += "LEN: " + String.format("%02X", this.length) + "  DATA: ";
			
			// This uses the actual array length, while the RAW part above follows the length
			// field.
			for (int i = 0; i < this.intData.length; i++)
			{
				retVal += String.format("%02X", this.intData[i]);
				if (i < (this.intData.length - 1))
				{
					retVal += " ";
				}
			}
			
			return retVal;
		}
		
	}
	
	
	
	
	//Encode data array and return raw data byte buffer
	//commandByte is used without changes
	public MowerMessage encode(byte commandByte, byte[] data)
	{
		//Abort if data is null
		if (data == null)
		{
			LogManager.warning("No data supplied - message ignored", getClass());
			return null;
		}
		
		//Calculate length
		byte length = (byte)data.length;
		
		//Generate Checksum
		byte crc = generateChecksum(commandByte, data);
		
		// Always marked as a request, whatever bit 0 of the command byte is.
		return new MowerMessage(commandByte, "request", length, crc, data);
	}
	
	
	
	
	//Decodes data and returns datagram without header (0x02, 0x03), checksum and footer (0x03)
	public MowerMessage decode(String data)
	{	
		//Extract binary header and footer from data
		byte wholeData[] = new byte[(data.length() + 1) / 3];
		byte command = 0;
		byte length = 0;
		byte direction = 0;
		byte[] intData;
		byte chkSum = 0;
		
		//Convert mal formatted string to byte array
		for (int i = 0; i < wholeData.length; i++)
		{
			int j = i * 3;
			// A pair that is not valid hex makes parseInt throw NumberFormatException, which is
			// not caught in this method.
			String sub = data.substring(j, j + 2);
			wholeData[i] = (byte) Integer.parseInt(sub, 16);
		}
		
		//A message has at least header, command, length, checksum and footer
		if (wholeData.length < 5)
		{
			LogManager.warning("Message too short - message ignored", getClass());
			return null;
		}
		
		//Extract command byte
		if (wholeData[0] != 0x02)
		{
			//Log this event as warning
			LogManager.warning("Command does not start with 0x02 - message ignored", getClass());
			
			//Abort processing
			return null;
		}
		else
		{
			command = wholeData[1];
		}
		
		//Extract length byte
		length = wholeData[2];
		
		//Extract direction (bit 0 is set by the mower in messages that are send to the serial port
		direction = (byte)(wholeData[1] & 0x01);
		
		//Length must fit into the received data
		if ((length < 0) || (4 + length >= wholeData.length))
		{
			LogManager.warning("Message too short - message ignored", getClass());
			return null;
		}
		
		//Check for ending 0x03
		if (wholeData[4 + length] != 0x03)
		{
			//Log this event as a warning
			LogManager.warning("Command does not end with 0x03 - message ignored", getClass());
			
			//Abort processing
			return null;
		}
		
		//Extract data array
		intData = new byte[length];
		for (int i = 0; i < length; i++)
		{
			intData[i] = wholeData[i + 3];
		}
		
		//Check if length meets the content		
		if (length != intData.length)
		{
			//Log warning
			LogManager.warning("Length does not match - message ignored", getClass());
			
			//Abort processing
			return null;
		}
		
		//Extract CRC
		chkSum = wholeData[length + 3];
		
		//Validate CRC
		if (chkSum != generateChecksum(command, intData))
		{
			//Log warning
			LogManager.warning("CRC does not match - message ignored", getClass());
			
			//Abort processing
			return null;
		}
		
		//Decode direction to string
		String dir;
		if (direction == 0x01)
		{
			dir = "response";
		}
		else
		{
			dir = "request";
		}
		
		//Return datagram without header, checksum and footer
		return new MowerMessage(command, dir, length, chkSum, intData);
	}
	

		
	//Generates CRC-8 checksum over command, length and user data
	public byte generateChecksum(byte command, byte[] userData)
	{
		byte[] data = new byte[userData.length + 2];
		// Starts from 0 and processes each byte least significant bit first, feeding 0x18 back
		// into the register. For command 0x01 with no data the result is 0xC4.
		byte crc8poly = 0x18;
		byte crc = 0;
		byte feedback = 0;
		
		//Copy data into array. Note that first byte is the command
		data[0] = command;
		data[1] = (byte)userData.length;
		for (int i = 0; i < userData.length; i++)
		{
			data[i+2] = userData[i];
		}
		
		for (int i = 0; i < data.length; i++)
		{
			byte b = data[i];
			
			byte bitCounter = 8;
			do
			{
				feedback = (byte)((crc ^ b) & 0x01);
				if (feedback == 0x01) 
				{
					crc = (byte)(crc ^ crc8poly);
				}
				
				//Mask out the sign extension of the shift
				crc = (byte)(((crc >> 1) & 0x7F));
				if (feedback == 0x01)
				{
					crc |= 0x80;
				}
				
				//Prepare next loop
				b = (byte)(b >> 1);
				bitCounter--;
			}while(bitCounter > 0);
		} 
		return crc;
	}
	
}
