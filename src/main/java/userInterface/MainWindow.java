/*
 * Builds the Swing window for driving a serial link, with a port panel, a parameter panel, a
 * receive log and a send form. The constructor keeps the given SerialManager, wraps it in a
 * Listeners helper, lays out the panels in init and then shows the frame. Listeners inner-class
 * handlers react to the combo boxes and the open/close buttons, while the window itself handles
 * the Send button. actionPerformed checks the hex fields, encodes them through the manager's
 * Translator and hands the bytes to sendData. Outside code fills the port list through
 * setSerialPorts, updates the status through setPortStatus and appends received messages through
 * addRxData.
 */
package userInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

import main.LogManager;

import serialPort.SerialManager;
import serialPort.Translator;

public final class MainWindow extends JFrame implements ActionListener {

    private static final long serialVersionUID = -777786751580187817L;

    /**
     * Public, static and not final, so any code can change it. setSerialPorts adds this text as an
     * item when it is given a null or empty array.
     */
    public static String portUndef = "No serial ports found."; // default
                                                              // message
    SerialManager mySerialManager = null;
    /**
     * Built from the same manager the window uses. init creates its inner handlers with
     * eventProcessor.new, so it must be set before init runs.
     */
    Listeners eventProcessor = null;

    // serial port properties
    JPanel serialSettings = new JPanel(); // panel

    // line 1
    JComboBox baudRate = new JComboBox<>(new Integer[] { 300, 600, 1200, 4800, 9600, 14400, 38400, 57600, 115200, 128000,
            256000 }); // values

    // line 2
    JComboBox dataBits = new JComboBox<>(new Integer[] { 5, 6, 7, 8 }); // values
    // line 3
    JComboBox stopBits = new JComboBox<>(new String[] { "1", "1,5", "2" }); // values
    // line 4
    JComboBox parity = new JComboBox<>(new String[] { "none", "even", "odd", "mark" }); // values

    // port properties
    JPanel serialPort = new JPanel();
    /**
     * Starts empty. setSerialPorts appends to it, getPortListBox hands it out, and its selection
     * handler is registered in init.
     */
    JComboBox portList = new JComboBox();
    JButton openPort = new JButton("Open port");
    JButton closePort = new JButton("Close port");
    /**
     * Initial text only; setPortStatus replaces it.
     */
    JTextField portStatus = new JTextField("no run");

    // communications
    JPanel txPanel = new JPanel();
    /**
     * Must hold a single hex byte (00 to FF), checked in actionPerformed.
     */
    JTextField txCommand = new JTextField();
    /**
     * Must hold two-digit hex bytes separated by single spaces, for example "01 A0 FF".
     */
    JTextField txData = new JTextField();
    JButton txSend = new JButton("Send data");

    // read data
    JPanel rxPanel = new JPanel();
    /**
     * Holds every received message, one per line, as built by addRxData.
     */
    JTextArea rxData = new JTextArea();

    // class constructor
    public MainWindow(String title, SerialManager serialManagerInstance) {
        this.mySerialManager = serialManagerInstance;
        // Has to happen before init, which registers handlers created from eventProcessor; with it
        // still null, init would fail with a NullPointerException.
        this.eventProcessor = new Listeners(mySerialManager);

        init(title);
        // Called after init so the frame is already packed and centred when it appears.
        this.setVisible(true); // show main window
    }

