/*
 * Holds a user message key and the exception it belongs to, and builds its texts from them on each
 * call. A localized text, once set, replaces the fallback of the key in brackets followed by the
 * exception's message.
 */
package com.mitebex.apex.exceptions;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class InternationalizedMessage implements Serializable, InternationalizedException
{
	private static final long serialVersionUID = 1586675812122194569L;
	
	private String userMessageKey = null;
	
	private Exception holdingException = null;
	
	private String localizedUserMessage = null;
	
	@SuppressWarnings("unused")
    private InternationalizedMessage()
	{
		// not allowed
	}
	
	public InternationalizedMessage(String userMessageKey, Exception e)
	{
		this.userMessageKey = userMessageKey;
		this.holdingException = e;
	}
	
	@Override
	public String getTechinicalMessage()
	{
		// For example, message "Disk full" and key QUOTA give "Disk full [Message key:QUOTA]".
		return holdingException.getMessage() + " [Message key:" + userMessageKey + "]";
	}

	@Override
	public String getUserMessageKey()
	{
		return userMessageKey;
	}
	
	@Override
	public String getLocalizedMessage()
	{
		// With nothing set, key QUOTA and message "Disk full" give "[QUOTA] Disk full".
		return localizedUserMessage != null ? localizedUserMessage : "[" + userMessageKey +"] " + holdingException.getMessage();
	}
	
	@Override
	public void setLocalizedMessage(String localizedUserMessage)
	{
		this.localizedUserMessage = localizedUserMessage;
	}

    @Override
    public List<String> getMessageParameters() {
        // An empty immutable list; exceptions with parameters override getMessageParameters
        // themselves.
        return Collections.emptyList();
    }
}
