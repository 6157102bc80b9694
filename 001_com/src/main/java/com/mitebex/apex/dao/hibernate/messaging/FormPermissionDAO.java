/*
 * Loads and replaces the form permissions stored for a panel. findFormPermissionsByPanelId fetches
 * a panel's rows, then runs at most one batch query for persons and one for roles, built from the
 * ids it found. It copies names and descriptions onto the permission objects and then sorts them
 * by name. saveFormPermissions deletes every row for the panel before saving the given list, so
 * that list becomes the panel's full set.
 */
package com.mitebex.apex.dao.hibernate.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.quabelor.reb.client.panel.FormPermission;

import java.util.Collections;
import java.util.List;

import org.hibernate.Query;

public class FormPermissionDAO extends GenericDAOImpl {
   private static final String QUERY_FORM_PERMS_BY_PANEL_ID = "from FormPermission formPermission where formPermission.panelId = :panelId";
   /**
    * The %s slot receives a comma-separated id list from getPersonQuery; getRolesQuery fills the
    * same slot in the role query below.
    */
   private static final String QUERY_PERSONS_BY_ID = "from com.mitebex.apex.model.Person p where p.id in (%s)";
   private static final String QUERY_ROLES_BY_ID = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (%s)";
   private static final String DELETE_FORM_PERMS_FOR_PANEL = "delete from FormPermission formPermission where formPermission.panelId = :panelId ";

   public List<FormPermission> findFormPermissionsByPanelId(long panelId) {
      Query query = getSession().createQuery(QUERY_FORM_PERMS_BY_PANEL_ID);
      query.setParameter("panelId", panelId);
      List<FormPermission> permissions = HibernateCastUtil.list(query);

      // A null query means no permission in the list refers to a person, so the person lookup is
      // skipped entirely.
      String personQuery = getPersonQuery(permissions);
      if(personQuery != null) {
         List<Person> persons = HibernateCastUtil.list(getSession().createQuery(personQuery));
         copyPersonNameAndDescriptions(permissions, persons);
      }

      String roleQuery = getRolesQuery(permissions);
      if(roleQuery != null) {
         List<AdministrativeGroup> roles = HibernateCastUtil.list(getSession().createQuery(roleQuery));
         copyRoleNamesAndDescriptions(permissions, roles);
      }

      // Null names sort first: a named left and an unnamed right return 1, which places left after
      // right. Two named permissions compare as strings.
      Collections.sort(permissions, (left, right) ->{
         int result;
         if(left.getName() == null && right.getName() == null) {
            result = 0;
         } else if(left.getName() != null && right.getName() == null) {
            result = 1;
         } else if(left.getName() == null) {
            result = -1;
         } else {
            result = left.getName().compareTo(right.getName());
         }

         return result;
      });

      return permissions;
   }

   private String getPersonQuery(List<FormPermission> permissions) {
      StringBuilder sb = new StringBuilder();
      boolean hasIds = false;
      for(FormPermission p : permissions) {
         if(p.isPerson()) {
            if(hasIds) {
               sb.append(", ");
            }
            sb.append(p.getPersonId());
            hasIds = true;
         }
      }

      // For person ids 5 and 9 the result reads "p.id in (5, 9)". With no person entries the
      // method returns null rather than an empty in-list.
      return hasIds ? String.format(QUERY_PERSONS_BY_ID, sb.toString()) : null;
   }

   private void copyPersonNameAndDescriptions(List<FormPermission> permissions, List<Person> persons) {
      for(Person person : persons) {
         for(FormPermission permission : permissions) {
            if(permission.isPerson() && person.getId() == permission.getPersonId()) {
               permission.setName(person.getFullName());
               permission.setDescription(String.format("%s (%s)", person.getFullName(), person.getTargetName()));
               permission.setPersonActive(person.getStatus().equals(Status.ACTIVE));
               // The break ends the scan at the first permission carrying this person id, so each
               // loaded person fills one permission.
               break;
            }
         }
      }
   }

   private String getRolesQuery(List<FormPermission> permissions) {
      StringBuilder sb = new StringBuilder();
      boolean hasIds = false;
      for(FormPermission p : permissions) {
         if(p.isRole()) {
            if(hasIds) {
               sb.append(", ");
            }
            sb.append(p.getRoleId());
            hasIds = true;
         }
      }

      return hasIds ? String.format(QUERY_ROLES_BY_ID, sb.toString()) : null;
   }

   private void copyRoleNamesAndDescriptions(List<FormPermission> permissions, List<AdministrativeGroup> roles) {
      for(AdministrativeGroup role : roles) {
         for(FormPermission permission : permissions) {
            if(permission.isRole() && role.getId() == permission.getRoleId()) {
               permission.setName(role.getName());
               // A role has no separate description here, so its name serves for both fields.
               permission.setDescription(role.getName());
               break;
            }
         }
      }
   }

   public void saveFormPermissions(long panelId, List<FormPermission> formPermissions) {
      // Deleting first clears every row of the panel, so entries missing from the given list do
      // not survive the save.
      deleteFormPermissions(panelId);
      for(FormPermission permission : formPermissions) {
         getSession().saveOrUpdate(permission);
      }
   }

   public void deleteFormPermissions(long panelId) {
      Query query = getSession().createQuery(DELETE_FORM_PERMS_FOR_PANEL);
      query.setParameter("panelId", panelId);
      query.executeUpdate();
   }
}
