/*
 * Holds one grant that lets either a person (personId) or a role (roleId) subscribe to a
 * subscription, together with four permission flags. Equality, hashing and compareTo all rest on
 * the subscription id, both target ids and the four flags. The inherited id, personStatus,
 * webUpdated and the transient name fields play no part in them. When no display name has been
 * set, one is built on demand through SubscriptionPermissionUtil.
 */
package com.mitebex.apex.model;

import com.quabelor.reb.client.subscription.SubscriptionPermissionUtil;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.Objects;

public class SubscriptionPermissionImpl extends AbstractModelWithId implements SubscriptionPermission, AuditableModelObject {

	private static final long serialVersionUID = -1067212650006795016L;
	
	private long subscriptionId;
	private Long personId;
	private Long roleId;
	private boolean selfSubscribe;
	private boolean subscribeOthers;
	private boolean viewRules;
	private boolean editSub;
	
	/**
	 * New instances start ACTIVE, and neither constructor changes it.
	 */
	private Status personStatus = Status.ACTIVE;

	/**
	 * Not part of the interface and not part of equality, so two permissions that differ only here
	 * are equal.
	 */
	private Long webUpdated;
	
	/*
	 * These fields are transient and thus are not saved into the database.
	 */
	private transient String personFirstName;
	private transient String personLastName;
	private transient String roleName;
	private transient String targetName;
	private transient String displayName;

	public SubscriptionPermissionImpl() { /* Default constructor */ }

	/**
	 * The individualId argument becomes personId. The inherited id stays unset, and personStatus
	 * keeps its ACTIVE default.
	 */
	public SubscriptionPermissionImpl(
			long subscriptionId, 
			Long individualId,
			Long roleId, 
			boolean selfSubscribe, 
			boolean subscribeOthers, 
			boolean viewRules,
			boolean editSub) {
		
		this.subscriptionId = subscriptionId;
		this.personId = individualId;
		this.roleId = roleId;
		this.selfSubscribe = selfSubscribe;
		this.subscribeOthers = subscribeOthers;
		this.viewRules = viewRules;
		this.editSub = editSub;
	}
	
	/**
	 * Prints the inherited id, the persisted fields and four of the transient names; displayName
	 * and personStatus are not printed.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder("\nSubscriptionPermissionImpl: \n");
		
		result.append("id: ").append(getId()).append("\n");
		result.append("subscriptionId: ").append(this.subscriptionId).append("\n");
		result.append("personId: ").append(this.personId).append("\n");
		result.append("roleId: ").append(this.roleId).append("\n");
		result.append("selfSubscribe: ").append(this.selfSubscribe).append("\n");
		result.append("subscribeOthers: ").append(this.subscribeOthers).append("\n");
		result.append("viewRules: ").append(this.viewRules).append("\n");
		result.append("editSub: ").append(this.editSub).append("\n");
		result.append("webUpdated: ").append(this.webUpdated).append("\n");
		result.append("personFirstName: ").append(this.personFirstName).append("\n");
		result.append("personLastName: ").append(this.personLastName).append("\n");
		result.append("roleName: ").append(this.roleName).append("\n");
		result.append("targetName: ").append(this.targetName).append("\n");

		return result.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the same seven fields that equals compares, using 31 as the multiplier, so equal
		// objects hash alike; a null person or role id adds 0.
		int result = new Long(subscriptionId).hashCode();
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());

		result = prime * result + (new Boolean(selfSubscribe).hashCode());
		result = prime * result + (new Boolean(subscribeOthers).hashCode());
		result = prime * result + (new Boolean(viewRules).hashCode());
		result = prime * result + (new Boolean(editSub).hashCode());

		return result;
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		// Only this implementation can match, so another SubscriptionPermission type with
		// identical values is never equal, and null fails the instanceof test.
		if(object instanceof SubscriptionPermissionImpl){
			SubscriptionPermissionImpl other = (SubscriptionPermissionImpl)object;

			// Example: two grants for subscription 7, person 12, no role and identical flags are
			// equal even when their ids or person names differ.
			if(this.subscriptionId == other.getSubscriptionId()
					&& Objects.equals(this.personId, other.getPersonId())
					&& Objects.equals(this.roleId, other.getRoleId())
					&& this.selfSubscribe == other.isSelfSubscribe()
					&& this.subscribeOthers == other.isSubscribeOthers()
					&& this.viewRules == other.isViewRules()
					&& this.editSub == other.isEditSub()){
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		// A non-empty stored name wins. Otherwise a name is built from this object on every call
		// and never cached, so field changes show up in the next result.
		String name = this.displayName;

		if(ValidationHelper.isEmpty(name)){
			name = SubscriptionPermissionUtil.buildDisplayName(this);
		}
		return name;
	}

	@Override
	public int compareTo(SubscriptionPermission o) {
		int result;

		// Returns 0 exactly when the seven equality fields match, and 1 for any difference
		// whichever side is larger. Unlike equals, it accepts any SubscriptionPermission
		// implementation.
		if(this.subscriptionId == o.getSubscriptionId()
				&& Objects.equals(this.personId, o.getPersonId())
				&& Objects.equals(this.roleId, o.getRoleId())
				&& this.selfSubscribe == o.isSelfSubscribe()
				&& this.subscribeOthers == o.isSubscribeOthers()
				&& this.viewRules == o.isViewRules()
				&& this.editSub == o.isEditSub()){
			result = 0;
		} else {
			result = 1;
		}

		return result;
	}

	/**
	 * Both checks look only at nullness, and nothing here keeps personId and roleId exclusive, so
	 * both or neither can report true.
	 */
	public boolean isRole() {
		return roleId!=null;
	}
	public boolean isPerson() {
		return personId!=null;
	}

	public long getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public Long getPersonId() {
		return this.personId;
	}
	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public Long getRoleId() {
		return roleId;
	}
	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public boolean isSelfSubscribe() {
		return selfSubscribe;
	}
	public void setSelfSubscribe(boolean selfSubscribe) {
		this.selfSubscribe = selfSubscribe;
	}

	public boolean isSubscribeOthers() {
		return subscribeOthers;
	}
	public void setSubscribeOthers(boolean subscribeOthers) {
		this.subscribeOthers = subscribeOthers;
	}

	public boolean isViewRules() {
		return viewRules;
	}
	public void setViewRules(boolean viewRules) {
		this.viewRules = viewRules;
	}

	public boolean isEditSub() {
		return editSub;
	}
	public void setEditSub(boolean editSub) {
		this.editSub = editSub;
	}

	public Long getWebUpdated() {
		return webUpdated;
	}
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}

	public String getPersonFirstName() {
		return personFirstName;
	}
	public void setPersonFirstName(String personFirstName) {
		this.personFirstName = personFirstName;
	}

	public String getPersonLastName() {
		return personLastName;
	}
	public void setPersonLastName(String personLastName) {
		this.personLastName = personLastName;
	}

	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public Status getPersonStatus() {
		return personStatus;
	}
	public void setPersonStatus(Status personStatus) {
		this.personStatus = personStatus;
	}

	/**
	 * Returns only what setTargetName stored, with no fallback like getDisplayName's, so it stays
	 * null until set.
	 */
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
}
