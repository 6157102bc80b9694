package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.engines.SerialPortParametersChecker;
import com.mitebex.apex.model.location.Country;
import com.mitebex.foundation.utility.StringUtility;

/**
 * This is a service provider for the devices that are using DTMF tones.
 */
public class DtmfServiceProvider extends PagerServiceProvider
{
    private static final long serialVersionUID = -619879132265311961L;
    private static final String AREA_CODE_PATTERN = decode("");
    private static final String AREA_CODE_PROPERTY = decode("");
    private static final String MAX_PIN_LENGTH_PROPERTY = decode("");
    private static final String NEXT_TIMEOUT_PROPERTY = decode("");
    private static final String NUMBER_PROPERTY = decode("");
    private static final String NUMBER_PATTERN = decode("");
    private static final String WAIT_TIMEOUT_PROPERTY = decode("");
    private final int DEFAULT_NEXT_TIMEOUT = 10;
    private final int DEFAULT_WAIT_TIMEOUT = 30;
    private PhoneNumber phoneNumber;
    private int baudrate;
    private int databits;
    private int stopbits;
    private int parity;
    private int flowControl;
    private int waitTimeout;
    private int waitNextTimeout;
    private String initialString;
    private int maxPINLength;
    private Country country;
    private transient SerialPortParametersChecker checker;

    /**
     * Default constructor.
     */
    public DtmfServiceProvider()
    {
        super();

        phoneNumber = new PhoneNumber();
        baudrate = 2400;
        databits = 8;
        stopbits = 1;
        parity = 0;
        flowControl = 1;
        waitTimeout = DEFAULT_WAIT_TIMEOUT;
        waitNextTimeout = DEFAULT_NEXT_TIMEOUT;
        maxPINLength = 11;

        setProtocolCategory(MessageProtocol.DTMF);
    }

    /**
     * Returns the maxPINLength.
     * @return the maxPINLength.
     */
    @Override
    public int getMaxPINLength()
    {
        return maxPINLength;
    }

