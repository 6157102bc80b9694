/*
 * Assembles activity-update settings and their recipient lists for panels and presentations,
 * resolving stored recipient and role ids into names through the recipient, person,
 * administrative-group and device DAOs. Each stored ActivityUpdatesRecipient holds a role id or a
 * recipient id, plus initiation and completion flags. setRecipientAndRoleIds splits these entries
 * into two id sets, optionally filtered by one flag, and the callers then fetch the real objects
 * in bulk. Target names get device names appended, while recipient names are display labels. All
 * five DAOs are injected by setters.
 */
package com.quabelor.reb.services.activityupdates;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.activityupdates.ActivityUpdates;
import com.quabelor.reb.client.activityupdates.ActivityUpdatesRecipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link ActivityUpdatesService}.
 * 
 */
public class ActivityUpdatesServiceImpl implements ActivityUpdatesService {
   private ActivityUpdatesDAO activityUpdatesDAO;
   private RecipientDAO recipientDAO;
   private PersonDAO personDAO;
   private AdministrativeGroupDAO administrativeGroupDAO;
   private DeviceDAO deviceDAO;

   @Override
   public void createOrUpdateActivityUpdates(ActivityUpdates activityUpdates) {
      this.activityUpdatesDAO.createOrUpdateActivityUpdates(activityUpdates);
   }

   @Override
   public ActivityUpdates retrieveActivityUpdates(long panelId) {
      return this.activityUpdatesDAO.retrieveActivityUpdates(panelId);
   }

   @Override
   public ActivityUpdates retrieveActivityUpdatesWithRecipients(long panelId) {
      // Fills in names and descriptions on the loaded updates; null is returned when the panel has
      // no updates.
      ActivityUpdates updates = this.retrieveActivityUpdates(panelId);
      if (updates != null) {
         Set<Long> roleIds = new HashSet<Long>();
         Set<Long> recipientIds = new HashSet<Long>();
         // Both filter flags are false, so every stored entry is collected whatever its initiation
         // or completion settings.
         setRecipientAndRoleIds(updates.getRecipients(), roleIds, recipientIds, false, false);

         // go get the recipients
         if (recipientIds.size() > 0) {
            List<Recipient> realRecipients = this.recipientDAO.getRecipientsByIds(recipientIds);
            // Indexed by id so that each stored entry can be matched to its live recipient in one
            // pass.
            Map<Long, Recipient> recipientsMap = new HashMap<Long, Recipient>();
            for (Recipient recipient : realRecipients) {
               recipientsMap.put(recipient.getId(), recipient);
            }

            // only show recipients that still exist in the system (i.e. not deleted)
            Set<ActivityUpdatesRecipient> toBeDeleted = new HashSet<ActivityUpdatesRecipient>();
            for (ActivityUpdatesRecipient activityRecipient : updates.getRecipients()) {
               // Role entries have a null recipient id and are left for the role pass below.
               if (activityRecipient.getRecipientId() != null) {
                  Recipient recipient = recipientsMap.get(activityRecipient.getRecipientId());
                  if (recipient != null) {
                     copyRecipientNameAndDescription(activityRecipient, recipient);
                  } else {
                     toBeDeleted.add(activityRecipient);
                  }
               }
            }

            // The returned object itself is changed: recipients that no longer exist simply
            // disappear from its set.
            updates.getRecipients().removeAll(toBeDeleted);
         }

         // and the roles...
         if (roleIds.size() > 0) {
            List<AdministrativeGroup> realRoles = this.administrativeGroupDAO.getRolesByIds(roleIds);
            Map<Long, AdministrativeGroup> rolesMap = new HashMap<Long, AdministrativeGroup>();
            for (AdministrativeGroup role : realRoles) {
               rolesMap.put(role.getId(), role);
            }

            // Unlike recipients, role entries whose role is no longer found are kept, just without
            // copied names.
            copyRoleNamesAndDescriptions(updates.getRecipients(), rolesMap);
         }
      }

      return updates;
   }

   @Override
   public void removeActivityUpdates(long activityUpdatesId) {
      this.activityUpdatesDAO.removeActivityUpdates(activityUpdatesId);
   }

