/*
 * Feeds the Listeners combo-box handlers synthetic events and reads the resulting settings out of
 * SerialManager's private fields by reflection, so renaming those fields breaks these tests.
 */
package userInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JComboBox;

import jssc.SerialPort;

import org.junit.Test;

import serialPort.SerialManager;
import serialPort.Translator;

public class ListenersTest
{
	SerialManager manager = new SerialManager(new Translator());
	Listeners listeners = new Listeners(manager);

	static void choose(ActionListener listener, Object... items)
	{
		// The event's source is a new box built from the items: with items given, the first one is
		// selected, and with none the selection is null, which is what the handler receives.
		listener.actionPerformed(new ActionEvent(new JComboBox<>(items), ActionEvent.ACTION_PERFORMED, ""));
	}

	Object stored(String name) throws Exception
	{
		Field field = SerialManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(manager);
	}

	@Test
	public void eachChoiceBecomesItsJsscConstant() throws Exception
	{
		choose(listeners.new invokeSelectBaud(), 14400);
		choose(listeners.new invokeSelectDataBits(), 5);
		// The stop-bits choice is the label "1,5", written with a comma.
		choose(listeners.new invokeSelectStopBits(), "1,5");
		choose(listeners.new invokeSelectParity(), "mark");
		assertEquals(SerialPort.BAUDRATE_14400, stored("baudRate"));
		assertEquals(SerialPort.DATABITS_5, stored("dataBits"));
		assertEquals(SerialPort.STOPBITS_1_5, stored("stopBits"));
		assertEquals(SerialPort.PARITY_MARK, stored("parity"));
	}

	@Test
	public void anEmptyListClearsThePort() throws Exception
	{
		choose(listeners.new invokeSelectPort(), "/dev/ttyUSB90");
		assertEquals("/dev/ttyUSB90", stored("portString"));
		// No items means a null selection, which must clear the port chosen just before.
		choose(listeners.new invokeSelectPort());
		assertNull(stored("portString"));
	}
}