    // UI (UserInterface) initialization
    private void init(String title) {
        setTitle(title);
        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // serial params
        serialSettings.setLayout(new BoxLayout(serialSettings, BoxLayout.PAGE_AXIS)); // raster
                                                                    // elements
        serialSettings.setAlignmentX(Component.CENTER_ALIGNMENT);
        serialSettings.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // margins
                                                                                    // around
        serialSettings.add(Box.createRigidArea(new Dimension(0, 20)));

        serialSettings.add(new JLabel("Parameters for serial port"));
        serialSettings.add(Box.createRigidArea(new Dimension(0, 20)));

        // serial params line 1
        JPanel baudLine = new JPanel();
        // LINE_AXIS places the label and the box side by side. PAGE_AXIS, used by the outer
        // panels, stacks rows vertically.
        baudLine.setLayout(new BoxLayout(baudLine, BoxLayout.LINE_AXIS));
        baudLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        baudLine.add(new JLabel("Baudrate"));
        baudRate.setPreferredSize(new Dimension(100, 25));
        baudLine.add(baudRate);

        serialSettings.add(baudLine);

        // serial params line 2
        JPanel dataBitLine = new JPanel();
        dataBitLine.setLayout(new BoxLayout(dataBitLine, BoxLayout.LINE_AXIS));
        dataBitLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        dataBitLine.add(new JLabel("Data bits"));
        dataBits.setPreferredSize(new Dimension(100, 25));
        dataBitLine.add(dataBits);

        serialSettings.add(dataBitLine);

        // serial params line 3
        JPanel stopBitLine = new JPanel();
        stopBitLine.setLayout(new BoxLayout(stopBitLine, BoxLayout.LINE_AXIS));
        stopBitLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        stopBitLine.add(new JLabel("Stop bits"));
        stopBits.setPreferredSize(new Dimension(100, 25));
        stopBitLine.add(stopBits);

        serialSettings.add(stopBitLine);

        // serial params line 4
        JPanel parityLine = new JPanel();
        parityLine.setLayout(new BoxLayout(parityLine, BoxLayout.LINE_AXIS));
        parityLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        parityLine.add(new JLabel("Parity"));
        parity.setPreferredSize(new Dimension(100, 25));
        parityLine.add(parity);

        serialSettings.add(parityLine);

        // setBorder replaces the empty 10-pixel border set above, so this panel ends up with only
        // the bevel.
        serialSettings.setBorder(new BevelBorder(BevelBorder.RAISED));

        // port settings
        serialPort.setLayout(new BoxLayout(serialPort, BoxLayout.PAGE_AXIS)); // raster elements
        serialPort.setAlignmentX(Component.CENTER_ALIGNMENT);
        serialPort.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // margins
                                                                               // around
        serialPort.add(Box.createRigidArea(new Dimension(0, 20)));

        serialPort.add(new JLabel("Serial port"));
        serialPort.add(Box.createRigidArea(new Dimension(0, 20)));

        // serial port line 1
        JPanel portListLine = new JPanel();
        portListLine.setLayout(new BoxLayout(portListLine, BoxLayout.LINE_AXIS));
        portListLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        portListLine.add(new JLabel("Choose from available ports"));
        portList.setPreferredSize(new Dimension(100, 25));
        portListLine.add(portList);

        serialPort.add(portListLine);

        // serial port line 2
        serialPort.add(openPort);
        serialPort.add(closePort);

        // serial port line 3
        JPanel portStatusLine = new JPanel();
        portStatusLine.setLayout(new BoxLayout(portStatusLine, BoxLayout.LINE_AXIS));
        portStatusLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        portStatusLine.add(new JLabel("Status of serial port"));
        portStatus.setPreferredSize(new Dimension(100, 25));
        portStatusLine.add(portStatus);

        serialPort.add(portStatusLine);

        // As with the settings panel, the bevel replaces the earlier empty border.
        serialPort.setBorder(new BevelBorder(BevelBorder.RAISED));

        // receive data
        rxPanel.setLayout(new BoxLayout(rxPanel, BoxLayout.PAGE_AXIS));
        rxPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        rxPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        rxPanel.add(new JLabel("Received data"));
        rxPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        // Both scroll bars are always shown, so long lines scroll sideways instead of wrapping.
        JScrollPane rxScroll = new JScrollPane(rxData, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // This preferred size drives how big pack makes the receive area.
        rxScroll.setPreferredSize(new Dimension(600, 300));
        rxPanel.add(rxScroll);

        // transfer data
        txPanel.setLayout(new BoxLayout(txPanel, BoxLayout.PAGE_AXIS));
        txPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        txPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        txPanel.add(new JLabel("Data to send"));
        txPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        // transfer data line 1
        JPanel txCmdLine = new JPanel();
        txCmdLine.setLayout(new BoxLayout(txCmdLine, BoxLayout.LINE_AXIS));
        txCmdLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        txCmdLine.add(new JLabel("Command-byte"));
        txCommand.setPreferredSize(new Dimension(100, 25));
        txCmdLine.add(txCommand);

        txPanel.add(txCmdLine);

        // transfer data line 2
        JPanel txDataLine = new JPanel();
        txDataLine.setLayout(new BoxLayout(txDataLine, BoxLayout.LINE_AXIS));
        txDataLine.setAlignmentX(Component.LEFT_ALIGNMENT);

        txDataLine.add(new JLabel("Data-bytes (seperate by space)"));
        txData.setPreferredSize(new Dimension(200, 25));
        txDataLine.add(txData);

        txPanel.add(txDataLine);

        txPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        txPanel.add(txSend);

        // -------events------------------

        // serial params line 1
        baudRate.addActionListener(eventProcessor.new invokeSelectBaud());

        // serial params line 2
        dataBits.addActionListener(eventProcessor.new invokeSelectDataBits());

        // serial params line 3
        stopBits.addActionListener(eventProcessor.new invokeSelectStopBits());

        // serial params line 4
        parity.addActionListener(eventProcessor.new invokeSelectParity());

        // The handlers are registered before these calls, so setting the defaults here also passes
        // them to the Listeners handlers. Index 8 depends on the array order: adding or removing a
        // baud rate shifts which value becomes the default.
        baudRate.setSelectedIndex(8); // select 115200 by default
        dataBits.setSelectedIndex(3); // select 8 by default
        stopBits.setSelectedIndex(0); // select "1" by default
        parity.setSelectedIndex(0); // select "none" by default

        // serial port
        portList.addActionListener(eventProcessor.new invokeSelectPort());
        // Opening and closing the port are left to the Listeners handlers; actionPerformed only
        // checks whether the manager's port is open.
        openPort.addActionListener(eventProcessor.new invokeOpen());
        closePort.addActionListener(eventProcessor.new invokeClose());

        // transfer data
        txSend.addActionListener(this);

        // outer panels
        JPanel tempContainer1 = new JPanel();
        tempContainer1.setLayout(new BoxLayout(tempContainer1, BoxLayout.PAGE_AXIS));
        tempContainer1.setAlignmentX(Component.CENTER_ALIGNMENT);
        tempContainer1.add(Box.createRigidArea(new Dimension(0, 5)));
        tempContainer1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        tempContainer1.add(serialPort);
        tempContainer1.add(serialSettings);
        // A Swing component has only one parent, so adding rxPanel to tempContainer2 below moves
        // it out of this column again.
        tempContainer1.add(rxPanel);
        tempContainer1.add(txPanel);

        JPanel tempContainer2 = new JPanel();
        tempContainer2.setLayout(new BoxLayout(tempContainer2, BoxLayout.PAGE_AXIS));
        // The receive panel ends up here, as the right-hand column of the LINE_AXIS container
        // below.
        tempContainer2.add(rxPanel);

        JPanel tempContainerAll = new JPanel();
        tempContainerAll.setLayout(new BoxLayout(tempContainerAll, BoxLayout.LINE_AXIS));
        tempContainerAll.setAlignmentX(Component.CENTER_ALIGNMENT);
        tempContainerAll.add(tempContainer1);
        tempContainerAll.add(tempContainer2);

        add(tempContainerAll);

        // pack sizes the frame from the preferred sizes set above; passing null to
        // setLocationRelativeTo then centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Returns the live combo box field, so callers read or change the same list the user sees.
     */
    public JComboBox getPortListBox() {
        return portList;
    }

    public void setPortStatus(String status) {
        portStatus.setText(status);
    }

    /**
     * Only appends; earlier items stay. A second call adds to the list rather than replacing it.
     */
    public void setSerialPorts(String[] ports) {
        if ((ports == null) || (ports.length == 0)) {
            portList.addItem(portUndef);
        } else {
            for (int i = 0; i < ports.length; i++) {
                portList.addItem(ports[i]);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent src) {
        // Checks run in a fixed order: port open, command not empty, data not empty, command is a
        // valid hex byte, then each data token. The first failure shows an error dialog and
        // returns without sending anything.
        int i; // loop counter
        byte myCommand; // buffer
        byte[] myRawMessage;
        String myTxCmdString; // buffer
        String myTxString;
        String myRawString;

        LogManager.getLogger().log(Level.INFO, "Prepare message for sending...");

        // The text is trimmed, so a field holding only spaces counts as empty in the checks below.
        myTxCmdString = txCommand.getText().toUpperCase().trim();
        myTxString = txData.getText().toUpperCase().trim();
        // check validity

        if ((mySerialManager.getPort() != null) && mySerialManager.getPort().isOpened()) {

            // Example: command "a1" and data "01 ff" become "A1" and "01 FF", pass every check and
            // are sent as command 0xA1 with data bytes 0x01 and 0xFF.
            if ((myTxCmdString != null) && (myTxCmdString.length() != 0)) {
                if ((myTxString != null) && (myTxString.length() != 0)) {
                    try {
                        // check command-byte; a value that does not fit into one byte is invalid
                        int myCommandValue = Integer.parseInt(myTxCmdString, 16);
                        // parseInt accepts any length, so this range check is what limits the
                        // command to one byte. "100" gives 256 and is rejected, and a negative
                        // value such as "-1" is rejected too. Both go to the same dialog as text
                        // that is not hex.
                        if ((myCommandValue < 0) || (myCommandValue > 0xFF)) {
                            throw new NumberFormatException(myTxCmdString);
                        }
                        // Values from 0x80 to 0xFF become negative Java bytes, for example 0xA1
                        // becomes -95, but the bit pattern sent stays the same.
                        myCommand = (byte) myCommandValue;
                    } catch (NumberFormatException e) {
                        // incorrect hex-data
                        JOptionPane.showMessageDialog(null, "Comand-byte is invalid!", "Error sending message",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // create and fill array for data-bytes
                    String[] myMessage = myTxString.split(" "); // split
                                                                // data-bytes
                    myRawMessage = new byte[myMessage.length];

                    // check data-bytes
                    for (i = 0; i < myRawMessage.length; i++) {
                        // split(" ") with repeated spaces gives empty tokens, for example "01  FF"
                        // yields "01", "" and "FF". The empty token fails the length check below.
                        myRawString = myMessage[i];
                        // Each token must be exactly two characters, so "1" and "001" are both
                        // rejected before parsing.
                        if (myRawString.length() != 2) {
                            // incorrect data-bytes
                            JOptionPane.showMessageDialog(null,
                                    "Data-byte " + myRawString + " is invalid! Format: nn mm ll", "Error sending message",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        try {
                            // Two hex digits can be at most 0xFF, so this cast keeps the bit
                            // pattern; "FF" is stored as -1.
                            myRawMessage[i] = (byte) Integer.parseInt(myRawString, 16);
                        } catch (NumberFormatException e) {
                            // incorrect hex-data
                            JOptionPane.showMessageDialog(null, "Data-byte " + myRawString + " is invalid!",
                                    "Error sending message", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    // send message
                    Translator.MowerMessage tempMesg = mySerialManager.getTranslator().encode(myCommand, myRawMessage);
                    // Nothing is sent unless every token passed, because each failure above
                    // returns from the method first.
                    mySerialManager.sendData(tempMesg.getDataBytes());
                } else {
                    JOptionPane.showMessageDialog(null, "Data-byte is empty!", "Error sending message",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(null, "Comand-byte is empty!", "Error sending message",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // serial port isn't opened
            JOptionPane.showMessageDialog(null, "No com-port is open!", "Error sending message",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Add data in the reception field.
     * 
     * @param data
     *            MowerMessage with received data.
     */
    public void addRxData(Translator.MowerMessage data) {
        // update text in Rx field
        String oldText = rxData.getText();
        String newText = new String();

        // Turns a missing text into an empty string so the length check below can choose between
        // the first-line and append cases.
        if ((oldText == null) || (oldText.length() == 0)) {
            oldText = new String();
        }

        // The new line shows the message's getDataString text.
        newText = data.getDataString();
        // put new data
        if (oldText.length() > 0) {
            // The whole text is rebuilt and replaced on each call. The newline goes before the new
            // data only when earlier text exists, so the first message does not start with a blank
            // line.
            rxData.setText(oldText + "\n" + newText);
        } else {
            rxData.setText(newText);
        }
    }
}
