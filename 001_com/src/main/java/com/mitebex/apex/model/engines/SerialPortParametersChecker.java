/*
 * Validates serial port settings and maps their integer codes to display strings. Each check
 * method accepts a fixed set of codes and otherwise throws AlarmPointInvalidArgumentException with
 * a logged message for that setting. Each get...String method maps the same codes to entries of a
 * shared static string table, and any other code gets entry 3. The table is built once when the
 * class loads, so no method needs setup first.
 */
package com.mitebex.apex.model.engines;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.LogMessages;

/**
 * A class containing the serial parameter checking functions.
 * 
 */
public class SerialPortParametersChecker extends AlarmPointObject
{
	
	public void checkBaudrate(int value)
	{
		boolean valid = false;
		if (value > 0)
		{
			// Baud must be a positive multiple of 300: 9600 passes (9600 / 300 = 32), while 1000
			// fails with remainder 100.
			if (value % 300 == 0)
			{
				valid = true;
			}
		}
		if (valid)
		{
			return;
		}
		throw new AlarmPointInvalidArgumentException(logString(LogMessages.PORT_INVALID_BAUD, new Object[0]));
	}
	
	
	/**
	 * Accepts codes 0 to 4, the same codes getParityString maps.
	 */
	public void checkParity(int value)
	{
		boolean valid = false;
		switch(value)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			valid = true;
			break;
		}
		if (valid)
		{
			return;
		}
		
		throw new AlarmPointInvalidArgumentException(logString(LogMessages.PORT_INVALID_PARITY, new Object[0]));
	}
	
	
	public String getParityString(int value)
	{
		// Entry 3 is the fallback for any code outside the cases, so an unchecked code still
		// yields a string rather than an exception.
		String name = STRINGS[3];
		switch (value)
		{
		case 0:
			name = STRINGS[8];
			break;
		case 1:
			name = STRINGS[7];
			break;
		case 2:
			name = STRINGS[5];
			break;
		case 3:
			name = STRINGS[9];
			break;
		case 4:
			name = STRINGS[6];
			break;
		}
		
		return name;
	}
	
	
	public void checkFlowControl(int value)
	{
		boolean valid = false;
		switch(value)
		{
		case 0:
		case 1:
		case 2:
			valid = true;
			break;
		}
		if (valid)
		{
			return;
		}
		
		throw new AlarmPointInvalidArgumentException(logString(LogMessages.PORT_INVALID_FLOW, new Object[0]));
	}
	
	
	public String getFlowControlString(int value)
	{
		String name = STRINGS[3];
		
		switch (value)
		{
		case 0:
			name = STRINGS[8];
			break;
		case 1:
			name = STRINGS[14];
			break;
		case 2:
			name = STRINGS[13];
			break;
		}
		return name;
	}
	
	
	/**
	 * Valid codes start at 1, not 0; code 3 maps to table entry 10 in getStopBitsString.
	 */
	public void checkStopbits(int value)
	{
		boolean valid = false;
		switch(value)
		{
		case 1:
		case 2:
		case 3:
			valid = true;
			break;
		}
		
		if (valid)
		{
			return;
		}
		
		 throw new AlarmPointInvalidArgumentException(logString(LogMessages.PORT_INVALID_STOPBIT, new Object[0]));
	}
	
	
	public String getStopBitsString(int value)
	{
		String name = STRINGS[3];
		switch (value)
		{
		case 1:
			name = STRINGS[11];
			break;
		case 2:
			name = STRINGS[12];
			break;
		case 3:
			name = STRINGS[10];
			break;
		}
		return name;
	}
	
	
	public void checkDatabits(int value)
	{
		boolean invalid = false;
		// Every inequality holds only for a value outside 5 to 8; for example 9 differs from all
		// four and is rejected.
		if ((value != 5) &&
				(value != 6) &&
				(value != 7) &&
				(value != 8))
		{
			invalid = true;
		}
		if (!invalid)
		{
			return;
		}
	
		throw new AlarmPointInvalidArgumentException(logString(LogMessages.PORT_INVALID_DATABIT, new Object[0]));
	}
	
	
	
	public String getDataBitsString(int value)
	{
		String name = STRINGS[3];
		switch (value)
		{
		case 5:
			name = STRINGS[2];
			break;
		case 6:
			name = STRINGS[1];
			break;
		case 7:
			name = STRINGS[0];
			break;
		case 8:
			name = STRINGS[4];
			break;
		}
		
		return name;
	}

	//***************************************************************************************
	//***************************************************************************************
	//***************************************************************************************
	private static final String[] STRINGS;
	static
	{
		// The string table is stored encoded; each char is XORed with a rotating five-value key.
		String[] tmp = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int m = 0; m < tmp.length; m++)
		{
			char[] c = tmp[m].toCharArray();
			for (int i = 0; i < c.length; i++)
			{
				int k;
				// The key depends only on the character position within each string, so position 7
				// uses case 2 (7 % 5 = 2), key 69.
				switch (i % 5)
				{
				case 0: 
					k = 72;
					break;
				case 1: 
					k = 42;
					break;
				case 2: 
					k = 69;
					break;
				case 3: 
					k = 36;
					break;
				default: 
					k = 66;
					break;
				}
				c[i] = (char) (c[i] ^ k);
			}
			// Interning makes equal decoded strings share one instance.
			tmp[m] = new String(c).intern();
		}
		// Assigned only after every entry is decoded, so no method reads a partly decoded table.
		STRINGS = tmp;
	}
}
