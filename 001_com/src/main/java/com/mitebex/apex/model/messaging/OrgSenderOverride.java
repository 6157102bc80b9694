/*
 * Holds one organization's sender override record: a caller id, validated and provisioned flags,
 * two Sid strings and the owning organization. The flags are Boolean objects, so each can be null
 * as well as true or false.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.type.Cacheable;

public class OrgSenderOverride implements Cacheable {
	
	private static final long serialVersionUID = 1L;
	private long id;
	private String callerId;
	private Boolean validated;
	private Boolean provisioned;
	private String resourceSid;
	private String validationCallSid;
	private Organization organization;
	
	public void setValidated(Boolean validated) {
		this.validated = validated;
	}
	public void setValidationCallSid(String validationCallSid) {
		this.validationCallSid = validationCallSid;
	}
	public String getValidationCallSid() {
		return validationCallSid;
	}
	
	/**
	 * The boxed argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public String getCallerId() {
		return callerId;
	}
	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
	public Boolean isValidated() {
		return validated;
	}
	
	public String getResourceSid() {
		return resourceSid;
	}

	public void setResourceSid(String resourceSid) {
		this.resourceSid = resourceSid;
	}
	public void setProvisioned(Boolean provisioned) {
		this.provisioned = provisioned;
	}
	public Boolean isProvisioned() {
		return provisioned;
	}
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
	public Organization getOrganization() {
		return organization;
	}
	/**
	 * Copies every field except organization, so the copy has no organization until one is set on
	 * it.
	 */
	public OrgSenderOverride simpleClone() {
		OrgSenderOverride result = new OrgSenderOverride();
		result.setCallerId(callerId);
		result.setId(id);
		result.setProvisioned(provisioned);
		result.setResourceSid(resourceSid);
		result.setValidated(validated);
		result.setValidationCallSid(validationCallSid);
		return result;
	}
}
