/*
 * Models a user service provider that belongs to an Organization, with soft deletion, ordering and
 * a check that decides whether a protocol provider may be removed. Soft deletion uses deletedId:
 * -1 means not deleted, and deleting stores the entity's own id there. compareTo sorts by
 * organization name, then organization status, then provider name. isProtocolProviderDeletable
 * asks the given ServiceProviderService for devices in use, but only when exactly one protocol
 * provider remains.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.UUID;

public class OrgUserServiceProvider extends UserServiceProvider implements DurableModelObject, AuditServiceRevisionableChangeCaptureObject {
	private static final long serialVersionUID = 8397891355095363905L;
	private Organization organization;
	/**
	 * -1 marks a live record; any other value means the record is deleted.
	 */
	private Long deletedId = -1L;
	private UUID orgUuid;
	private UUID updatedByUuid;

	public OrgUserServiceProvider() {}
	
	/**
	 * Only the superclass constructor copies from the source; the fields declared here start at
	 * their defaults (deletedId -1, others null).
	 */
	public OrgUserServiceProvider(OrgUserServiceProvider serviceProvider) {
		super(serviceProvider);
	}
	
	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return OrgUserServiceProvider.class;
	}

	/**
	 * Both providers need an organization with a non-null name and status, and a non-null name, or
	 * a NullPointerException results. Later keys break ties only; for example, equal organization
	 * names and statuses leave the order to getName().
	 */
	public int compareTo(OrgUserServiceProvider orgRole) {
		int comparison = getOrganization().getName().compareTo(orgRole.getOrganization().getName());
		
		if (comparison == 0 ) {
			comparison = getOrganization().getStatus().compareTo(orgRole.getOrganization().getStatus());
		}
		
		if (comparison == 0 ) {
			comparison = getName().compareTo(orgRole.getName());
		}
			
		return comparison; 
	}

	@Override
	public boolean getIsDeleted() {
		return getDeletedId() != -1L;
	}

	@Override
	public void setIsDeleted(boolean isDeleted) {
		// Example: with getId() 42, deleting sets deletedId to 42 and getIsDeleted() becomes true,
		// while undeleting restores -1.
		if (isDeleted)
			this.setDeletedId(getId());
		else
			this.setDeletedId(-1L);
	}
	
	public Long getDeletedId() {
		return deletedId;
	}

	public void setDeletedId(Long deletedId) {
		this.deletedId = deletedId;
	}
	
	/**
	 * The argument must be a ServiceProviderService, or the cast throws ClassCastException. With
	 * zero or several protocol providers the result is always true without asking the service.
	 * With exactly one, the result is false if any device uses this provider.
	 */
	public boolean isProtocolProviderDeletable(Object providerServiceProxy) {
		ServiceProviderService providerService = (ServiceProviderService) providerServiceProxy;
		int protocolProviderCount = getInternalProtocolProviders().size();
		boolean serviceProviderInUse = false;
		if (protocolProviderCount == 1) {
			serviceProviderInUse = (!providerService.getDevicesInUseBy(this).isEmpty());
		}
		return !serviceProviderInUse;
	}

	@Override
	public UUID getOrgUuid() {
		return orgUuid;
	}

	@Override
	public void setOrgUuid(UUID orgUuid) {
		this.orgUuid = orgUuid;
	}

	@Override
	public UUID getUpdatedByUuid() {
		return updatedByUuid;
	}

	@Override
	public void setUpdatedByUuid(UUID updatedByUuid) {
		this.updatedByUuid = updatedByUuid;
	}
}
