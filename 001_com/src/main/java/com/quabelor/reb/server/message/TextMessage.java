/*
 * Event message of the TEXT kind that carries an SMS template UUID and the message text. getType
 * returns TEXT whatever the fields hold, and both fields may be left null.
 */
package com.quabelor.reb.server.message;

import java.util.UUID;

public final class TextMessage extends EventMessage
{
    private static final long serialVersionUID = -1287824415958487652L;

    @Override
    public MessageType getType()
    {
        return MessageType.TEXT;
    }

    private UUID smsTemplateUuid;

    private String message;

    public UUID getSmsTemplateUuid()
    {
        return smsTemplateUuid;
    }

    public void setSmsTemplateUuid(UUID smsTemplateUuid)
    {
        this.smsTemplateUuid = smsTemplateUuid;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        // The parent's toString is nested under info, so the inherited event details print ahead
        // of this class's two fields.
        return "TextMessage{" +
               "info=" + super.toString() +
               ", smsTemplateUuid=" + smsTemplateUuid +
               ", message='" + message + '\'' +
               '}';
    }
}
