/*
 * Holds a serial device's name, init string and phone class name, and keeps the first two at 100
 * characters or fewer through their setters. Rejection messages come from a static array that is
 * filled once when the class loads. The XML constructor hands its text to XStreamable, and the
 * no-argument one leaves every field null.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.Serializable;
import java.util.List;

public class SerialDevice extends XStreamable implements Serializable
{
	private static final long serialVersionUID = -4035790534125223888L;

	protected String serialDeviceName;
	protected String initString;
	protected String phoneClassName;

	private static final String[] messages;

	// Messages are stored XOR-encoded and decoded once on class load
	static
	{
		String[] array = { "", "" };
		char[] key = { 19, 102, 123, 109, 119 };
		// Each character is XORed with key[i % 5], so the five-character key repeats along the
		// string, and intern() then returns the pooled copy.
		for (int n = 0; n < array.length; n++)
		{
			char[] value = array[n].toCharArray();
			for (int i = 0; i < value.length; i++)
				value[i] ^= key[i % 5];
			array[n] = new String(value).intern();
		}
		messages = array;
	}

	public SerialDevice(String xml)
	{
		super(xml);
	}

	public SerialDevice()
	{
	}

	public String getSerialDeviceName()
	{
		return serialDeviceName;
	}

	public void setSerialDeviceName(String serialDeviceName)
	{
		// A null name passes; only a non-null name longer than 100 characters, such as one of 101,
		// throws with messages[1], and the old value stays in place.
		if (serialDeviceName != null
				&& serialDeviceName.length() > 100)
		{
			throw new AlarmPointInvalidArgumentException(
					messages[1]);
		}
		this.serialDeviceName = serialDeviceName;
	}

	public String getInitString()
	{
		return initString;
	}

	public void setInitString(String initString)
	{
		// Same 100-character rule as the device name, but it fails with messages[0].
		if (initString != null
				&& initString.length() > 100)
		{
			throw new AlarmPointInvalidArgumentException(
					messages[0]);
		}
		this.initString = initString;
	}

	public String getPhoneClassName()
	{
		return phoneClassName;
	}

	public void setPhoneClassName(String phoneClassName)
	{
		this.phoneClassName = phoneClassName;
	}

	@Override
	public List<Object> registerMyEquates()
	{
		return createEquatesList(new Object[] { getSerialDeviceName(),
				getInitString(), getPhoneClassName() });
	}
}
