/*
 * Declares read and write access to one security audit record: its kind, time, message, attempted
 * username, result, person id, organization and sudo username.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.Date;

public interface SecurityAudit
{
    public SecurityAuditType getSecurityAuditType();

    public void setSecurityAuditType(SecurityAuditType securityAuditType);

    public Date getAuditTime();

    public void setAuditTime(Date auditTime);

    public String getAuditMessage();

    public void setAuditMessage(String auditMessage);

    public String getAuditUsername();

    public void setAuditUsername(String auditUsername);

    public AuthenticationResultType getAuditResult();

    public void setAuditResult(AuthenticationResultType auditResult);

    /**
     * The person id is a primitive long, so it can never be null; a record with no person carries
     * a plain number such as 0 instead.
     */
    public long getAuditPersonId();

    public void setAuditPersonId(long auditPersonId);

    public Organization getOrg();

    public void setOrg(Organization org);

    public void setSudoUsername(String sudoUsername);

    public String getSudoUsername();

}
