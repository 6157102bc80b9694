package com.mitebex.apex.quota;

import com.mitebex.apex.exceptions.AlarmPointQuotaException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.ConstantKey;

import java.lang.reflect.Method;

/**
 * Class that verify if the organization has already surpassed the users quota linked to this organization.
 */
public class NumberOfUsersInterceptor extends QuotaInterceptor {

    /**
     * Overridden method that is called before the actual method is called.
     * For this interceptor, the purpose is to check, when a new Person is saved,
     * that the organization has not reached its users quota.
     * 
     * @param method   Method invoked
     * @param args     Arguments of the method invoked
     * @param target   Invoked class
     * @throws AlarmPointQuotaException Throw exception if the organization has exceeded the limit of the users.
     */
    public void before(Method method, Object[] args, Object target) throws Throwable {
        //assume that first argument in the method is always of type person.
        Person p = (Person)args[0];
        //Only Quota check if it is a new Person
        if (p.isNew()) {
            // The caller's Person may carry a partial organization, so it is fetched again by id.
            Organization org = getOrganizationService().getOrganization(p.getOrganization().getId());
            // Verifies if there is a quota for the current organization
            OrgQuota quota = getQuotaFromCC(org);
            // A quota from the company constants takes precedence. The organization's stored
            // MAX_USERS quota is used only when no constant is set.
            if (quota == null) {
                quota = org.getQuota(QuotaType.MAX_USERS);
            }
            // A missing quota, or a limited quota that is already reached, rejects the new person
            if (quota == null || !quota.isUnlimited()
                    && quota.meetsOrExceedsValue(getActivePersonCountByOrg(org) - 1)) {
                // The check runs against the active count minus one. For example, with a quota of
                // 10 and 11 active persons, 10 meets the value and the save is rejected.
                throw new AlarmPointQuotaException(QuotaInterceptor.LogMessages.PERSON_EXCEED,
                        quota == null ? "None" : quota.getQuotaValue().toString());
            }
        }
    }

    /**
     * Overridden method that is called after the actual method is called.
     * For this interceptor, the purpose is to do nothing, after the person is validated.
     * 
     * @param returnValue ReturnValue of the method executed
     * @param method      Method invoked
     * @param args        Arguments of the method invoked
     * @param target      Invoked class
     * @throws Throwable Any exception occurred, no need to be specified but needed for the class.
     */
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        //do nothing.
    }
    
	/**
	 * Verifies if there is a quota for the current organization, if so loads the
	 * quota from the Company Constant.
	 * 
	 * @param org the organization
	 * @return the users quota from the company constants, or null if none is set
	 */
	private OrgQuota getQuotaFromCC(Organization org) {
		// Returns null when no full-user quota constant exists, and then the caller falls back to
		// the organization quota.
		Integer quota = getCompanyConstantService().getIntegerValue(org, ConstantKey.FULL_USER_QUOTA);
		//If enable setting is selected for the quota, retrieve StakeholderUserQuota
		if (quota != null
				&& getCompanyConstantService().getConstantBooleanValue(org, ConstantKey.ENABLE_STAKEHOLDER_USERS, Boolean.FALSE)) {
			// The stakeholder quota is added only when stakeholder users are enabled, and it
			// defaults to off if that constant is unset.
			Integer stakeholderUserQuota = getCompanyConstantService().getIntegerValue(org, ConstantKey.STAKEHOLDER_USER_QUOTA);
			if(stakeholderUserQuota != null){
				// For example, a full quota of 50 with a stakeholder quota of 20 gives a user
				// limit of 70.
				quota = quota + stakeholderUserQuota;
			}
		}
		OrgQuota orgQuota = null;
		if (quota != null) {
			// This builds an in-memory OrgQuota under the MAX_USERS name so the caller can treat
			// it like the stored one.
			orgQuota = new OrgQuota(org, QuotaType.MAX_USERS.getName(), quota);
		}
		return orgQuota;
	}

	/**
	 * Access to the method to calculate the count of active persons per organization.
	 * 
	 * @param org the organization
	 * @return the count of active persons in the organization
	 */
	private int getActivePersonCountByOrg(Organization org) {
		// Delegates to the person service, which is looked up from the application context on
		// every call.
		return getPersonService().getActivePersonCountByOrg(org);

	}

}
