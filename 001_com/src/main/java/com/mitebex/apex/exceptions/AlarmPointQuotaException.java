package com.mitebex.apex.exceptions;

import com.mitebex.foundation.log.LogMessages;

import java.text.MessageFormat;

/**
 * This problem is the result of violating a quota that has been set for AlarmPoint resources.
 * These messages need to be localized so we're not passing in pure strings.
 * 
 */

public class AlarmPointQuotaException extends AlarmPointRuntimeException
{
    private static final long serialVersionUID = -6057210112700613760L;
    private LogMessages logMessage;
    private Object[] params;

    /**
     * With no arguments the key and params stay null.
     */
    public AlarmPointQuotaException()
    {
        super();
    }

    /**
     * The params are formatted into the message with MessageFormat and also kept with the key, so
     * a caller can localize it again later.
     */
    public AlarmPointQuotaException(LogMessages logRef, Object... params)
    {
        // MessageFormat substitutes {0}, {1} and so on; params ("5") on "Limit {0}" give "Limit
        // 5".
        super(MessageFormat.format(logRef.getLogMessage(), params));
        this.logMessage = logRef;
        this.params = params;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage()
    {
        return super.getRawMessage();
    }

    public Object[] getParams() {
    	return params;
    }
    
    public LogMessages getLogMessage() {
    	return logMessage;
    }
}
