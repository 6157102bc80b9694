package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.engines.SerialPortParametersChecker;
import com.mitebex.apex.model.location.Country;
import com.mitebex.foundation.utility.StringUtility;

/**
 * The UCP service provider over a serial port.
 *
 */
public class UcpSerialPortServiceProvider extends UcpServiceProvider {

    private static final long serialVersionUID = 3321320314534233405L;
    private static final String STRINGS[];

    private transient SerialPortParametersChecker checker;
    
    // ivar.
    private PhoneNumber phoneNumber = new PhoneNumber();
    private int baudrate = 2400;
    private int databits = 7;
    private int stopbits = 1;
    private int parity = 2;
    private int flowControl = 1;
    private int handshaking;
    private String initialString;

    // ivar.
    private Country country;

    public UcpSerialPortServiceProvider() {
        setProtocolCategory(MessageProtocol.PUCP);
    }

    /**
     * Gets the country.
     *
     * @return the Country
     */
    public Country getCountry() {
        return country;
    }

    /**
     * Sets the country.
     *
     * @param country the country to set
     */
    public void setCountry(final Country country) {

        this.country = country;
    }

    /**
     * Gets the country code from dial code.
     *
     * @return the country code
     */
    public String getCountryCode() {
        return country.getDialCode();
    }


    /**
     * Gets the area code.
     *
     * @return the areaCode
     */
    public String getAreaCode() {
        return phoneNumber.getAreaCode();
    }

    /**
     * Sets the area code.
     *
     * @param areaCode the areaCode to set
     */
    public void setAreaCode(String areaCode) {
        checkLength(STRINGS[4], areaCode, null, 10);
        checkRegex(STRINGS[4], areaCode, STRINGS[3]);
        phoneNumber.setAreaCode(areaCode);
    }

    /**
     * Gets the phone number.
     *
     * @return the phoneNumber
     */
    public PhoneNumber getPhoneNumber() {
        if ((getCountry() != null) && (phoneNumber != null)
            && StringUtility.isEmptyString(phoneNumber.getCountryCode())) {
            phoneNumber.setCountryCode(getCountry().getCountryCode());
            phoneNumber.setCountryDialCode(getCountry().getDialCode());
        }
        return phoneNumber;
    }


    /**
     * Gets the number.
     *
     * @return the number
     */
    public String getNumber() {
        return phoneNumber.getNumber();
    }

    /**
     * Sets the number.
     *
     * @param number the number to set
     */
    public void setNumber(String number) {
        checkLength(STRINGS[1], number, null, 30);
        checkRegex(STRINGS[1], number, STRINGS[0]);
        if (number == null) {
            throw new NullPointerException();
        }
        phoneNumber.setNumber(number);
    }

    /**
     * Sets the phoneNumber.
     *
     * @param phoneNumber the phoneNumber to set
     */
    public void setPhoneNumber(final PhoneNumber phoneNumber) {
        if (phoneNumber == null) {
            throw new NullPointerException();
        }
        this.phoneNumber = phoneNumber;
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
     * Returns the handshaking.
     * @return int
     */
    public int getHandshaking() {
        return handshaking;
    }

    /**
     * Sets the handshaking.
     * @param handshaking The handshaking to set
     */
    public void setHandshaking(int handshaking) {
        this.handshaking = handshaking;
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
        checkRange(STRINGS[5],
                   Integer.valueOf(stopbits),
                   Integer.valueOf(1),
                   Integer.valueOf(2));
        getChecker().checkStopbits(stopbits);
        this.stopbits = stopbits;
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
        checkRange(STRINGS[2],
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
        if (StringUtility.isEmptyString(this.getPhoneNumber().toString())) {
            throw new AlarmPointInvalidDataException(
                logString(LogMessages.UCP_EMPTY_PHONE_NUMBER));
        }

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

    /**
     * @return the initial string.
     */
    public String getInitialString() {
        return initialString;
    }

    /**
     * @param initialString the initialstring to set.
     */
    public void setInitialString(String initialString) {
        this.initialString = initialString;
    }
    
    static {
        // Builds the decoded string table.
        String[] strings = new String[6];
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
                                key = 72;
                                break;
                            case 1:
                                key = 97;
                                break;
                            case 2:
                                key = 101;
                                break;
                            case 3:
                                key = 22;
                                break;
                            default:
                                key = 63;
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
                            target = strings;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = strings;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = strings;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue outer;
                        case 4:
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
