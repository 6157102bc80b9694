package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

public class UcpSocketServiceProvider extends UcpServiceProvider
{
	private static final long serialVersionUID = 2705029035426899564L;

	/* Default server port if none is configured. */
	private static final int DEFAULT_PORT = 35;

	private String serverAddress;
	private int serverPort = DEFAULT_PORT;

	private Boolean destPrependPlus;
	private String destPrependDigits;

	// Names of the validated fields, used in validation messages
	private static final String[] fieldNames = {"", ""};
	
	public UcpSocketServiceProvider()
	{
		setProtocolCategory(MessageProtocol.SUCP);
	}

	/**
	 * Gets the address of the server to use for sending UCP message over TCP.
	 *
	 * @return Server address
	 */
	public String getServerAddress()
	{
		return serverAddress;
	}

	/**
	 * Sets the address of the server to use for sending UCP message over TCP.
	 *
	 * @param serverAddress Server address
	 */
	public void setServerAddress(String serverAddress)
	{
		checkLength(fieldNames[1], serverAddress, null, 100);
		this.serverAddress = serverAddress;
	}

	/**
	 * Gets the port specified for sending UCP message over TCP.
	 *
	 * @return Port value
	 */
	public int getServerPort()
	{
		return serverPort;
	}

	/**
	 * Sets the port to use for sending UCP message over TCP.
	 *
	 * @param serverPort Port value
	 */
	public void setServerPort(int serverPort)
	{
		checkRange(fieldNames[0], serverPort, 1, 65535);
		this.serverPort = serverPort;
	}

	@Override
	public void checkProtocolData()
	{
		super.checkProtocolData();

		if (StringUtility.isEmptyString(getServerAddress()))
		{
			throw new AlarmPointInvalidDataException(logString(LogMessages.UCP_EMPTY_PHONE_NUMBER));
		}
		if (getServerPort() <= 0)
		{
			throw new AlarmPointInvalidDataException(logString(LogMessages.UCP_INVALID_PORT_ERROR));
		}
	}

	@Override
	public boolean getDestPrependPlus() {
		return Boolean.TRUE.equals(this.destPrependPlus);
	}

	@Override
	public void setDestPrependPlus(boolean destPrependPlus) {
		this.destPrependPlus = destPrependPlus;
	}

	public String getDestPrependDigits() {
		return this.destPrependDigits;
	}

	public void setDestPrependDigits(String destPrependDigits) {
		this.destPrependDigits = destPrependDigits;
	}

}
