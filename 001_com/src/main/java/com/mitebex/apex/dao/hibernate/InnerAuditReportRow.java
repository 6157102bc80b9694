/*
 * Holds one flattened audit row, filled through its setters, and turns it into an AuditReportRow.
 * The fields cover the audit event itself, the name parts and company of the audited recipient,
 * the same for the notification's recipient, and ids and parameters that pass straight through.
 * getReportRow is the only method with logic. It builds two names with RecipientNameUtility,
 * choosing the overload that also takes the org name when a recipient's org differs from the given
 * company. It then picks a row type and a recipient id, and parses the audit type into its enum.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.hibernate.util.RecipientNameUtility;
import com.mitebex.apex.web.reports.AuditReportRow;

public class InnerAuditReportRow {

	/**
	 * Name of an AlarmPointAuditEventType constant; getReportRow parses it with valueOf and also
	 * compares it with two constant names to choose the reported recipient id.
	 */
	private String auditType;
    private java.util.Date creationDate;
    private String message;

    /**
     * Name parts of the audited recipient, combined into auditRecipientName; recipientOrgId and
     * recipientOrgName decide whether the org name is passed in as well.
     */
    private String targetName;
    private String subTargetName;
    private String recipientCategory;
    private String recipientFirstName;
    private String recipientLastName;
    private String recipientDeviceName;
    private Long recipientPersonId;
    private Long recipientOrgId;
    private String recipientOrgName;
    
    /**
     * Matching set for the notification's recipient, feeding notificationRecipientName in the same
     * way.
     */
    private String notificationTargetName;
    private String notificationSubTargetName;
    private String ntfnRecipientCategory;
    private String ntfnRecipientFirstName;
    private String ntfnRecipientLastName;
    private String ntfnRecipientDeviceName;
    private Long ntfnRecipientPersonId;
    private Long ntfnRecipientOrgId;
    private String ntfnRecipientOrgName;
    /**
     * Null when the row has no notification category, in which case the row type becomes EVENT.
     */
    private String notificationCategory;
    private Integer notificationEscalation;

    /**
     * Recipient id reported by default.
     */
    private Long notificationRecipientId;
    /**
     * Used instead of notificationRecipientId only for the two recipient-inactive audit types.
     */
    private Long recipientId;
    

	/**
	 * The ids, device type, parameters and token below are handed to AuditReportRow without
	 * change.
	 */
	private Long auditEventId;    
    private String deviceType;
    private Long notificationId;
    private Long deviceNtfnId;
    private Long parentNotificationId;
    private Long rootNotificationId;
    private Long orgId;
    private String param1;
    private String param2;
    private String param3;
    private String token;
    
    
    /**
     * Builds a new AuditReportRow relative to eventCompanyId and leaves this object's fields
     * unchanged. eventCompanyId must be non-null whenever either recipient org id is set, because
     * equals is called on it only in that case.
     */
    public AuditReportRow getReportRow (Long eventCompanyId) {
    	
    	String auditRecipientName;
    	String notificationRecipientName;
    	String rowType;

    	RecipientNameUtility nu = new RecipientNameUtility();
    	
    	// Example: with eventCompanyId 5 and recipientOrgId 7, the seven-argument overload with
    	// recipientOrgName is used; with recipientOrgId 5 or null, the six-argument overload
    	// without it is used.
    	if(recipientOrgId != null && !eventCompanyId.equals(recipientOrgId)) {
    		//Format the recipient name as the company name only, if this recipient is not in the same company.
    		auditRecipientName = nu.getRecipientName(recipientOrgName, recipientCategory, targetName, 
        										subTargetName, recipientFirstName, recipientLastName, 
        										recipientDeviceName);    		
    	}
    	else {
    		// Same company or no org id: the name is built only from category, target names,
    		// person names and device name.
    		auditRecipientName=nu.getRecipientName(recipientCategory, targetName, 
					subTargetName, recipientFirstName, recipientLastName, 
					recipientDeviceName);
    	}
    	if(ntfnRecipientOrgId != null && !eventCompanyId.equals(ntfnRecipientOrgId)) {
    		//Format the notification recipient name as the company name only, if this recipient is not in the same company.    		
    		notificationRecipientName= nu.getRecipientName(ntfnRecipientOrgName, ntfnRecipientCategory, 
    				notificationTargetName, notificationSubTargetName, ntfnRecipientFirstName, 
    				ntfnRecipientLastName, ntfnRecipientDeviceName);
    	}
    	else {
    		// Mirrors the audit-recipient branch using the ntfn-prefixed fields and
    		// notificationOrg comparison.
    		notificationRecipientName= nu.getRecipientName(ntfnRecipientCategory, notificationTargetName,
					notificationSubTargetName, ntfnRecipientFirstName, ntfnRecipientLastName,
					ntfnRecipientDeviceName);    		
    	}
    	
    	// Rows without a notification category are labelled EVENT; otherwise the category string
    	// itself becomes the row type.
    	if (notificationCategory == null) {
    		rowType = "EVENT";
    	} else {
    		rowType = notificationCategory;
    	}

    	// With notificationRecipientId 40 and recipientId 12, a TEAM_RECIPIENT_INACTIVE row
    	// reports 12, while any other audit type reports 40.
    	Long reportRecipientId = notificationRecipientId;

    	// In the case that the source escalation chain recipient is no longer active:
    	if (AlarmPointAuditEventType.TEAM_RECIPIENT_INACTIVE.name().equals(auditType) ||
    	    AlarmPointAuditEventType.SOURCE_NOTIFICATION_RECIPIENT_INACTIVE.name().equals(auditType)) {
    	    
    	    // use the source recipient 
    	    reportRecipientId = recipientId;
    	}
    	
    	// valueOf throws IllegalArgumentException if auditType is not an exact constant name and
    	// NullPointerException if it is null, so auditType must be valid before this call. The
    	// zero Long and the two false flags are the same for every row built here.
    	return (new AuditReportRow(AlarmPointAuditEventType.valueOf(auditType), creationDate, message, 
    							rowType, deviceType, 
        						auditRecipientName, new Long(0), notificationRecipientName, 
        						notificationEscalation, false, false, reportRecipientId, 
        						auditEventId, parentNotificationId, rootNotificationId, orgId,
        						param1, param2, param3, token));
    }

	public String getAuditType() {
		return auditType;
	}

	/**
	 * Must be an exact constant name, case included, for getReportRow to succeed.
	 */
	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public java.util.Date getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(java.util.Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getSubTargetName() {
		return subTargetName;
	}

	public void setSubTargetName(String subTargetName) {
		this.subTargetName = subTargetName;
	}

	public String getRecipientCategory() {
		return recipientCategory;
	}

	public void setRecipientCategory(String recipientCategory) {
		this.recipientCategory = recipientCategory;
	}

	public String getRecipientFirstName() {
		return recipientFirstName;
	}

	public void setRecipientFirstName(String recipientFirstName) {
		this.recipientFirstName = recipientFirstName;
	}

	public String getRecipientLastName() {
		return recipientLastName;
	}

	public void setRecipientLastName(String recipientLastName) {
		this.recipientLastName = recipientLastName;
	}

	public String getRecipientDeviceName() {
		return recipientDeviceName;
	}

	public void setRecipientDeviceName(String recipientDeviceName) {
		this.recipientDeviceName = recipientDeviceName;
	}

	public Long getRecipientPersonId() {
		return recipientPersonId;
	}

	public void setRecipientPersonId(Long recipientPersonId) {
		this.recipientPersonId = recipientPersonId;
	}

	public Long getRecipientOrgId() {
		return recipientOrgId;
	}

	/**
	 * Leaving this null makes the audit-recipient name use the overload without the org name,
	 * whatever recipientOrgName holds.
	 */
	public void setRecipientOrgId(Long recipientOrgId) {
		this.recipientOrgId = recipientOrgId;
	}

	public String getRecipientOrgName() {
		return recipientOrgName;
	}

	public void setRecipientOrgName(String recipientOrgName) {
		this.recipientOrgName = recipientOrgName;
	}

	public String getNotificationTargetName() {
		return notificationTargetName;
	}

	public void setNotificationTargetName(String notificationTargetName) {
		this.notificationTargetName = notificationTargetName;
	}

	public String getNotificationSubTargetName() {
		return notificationSubTargetName;
	}

	public void setNotificationSubTargetName(String notificationSubTargetName) {
		this.notificationSubTargetName = notificationSubTargetName;
	}

	public String getNtfnRecipientCategory() {
		return ntfnRecipientCategory;
	}

	public void setNtfnRecipientCategory(String ntfnRecipientCategory) {
		this.ntfnRecipientCategory = ntfnRecipientCategory;
	}

	public String getNtfnRecipientFirstName() {
		return ntfnRecipientFirstName;
	}

	public void setNtfnRecipientFirstName(String ntfnRecipientFirstName) {
		this.ntfnRecipientFirstName = ntfnRecipientFirstName;
	}

	public String getNtfnRecipientLastName() {
		return ntfnRecipientLastName;
	}

	public void setNtfnRecipientLastName(String ntfnRecipientLastName) {
		this.ntfnRecipientLastName = ntfnRecipientLastName;
	}

	public String getNtfnRecipientDeviceName() {
		return ntfnRecipientDeviceName;
	}

	public void setNtfnRecipientDeviceName(String ntfnRecipientDeviceName) {
		this.ntfnRecipientDeviceName = ntfnRecipientDeviceName;
	}

	public Long getNtfnRecipientPersonId() {
		return ntfnRecipientPersonId;
	}

	public void setNtfnRecipientPersonId(Long ntfnRecipientPersonId) {
		this.ntfnRecipientPersonId = ntfnRecipientPersonId;
	}

	public Long getNtfnRecipientOrgId() {
		return ntfnRecipientOrgId;
	}

	/**
	 * Leaving this null makes the notification-recipient name use the overload without the org
	 * name, whatever ntfnRecipientOrgName holds.
	 */
	public void setNtfnRecipientOrgId(Long ntfnRecipientOrgId) {
		this.ntfnRecipientOrgId = ntfnRecipientOrgId;
	}

	public String getNtfnRecipientOrgName() {
		return ntfnRecipientOrgName;
	}

	public void setNtfnRecipientOrgName(String ntfnRecipientOrgName) {
		this.ntfnRecipientOrgName = ntfnRecipientOrgName;
	}

	public String getNotificationCategory() {
		return notificationCategory;
	}

	/**
	 * A null value here makes getReportRow label the row EVENT.
	 */
	public void setNotificationCategory(String notificationCategory) {
		this.notificationCategory = notificationCategory;
	}

	public Integer getNotificationEscalation() {
		return notificationEscalation;
	}

	/**
	 * Passed to AuditReportRow as is, so it may remain null.
	 */
	public void setNotificationEscalation(Integer notificationEscalation) {
		this.notificationEscalation = notificationEscalation;
	}

	public Long getNotificationRecipientId() {
		return notificationRecipientId;
	}

	/**
	 * Becomes the reported recipient id unless auditType is one of the two recipient-inactive
	 * types.
	 */
	public void setNotificationRecipientId(Long notificationRecipientId) {
		this.notificationRecipientId = notificationRecipientId;
	}

	public Long getRecipientId() {
		return recipientId;
	}

	/**
	 * Read by getReportRow only when the audit type is TEAM_RECIPIENT_INACTIVE or
	 * SOURCE_NOTIFICATION_RECIPIENT_INACTIVE.
	 */
	public void setRecipientId(Long recipientId) {
		this.recipientId = recipientId;
	}

	public Long getAuditEventId() { 
		return auditEventId;
	}

	public void setAuditEventId(Long auditEventId) {
		this.auditEventId = auditEventId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public Long getParentNotificationId() {
		return parentNotificationId;
	}

	public void setParentNotificationId(Long parentNotificationId) {
		this.parentNotificationId = parentNotificationId;
	}

	public Long getRootNotificationId() {
		return rootNotificationId;
	}

	public void setRootNotificationId(Long rootNotificationId) {
		this.rootNotificationId = rootNotificationId;
	}

	public Long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}

	public Long getDeviceNtfnId() {
		return deviceNtfnId;
	}

	public void setDeviceNtfnId(Long deviceNtfnId) {
		this.deviceNtfnId = deviceNtfnId;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public Long getOrgId() {
		return orgId;
	}

	/**
	 * Passed to AuditReportRow next to the parent and root notification ids; name formatting
	 * compares the recipient org ids, not this one.
	 */
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getToken() { 
		return token;
	}

	/**
	 * Passed as the last argument of the AuditReportRow constructor.
	 */
	public void setToken(String token) {
		this.token = token;
	}


	


}
