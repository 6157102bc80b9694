/*
 * Carries one callback to be posted to a business URL: the recipient response or delivery status,
 * its timestamp and error details, and endpoint data copied from a NotificationCallbackItem. The
 * kind of message is fixed at construction, and the is* predicates split RESPONSE and
 * DELIVERY_STATUS further by whether a notification UUID is present, so for those two types
 * exactly one of the plain and the XM variant is true. Whether authentication is needed follows
 * authType, which setAuthType maps from null to NONE.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.component.b2c.B2cDeliveryStatus;

import java.util.Date;

/**
 * used both to hold on to the delivery status update message and send it to the business callback URL.
 * 
 *
 */
public class NotificationCallbackMessageImpl extends MessageBaseImpl implements NotificationCallbackMessage  
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = -8960293659526629773L;
	
	private String response;
	private Date timestamp;
	private String callbackUrl;
	private B2cDeliveryStatus status;
	private String statusDetail;
	/**
	 * Final and assigned only by the constructor, so the type cannot change after creation.
	 */
	private final Type type;
	private String clientId;
	private String errorCode;
	private String errorDescription;
	private String authUser;
	private String authPass;
	private NotificationCallbackItem.AuthType authType;
	private String notificationUUID;
	
	public NotificationCallbackMessageImpl(Type type)
	{
		this.type = type;
	}

	@Override
	public String getResponse() 
	{
		return response;
	}

	public void setResponse(String response) 
	{
		this.response = response;
	}

	@Override
	public String getCallbackUrl() 
	{
		return callbackUrl;
	}

	public void setCallback(NotificationCallbackItem callbackItem)
	{
	    // A null item is ignored and leaves all endpoint fields as they were; otherwise URL,
	    // credentials, auth type and UUID are all overwritten, even with nulls the item holds.
	    if(callbackItem!=null){
	        this.setCallbackUrl(callbackItem.getUrl());
	        this.setAuthUser(callbackItem.getAuthUserName());
	        this.setAuthPass(callbackItem.getAuthPassword());
	        this.setAuthType(callbackItem.getAuthType());
	        this.setNotificationUUID(callbackItem.getNotificationUUID());
	    }

	}
	public void setCallbackUrl(String callbackUrl) 
	{
		this.callbackUrl = callbackUrl;
	}

	@Override
	public Date getTimestamp() 
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp) 
	{
		this.timestamp = timestamp;
	}
	
	@Override
	public B2cDeliveryStatus getStatus() 
	{
		return status;
	}

	public void setStatus(B2cDeliveryStatus status) 
	{
		this.status = status;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public boolean isResponse() {
		// Example: type RESPONSE with a null UUID gives isResponse true and isXMResponse false;
		// setting any UUID flips both.
		return type == Type.RESPONSE && getNotificationUUID()==null;
	}

	@Override
	public boolean isStatusDelivery() {
		return type == Type.DELIVERY_STATUS && getNotificationUUID()==null;
	}

	@Override
	public boolean isXMResponse() {
		return type == Type.RESPONSE && getNotificationUUID()!=null;
	}

	@Override
	public boolean isXMVendorResponse() {
		return type == Type.DELIVERY_STATUS && getNotificationUUID()!=null;
	}

	@Override
	public boolean isThrottleProxy() {
		// Unlike the other predicates, the UUID is not consulted.
		return type == Type.THROTTLE_PROXY;
	}

	@Override
	public String getStatusDetail()
	{
		return statusDetail;
	}

	public void setStatusDetail(String statusDetail)
	{
		this.statusDetail = statusDetail;
	}
	
	@Override
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	@Override
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	
	@Override
	public boolean isAuthRequired(){
		// Before setAuthType or setCallback runs the field is null, so this returns false, the
		// same as for NONE.
		return NotificationCallbackItem.AuthType.BASIC == this.getAuthType();
	}
	
	@Override
	public String getAuthUser() {
		return authUser;
	}
	
	@Override
	public String getAuthPass() {
		return authPass;
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser;
	}

	public void setAuthPass(String authPass) {
		this.authPass = authPass;
	}

	@Override
	public NotificationCallbackItem.AuthType getAuthType() {
		return this.authType;
	}
	
	public void setAuthType(NotificationCallbackItem.AuthType authType) {
		// Null is stored as NONE, so after any call here getAuthType does not return null.
		this.authType = null == authType ? NotificationCallbackItem.AuthType.NONE : authType;
	}
	
	public void setNotificationUUID(String notificationUUID){
	    this.notificationUUID = notificationUUID;
	}
	
	@Override
	public String getNotificationUUID(){
	    return this.notificationUUID;
	}
}
