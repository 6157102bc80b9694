package com.mitebex.apex.model.engines.providers;

import java.util.ArrayList;

/**
 * Contains configuration for the Universal Computer Protocol (UCP) service provider.
 */
public class UcpServiceProvider extends PagerServiceProvider
{
	private static final long serialVersionUID = -5569146918898334476L;

	/* Encoding types for messages. */
	public static final int ENCODE_HEX = 0;
	public static final int ENCODE_GSM = 1;

	/* Command levels for messages. */
	public static final String LEVEL_1S = "";
	public static final String LEVEL_1 = "";
	public static final String LEVEL_30 = "";
	public static final String LEVEL_50 = "";

	private int encoded;
	private String originator;
	private String userName;
	private String password;
	private String commandLevel;
	private int maxMessageLength = 160;
	private Boolean destPrependPlus;

	// Names of the validated fields, used in validation messages
	private static final String[] fieldNames = {"", "", "", ""};
	
	
	/**
	 * Gets the maximum length of a message which this service provider accepts.
	 *
	 * @return Maximum message length
	 */
	@Override
	public int getMaxMessageLength()
	{
		return maxMessageLength;
	}

	/**
	 * Sets the maximum length of a message which this service provider accepts.
	 *
	 * @param maxLength Maximum message length
	 */
	@Override
	public void setMaxMessageLength(int maxLength)
	{
		// 0 is stored as -1, which stands for unlimited
		if (maxLength == 0)
		{
			this.maxMessageLength =  -1;
			return;
		}
		// otherwise handle as normal can't have maxlength less than 10 chars
		if (maxLength != -1)
		{
			checkRange(fieldNames[1] ,maxLength, 10, null);
		}
		this.maxMessageLength = maxLength;
	}
	@Override
	public void setWebMaxMessageLength(Integer maxLength)
	{
		if (maxLength == null)
		{
			this.maxMessageLength =  -1;
			return;
		}
		if (maxLength != -1)
		{
			checkRange(fieldNames[1] ,maxLength, 10, null);
		}
		this.maxMessageLength = maxLength;
	}
	@Override
	public Integer getWebMaxMessageLength()
	{
		if (this.maxMessageLength == -1)
		{
			return null;
		} else {
			return this.maxMessageLength;
		}
	}
	/**
	 * Gets the password to use for authentication with UCP.
	 *
	 * @return Password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the password to use for authentication with UCP.
	 *
	 * @param password Password
	 */
	public void setPassword(String password)
	{
		checkLength(fieldNames[2], password, null, 100);
		this.password = password;
	}

	/**
	 * Gets the username to use for authentication with UCP.
	 *
	 * @return Username
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Sets the username to use for authentication with UCP.
	 *
	 * @param userName Username
	 */
	public void setUserName(String userName)
	{
		checkLength(fieldNames[3], userName, null, 100);
		this.userName = userName;
	}

	/**
	 * The originating number to use for messages.
	 *
	 * @return Originator
	 */
	public String getOriginator()
	{
		return originator;
	}

	/**
	 * The originating number to use for messages.
	 *
	 * @param originator Originator
	 */
	public void setOriginator(String originator)
	{
		checkLength(fieldNames[0], originator, null, 1000);
		this.originator = originator;
	}

	/**
	 * Gets the selected command level for the UCP message.
	 *
	 * @return Value of the selected command level
	 */
	public String getCommandLevel()
	{
		return commandLevel;
	}

	/**
	 * Sets the selected command level for the UCP message.
	 *
	 * @param commandLevel Value of the selected command level
	 */
	public void setCommandLevel(String commandLevel)
	{
		this.commandLevel = commandLevel;
	}

	/**
	 * Gets a list of all supported command levels for UCP messages.
	 *
	 * @return List of command levels
	 */
	public ArrayList<String> getCommandLevelList()
	{
		ArrayList<String> list = new ArrayList<>();
		list.add(LEVEL_1S);
		list.add(LEVEL_1);
		list.add(LEVEL_30);
		return list;
	}

	/**
	 * Gets the selected encoding type value for the UCP message.
	 *
	 * @return Encoded Value
	 */
	public int getEncoded()
	{
		return encoded;
	}

	/**
	 * Sets the selected encoding type value for the UCP message.
	 *
	 * @param encoded Value of the selected encoding type
	 */
	public void setEncoded(int encoded)
	{
		this.encoded = encoded;
	}

	@Override
	public boolean getDestPrependPlus() {
		return Boolean.TRUE.equals(this.destPrependPlus);
	}

	public void setDestPrependPlus(boolean destPrependPlus) {
		this.destPrependPlus = destPrependPlus;
	}
}
