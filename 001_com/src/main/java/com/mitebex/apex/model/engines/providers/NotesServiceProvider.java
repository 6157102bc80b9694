/*
 * Pager service provider preset to the NOTES protocol category, with a reply-to address property;
 * its protocol-data check only defers to the parent.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class NotesServiceProvider extends PagerServiceProvider {
    private static final long serialVersionUID = -5367799342241267644L;

    /**
     * Stored as given, with no validation in the setter or in checkProtocolData.
     */
    private String replyTo;

    public NotesServiceProvider() {
        setProtocolCategory(MessageProtocol.NOTES);
    }

    @Override
    public void checkProtocolData() {
        super.checkProtocolData();
    }

    public String getReplyTo() {
        return this.replyTo;
    }

    public void setReplyTo(String value) {
        this.replyTo = value;
    }
}
