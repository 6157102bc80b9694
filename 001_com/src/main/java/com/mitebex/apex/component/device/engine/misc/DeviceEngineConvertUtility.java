package com.mitebex.apex.component.device.engine.misc;

import com.mitebex.apex.model.engines.providers.PagerServiceProvider;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * class for utility conversions need for device engine
 */
public class DeviceEngineConvertUtility {

	/**
	 * Converts date to timestamp useful for WCTP messages 
	 * @param date
	 * @return timestamp string
	 */
	public static String convert2WctpTimestampString (Date date)
	{
		StringBuilder stringBuilder = new StringBuilder();
		try(Formatter formatter = new Formatter (stringBuilder, Locale.US))
		{
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// Shifts the instant by the default zone's offset so the local fields read as UTC.
			// This changes the caller's Date in place.
			int offSet = calendar.getTimeZone().getOffset(date.getTime());
			date.setTime(date.getTime() - offSet);
			calendar.setTime(date);
		
			// Produces a form like 2024-03-05T14:07:09, with no zone suffix and no fractional
			// seconds.
			formatter.format ("%1$tY-%1$tm-%1$tdT%1$tH:%1$tM:%1$tS", calendar);
		}
		
		
		return stringBuilder.toString ();
	}

	/**
	 * Converts date to RFC1123 string useful in email headers
	 * 
	 * @param date
	 * @return string or empty string if date is null
	 */
	public static String convert2Rfc1123TimestampString(Date date) {
		String result = "";

		if (date != null) {
			StringBuilder stringBuilder = new StringBuilder();
			try(Formatter formatter = new Formatter (stringBuilder, Locale.US))
			{
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				int offSet = calendar.getTimeZone().getOffset(date.getTime());
				// Same in-place shift as the WCTP form, so the fields print as GMT; the caller's
				// Date is changed.
				date.setTime(date.getTime() - offSet);
				calendar.setTime(date);
				//day and month names in email headers must be in English, hence Locale.US
				formatter
						.format(
								"%1$ta, %1$te %1$tb %1$tY %1$tH:%1$tM:%1$tS GMT",
								calendar);
				result = stringBuilder.toString();
			}
		}
		return result;
	}
	
	/**
	 * given the full device pin this method returns its last
	 * max pin length characters if the max pin length is set
	 * @param devicePIN
	 * @param provider - csp
	 * @return converted pin
	 */
	public static String convertPIN (String devicePIN, PagerServiceProvider provider)
	{
		String retValue = devicePIN;
		if (provider.isMaxPINLengthSet())
		{
			// With a PIN of length 10 and a max of 7, begin is 3, which keeps the last 7
			// characters.
			int begin = retValue.length() - provider.getMaxPINLength ();
			
			// A PIN already at or below the max length is returned unchanged.
			if (begin >= 0)
			{
				retValue = devicePIN.substring (begin);
			}
		}
		
		return retValue;
	}
	
	/**
	 * This method checks to see if devicePIN is an email address and falls into
	 * the case where the email user name is digits only; such a user name is
	 * shortened like a pin.
	 * @param devicePIN - device pin being checked
	 * @param provider - csp
	 * @return updated pin
	 */
	public static String convertEmailPIN (String devicePIN, PagerServiceProvider provider)
	{
		String pin = devicePIN;
		if (provider.isMaxPINLengthSet())
		{
			int at = pin.indexOf('@');
			String temp = pin;
			// Only the part before '@' is shortened; with no '@', or '@' first, the whole PIN is
			// tested.
			if (at > 0)
			{
				temp = pin.substring(0, at);
			}
			
			if (StringUtility.isDigits(temp))
			{
				temp = convertPIN(temp, provider);
				if (at > 0)
				{
					// Keeps the '@' and the domain after the shortened user name.
					pin = temp + pin.substring(at, pin.length());
				}
				else
				{
					pin = temp;
				}
			}
		}
		return pin;

	}
}
