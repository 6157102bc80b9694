package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Implementation of the SMTP Service Provider
 */
public class SmtpServiceProvider extends PagerServiceProvider
{
    private static final long serialVersionUID = 7091842406985359670L;
    private static final int DEFAULT_PORT = 25;

    private int serverPort = DEFAULT_PORT;
    private boolean authenticate = false;
    private String serverAddress;
    private String domainName;
    private String sender;
    
    private String replyTo;
    private String account;
    private String password;

    private boolean usingSSL = false;

    public SmtpServiceProvider()
    {
        super();
        setProtocolCategory(MessageProtocol.SMTP);
    }

    // Getters and setters for domainName, authenicate,
    // account, password, authenticate, usingSSL, serverPort, serverAddress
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
        checkLength("Account", account, null, 250);
        this.account = account;
    }

    /**
     * 
     * @return the currently stored domain name for the SMTP server
     */
    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    /**
     * 
     * @return the currently stored server address
     */
    public String getServerAddress()
    {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress)
    {
        checkLength("Server Address", serverAddress, null, 400);
        this.serverAddress = serverAddress;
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
        checkLength("Password", password, null, 100);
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
        // Ports 1 through 65535 are accepted; the later check against zero in checkProtocolData
        // only matters if serverPort bypasses this setter.
        checkRange("Server Port", Integer.valueOf(serverPort), Integer.valueOf(1), Integer.valueOf(65535));
        this.serverPort = serverPort;
    }

    /**
     * 
     * @return True if using SSL, False otherwise
     */
    public boolean isUsingSSL()
    {
        return usingSSL;
    }

    public void setUsingSSL(boolean usingSSL)
    {
        this.usingSSL = usingSSL;
    }

    /**
     * 
     * @return the currently stored authentication flag
     */
    public boolean isAuthenticate()
    {
        return authenticate;
    }

    public void setAuthenticate(boolean authenticate)
    {
        this.authenticate = authenticate;
    }

    @Override
    public void checkProtocolData()
    {
        super.checkProtocolData();

        // Both failures throw, and the address is checked first, so a provider missing an address
        // reports that error even when the port is also bad.
        if (StringUtility.isEmptyString(getServerAddress()))
            throw new AlarmPointInvalidDataException(logString(LogMessages.SMTP_EMPTY_SER_ERROR));

        if (getServerPort() <= 0)
            throw new AlarmPointInvalidDataException(logString(LogMessages.SMTP_INVALID_PORT_ERROR));
    }

    /**
     * @return the sender
     */
    public String getSender()
    {
        return sender;
    }

    /**
     * @param sender the sender to set
     */
    public void setSender(String sender)
    {
        // Regex check only source side even this action is for both source and destination
        // as the logic in this checck is for a single email addresses
        checkLength("Email Sender", sender, null, 255);
        // Accepts one address with a TLD of 2 to 4 characters per repetition, so a list of several
        // addresses is rejected.
        checkRegex(
            "Email Sender",
            sender,
            "^([a-zA-Z0-9_\\/\\.\\-\\+])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
        this.sender = sender;
    }

    /**
     * @return the replyTo
     */
    public String getReplyTo()
    {
        return replyTo;
    }

    /**
     * @param replyTo the replyTo to set
     */
    public void setReplyTo(String replyTo)
    {
        this.replyTo = replyTo;
    }

    @Override
    public boolean ndaProcessable()
    {
        return true;
    }
}
