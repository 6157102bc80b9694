package com.mitebex.apex.component.device.engine.misc;

import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

public final class InboundMessageProcessor extends MessageProcessor {
	
	/**
	 * @param replyBody - The message to search
	 * @param keyWord - key containing the notification key token
	 * @param neglectChar - the character to be neglected when searching for notification ID
	 * @return true if a notification id could be extracted from the reply
	 */
	public boolean isAPEReplyMessag (String replyBody, String keyWord, char neglectChar) {
		
		// Single-element array used as an out-parameter for the parsed id.
		long [] id = new long [1];
		
		boolean result = extractNotificatinId (replyBody, keyWord, neglectChar, id);
		
		if (!result)
			logDebug (LogMessages.COULD_NOT_LOCATE_NOTIFICATION_KEY, keyWord, replyBody);
		
		return result;
	}
	
	/**
	 * Given the reply body and the key, this extracts the notification id
	 * @param replyBody
	 * @param key
	 * @param neglectChar - the character to be neglected when searching for notification ID
	 * @return notification id or 0 for failure
	 */
	public static long extractNotifiationId (String replyBody, String key, char neglectChar)
	{
		long [] id = new long [1];
		
		extractNotificatinId (replyBody, key, neglectChar, id);
		
		// Returns 0 both when no id is found and when the text does not parse as a number.
		return id [0];
	}
	
	/**
	 * @param replyBody - The message to parse the response
	 * @param responseMessage - keyword preceding the response
	 * @return the response found after the keyword up to the line end, or empty string
	 */
	public String  extractResponseFromSubject (String replyBody, String responseMessage){
		
		String response = "";
		
		if (StringUtility.isEmptyString (replyBody))
		{
			logInfo (LogMessages.EMPTY_REPLY_SUBJECT);
		}
		else if (StringUtility.isEmptyString (responseMessage) == false)
		{
			// The trailing space means "YES" followed directly by a line end is not matched.
			String message = responseMessage + " "; //response should be delimited by a space
			// Matched without regard to case on an upper-cased copy; the indexes are then used on
			// the original string.
			int repIndex = replyBody.toUpperCase().indexOf (message.toUpperCase());
			if (repIndex >= 0)
			{
				// The keyword must have at least one character after it.
				if (replyBody.length() > message.length () + repIndex)
				{
					repIndex += message.length ();
					int endIndex = replyBody.indexOf ("\n", repIndex);
					if (endIndex < 0)
					{
						endIndex = replyBody.length () - 1;
						response = replyBody.substring (repIndex);
					}
					else
					{
						response = replyBody.substring (repIndex, endIndex);
					}
				}

			}
		}

		return response.trim ();
	}

	/**
	 * @param replyBody - The message to parse the response
	 * @param responseMessage - keyword preceding the response
	 * @param body - the original message body
	 * @return the response, or the first line of the reply if none is found
	 */
	public String  extractResponse (String replyBody, String responseMessage, String body)
	{
		String response = "";

		if (StringUtility.isEmptyString (replyBody))
		{
			logInfo (LogMessages.EMPTY_REPLY_BODY);
		} else if (StringUtility.isEmptyString (responseMessage) == false)
		{
			String message = responseMessage + " "; //response should be delimited by a space
			int repIndex = replyBody.toUpperCase ().indexOf (message.toUpperCase ());
			if (repIndex >= 0)
			{
				// The character right after the keyword and its space must not be whitespace,
				// otherwise there is no response.
				if (replyBody.length () > message.length () + repIndex && !Character.isWhitespace (replyBody.charAt (repIndex + message.length ())))
				{
					repIndex += message.length ();
					int endIndex = replyBody.indexOf ("\n", repIndex);
					if (endIndex < 0)
					{
						endIndex = replyBody.length () - 1;
						response = replyBody.substring (repIndex);
					} else
					{
						response = replyBody.substring (repIndex, endIndex);
					}
				}

			}
		}

		//our responses should never be in the original body.  This catches cases where the
		//reply cites the original body
		if (body != null && !StringUtility.isEmptyString (response) && body.toUpperCase ().indexOf (response.toUpperCase ().trim ()) >= 0)
		{
			response = "";
		}

		if (StringUtility.isEmptyString (response))
		{
			//no response so we take the first line of the reply as the response
			String[] replyArray = replyBody.split ("[\r\n]+");
			if (replyArray != null && replyArray.length > 0)
			{
				response = replyArray [0];
			}
		}

		return response.trim ();
	}

	
		
