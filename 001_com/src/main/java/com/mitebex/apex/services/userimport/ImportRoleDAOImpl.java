/*
 * Answers the import's role questions for one organization through the group, role and person DAOs
 * and the organization service. Admin counts are queried anew on every call. The company admin
 * role name, the organization's viewable group names and each person's assignable group names are
 * computed once and then served from fields, so this instance never sees later changes. Group
 * names are kept in TreeSets, so they come back sorted and de-duplicated by exact spelling.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ImportRoleDAOImpl implements ImportRoleDAO {
    
    private AdministrativeGroupDAO administrativeGroupDAO;
    private OrganizationService organizationService;
    private RoleDAO roleDAO;
    private Organization org;
    private PersonDAO personDAO;
    /**
     * Assignable group names keyed by person id, filled lazily by
     * getAdministrativeGroupsUserCanAssign.
     */
    Map<Long, Set<String>> personsAssignableRoles;
    Set<String> existingRoles;
    /**
     * Stays null while no group is found for the COMPANY org role, so the lookup then repeats on
     * every call.
     */
    private String cachedCompanyAdminRoleName;
    
    ImportRoleDAOImpl(Organization org, OrganizationService orgService, RoleDAO roleDAO, 
            AdministrativeGroupDAO administrativeGroupDAO, PersonDAO personDAO){
        this.administrativeGroupDAO = administrativeGroupDAO;
        this.org = org;
        organizationService = orgService;
        this.personDAO = personDAO;
        this.roleDAO = roleDAO;
        personsAssignableRoles = new HashMap<Long, Set<String>>();
    }
    
    public int getSuperAdminCount() {
        // The count includes a person about to be removed, which is why the row validator treats a
        // count of 1 as the last super admin.
        AdministrativeGroup group = administrativeGroupDAO.getAdminGroupByNameAndOrg("Super Admin", org);
        Collection<Person> persons = personDAO.findPersonsInAdminGroups(Arrays.asList(new AdministrativeGroup[]{group}));
        return persons.size();
    }
    public int getCompanyAdminCount() {
        // Looked up again on every call, unlike the cached role name below.
        OrgRole companyAdminRole = roleDAO.getOrgRoleWithName(org, "COMPANY");
        Collection<Person> companyAdmins = personDAO.findPersonsByRole(companyAdminRole);
        return companyAdmins.size();
    }
    
    public String getCompanyAdminRoleName() {
        if (cachedCompanyAdminRoleName == null) {
            OrgRole companyAdminRole = roleDAO.getOrgRoleWithName(org, "COMPANY");
            Collection<AdministrativeGroup> adminGroups = 
                administrativeGroupDAO.findAdministrativeGroupByOrgRole(companyAdminRole);
            
            // Uses the first company admin group
            Iterator iterator = adminGroups.iterator();
            // With several groups, which one counts as first depends on the order of the
            // collection the DAO returns.
            if (iterator.hasNext()) {
                AdministrativeGroup group = (AdministrativeGroup) iterator.next();
                cachedCompanyAdminRoleName = group.getName();
            }
        }
        
        return cachedCompanyAdminRoleName;
   }
    
    
    /**
     * Returns the Administrative Groups, cached the first time that they are acquired.
     */
    public Set<String> getAdministrativeGroups(){
        if(existingRoles == null){
            existingRoles = new TreeSet<String>();
            Collection<AdministrativeGroup> roles = organizationService.getViewableAdministrativeGroupsInOrg(org);
            for(AdministrativeGroup role : roles){
                existingRoles.add(role.getName());
            }
        }
        return existingRoles;
    }
    
    /** 
     * Returns the Administrative Groups that a specified user has access to assign. These 
     * roles are cached per person
     */
    public Set<String> getAdministrativeGroupsUserCanAssign(Person person){
        
        // The groups are read from the attached copy p, not from the argument, and the attach
        // happens on every call, cached or not.
        Person p = personDAO.attachPerson(person);
        // The cache key is the person id, so another Person object with the same id gets the set
        // built for the first one.
        if(personsAssignableRoles.get(person.getId()) == null) {
            Set<AdministrativeGroup> groupsUserBelongsTo = p.getAdministrativeGroups();
            Collection<AdministrativeGroup> groupsUserCanAssign = 
                organizationService.getFilteredAdministrativeGroupsInOrg(groupsUserBelongsTo, "Assign Role", org);
            Set<String> assignableRoles = new TreeSet<String>();
            for(AdministrativeGroup role : groupsUserCanAssign){
                assignableRoles.add(role.getName());
            }
            personsAssignableRoles.put(person.getId(), assignableRoles);
        }
        return personsAssignableRoles.get(person.getId());
    }
}
