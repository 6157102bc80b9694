/*
 * Holds the settings of a WCTP pager provider: server URL, account, password, XML variable, poll
 * frequency, poll period and maximum message length. Setters check lengths and ranges with
 * inherited helpers before storing a value, while the poll setters store any value as given.
 * checkProtocolData runs the parent checks first, then rejects an empty server URL and resets
 * too-small poll values to their defaults with a warning.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Pager Service Provider subclass that supports WCTP devices and the use of XML
 * in a notification message.
 */
public class WctpServiceProvider extends PagerServiceProvider implements QueryableProvider
{
    private static final long serialVersionUID       = -2465311567289773684L;
    private static final int DEFAULT_POLL_INTERVAL  = 60;
    private static final int DEFAULT_POLL_PERIOD  = 3600;

    private int pollFrequency                   = DEFAULT_POLL_INTERVAL;
    private String serverUrl;
    private String xmlVariable;
    private String account;
    private String password;
    private int defaultPollPeriod   = DEFAULT_POLL_PERIOD;
    /**
     * Starts at 160; -1 is the stored form of "not set", which the web getter reports as null.
     */
    private int maxMessageLength    = 160;

    public WctpServiceProvider()
    {
        super();
        setProtocolCategory(MessageProtocol.WCTP);
    }

    @Override
    public int getMaxMessageLength()
    {
        return this.maxMessageLength;
    }

    @Override
    public void setMaxMessageLength(final int maxMessageLength)
    {
        // A zero is stored as -1, so after setMaxMessageLength(0) getWebMaxMessageLength returns
        // null, just as after setWebMaxMessageLength(null).
        if (maxMessageLength == 0)
        {
            this.maxMessageLength = -1;
        }
        else
        {
            // -1 skips checkRange and is stored as is; any other value is checked with 10 as the
            // lower argument before it is assigned.
            if (maxMessageLength != -1)
            {
                checkRange("Maximum Message Length", maxMessageLength, 10, null);
            }

            this.maxMessageLength = maxMessageLength;
        }
    }

    @Override
    public void setWebMaxMessageLength(final Integer webMaxMessageLength)
    {
        // Null maps to the same -1 value that setMaxMessageLength uses for 0.
        if (webMaxMessageLength == null) {
          this.maxMessageLength = -1;
        }
        else {
          if (webMaxMessageLength != -1)
          {
              checkRange("Maximum Message Length", webMaxMessageLength, 10, null);
          }
          this.maxMessageLength = webMaxMessageLength;
        }
    }

    @Override
    public Integer getWebMaxMessageLength()
    {
        // Turns the -1 value back into null, so null and -1 round-trip between the two web
        // accessors.
        if (maxMessageLength == -1) {
            return null;
        } else {
            return maxMessageLength;
        }
    }

    public String getXmlVariable()
    {
        return xmlVariable;
    }

    public void setXmlVariable(final String xmlVariable)
    {
        this.xmlVariable = xmlVariable;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(final String account)
    {
        // The check runs before the assignment, so the field is written only after checkLength
        // returns.
        checkLength("Account", account, null, 100);
        this.account = account;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public void setServerUrl(final String serverUrl)
    {
        checkLength("Server URL", serverUrl, null, 100);
        this.serverUrl = serverUrl;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(final String password)
    {
        checkLength("Password", password, null, 30);
        this.password = password;
    }

    @Override
    public int getPollFrequency()
    {
        return this.pollFrequency;
    }

    @Override
    public void setPollFrequency(final int pollFrequency) { this.pollFrequency = pollFrequency; }

    @Override
    public void checkProtocolData() {
        // The parent checks run before the WCTP checks.
        super.checkProtocolData();
        if (StringUtility.isEmptyString(getServerUrl()))
            throw new AlarmPointInvalidDataException(logString(LogMessages.WCTP_EMPTY_URL_ERROR));

        // A frequency below DEFAULT_MIN_POLL_INTERVAL is logged and replaced by 60 instead of
        // failing the check.
        if (getPollFrequency() < DEFAULT_MIN_POLL_INTERVAL) {
            logWarn(LogMessages.GEN_INVALID_POLL_INTERVAL_ERROR, getPollFrequency(), DEFAULT_MIN_POLL_INTERVAL, DEFAULT_POLL_INTERVAL);
            setPollFrequency(DEFAULT_POLL_INTERVAL);
        }

        // A period below DEFAULT_MIN_POLL_PERIOD is logged and replaced by 3600 in the same way.
        if (getDefaultPollPeriod() < DEFAULT_MIN_POLL_PERIOD) {
            logWarn(LogMessages.GEN_INVALID_POLL_PERIOD_ERROR,getDefaultPollPeriod(), DEFAULT_MIN_POLL_PERIOD, DEFAULT_POLL_PERIOD);
            setDefaultPollPeriod(DEFAULT_POLL_PERIOD);
        }
    }

    @Override
    public int getDefaultPollPeriod()
    {
        return this.defaultPollPeriod;
    }

    @Override
    public void setDefaultPollPeriod(int defaultPollPeriod)
    {
        this.defaultPollPeriod = defaultPollPeriod;
    }

    @Override
    public boolean ndaProcessable()
    {
        return true;
    }
}
