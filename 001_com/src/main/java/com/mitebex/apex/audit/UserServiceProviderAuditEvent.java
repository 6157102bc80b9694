/*
 * Audit event carrying a user service provider id and device id as plain long fields, which stay 0
 * until their setters run.
 */
package com.mitebex.apex.audit;


/**
 * Audit information for the User SPs
 * 
 */
public class UserServiceProviderAuditEvent extends AlarmPointAuditEvent {

	private long userServiceProviderId;
	private long deviceId;

    /**
     * Creates new UserServiceProviderAuditEvent
     */
    UserServiceProviderAuditEvent() {
    }
    
    public UserServiceProviderAuditEvent(Long auditEventId) {
    	super(auditEventId);
    	// Events built from an id are always typed as NODE, while the package-private no-argument
    	// constructor sets no type.
    	super.setType(AuditEventType.NODE);
	}
    
    public long getUserServiceProviderId() {
		return userServiceProviderId;
	}

	public void setUserServiceProviderId(long userServiceProviderId) {
		this.userServiceProviderId = userServiceProviderId;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

}
