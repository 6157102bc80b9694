/*
 * Web-service call audit record. The constructors route every text field through setters that cap
 * its length with StringUtils.abbreviate and replace an empty user name with the text "NULL".
 * Timestamps and organisation id are stored unchanged. The shorter constructor stamps the audit
 * time with the current instant. getModelClass reports this concrete class to the
 * AlarmPointModelObject base.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.utility.StringUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class WebServiceAuditImpl extends AlarmPointModelObject implements WebServiceAudit {

    private static final long serialVersionUID = 256918059999959800L;
    private Long orgId;
    
    @Override
	public Long getOrgId() {
        return orgId;
    }
    
    @Override
	public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    private Date auditTime;
    private String webServiceUserName;
    private String methodName;
    private String returnStatus;
    private Date clientTime;
    private String clientIP;
    private String clientOSUser;

    /**
     * Dates and orgId are assigned directly, while strings go through their setters so the length
     * caps and the user-name default apply during construction too.
     */
    public WebServiceAuditImpl(Date auditTime, String webServiceUserName, String methodName, String returnStatus, Date clientTime, String clientIP, String clientOSUser, Long orgId)
    {
        this.auditTime = auditTime;
        setWebServiceUserName(webServiceUserName);
        setMethodName(methodName);
        setReturnStatus(returnStatus);
        this.clientTime = clientTime;
        setClientIP(clientIP);
        setClientOSUser(clientOSUser);
        this.orgId = orgId;
    }

    public WebServiceAuditImpl(String webServiceUserName, String methodName, String returnStatus, Date clientTime, String clientIP, String clientOSUser, Long orgId)
    {
        // A Date is a count of milliseconds since the epoch, so choosing the UTC calendar does not
        // change the stored instant; it is simply the current time.
        this(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime(), webServiceUserName, methodName, returnStatus, clientTime, clientIP, clientOSUser, orgId);
    }

    public WebServiceAuditImpl() {}
    
    @Override
	public Date getAuditTime() {
        return auditTime;
    }

    @Override
	public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    @Override
	public String getClientOSUser() {
        return clientOSUser;
    }

    @Override
	public void setClientOSUser(String clientOSUser) {
        // abbreviate leaves null and strings of up to 100 characters unchanged. A longer string
        // becomes its first 97 characters plus "...", so a 120-character value is stored as 100
        // characters.
        this.clientOSUser = StringUtils.abbreviate(clientOSUser, 100);
    }

    @Override
	public Date getClientTime() { return clientTime; }

    @Override
	public void setClientTime(Date clientTime) {
        this.clientTime = clientTime;
    }

    @Override
	public String getMethodName() { return methodName; }

    @Override
	public void setMethodName(String methodName) {
        // Same 100-character cap as the other text fields.
        this.methodName = StringUtils.abbreviate(methodName, 100);
    }

    @Override
	public String getReturnStatus() { return returnStatus; }

    @Override
	public void setReturnStatus(String soapReturnStatus) {
        this.returnStatus = StringUtils.abbreviate(soapReturnStatus, 100);
    }

    @Override
	public String getWebServiceUserName() {
        return webServiceUserName;
    }

    @Override
	public void setWebServiceUserName(String webServiceUserName) {
        // When StringUtility reports the name as empty, the literal text "NULL" is stored, so this
        // field is never left null.
        if(StringUtility.isEmptyString(webServiceUserName))
            webServiceUserName = "NULL";

        this.webServiceUserName = StringUtils.abbreviate(webServiceUserName, 100);
    }

    @Override
	public String getClientIP() {
        return clientIP;
    }

    @Override
	public void setClientIP(String clientIP) {
        // Capped at 30 characters, so a 40-character value becomes its first 27 characters plus
        // "...".
        this.clientIP = StringUtils.abbreviate(clientIP, 30);
    }

    @Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
        return WebServiceAuditImpl.class;
    }
}
