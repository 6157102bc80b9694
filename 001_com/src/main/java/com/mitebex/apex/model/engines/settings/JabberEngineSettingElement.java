package com.mitebex.apex.model.engines.settings;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

import java.io.Serializable;

public class JabberEngineSettingElement extends AlarmPointObject implements Serializable
{
	

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6904269834911543238L;

	/**
	 * default port - 5222
	 */
	private static final int DEFAULT_PORT = 5222;
	
	/**
	 * jabber server address
	 */
	private String serverAddress;
	
	/**
	 * server port
	 */
	private int serverPort = DEFAULT_PORT;
	
	/**
	 * account
	 */
	private String account;

	/**
	 * password
	 */
	private String password;

	/**
	 * ssl flag
	 */
	private boolean usingSSL;

	
	/**
	 * @return jabber server address
	 */
	public String getServerAddress()
	{
		return serverAddress;
	}

	/**
	 * @param serverAddress
	 */
	public void setServerAddress(String serverAddress)
	{
		this.serverAddress = serverAddress;
	}

	/**
	 * @return the port
	 */
	public int getServerPort()
	{
		return serverPort;
	}

	/**
	 * @param port the port to set
	 */
	public void setServerPort(int port)
	{
		this.serverPort = port;
	}

	/**
	 * @return the account
	 */
	public String getAccount()
	{
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account)
	{
		this.account = account;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return the usingSSL
	 */
	public boolean isUsingSSL()
	{
		return usingSSL;
	}

	/**
	 * @param usingSSL the usingSSL to set
	 */
	public void setUsingSSL(boolean usingSSL)
	{
		this.usingSSL = usingSSL;
	}

	/**
	 * @param other other
	 * 
	 * @return boolean
	 */
	public boolean equals(EmailEngineSettingElement other)
	{
		if (other == null)
		{
			return false;
		}
		
		return (getServerAddress().equalsIgnoreCase(other.getServerAddress()) &&
				getServerPort() == other.getServerPort() && getAccount().equalsIgnoreCase(other.getAccount()) && 
				getPassword().equals(other.getPassword()) && isUsingSSL() == other.isUsingSSL());
	}
	
	/**
	 * @throws AlarmPointInvalidDataException
	 */
	public void checkData() throws AlarmPointInvalidDataException
	{
		if (StringUtility.isEmptyString(this.getServerAddress()))
		{
			throw new AlarmPointInvalidDataException(logString(LogMessages.JABBER_EMPTY_SER_ERROR));
		}
		else if (this.getServerPort() <= 0)
		{
			throw new AlarmPointInvalidDataException(logString(LogMessages.JABBER_INVALID_PORT_ERROR));
		}
		else if (StringUtility.isEmptyString(this.getAccount()))
		{
			throw new AlarmPointInvalidDataException(logString(LogMessages.JABBER_EMPTY_ACC_ERROR));
		}
	}
}
