package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;

import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class NumberOfUsersLicenseInterceptor
    extends LicenseInterceptor
{

    /**
     * An edited person with mobile access is counted like a new one, and with a multi-tenant licence the
     * system-wide licence is checked after the organization's quota.
     */
    private static final boolean VALIDATE_EDIT = true;

    private final static String[] STRINGS = new String[] { decode("\u0010=;E\u0001V"),
                                                           decode("\u0001A1C\u0012vu~W;.-"),
                                                           decode("\nS>W"),
                                                           decode("E") };

    /**
     * Reverses the character masking of the stored literals.
     */
    private static String decode(final String masked)
    {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            final int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 83;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    public void before(final Method method, final Object[] args, final Object proxy)
    throws Throwable
    {
        Person person=null;
        if (method.getName().startsWith(STRINGS[2]) || method.getName().startsWith(STRINGS[1]) || method.getName().startsWith(STRINGS[3]))
        {
           person = (Person)args[0]; 
           //get organizaton which could contains the quota info.
           Organization owningOrg = getOrganizationService().getOrganization(person.getOrganization().getId());

            if (person!=null && person.isNew())
            {
                //if new person, the current count must stay below the licensed value
                OrgQuota orgQuotaObj = owningOrg.getQuota(QuotaType.MAX_USERS);
                License license=getLicense(LicensedComponent.NUMBER_OF_USERS);
                if (license==null)
                {
                    throw new AlarmPointLicenseViolatedException(logString(LogMessages.PERSON_EXCEED, new Object[] { STRINGS[0] }));
                }
                else
                {                    
                    if(hasMultiTenantLicense())
                    {
                        //if the number of users license value is less than the sum of user quotas,
                        //the license is invalid.
                        if (hasUserQuotaExceededLicense(license.getValue()))
                        {
                            throw new AlarmPointLicenseViolatedException(logString(LogMessages.LICENSE_EXPIRE_LESS_THAN_USER_QUOTAS, new Object[] { String.valueOf(license.getValue()) }));
                        }
                        else
                        {
                            if (orgQuotaObj == null
                                || (!orgQuotaObj.isUnlimited() && orgQuotaObj.meetsOrExceedsValue(getPersonService().getActivePersonCountByOrg(owningOrg))))
                            {                                
                                throw new AlarmPointLicenseViolatedException(logString(LogMessages.PERSON_EXCEED,
                                                                                       new Object[] { (orgQuotaObj == null ? STRINGS[0] : orgQuotaObj.getQuotaValue().toString()) }));
                            }
                        }
                    }
                    else
                    {
                        if (!license.isUnlimited())
                        {
                            //one active person is left out of the count unless the account is merged
                            int systemActivePersonCount=0;
                            if (getPersonService().isMergedAccount())
                            {
                                systemActivePersonCount=getPersonService().getSystemActivePersonCount();
                            }
                            else
                            {
                                systemActivePersonCount=(getPersonService().getSystemActivePersonCount()-1);
                            }
                            
                            if (systemActivePersonCount<0)
                            {
                                systemActivePersonCount=0;
                            }
                            
                            if (license.meetsOrExceedsValue(systemActivePersonCount))
                            {
                                throw new AlarmPointLicenseViolatedException(logString(LogMessages.PERSON_EXCEED, new Object[] { license.getValue().toString() }));
                            }
                        }
                    }
                    
                }
            }
            
            //begin mobile gateway user interceptor...
            boolean makeCall=false;
            if (method.getName().startsWith(STRINGS[2]))
            {
                if (args.length==2 && args[1]!=null && args[1] instanceof Boolean && (Boolean)args[1])
                {
                    makeCall=true;
                }
            } 
            
            // only validate a person with mobile gateway access; a super admin or
            // company admin is skipped when the boolean argument is set.
            if ((!makeCall || person==null || (!person.isSuperAdmin() && !person.isCompanyAdmin()))
                && person!=null && person.getHasMobileAccess())
            {
                License license=getLicense(LicensedComponent.NUMBER_OF_MOBILE_GATEWAY_USERS);
                if (license==null)
                {
                    throw new AlarmPointLicenseViolatedException(logString(LogMessages.MOBILE_GATEWAY_USER_EXCEED, new Object[] { STRINGS[0] }));
                }
                else
                {
                    int allowedMobileUsers=0;
                    if (person.isNew())
                    {
                        allowedMobileUsers = getPersonService().getNumberOfMobileGatewayUsersByOrg(person.getOrganization());
                        if (VALIDATE_EDIT)         
                            //count the persons with mobile access in the organization, leaving this person out.
                            allowedMobileUsers = getPersonService().getNumberOfMobileGatewayUsersExcluseUserByOrg(person.getId(), person.getOrganization());
                    }
                    else //an existing person is counted without the person being edited.
                    {
                        allowedMobileUsers = getPersonService().getNumberOfMobileGatewayUsersExcluseUserByOrg(person.getId(), person.getOrganization());
                    }
                            
                    if (hasMultiTenantLicense() )
                    {
                        if (hasMobileUserQuotaExceededLicense(license.getValue()))
                        {
                            //if the number of allowed mobile gateway users is less than sum of the mobile user quotas of all the organizations,
                            //exception shows up.
                            throw new AlarmPointLicenseViolatedException(logString(LogMessages.LICENSE_EXPIRE_LESS_THAN_MOBILE_USER_QUOTAS, new Object[] { String.valueOf(license.getValue()) }));
                        }
                        else
                        {
                            //get the current organization max mobile gateway user quota value.
                            OrgQuota orgQuota =  owningOrg.getQuota(QuotaType.MAX_MOBILE_GATEWAY_USERS);

                            if(orgQuota == null || (!orgQuota.isUnlimited() && orgQuota.meetsOrExceedsValue(allowedMobileUsers))){
                                   throw new AlarmPointLicenseViolatedException(logString(LogMessages.MOBILE_GATEWAY_USER_EXCEED, new Object[] { (orgQuota == null ? STRINGS[0] : orgQuota.getQuotaValue().toString()) }));
                            }
                            else
                            {
                                //if user quota is not exceeded or unlimited, further check if the NUMBER_OF_MOBILE_GATEWAY_USERS
                                //is exceeded or not.
                                if (!VALIDATE_EDIT)
                                    return;
                            }                               
                        }
                    }
                    //check for creating new person or editing existing person who has mobile access.
                    if (!license.isUnlimited() )
                    {
                        if (license.meetsOrExceedsValue(allowedMobileUsers))
                        {
                            throw new AlarmPointLicenseViolatedException(logString(LogMessages.MOBILE_GATEWAY_USER_EXCEED, new Object[] { license.getValue().toString() }));
                        }
                    }
                    
                }
            }

        }
    }

    public void afterReturning(final Object proxy, final Method method, final Object[] args, final Object returnObj)
    throws Throwable
    {
        // We do not need to do anything here.
    }
}
