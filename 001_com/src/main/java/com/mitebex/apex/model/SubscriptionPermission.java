package com.mitebex.apex.model;

/**
 * This interface is to allow an individual a person or group, to be able to subscribe
 * to a subscription
 */
public interface SubscriptionPermission extends Comparable<SubscriptionPermission> {

	/**
	 * Both checks can be true at once, since a person id and a role id may each be set, and both
	 * can be false when neither is set.
	 */
	boolean isRole();
	boolean isPerson();

	long getSubscriptionId();
	void setSubscriptionId(long subscriptionId);

	Long getPersonId();
	void setPersonId(Long personId);

	Long getRoleId();
	void setRoleId(Long roleId);

	/**
	 * Status of the person behind the permission, not of the permission itself.
	 */
	Status getPersonStatus();
	void setPersonStatus(Status status);

	boolean isSelfSubscribe();
	void setSelfSubscribe(boolean _self);

	boolean isSubscribeOthers();
	void setSubscribeOthers(boolean _others);

	boolean isViewRules();
	void setViewRules(boolean _viewRules);
	
	boolean isEditSub();
	void setEditSub(boolean _editSub);

	String getPersonFirstName();
	void setPersonFirstName(String firstName);

	String getPersonLastName();
	void setPersonLastName(String lastName);

	String getRoleName();
	void setRoleName(String roleName);

    /**
     * A string that names the target of the subscription permission (ie. either a person or
     * a role) without extraneous syntax (i.e. role parenthesis). You must set the targetName
     * property (using the <code>setTargetName()</code> method) for a return value.
     */
	String getTargetName();
    /**
     * Nothing derives the target name, so the getter stays null until this setter is called.
     */
    void setTargetName(String name);

	String getDisplayName();
	void setDisplayName(String displayName);
      
}
