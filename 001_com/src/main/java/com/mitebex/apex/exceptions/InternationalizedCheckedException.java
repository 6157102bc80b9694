/*
 * Checked exception that keeps its user message key in an InternationalizedMessage and forwards
 * each InternationalizedException method to it. Its own message is the technical text, which the
 * helper reads back through this exception.
 */
package com.mitebex.apex.exceptions;

import java.util.List;

/**
 * Checked, internationalized Exceptions.
 * 
 */

public class InternationalizedCheckedException extends Exception implements InternationalizedException
{

	private static final long serialVersionUID = 1586612812582344569L;

	private InternationalizedMessage i15dMessage;

    /**
     * Leaves the helper null, so a subclass built this way must override the forwarding methods,
     * or calls to them throw NullPointerException.
     */
    protected InternationalizedCheckedException()
	{
		// only for subclasses
	}

	public InternationalizedCheckedException(String userMessageKey, String technicalMessage)
	{
		super(technicalMessage);
		// The helper is given this exception so it reads getMessage() on each call.
		i15dMessage = new InternationalizedMessage(userMessageKey, this);
	}

	public InternationalizedCheckedException(String userMessageKey, String technicalMessage, Throwable cause)
	{
		super(technicalMessage, cause);
		i15dMessage = new InternationalizedMessage(userMessageKey, this);
	}

	/**
	 * Overrides Throwable's method, so toString and stack traces show the localized text or the
	 * bracketed key fallback.
	 */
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
