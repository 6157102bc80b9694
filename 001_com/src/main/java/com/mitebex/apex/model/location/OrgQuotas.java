/*
 * Working copy of an organization's quota limits, held both as plain fields and as a set of
 * OrgQuota records. The Organization constructor reads the four known quota types out of the
 * organization's set into fields; setters then change only the fields, and updateOrgQuotas
 * rebuilds the set from them, so call it after editing and before reading getOrgQuotas. A limit of
 * -1 means unlimited. The usersInUse and groupsInUse counts live only in fields and never enter
 * the set.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.QuotaType;

import java.util.HashSet;
import java.util.Set;

/**
 * Transient copy of the quota details associated with an organization.
 */
public class OrgQuotas extends AlarmPointObject implements Comparable<OrgQuotas>, Cloneable {

	private Organization organization;
	/**
	 * Each limit defaults to 0 and uses -1 for unlimited.
	 */
	private Integer maxUsers = 0;
	private Integer maxGroups = 0;
	private Integer minVoiceLinesInbound = 0;
	private Integer minVoiceLinesOutbound = 0;

	/**
	 * May be null; getOrgQuotas then returns a fresh empty set.
	 */
	private Set<OrgQuota> orgQuotas;

	private Integer usersInUse = 0;
	private Integer groupsInUse = 0;
	
	public OrgQuotas() {
	}

	/**
	 * Stores the set and the limits as given without checking that they agree.
	 */
	public OrgQuotas(Organization organization, Set<OrgQuota> orgQuotas, Integer maxUsers, Integer maxGroups, Integer minVoiceLinesInbound, Integer minVoiceLinesOutbound, Integer maxMobileUsers) {
		super();
		this.organization = organization;
		this.orgQuotas = orgQuotas;
		this.maxUsers = maxUsers;
		this.maxGroups = maxGroups;
		this.minVoiceLinesInbound = minVoiceLinesInbound;
		this.minVoiceLinesOutbound = minVoiceLinesOutbound;
	}

	public OrgQuotas(Organization organization) {
		super();
		this.organization = organization;
		this.orgQuotas = organization.getOrgQuotas();
		// Types are compared with QuotaType.toString(); a missing type leaves its field at 0, and
		// if a type occurs twice, the last one met wins.
		for (OrgQuota orgQuota : orgQuotas) {
			if (orgQuota.getQuotaType().equals(QuotaType.MAX_USERS.toString())) {
				this.maxUsers = orgQuota.getQuotaValue();
			}
			if (orgQuota.getQuotaType().equals(QuotaType.MAX_GROUPS.toString())) {
				this.maxGroups = orgQuota.getQuotaValue();
			}
			if (orgQuota.getQuotaType().equals(QuotaType.MIN_VOICE_LINES_INBOUND.toString())) {
				this.minVoiceLinesInbound = orgQuota.getQuotaValue();
			}
			if (orgQuota.getQuotaType().equals(QuotaType.MIN_VOICE_LINES_OUTBOUND.toString())) {
				this.minVoiceLinesOutbound = orgQuota.getQuotaValue();
			}
		}
	}

	public Integer getMaxGroups() {
		return maxGroups;
	}

	public void setMaxGroups(Integer maxGroups) {
		this.maxGroups = maxGroups;
	}

	public boolean isMaxGroupsUnlimited() {
		// Unboxes maxGroups, so it must be non-null.
		return maxGroups == -1;
	}

	public void setMaxGroupsUnlimited(boolean maxGroupsUnlimited) {
		// Passing false leaves the value unchanged; use setMaxGroups to clear unlimited.
		if (maxGroupsUnlimited) {
			maxGroups = -1;
		}
	}

	public Integer getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(Integer maxUsers) {
		this.maxUsers = maxUsers;
	}

	public boolean isMaxUsersUnlimited() {
		return maxUsers == -1;
	}

	public void setMaxUsersUnlimited(boolean maxUsersUnlimited) {
		if (maxUsersUnlimited) {
			this.maxUsers = -1;
		}
	}

	public Integer getMinVoiceLinesInbound() {
		return minVoiceLinesInbound;
	}

	public void setMinVoiceLinesInbound(Integer minVoiceLinesInbound) {
		this.minVoiceLinesInbound = minVoiceLinesInbound;
	}

	public boolean isMinVoiceLinesInboundUnlimited() {
		return minVoiceLinesInbound == -1;
	}

	public void setMinVoiceLinesInboundUnlimited(boolean minVoiceLinesInboundUnlimited) {
		if (minVoiceLinesInboundUnlimited) {
			minVoiceLinesInbound = -1;
		}
	}

	public Integer getMinVoiceLinesOutbound() {
		return minVoiceLinesOutbound;
	}

	public void setMinVoiceLinesOutbound(Integer minVoiceLinesOutbound) {
		this.minVoiceLinesOutbound = minVoiceLinesOutbound;
	}

