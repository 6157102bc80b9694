package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.SerialPortParametersChecker;

/**
 * The TAPL service provider.
 *
 */
public class TaplServiceProvider extends PagerServiceProvider {

    private static final long serialVersionUID = 2864962094611439905L;
    private transient SerialPortParametersChecker checker;
    
    private static final String STRINGS[];

    // ivars.
    private String password = "";
    private int baudrate = 2400;
    private int databits = 7;
    private int stopbits = 1;
    private int parity = 2;
    private int flowControl = 1;
    private boolean supportCtl = true;
    
    public TaplServiceProvider() {
        setProtocolCategory(MessageProtocol.TAPL);
    }

    /**
     * Gets the baudrate.
     *
     * @return the baudrate
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * Sets the baudrate.
     *
     * @param baudrate the baudrate to set
     */
    public void setBaudrate(final int baudrate) {
        getChecker().checkBaudrate(baudrate);
        this.baudrate = baudrate;
    }
    
    /**
     * Returns the parity.
     * @return int
     */
    public int getParity() {
        return parity;
    }

    /**
     * Sets the parity.
     * @param parity The parity to set
     */
    public void setParity(int parity) {
        getChecker().checkParity(parity);
        this.parity = parity;
    }
    
    /**
     * Returns the flowControl.
     * @return int
     */
    public int getFlowControl() {
        return flowControl;
    }

    /**
     * Sets the flowControl.
     * @param flowControl The flowControl to set
     */
    public void setFlowControl(int flowControl) {
        getChecker().checkFlowControl(flowControl);
        this.flowControl = flowControl;
    }
    
    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     *
     * @param password the password to set
     */
    public void setPassword(final String password) {
        checkLength(STRINGS[2], password, null, 30);
        this.password = password;
    }

    
    /**
     * Returns the stopbits.
     * @return int
     */
    public int getStopbits() {
        return stopbits;
    }

    /**
     * Sets the stopbits.
     * @param stopbits The stopbits to set
     */
    public void setStopbits(int stopbits) {
        checkRange(STRINGS[1],
                   Integer.valueOf(stopbits),
                   Integer.valueOf(1),
                   Integer.valueOf(2));
        getChecker().checkStopbits(stopbits);
        this.stopbits = stopbits;
    }
    
    /**
     * Returns the supportCtl flag.
     * @return boolean
     */
    public boolean isSupportCtl() {
        return supportCtl;
    }
    
    /**
     * Sets the supportCtl flag.
     * @param supportCtl The supportCtl flag to set
     */
    public void setSupportCtl(final boolean supportCtl) {
        this.supportCtl = supportCtl;
    }
    
    
    /**
     * Returns the databits.
     * @return int
     */
    public int getDatabits() {
        return databits;
    }

    /**
     * Sets the databits.
     * @param databits The databits to set
     */
    public void setDatabits(int databits) {
        checkRange(STRINGS[0],
                Integer.valueOf(databits), Integer.valueOf(5), Integer.valueOf(8));
        getChecker().checkDatabits(databits);
        this.databits = databits;
    }

    /**
     * Validates the device parameters.
     */
    @Override
    public void checkProtocolData() {
        super.checkProtocolData();

        getChecker().checkDatabits(this.getDatabits());
        getChecker().checkStopbits(this.getStopbits());
        getChecker().checkParity(this.getParity());
        getChecker().checkBaudrate(this.getBaudrate());
    }
    
    /**
     * Gets the serial port parameters checker.
     * @return the checker, created on first use
     */
    private SerialPortParametersChecker getChecker() {
        if (checker == null) {
            checker = new SerialPortParametersChecker();
        }
        return checker;
    }
    
    static {
        // Builds the decoded string table.
        String[] strings = new String[3];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        outer: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 42;
                                break;
                            case 1:
                                key = 126;
                                break;
                            case 2:
                                key = 30;
                                break;
                            case 3:
                                key = 21;
                                break;
                            default:
                                key = 49;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    ready = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            target = strings;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            STRINGS = strings;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = strings;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }
}
