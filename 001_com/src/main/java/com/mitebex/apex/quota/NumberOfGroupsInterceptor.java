package com.mitebex.apex.quota;

import com.mitebex.apex.exceptions.AlarmPointQuotaException;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.Group;

import java.lang.reflect.Method;

/**
 * Before-advice that stops a new Group from being saved once its organization has used up its
 * MAX_GROUPS quota. It does nothing after the call returns.
 */
public class NumberOfGroupsInterceptor extends QuotaInterceptor {

   /**
    * Overridden method that is called before the actual method is called.
    * For this interceptor, the purpose is to check, when a new Group is saved,
    * that the organization has not reached its group quota.
    *
    * @param method   Method invoked
    * @param args     Arguments of the method invoked
    * @param target   Invoked class
    * @throws AlarmPointQuotaException Throw exception if the organization has exceeded the limit of the groups.
    */
   public void before(Method method, Object[] args, Object target) throws Throwable {
       // Only these method-name prefixes are checked, so any other method this advice wraps passes
       // through untouched.
       if (method.getName().startsWith("saveOrUpdateGroup")
               || method.getName().startsWith("persistGroup")
               || method.getName().startsWith("addGroupFromScenario")
               || method.getName().startsWith("saveOrUpdateWithSupervisors")) {

           // Groups that already exist are not counted against the quota. Only a group that isNew
           // can raise the count.
           Group group = getGroup(args);
           //Only Quota check if it is a new Group
           if (group != null && group.isNew()) {
               // The organization is reloaded by id so the quota is read from the service, not
               // from the copy the group carries.
               Organization org = getOrganizationService().getOrganization(group.getOrganization().getId());
               OrgQuota quota = org.getQuota(QuotaType.MAX_GROUPS);
               // A missing quota, or a limited quota that is already reached, rejects the new group
               if (quota == null || !quota.isUnlimited()
                       && quota.meetsOrExceedsValue(getGroupService().getActiveGroupCountByOrg(org))) {
                   // With no quota at all, the message shows "None" because there is no value to
                   // report.
                   throw new AlarmPointQuotaException(QuotaInterceptor.LogMessages.GROUP_EXCEED,
                           quota == null ? "None" : quota.getQuotaValue().toString());
               }
           }
       }
    }

    /**
     * Overridden method that is called after the actual method is called.
     * For this interceptor, the purpose is to do nothing, after the group is validated.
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
     * From the array of arguments from the invoked method, it returns the group passed as argument.
     *
     * @param args Array of arguments from the invoked method.
     * @return Group as argument of the method invoked, or null if no Group is found.
     */
    public Group getGroup(Object[] args) {
        // Any argument may be the group, and the first match wins. A null argument throws
        // NullPointerException at getClass.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // The match is on the class name containing "Group", so any argument type with that in
            // its name is cast and may fail the cast.
            if (arg.getClass().getName().indexOf("Group") >= 0) {
                return (Group)arg;
            }
        }
        return null;
    }
}