	/**
	 * This method extract the unique notification generated key from the MO message
	 * @param replyBody MO message
	 * @param key is the key containing the notification key token, defaults are used if empty
	 * @param neglectChar - the character to be neglected when searching for notification ID
	 * @param id notification id if found
	 * @return true if unique notification ID is extracted from the MO message, false otherwise
	 */
	private static boolean extractNotificatinId (String replyBody, String key, char neglectChar, long [] id)
	{
		boolean result = false;
		String response = replyBody;
		String [] keyWord = null;
		
		// With no key, the email default and then the GSM default are tried in that order.
		if (StringUtility.isEmptyString(key)) {
			keyWord = new String [2];
			keyWord[0] = DEFAULT_EMAIL_NOTIFICATION_MESSAGE;
			keyWord[1] = DEFAULT_GSM_NOTIFICATION_MESSAGE;
		} else {
			keyWord = new String [1];
			keyWord[0] = key;
		}
		
		// The neglected character becomes a space; extra spaces are then collapsed so keys and
		// text line up.
		if (neglectChar != ' ')
			response = response.replace(neglectChar, ' ');
		
		response = StringUtility.removeExtraSpaces(response);
			
		for (int i = 0; keyWord != null && i < keyWord.length && !StringUtility.isEmptyString (response); i++)
		{
			keyWord[i] = StringUtility.removeExtraSpaces(keyWord[i]);
			String notificationID = getNotificationId(response, keyWord[i]);
			if (notificationID != null)
			{
				try
				{
					id [0] = Long.parseLong (notificationID.trim());
					
					// An id of 0 counts as not found, and the next keyword is tried.
					if (id [0] != 0)
					{
						result = true;
						break;
					}
				}
				catch (NumberFormatException ex)
				{
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * Splits the key word on the notification key token and returns the text
	 * of the response between the parts.
	 * 
	 * @param response
	 * @param keyWord
	 * @return Returns the notification ID
	 */
	private static String getNotificationId (String response, String keyWord)
	{
		String notificationID = null;
		String lresponse = response.toLowerCase();
		// Splitting on the token gives the text before it and the text after it, which bound the
		// id.
		String[] lkeyWords = keyWord.toLowerCase().split(NOTIFICATION_KEY_TOKEN);
		
		if (lkeyWords != null && lkeyWords.length > 0)
		{
			for (int index = 0; index < lkeyWords.length; index++)
			{
				lkeyWords [index] = lkeyWords[index].trim();
			}
			int fBegin = lresponse.indexOf(lkeyWords[0]);
			
			if (fBegin > -1)
			{
				int fEnd = fBegin + lkeyWords[0].length();
				
				int sBegin = -1;
				
				// With no text after the token, the id runs up to the next line end.
				if (lkeyWords.length > 1 && fBegin > -1)
				{
					sBegin = lresponse.indexOf(lkeyWords[1], fEnd);
				}
				else
				{
					sBegin = lresponse.indexOf("\n", fBegin + lkeyWords[0].length());
				}
				
				if (sBegin > 0)
				{
					//the indexes were found on the lower cased string, but the id is
					//taken from the original response to keep its case
					notificationID = response.substring(fEnd, sBegin);
				}
				else
				{
					// If there is no end marker, the last character of the response is dropped.
					sBegin = response.length() - 1;
					notificationID = response.substring(fEnd, sBegin);
				}
			}
		}
		else
		{
			int index = response.indexOf(" ");
			
			if (index > 0)
			{
				notificationID = response.substring(0, index);
			}
			else 
			{
				notificationID = response;
			}
		}
		return notificationID;
	}
	
}