   @Override
   public Collection<String> retrieveInitiationTargets(long presentationId) {
      // true selects entries flagged for initiation; the completion variant passes false and
      // selects entries flagged for completion.
      return retrieveTargetNames(presentationId, true);
   }

   @Override
   public Collection<String> retrieveCompletionTargets(long presentationId) {
      return retrieveTargetNames(presentationId, false);
   }

   @Override
   public List<String> retrieveInitiationRecipientNames(long presentationId) {
      return retrieveRecipientNames(presentationId, true);
   }

   @Override
   public List<String> retrieveCompletionRecipientNames(long presentationId) {
      return retrieveRecipientNames(presentationId, false);
   }

   /**
    * This returns the recipient target plus device names.
    * 
    * @param forInitiation
    *           whether to return initiation targets, or completion targets
    */
   private Collection<String> retrieveTargetNames(long presentationId, boolean forInitiation) {
      List<ActivityUpdatesRecipient> auRecipients = this.activityUpdatesDAO.retrieveActivityUpdatesRecipients(presentationId);
      // A set, so identical target names from different recipients or role members collapse into
      // one.
      Set<String> targetNames = new HashSet<String>();

      if (auRecipients.size() > 0) {
         Set<Long> roleIds = new HashSet<Long>();
         Set<Long> recipientIds = new HashSet<Long>();
         // Exactly one filter is on: initiation entries when forInitiation is true, completion
         // entries otherwise.
         setRecipientAndRoleIds(auRecipients, roleIds, recipientIds, forInitiation, !forInitiation);

         // now pull the real recipients and collect the target names
         if (recipientIds.size() > 0) {
            List<Recipient> recipients = this.recipientDAO.getRecipientsByIds(recipientIds);
            for (Recipient rec : recipients) {
               String targetName = rec.getTargetName();
               // A recipient with a device gets the device name appended after a pipe, e.g. target
               // "teamA" with device "Work Email" gives "teamA|Work Email"; a recipient without a
               // device adds its bare target name.
               if (rec.getDeviceName() != null) {
                  targetName += "|" + rec.getDeviceName().getName();
               }
               targetNames.add(targetName);
            }
         }

         // now handle roles
         if (roleIds.size() > 0) {
            // Roles are expanded into the people in those groups, and each person's target name is
            // added without a device suffix.
            Collection<Person> people = this.personDAO.findPersonsInAdminGroupsByIds(roleIds);
            for (Person person : people) {
               targetNames.add(person.getTargetName());
            }
         }
      }

      return targetNames;
   }

   /**
    * These differ from the targets in that they do not contain device names at the end of them.
    * 
    * @param forInitiation
    *           whether to return initiation recipient names, or completion recipient names
    */
   private List<String> retrieveRecipientNames(long presentationId, boolean forInitiation) {
      List<ActivityUpdatesRecipient> auRecipients = this.activityUpdatesDAO.retrieveActivityUpdatesRecipients(presentationId);
      // A list, so the same name can appear more than once; the recipient and role ids themselves
      // are still deduplicated by the sets.
      List<String> recipientNames = new ArrayList<String>();

      if (auRecipients.size() > 0) {
         Set<Long> roleIds = new HashSet<Long>();
         Set<Long> recipientIds = new HashSet<Long>();
         setRecipientAndRoleIds(auRecipients, roleIds, recipientIds, forInitiation, !forInitiation);

         // now pull the real recipients and collect their display names
         if (recipientIds.size() > 0) {
            List<Recipient> recipients = this.recipientDAO.getRecipientsByIds(recipientIds);
            for (Recipient rec : recipients) {
               // Each label is display name, hyphen, category name; a Person supplies its full
               // name as the display name.
               recipientNames.add(getUsefulDisplayName(rec) + "-" + rec.getCategoryName());
            }
         }

         // now handle roles
         if (roleIds.size() > 0) {
            List<AdministrativeGroup> roles = this.administrativeGroupDAO.getRolesByIds(roleIds);
            for (AdministrativeGroup role : roles) {
               // Roles get the fixed suffix "-Role", e.g. a role named Managers gives
               // "Managers-Role".
               recipientNames.add(role.getName() + "-" + "Role");
            }
         }
      }

      return recipientNames;
   }

