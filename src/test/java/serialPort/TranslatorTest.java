/*
 * Checks the Translator frame format both ways: encode wraps a command and its data as start 0x02,
 * command, data length, data, a checksum byte and end 0x03, and decode turns a spaced hex string
 * back into a readable summary. Decode failures are checked through a handler attached to the
 * shared LogManager logger, which pins the exact warning texts and their order.
 */
package serialPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import main.LogManager;

public class TranslatorTest
{
	Translator translator = new Translator();

	/**
	 * Takes ints so that bytes above 0x7F, such as 0xC4, need no cast at each call; the cast keeps
	 * the low eight bits.
	 */
	static byte[] bytes(int... values)
	{
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++)
		{
			result[i] = (byte) values[i];
		}
		return result;
	}

	@Test
	public void encodeFramesCommandLengthDataCrcAndEnd()
	{
		assertArrayEquals(bytes(0x02, 0x01, 0x00, 0xC4, 0x03), translator.encode((byte) 0x01, new byte[0]).getDataBytes());
		assertArrayEquals(bytes(0x02, 0x10, 0x02, 0x01, 0xA2, 0xA0, 0x03), translator.encode((byte) 0x10, bytes(0x01, 0xA2)).getDataBytes());
	}

	@Test
	public void decodeReadsDirectionFromBitZeroCommandAndData()
	{
		// The two frames differ only in command and checksum: 0x11 has bit zero set and reads as
		// response, while 0x10 has it clear and reads as request.
		assertEquals("RAW: 02110201A22F03    DIR: response  CMD: 11  LEN: 02  DATA: 01 A2",
				translator.decode("02 11 02 01 A2 2F 03").getDataString());
		assertEquals("RAW: 02100201A2A003    DIR: request  CMD: 10  LEN: 02  DATA: 01 A2",
				translator.decode("02 10 02 01 A2 A0 03").getDataString());
	}

	@Test
	public void decodeDropsEachBadFrameWithAWarning()
	{
		List<String> warnings = new ArrayList<>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				if (record.getLevel() == Level.WARNING)
				{
					warnings.add(record.getMessage());
				}
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		LogManager.getLogger().addHandler(handler);
		try
		{
			// Each frame fails one check: four bytes is too short, 0x03 is a wrong start, length
			// 05 asks for more data than the frame holds, 0x04 is a wrong end, and C5 differs from
			// the C4 that encode gives command 0x01 with no data.
			assertNull(translator.decode("02 01 C4 03"));
			assertNull(translator.decode("03 01 00 C4 03"));
			assertNull(translator.decode("02 01 05 C4 03"));
			assertNull(translator.decode("02 01 00 C4 04"));
			assertNull(translator.decode("02 01 00 C5 03"));
		}
		finally
		{
			// Removed in finally so that the handler never stays on the shared logger after this
			// test.
			LogManager.getLogger().removeHandler(handler);
		}
		assertEquals(List.of("Message too short - message ignored",
				"Command does not start with 0x02 - message ignored",
				"Message too short - message ignored",
				"Command does not end with 0x03 - message ignored",
				"CRC does not match - message ignored"), warnings);
	}
}