    /**
     * Returns if the MaxPINLength has been set. Since it uses a value != 0,
     * we can't always simply test for a 0 value
     */
    @Override
    public boolean isMaxPINLengthSet()
    {
        if (maxPINLength != -1)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the MaxPINLength.
     * @param maxPINLength
     *            the maxPINLength to set.
     */
    @Override
    public void setMaxPINLength(int maxPINLength)
    {
        if (maxPINLength == 0)
            maxPINLength = -1;
        this.maxPINLength = maxPINLength;
    }

    /**
     * Returns the Max PIN Length for the web edit page.
     * @return The Max PIN Length for the web edit page.
     */
    @Override
    public Integer getWebMaxPINLength()
    {
        if (this.maxPINLength == -1)
        {
            return null;
        }

        return this.maxPINLength;
    }

    /**
     * Sets the Max PIN Length for the web edit page.
     * @param webMaxPINLength
     *            The Max PIN Length for the web edit page.
     */
    @Override
    public void setWebMaxPINLength(Integer webMaxPINLength)
    {
        if (webMaxPINLength == null)
        {
            this.maxPINLength = -1;
            return;
        }

        if (webMaxPINLength != -1)
        {
            checkRange(MAX_PIN_LENGTH_PROPERTY, webMaxPINLength, 1, null);
        }

        this.maxPINLength = webMaxPINLength;
    }

    /**
     * Returns the country.
     * @return the country
     */
    public Country getCountry()
    {
        return country;
    }

    /**
     * Sets the country.
     * @param country
     *            The country to set.
     */
    public void setCountry(Country country)
    {
        this.country = country;
    }

    /**
     * Returns the countryCode.
     * @return the countryCode
     */
    public String getCountryCode()
    {
        return country.getDialCode();
    }

    /**
     * Returns area code from the <CODE>PhoneNumber</CODE>.
     * @return The area code.
     */
    public String getAreaCode()
    {
        return phoneNumber.getAreaCode();
    }

    /**
     * Sets the area code from the <CODE>PhoneNumber</CODE>.
     * @param areaCode
     *            The area code.
     */
    public void setAreaCode(String areaCode)
    {
        checkLength(AREA_CODE_PROPERTY, areaCode, null, 10);
        checkRegex(AREA_CODE_PROPERTY, areaCode, AREA_CODE_PATTERN);
        phoneNumber.setAreaCode(areaCode);
    }

    /**
     * Returns extension from the <CODE>PhoneNumber</CODE>.
     * @return The extension.
     */
    public String getSecondNumber()
    {
        return phoneNumber.getExtension();
    }

    /**
     * Sets the extension from the <CODE>PhoneNumber</CODE>.
     * @param secondNumber
     *            The extension.
     */
    public void setSecondNumber(String secondNumber)
    {
        phoneNumber.setExtension(secondNumber);
    }

    /**
     * Returns number from the <CODE>PhoneNumber</CODE>.
     * @return The number.
     */
    public String getNumber()
    {
        return phoneNumber.getNumber();
    }

    /**
     * Sets the number from the <CODE>PhoneNumber</CODE>.
     * @param number
     *            The number.
     */
    public void setNumber(String number)
    {
        checkLength(NUMBER_PROPERTY, number, null, 30);
        checkRegex(NUMBER_PROPERTY, number, NUMBER_PATTERN);
        phoneNumber.setNumber(number);
    }

    /**
     * Returns phoneNumber.
     * @return the phoneNumber
     */
    public PhoneNumber getPhoneNumber()
    {
        if (getCountry() != null && phoneNumber != null && StringUtility.isEmptyString(phoneNumber.getCountryCode()))
        {
            phoneNumber.setCountryCode(getCountry().getCountryCode());
            phoneNumber.setCountryDialCode(getCountry().getDialCode());
        }

        return phoneNumber;
    }

    /**
     * Sets phoneNumber.
     * @param phoneNumber
     *            The phoneNumber to set.
     */
    public void setPhoneNumber(PhoneNumber phoneNumber)
    {
        if (phoneNumber == null)
        {
            phoneNumber = new PhoneNumber();
        }
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the baudrate.
     * @return the baudrate
     */
    public int getBaudrate()
    {
        return baudrate;
    }

    /**
     * Sets the baudrate.
     * @param baudrate
     *            The baudrate to set.
     */
    public void setBaudrate(int baudrate)
    {
        getChecker().checkBaudrate(baudrate);
        this.baudrate = baudrate;
    }

    /**
     * Returns the parity.
     * @return the parity
     */
    public int getParity()
    {
        return parity;
    }

    /**
     * Sets the parity.
     * @param parity
     *            The parity to set.
     */
    public void setParity(int parity)
    {
        getChecker().checkParity(parity);
        this.parity = parity;
    }

    /**
     * Returns the flowControl.
     * @return the flowControl
     */
    public int getFlowControl()
    {
        return flowControl;
    }

    /**
     * Sets the flowControl.
     * @param flowControl
     *            The flowControl to set.
     */
    public void setFlowControl(int flowControl)
    {
        getChecker().checkFlowControl(flowControl);
        this.flowControl = flowControl;
    }

    /**
     * Returns the stopbits.
     * @return the stopbits
     */
    public int getStopbits()
    {
        return stopbits;
    }

    /**
     * Sets the stopbits.
     * @param stopbits
     *            The stopbits to set.
     */
    public void setStopbits(int stopbits)
    {
        getChecker().checkStopbits(stopbits);
        this.stopbits = stopbits;
    }

    /**
     * Returns the databits.
     * @return the databits
     */
    public int getDatabits()
    {
        return databits;
    }

    /**
     * Sets the databits.
     * @param databits
     *            The databits to set.
     */
    public void setDatabits(int databits)
    {
        getChecker().checkDatabits(databits);
        this.databits = databits;
    }

    /**
     * Returns the waitTimeout.
     * @return the waitTimeout
     */
    public int getWaitTimeout()
    {
        return waitTimeout;
    }

    /**
     * Sets the waitTimeout.
     * @param waitTimeout
     *            The waitTimeout to set.
     */
    public void setWaitTimeout(int waitTimeout)
    {
        checkRange(WAIT_TIMEOUT_PROPERTY, waitTimeout, 2, null);
        this.waitTimeout = waitTimeout;
    }

    /**
     * Returns the waitNextTimeout.
     * @return the waitNextTimeout
     */
    public int getWaitNextTimeout()
    {
        return waitNextTimeout;
    }

    /**
     * Sets the waitNextTimeout.
     * @param waitNextTimeout
     *            The waitNextTimeout to set.
     */
    public void setWaitNextTimeout(int waitNextTimeout)
    {
        checkRange(NEXT_TIMEOUT_PROPERTY, waitNextTimeout, 2, null);
        this.waitNextTimeout = waitNextTimeout;
    }

    @Override
    public void checkProtocolData()
    {
        super.checkProtocolData();
        // check serial parameters
        getChecker().checkDatabits(this.getDatabits());
        getChecker().checkStopbits(this.getStopbits());
        getChecker().checkParity(this.getParity());
        getChecker().checkBaudrate(this.getBaudrate());
    }

    private SerialPortParametersChecker getChecker()
    {
        if (checker == null)
        {
            checker = new SerialPortParametersChecker();
        }
        return checker;
    }

    /**
     * Gets the initial string value.
     * @return The initialString.
     */
    public String getInitialString()
    {
        return initialString;
    }

    /**
     * Sets the initial string value.
     * @param initialString
     *            The initialString to set.
     */
    public void setInitialString(String initialString)
    {
        this.initialString = initialString;
    }

    /**
     * Decodes a string stored in XOR-encoded form.
     */
    private static String decode(String encoded)
    {
        int[] key = {84, 29, 19, 121, 103};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

}