   @Override
   public List<String> retrieveDeviveFilterNames(long presentationId) {
      List<ActivityUpdates> updates = this.activityUpdatesDAO.retrieveActivityUpdatesByPresentationId(presentationId);
      List<String> deviceNames;
      // Device names are looked up only when the presentation has exactly one updates record with
      // at least one device; zero records, several records or an empty device list all give an
      // empty list.
      if ((updates.size() != 1) || (updates.get(0).getDevices().size() <= 0)) {
         // return an empty collection, showing that we are applying no explicit device filter
         return new ArrayList<String>();
      } else {
         // return all the device names
         deviceNames = this.deviceDAO.getDeviceNamesByIds(updates.get(0).getDevices());
      }
      return deviceNames;
   }

   @Override
   public List<String> retrieveRecipientNames(Organization org, Set<String> targetNames) {
      return this.recipientDAO.findRecipientNames(org, targetNames);
   }

   public void setActivityUpdatesDAO(ActivityUpdatesDAO activityUpdatesDAO) {
      this.activityUpdatesDAO = activityUpdatesDAO;
   }

   public void setRecipientDAO(RecipientDAO recipientDAO) {
      this.recipientDAO = recipientDAO;
   }

   public void setPersonDAO(PersonDAO personDAO) {
      this.personDAO = personDAO;
   }

   public void setAdministrativeGroupDAO(AdministrativeGroupDAO administrativeGroupDAO) {
      this.administrativeGroupDAO = administrativeGroupDAO;
   }

   public void setDeviceDAO(DeviceDAO deviceDAO) {
      this.deviceDAO = deviceDAO;
   }

   /**
    * Splits entries into role ids and recipient ids, and an entry with a role id counts as a role
    * even if it also holds a recipient id. With forInitiation set, entries not flagged for
    * initiation are skipped, and forCompletion filters the same way on the completion flag. With
    * both false, nothing is skipped.
    */
   private static void setRecipientAndRoleIds(Collection<ActivityUpdatesRecipient> auRecipients, Set<Long> roleIds,
         Set<Long> recipientIds, boolean forInitiation, boolean forCompletion) {
      for (ActivityUpdatesRecipient auRecipient : auRecipients) {
         if ((forInitiation && !auRecipient.isNotifyOnInitiation())
               || (forCompletion && !auRecipient.isNotifyOnCompletion())) {
            continue;
         }
         if (auRecipient.getRoleId() != null) {
            roleIds.add(auRecipient.getRoleId());
         } else {
            recipientIds.add(auRecipient.getRecipientId());
         }
      }
   }

   /**
    * Copies the target name as the name and the type-ahead display name as the description. The
    * device type is set only when the recipient has a device; otherwise the entry keeps whatever
    * device type it already had.
    */
   private static void copyRecipientNameAndDescription(ActivityUpdatesRecipient activityRecipient, Recipient recipient) {
      activityRecipient.setName(recipient.getTargetName());
      activityRecipient.setDescription(recipient.getTypeAheadDisplayName());
      activityRecipient.setRecipientCategory(recipient.getCategory());
      if (recipient.getDeviceName() != null) {
         DeviceType deviceType = recipient.getDeviceName().getType();
         activityRecipient.setDeviceType(deviceType);
      }
   }

   private static void copyRoleNamesAndDescriptions(Set<ActivityUpdatesRecipient> actRecipients,
         Map<Long, AdministrativeGroup> rolesMap) {
      // Runs over all entries, including plain recipients, whose null role id matches no key in
      // the HashMap, so they are left untouched.
      for (ActivityUpdatesRecipient activityRecipient : actRecipients) {
         AdministrativeGroup role = rolesMap.get(activityRecipient.getRoleId());
         if (role != null) {
            activityRecipient.setName(role.getName());
            activityRecipient.setDescription(role.getName());
         }
      }
   }

   private static String getUsefulDisplayName(Recipient recipient) {
      // People are shown by full name, every other recipient by its display name.
      if (recipient instanceof Person) {
         return ((Person) recipient).getFullName();
      } else {
         return recipient.getDisplayName();
      }
   }
}
