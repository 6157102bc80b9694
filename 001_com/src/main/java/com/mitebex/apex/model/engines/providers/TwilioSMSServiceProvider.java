/*
 * Twilio SMS provider: constructor sets category TWILIOSMS, ndaProcessable returns true,
 * everything else is inherited.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class TwilioSMSServiceProvider extends HttpClientDefaultServiceProvider
{
    private static final long serialVersionUID = 1L;

    public TwilioSMSServiceProvider()
    {
        super();
        setProtocolCategory(MessageProtocol.TWILIOSMS);
    }

    @Override
    public boolean ndaProcessable()
    {
        return true;
    }
}
