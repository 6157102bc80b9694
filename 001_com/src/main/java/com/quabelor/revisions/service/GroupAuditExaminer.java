package com.quabelor.revisions.service;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.model.SupervisableTeamImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;

import org.hibernate.collection.internal.PersistentSet;

/**
 * Detects whether a Hibernate persistent set is a group's supervisors collection, either by its
 * collection role or by being the very collection returned by the owning group's getSupervisors().
 *
 * @see com.mitebex.apex.dao.hibernate.interceptors.ApplicationAuditInterceptor
 */
public class GroupAuditExaminer
{
    /**
     * Computed at class load; if SupervisableTeamImpl stops declaring "supervisors", loading this
     * class fails with IllegalStateException instead of silently never matching the role.
     */
    private static final String GROUP_SUPERVISORS_ROLE = GroupImpl.class.getCanonicalName() + "." + ensurePropertyExists(SupervisableTeamImpl.class, "supervisors");

    public boolean isGroupSupervisors(PersistentSet set)
    {
        // The identity check catches the supervisors set even when its role string differs from
        // the computed one; a null set or non-group owner gives false.
        return set != null &&
                (set.getOwner() instanceof Group) &&
                (GROUP_SUPERVISORS_ROLE.equals(set.getRole()) || set == ((Group)set.getOwner()).getSupervisors());
    }

    /**
     * Ensures the given class declares a field with the given name.
     *
     * @param clazz the class expected to declare the field
     * @param name the field name
     * @return the field name
     * @throws IllegalStateException if the class does not declare the field
     */
    @VisibleForTesting
    static String ensurePropertyExists(Class<? super GroupImpl> clazz, String name) throws IllegalStateException
    {
        try
        {
            // Only fields declared on this exact class count; inherited ones throw
            // NoSuchFieldException.
            clazz.getDeclaredField(name);
            return name;
        }
        catch(NoSuchFieldException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
