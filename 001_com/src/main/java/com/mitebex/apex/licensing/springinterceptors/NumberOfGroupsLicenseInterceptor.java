/*
 * Checks that a new group stays within the licence, before any method whose name starts with
 * saveOrUpdateGroup, persistGroup, addGroupFromScenario or saveOrUpdateWithSupervisors. With a
 * multi-tenant licence, the quota-against-licence check and the organization's MAX_GROUPS quota
 * come first. In every case the system-wide active group count is then compared with the licence
 * value. Any failure throws an AlarmPointLicenseViolatedException before the save.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.Group;

import java.lang.reflect.Method;

/**
 * Refuses to save a new group when the licensed number of groups (or, with a multi-tenant licence, the
 * organization's group quota) is reached.
 */
public class NumberOfGroupsLicenseInterceptor extends LicenseInterceptor {

    public void before(final Method method, final Object[] args, final Object target) throws Throwable {
        if (!method.getName().startsWith("saveOrUpdateGroup") && !method.getName().startsWith("persistGroup")
                && !method.getName().startsWith("addGroupFromScenario")
                && !method.getName().startsWith("saveOrUpdateWithSupervisors")) {
            return;
        }
        Group group = null;
        // The methods take the group at different positions, so the first Group argument is used
        // and any later one is ignored.
        for (Object arg : args) {
            if (arg instanceof Group) {
                group = (Group) arg;
                break;
            }
        }
        // With no Group argument, or a group that is already saved, there is nothing to limit.
        if (group == null || !group.isNew()) {
            return;
        }
        License license = getLicense(LicensedComponent.NUMBER_OF_GROUPS);
        if (license == null) {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.GROUP_EXCEED, "0"));
        }
        if (hasMultiTenantLicense()) {
            // When this check fails, the call is refused and the message reports the licence value
            // rather than a quota.
            if (hasGroupQuotaExceededLicense(license.getValue())) {
                throw new AlarmPointLicenseViolatedException(logString(LogMessages.LICENSE_EXPIRE_LESS_THAN_GROUP_QUOTAS,
                        String.valueOf(license.getValue())));
            }
            // The organization is fetched from the organization service by the group's
            // organization id, and its quota is read from that result.
            Organization org = getOrganizationService().getOrganization(group.getOrganization().getId());
            OrgQuota quota = org.getQuota(QuotaType.MAX_GROUPS);
            // A missing MAX_GROUPS quota refuses the group and reports a limit of 0.
            if (quota == null || (!quota.isUnlimited() && quota.meetsOrExceedsValue(getGroupService().getActiveGroupCountByOrg(org)))) {
                throw new AlarmPointLicenseViolatedException(logString(LogMessages.GROUP_EXCEED,
                        quota == null ? "0" : quota.getQuotaValue().toString()));
            }
        }
        // Runs even after the organization check passes, so both the quota and the licence limit
        // apply.
        if (!license.isUnlimited() && license.meetsOrExceedsValue(getGroupService().getSystemActiveGroupCount())) {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.GROUP_EXCEED, license.getValue().toString()));
        }
    }

    public void afterReturning(final Object returnValue, final Method method, final Object[] args, final Object target)
            throws Throwable {
        // nothing to check once the group is saved
    }
}
