package com.mitebex.apex.access;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.type.DSCacheProxy;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * An implementation of a role that is specific to an org.
 * <p>
 * A global {@link Role} can be pushed down to an {@link Organization}, in which
 * case its name, description, permissions and licensing tie in ID are copied
 * into an org role.
 */
public class OrgRoleImpl extends RoleImpl implements OrgRole, AuditServiceRevisionableChangeCaptureObject {

	private static final long serialVersionUID = -5066569867118845687L;

	/**
	 * The organization this object refers to.
	 */
	private Organization organization;

	/**
	 * The UUID for this particular entity.
	 */
	private UUID uuid = UUID.randomUUID();

	/**
	 * The UUID of the organization this org-role applies to.
	 */
	private UUID orgUuid;

	/**
	 * The UUID of the user that last updated the org role.
	 */
	private UUID updatedByUuid;

	/**
	 * Default constructor.
	 */
	public OrgRoleImpl() {
	    super();
	}

	/**
	 * Constructor that pushes down a {@link Role} to an {@link Organization}.
	 * @param org The {@link Organization} to push down to.
	 * @param role The {@link Role} to push down.
	 */
	public OrgRoleImpl(Organization org, Role role) {
		super();
		// The organization is set before the name and description, and the length checks on those
		// setters throw before anything else is copied.
		setOrganization(org);

		setName(role.getName());
		setDescription(role.getDescription());
		Collection<Permission> oldPermissions = role.getPermissions();
		// The role's permissions go into a new set, so adding or removing permissions on this org
		// role leaves the source role's collection untouched; the Permission objects themselves
		// stay shared.
		Collection<Permission> newPermissions = new HashSet<Permission>(oldPermissions);
		setPermissions(newPermissions);

		setLicenseTieInId(role.getLicenseTieInId());
	}

	@Override
	public boolean isNew() {
		return getId() == 0;
	}

	@Override
	public Organization getOrganization() {
		return organization;
	}

	@Override
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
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

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return OrgRoleImpl.class;
	}

    /**
     * When the organization is a DSCacheProxy, orgs are ordered by ID and then by role name,
     * ignoring case; otherwise by org name, then org status, then role name.
     */
    public int compareTo(OrgRole orgRole) {
        long comparison;
        if (getOrganization() instanceof DSCacheProxy) {
            // The subtraction is done in long, but the later cast to int keeps only the low 32
            // bits. A difference of 4294967296 (2^32) therefore comes back as 0, and large
            // differences can also flip sign.
            comparison = getOrganization().getId() - orgRole.getOrganization().getId();
            if (comparison == 0) {
                comparison = getName().compareToIgnoreCase(orgRole.getName());
            }
            // Only the sign of the result matters to callers; the cast can change that sign when
            // the difference falls outside the int range.
            return (int) comparison;
        } else {
            comparison = getOrganization().getName().compareTo(orgRole.getOrganization().getName());
            if (comparison == 0) {
                comparison = getOrganization().getStatus().compareTo(orgRole.getOrganization().getStatus());
            }
            if (comparison == 0) {
                comparison = getName().compareToIgnoreCase(orgRole.getName());
            }
            return (int) comparison;
        }
    }

}
