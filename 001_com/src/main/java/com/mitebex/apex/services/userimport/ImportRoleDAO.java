/*
 * Supplies admin counts, the company admin role name and administrative group names that import
 * row validation checks roles against.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.Person;

import java.util.Set;

interface ImportRoleDAO {
    int getSuperAdminCount();
    int getCompanyAdminCount();
    
    String getCompanyAdminRoleName();
    Set<String> getAdministrativeGroups();
    Set<String> getAdministrativeGroupsUserCanAssign(Person user);
}
