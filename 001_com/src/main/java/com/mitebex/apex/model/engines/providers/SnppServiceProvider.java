/*
 * Configuration for an SNPP paging provider: server address and port, account and password, a
 * two-way flag, a multi-message flag, and the poll frequency and period from QueryableProvider.
 * The constructor fixes the category to SNPP. checkProtocolData runs the parent checks first, then
 * rejects an empty server address or a non-positive port with an exception. An out-of-range poll
 * frequency or period does not fail; it is logged as a warning and reset to its default. Because
 * of that, validation can change the provider's state.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Implementation of the SNPP Service Provider
 */
public class SnppServiceProvider extends PagerServiceProvider implements QueryableProvider
{
    private static final long serialVersionUID = 4063864886969894261L;
    
    // Default port for SNPP 
    private static final int DEFAULT_PORT = 444;
    
    // Default poll interval is 60 seconds (1 minute)
    private static final int DEFAULT_POLL_INTERVAL = 60;
    
    // Default poll period is 3600 seconds (1 hour)
    private static final int DEFAULT_POLL_PERIOD = 3600;
    
    /**
     * No check on set; only checkProtocolData enforces the minimum of DEFAULT_MIN_POLL_INTERVAL.
     */
    private int pollFrequency = DEFAULT_POLL_INTERVAL;
    
    /**
     * Read by both getServerAddress and getServerIp, and written only through setServerIp.
     */
    private String serverIp;
    private int serverPort = DEFAULT_PORT;
    private String account;
    private String password;
    private int defaultPollPeriod = DEFAULT_POLL_PERIOD;
    private boolean twoWay = true;
    
    // Whether to support sending multiple messages within a single session.
    private boolean supportMultipleMessages = false;
    
    public SnppServiceProvider()
    {
        super();
        setProtocolCategory(MessageProtocol.SNPP);
    }

    /**
     * 
     * @return the currently stored account String
     */
    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        // Limit is 100 characters here, tighter than the 250 the SMTP provider allows.
        checkLength("Account", account, null, 100);
        this.account = account;
    }

    /**
     * @return the currently stored server ip for this protocol
     */
    public String getServerAddress()
    {
        return serverIp;
    }

    public void setServerIp(String serverIp)
    {
        checkLength("Server IP", serverIp, null, 100);
        this.serverIp = serverIp;
    }

    
    public String getServerIp()
    {
        return serverIp;
    }

    /**
     * 
     * @return the currently stored password String
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        // Passwords are limited to 30 characters.
        checkLength("Password", password, null, 30);
        this.password = password;
    }

    /**
     * 
     * @return the currently stored server port for this protocol
     */
    public int getServerPort()
    {
        return serverPort;
    }

    public void setServerPort(int serverPort)
    {
        // Accepts ports 1 through 65535, so the port check in checkProtocolData only catches
        // values stored without this setter.
        checkRange("Server Port", Integer.valueOf(serverPort), Integer.valueOf(1), Integer.valueOf(65535));
        this.serverPort = serverPort;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.engines.providers.QueryableProvider#getPollFrequency()
     */
    @Override
    public int getPollFrequency()
    {
        return pollFrequency;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.engines.providers.QueryableProvider#setPollFrequency(int)
     */
    @Override
    public void setPollFrequency(int pollFrequency)
    {
        this.pollFrequency = pollFrequency;
    }
    
    /**
     * 
     * @return the two way communication flag
     */
    public boolean isTwoWay()
    {
        return twoWay;
    }

    public void setTwoWay(boolean twoWay)
    {
        this.twoWay = twoWay;
    }
    
    @Override
    public void checkProtocolData()
    {
        // Parent checks run first, so their failures take precedence over the SNPP-specific ones.
        super.checkProtocolData();
        
        // getServerAddress returns serverIp, so an unset or empty IP is rejected here.
        if (StringUtility.isEmptyString(getServerAddress()))
            throw new AlarmPointInvalidDataException(logString(LogMessages.SNPP_EMPTY_SER_ERROR));
        
        if (getServerPort() <= 0)
            throw new AlarmPointInvalidDataException(logString(LogMessages.SNPP_INVALID_PORT_ERROR));

        // For example, a frequency of 3 is below the minimum of 5, so a warning is logged and the
        // frequency becomes 60.
        if (getPollFrequency() < DEFAULT_MIN_POLL_INTERVAL)
        {
            logWarn(LogMessages.GEN_INVALID_POLL_INTERVAL_ERROR, getPollFrequency(), DEFAULT_MIN_POLL_INTERVAL, DEFAULT_POLL_INTERVAL);
            setPollFrequency(DEFAULT_POLL_INTERVAL);
        }

        // The minimum is 0, so only a negative period is replaced with 3600; a period of 0 passes.
        if (getDefaultPollPeriod() < DEFAULT_MIN_POLL_PERIOD)
        {
            logWarn(LogMessages.GEN_INVALID_POLL_PERIOD_ERROR, getDefaultPollPeriod(), DEFAULT_MIN_POLL_PERIOD, DEFAULT_POLL_PERIOD);
            setDefaultPollPeriod(DEFAULT_POLL_PERIOD);
        }
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.engines.providers.QueryableProvider#getDefaultPollPeriod()
     */
    @Override
    public int getDefaultPollPeriod()
    {
        return defaultPollPeriod;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.engines.providers.QueryableProvider#setDefaultPollPeriod(int)
     */
    @Override
    public void setDefaultPollPeriod(int defaultPollPeriod)
    {
        this.defaultPollPeriod = defaultPollPeriod;
    }

    public boolean isSupportMultipleMessages()
    {
        return supportMultipleMessages;
    }

    public void setSupportMultipleMessages(boolean supportMultipleMessages)
    {
        this.supportMultipleMessages = supportMultipleMessages;
    }


}
