/*
 * Plain enum of three constants with no fields or methods.
 */
package com.mitebex.apex.model.notifications;

public enum RecipientNotNotifiableResponseType 
{
	RECIPIENT_INACTIVE,
	
	RECIPIENT_INCOMPLETE,
	
	UNKOWN_ERROR;
}
