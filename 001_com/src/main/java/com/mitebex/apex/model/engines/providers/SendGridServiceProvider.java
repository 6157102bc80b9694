package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

/**
 * The provider that sends email notifications through SendGrid's HTTP interface.
 */
public class SendGridServiceProvider extends HttpClientDefaultServiceProvider {

    private static final long serialVersionUID = -3871265240419863391L;

    public SendGridServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.SENDGRID);
    }
}
