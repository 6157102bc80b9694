/*
 * Unchecked counterpart of the internationalized checked exception: it stores its key in an
 * InternationalizedMessage and forwards each InternationalizedException method to it.
 */
package com.mitebex.apex.exceptions;

import java.util.List;

/**
 * Runtime, internationalized exceptions.
 * 
 */

public class InternationalizedRuntimeException extends RuntimeException implements InternationalizedException
{

	private static final long serialVersionUID = 1586612812582194569L;

	private InternationalizedMessage i15dMessage;

    /**
     * Leaves the helper null; a subclass using it must override the forwarding methods, or they
     * throw NullPointerException.
     */
    protected InternationalizedRuntimeException()
	{
		// only for subclasses
	}

	public InternationalizedRuntimeException(String userMessageKey, String technicalMessage)
	{
		super(technicalMessage);
		i15dMessage = new InternationalizedMessage(userMessageKey, this);
	}
	
	public InternationalizedRuntimeException(String userMessageKey, String technicalMessage, Throwable cause)
	{
		super(technicalMessage, cause);
		i15dMessage = new InternationalizedMessage(userMessageKey, this);
	}
	
	public InternationalizedCheckedException getCheckedException()
	{
		// The new exception's message is this one's technical text, which already ends with the
		// key, e.g. "Disk full [Message key:QUOTA]"; the cause and any localized text are not
		// passed on, and the new exception wraps its message with the key a second time.
		return new InternationalizedCheckedException(i15dMessage.getUserMessageKey(), i15dMessage.getTechinicalMessage());
	}

	@Override
    public String getLocalizedMessage()
	{
		return i15dMessage.getLocalizedMessage();
	}

	@Override
    public String getTechinicalMessage()
	{
		return i15dMessage.getTechinicalMessage();
	}

	@Override
    public String getUserMessageKey()
	{
		return i15dMessage.getUserMessageKey();
	}

	@Override
    public void setLocalizedMessage(String localizedMessage)
	{
		i15dMessage.setLocalizedMessage(localizedMessage);
	}

    @Override
    public List<String> getMessageParameters() {
        return i15dMessage.getMessageParameters();
    }
}
