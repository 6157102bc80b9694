package com.mitebex.apex.quota;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Class that verify if the organization has already surpassed the quota assigned in the organization.
 */
public abstract class QuotaInterceptor extends AlarmPointObject implements ApplicationContextAware, MethodBeforeAdvice, AfterReturningAdvice {
	
	/**
	 * {0} in each message is filled with the quota value, or "None" when no quota is set.
	 */
	public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	    GROUP_EXCEED("Maximum number of Groups Allowed ({0}) exceeded."),
	    PERSON_EXCEED("Maximum number of Persons Allowed ({0}) exceeded.");

	    
	    /** The message string. */
	    private  String message = null;
	    /**
	     * Construct based on the default message.
	     *
	     * @param pMessage Default message.
	     */
	    LogMessages(String pMessage) {
	        // The message text is fixed at construction. Each constant keeps the text it was
	        // declared with.
	        message = pMessage;
	    }

	    /**
	     * Returns the specific message for this id.
	     */
	    @Override
	    public String getLogMessage() {
	        return message;
	    }
	}
    /** The application context. */
    private ApplicationContext applicationContext;

    /**
     * Obtain a bean from the application context.
     * 
     * @param arg The specific key we want the bean for.
     * @return Returns the generic reference for the bean.
     */
    protected Object getBean(String arg) {
        // Fails if setApplicationContext has not run yet, because the context is null until then.
        return getApplicationContext().getBean(arg);
    }

    /**
     * Return the application context.
     * 
     * @return  Application context.
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Set the application context.
     * Should only be called by an initializing bean factory.
     * 
     * @param applicationContext   Application context.
     * @throws BeansException      Possible exception when executing the method.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this on startup. Every service getter depends on it having been called.
        this.applicationContext = applicationContext;
    }
    
    /**
     * Method that get the company constant service from the application context
     * to verify the information of the organization to retrieve the quotas
     * for the company constants.
     *
     * @return     Company Constant Service
     */
    public CompanyConstantService getCompanyConstantService() {
        // Looked up by bean name each time, so the bean must be registered under
        // "companyConstantService".
        return (CompanyConstantService)getBean("companyConstantService");
    }
    
    /**
     * Method that get the organization service from the application context
     * to verify the information of the organization to retrieve the quotas.
     * 
     * @return     Organization service
     */
    public OrganizationService getOrganizationService() {
        return (OrganizationService)getBean("organizationService");
    }
    
    /**
     * Method that get the person service from the application context
     * to verify the information of the organization that is linked 
     * to the user and verify if it is already surpassing the users quota.
     * 
     * @return     Person service
     */
    public PersonService getPersonService() {
        return (PersonService)getBean("personService");
    }
    
    /**
     * Method that get the group service from the application context
     * to verify the information of the organization that is linked
     * to the group and verify if it is already surpassing the groups quota.
     *
     * @return     Group service
     */
    public GroupService getGroupService() {
        return (GroupService)getBean("groupService");
    }
		
	/**
	 * Method that check if the total users quota exceeds the license of Alarm Point 
	 *  
	 * @param activeLicenseValue the licensed user count
	 * @return       true if the license is missing or smaller than the total users quota, else false.
	 */
	public boolean hasUserQuotaExceededLicense(Integer activeLicenseValue) {
		// A missing license counts as exceeded, so callers treat it as a failure.
		if (activeLicenseValue == null) {
			return true;
		}
		// If the license value is -1=Unlimited.
		if (activeLicenseValue == -1) {
			// -1 is the unlimited license, which no quota total can exceed.
			return false;
		}
		// The organization service returns the total across organizations, not one organization's
		// quota.
		Integer userQuotaValue = getOrganizationService().getTotalUserQuota();
		// Strictly less, so a license equal to the total quota is not exceeded. If the total is
		// null, auto-unboxing throws.
		return activeLicenseValue < userQuotaValue;
	}
	
	/**
	 * Method that check if the total groups quota exceeds the license of Alarm Point  
	 * 
	 * @param activeLicenseValue the licensed group count
	 * @return     true if the license is missing or smaller than the total groups quota, else false.
	 */
	public boolean hasGroupQuotaExceededLicense(Integer activeLicenseValue) {
		// A missing license counts as exceeded, the same as in the user check.
		if (activeLicenseValue == null) {
			return true;
		}
		// If the license value is -1=Unlimited.
		if (activeLicenseValue == -1) {
			// -1 is the unlimited license.
			return false;
		}
		Integer groupQuotaValue = getOrganizationService().getTotalGroupQuota();
		// Equal values pass. If the total is null, unboxing throws.
		return activeLicenseValue < groupQuotaValue;
	}

}
