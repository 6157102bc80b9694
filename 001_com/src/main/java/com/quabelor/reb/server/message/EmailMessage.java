/*
 * Carries the parts of an email event message: the template uuid, subject and body, on top of the
 * event fields that the base class holds.
 */
package com.quabelor.reb.server.message;

import java.util.UUID;

/**
 * Email message type: the email template it was made from, with its subject and body.
 */
public final class EmailMessage extends EventMessage
{
    private static final long serialVersionUID = 1L;

    /**
     * Always reports SUBJECT_AND_BODY, and the base toString prints this as the type.
     */
    @Override
    public MessageType getType()
    {
        return MessageType.SUBJECT_AND_BODY;
    }

    private UUID emailTemplateUuid;

    private String subject;

    private String body;

    public void setEmailTemplateUuid(UUID emailTemplateUuid)
    {
        this.emailTemplateUuid = emailTemplateUuid;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    @Override
    public String toString()
    {
        // Prints the base description, the template uuid and the subject, but leaves the body out.
        return "EmailMessage{" +
               "info=" + super.toString() +
               ", emailTemplateUuid=" + emailTemplateUuid +
               ", subject='" + subject + '\'' +
               '}';
    }
}
