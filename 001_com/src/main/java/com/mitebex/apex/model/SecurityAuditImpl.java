/*
 * Builds security audit records in one of two ways. The no-argument form leaves every field empty
 * for filling through the setters. The other two constructors copy the outcome of an
 * authentication or a password reset request, stamp the current time, and set the matching audit
 * type. Neither of those constructors sets the organization, so a caller that needs it must call
 * setOrg afterwards.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Records an authentication or password reset attempt together with its result and message.
 */
public class SecurityAuditImpl extends AlarmPointModelObject implements SecurityAudit
{

    private static final long serialVersionUID = -126765395179347641L;

    private SecurityAuditType securityAuditType;

    private Date auditTime;

    private String auditMessage;

    private String auditUsername;

    private String sudoUsername;

    private AuthenticationResultType auditResult;

    private Organization org;

    /**
     * Stays 0 for a record built from a PasswordResetRequestResult, because that constructor never
     * assigns it.
     */
    private long auditPersonId;

    public SecurityAuditImpl()
    {
        super();
    }

    /**
     * Copies the message, person id, result, attempted username and sudo username from the
     * authentication. auth must not be null, since the first line already dereferences it.
     */
    public SecurityAuditImpl( Authentication auth )
    {
        this.auditMessage = auth.getAuthenticationMessage();
        this.auditPersonId = auth.getAuthenticatedPersonId();
        this.auditResult = auth.getAuthenticationResult();
        this.auditUsername = auth.getAttemptedUsername();
        this.sudoUsername = auth.getSudoUsername();

        // Setting the UTC zone changes only how Calendar splits the time into fields. The Date
        // returned still holds the current instant in milliseconds, the same as new Date().
        this.auditTime = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) ).getTime();
        setSecurityAuditType( SecurityAuditType.AUTHENTICATION );
    }

    /**
     * Unlike the authentication constructor, this one leaves the person id at 0 and the sudo
     * username null. The attempted web login name becomes the audit username.
     */
    public SecurityAuditImpl( PasswordResetRequestResult resetRequest )
    {
        this.auditMessage = resetRequest.getAuditMessage();
        this.auditUsername = resetRequest.getAttemptedWebLoginName();
        this.auditResult = resetRequest.getRequestResult();

        this.auditTime = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) ).getTime();
        setSecurityAuditType( SecurityAuditType.PASSWORD_RESET );
    }

    public Date getAuditTime()
    {
        return this.auditTime;
    }

    public void setAuditTime( Date auditTime )
    {
        this.auditTime = auditTime;
    }

    public String getAuditMessage()
    {
        return this.auditMessage;
    }

    public void setAuditMessage( String auditMessage )
    {
        this.auditMessage = auditMessage;
    }

    public long getAuditPersonId()
    {
        return auditPersonId;
    }

    public void setAuditPersonId( long auditPersonId )
    {
        this.auditPersonId = auditPersonId;
    }

    public AuthenticationResultType getAuditResult()
    {
        return auditResult;
    }

    public void setAuditResult( AuthenticationResultType auditResult )
    {
        this.auditResult = auditResult;
    }

    public String getAuditUsername()
    {
        return auditUsername;
    }

    public void setAuditUsername( String auditUsername )
    {
        this.auditUsername = auditUsername;
    }

    public SecurityAuditType getSecurityAuditType()
    {
        return this.securityAuditType;
    }

    public void setSecurityAuditType( SecurityAuditType securityAuditType )
    {
        this.securityAuditType = securityAuditType;
    }

    public Organization getOrg()
    {
        return this.org;
    }

    public void setOrg( Organization org )
    {
        this.org = org;
    }

    public String getSudoUsername()
    {
        return this.sudoUsername;
    }

    public void setSudoUsername( String sudoUsername )
    {
        this.sudoUsername = sudoUsername;
    }

    /**
     * Returns the concrete implementation class rather than the interface, for the superclass to
     * use.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return SecurityAuditImpl.class;
    }
}