	public boolean isMinVoiceLinesOutboundUnlimited() {
		return minVoiceLinesOutbound == -1;
	}

	public void setMinVoiceLinesOutboundUnlimited(boolean minVoiceLinesOutboundUnlimited) {
		if (minVoiceLinesOutboundUnlimited) {
			minVoiceLinesOutbound = -1;
		}
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * The empty set returned for a null field is not stored, so additions to it are lost.
	 */
	public Set<OrgQuota> getOrgQuotas() {
		if (orgQuotas == null) {
			return new HashSet<OrgQuota>();
		} else {
			return orgQuotas;
		}
	}

	public void setOrgQuotas(Set<OrgQuota> orgQuotas) {
		this.orgQuotas = orgQuotas;
	}

	/**
	 * Replaces the set with exactly four new records built from the current fields; other quota
	 * types in the old set are dropped, not merged.
	 */
	public void updateOrgQuotas() {
		Set<OrgQuota> orgQuotas = new HashSet<OrgQuota>();
		OrgQuota orgQuota1 = new OrgQuota(organization, QuotaType.MAX_USERS.toString(), maxUsers);
		orgQuotas.add(orgQuota1);
		OrgQuota orgQuota2 = new OrgQuota(organization, QuotaType.MAX_GROUPS.toString(), maxGroups);
		orgQuotas.add(orgQuota2);
		OrgQuota orgQuota3 = new OrgQuota(organization, QuotaType.MIN_VOICE_LINES_INBOUND.toString(), minVoiceLinesInbound);
		orgQuotas.add(orgQuota3);
		OrgQuota orgQuota4 = new OrgQuota(organization, QuotaType.MIN_VOICE_LINES_OUTBOUND.toString(), minVoiceLinesOutbound);
		orgQuotas.add(orgQuota4);
		this.orgQuotas = orgQuotas;
	}

	public Integer getGroupsInUse() {
		return groupsInUse;
	}

	public void setGroupsInUse(Integer groupsInUse) {
		this.groupsInUse = groupsInUse;
	}

	public Integer getUsersInUse() {
		return usersInUse;
	}

	public void setUsersInUse(Integer usersInUse) {
		this.usersInUse = usersInUse;
	}

	@Override
	public int compareTo(OrgQuotas arg0) {
		// Sorts by organization name, ignoring case; both organizations and names must be
		// non-null.
		return this.getOrganization().getName().compareToIgnoreCase(arg0.getOrganization().getName());
	}

	public OrgQuota getQuota(QuotaType type) {
        for (OrgQuota quota : getOrgQuotas()) {
            // Matches on type.getName(), ignoring case; returns null when no record matches.
            if (quota.getQuotaType().equalsIgnoreCase(type.getName())) {
                return quota;
            }
        }
        return null;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OrgQuotas orgQuotas = (OrgQuotas) o;

		// Compares organization, the four limits and the two usage counts; the quota set is not
		// compared.
		if (groupsInUse != null ? !groupsInUse.equals(orgQuotas.groupsInUse) : orgQuotas.groupsInUse != null)
			return false;
		if (maxGroups != null ? !maxGroups.equals(orgQuotas.maxGroups) : orgQuotas.maxGroups != null) return false;
		if (maxUsers != null ? !maxUsers.equals(orgQuotas.maxUsers) : orgQuotas.maxUsers != null) return false;
		if (minVoiceLinesInbound != null ? !minVoiceLinesInbound.equals(orgQuotas.minVoiceLinesInbound) : orgQuotas
				.minVoiceLinesInbound != null)
			return false;
		if (minVoiceLinesOutbound != null ? !minVoiceLinesOutbound.equals(orgQuotas.minVoiceLinesOutbound) : orgQuotas
				.minVoiceLinesOutbound != null)
			return false;
		if (organization != null ? !organization.equals(orgQuotas.organization) : orgQuotas.organization != null)
			return false;
		if (usersInUse != null ? !usersInUse.equals(orgQuotas.usersInUse) : orgQuotas.usersInUse != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the superclass hash, then folds in each field with the usual 31-multiplier
		// chain.
		int result = super.hashCode();
		result = 31 * result + (organization != null ? organization.hashCode() : 0);
		result = 31 * result + (maxUsers != null ? maxUsers.hashCode() : 0);
		result = 31 * result + (maxGroups != null ? maxGroups.hashCode() : 0);
		result = 31 * result + (minVoiceLinesInbound != null ? minVoiceLinesInbound.hashCode() : 0);
		result = 31 * result + (minVoiceLinesOutbound != null ? minVoiceLinesOutbound.hashCode() : 0);
		result = 31 * result + (usersInUse != null ? usersInUse.hashCode() : 0);
		result = 31 * result + (groupsInUse != null ? groupsInUse.hashCode() : 0);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
