package com.quabelor.reb.services.activityupdates;

import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.activityupdates.ActivityUpdates;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Manages objects related to activity updates.
 * 
 */
public interface ActivityUpdatesService {

   /**
    * Save activity updates info.
    */
   void createOrUpdateActivityUpdates(ActivityUpdates activityUpdates);

   /**
    * Get activity updates info for a panel.
    */
   ActivityUpdates retrieveActivityUpdates(long panelId);

   /**
    * Get activity updates info with recipients (and only those recipients still in the system) for a panel.
    */
   ActivityUpdates retrieveActivityUpdatesWithRecipients(long panelId);

   /**
    * Delete activity updates info.
    */
   void removeActivityUpdates(long activityUpdatesId);

   /**
    * Gets target names for activity updates: initiation trigger
    * 
    * @param presentationId
    *           Used to lookup activity updates object
    * @return Collection of target names for both recipients and roles
    */
   Collection<String> retrieveInitiationTargets(long presentationId);

   /**
    * Gets target names for activity updates: completion trigger
    * 
    * @param presentationId
    *           Used to lookup activity updates object
    * @return Collection of target names for both recipients and roles
    */
   Collection<String> retrieveCompletionTargets(long presentationId);

   /**
    * Gets human-readable names for activity updates recipients. To be used to display those recipients in the UI.
    * 
    * @param presentationId
    *           Used to lookup the activity updates object.
    */
   List<String> retrieveInitiationRecipientNames(long presentationId);

   /**
    * Gets human-readable names for activity updates recipients. To be used to display those recipients in the UI.
    * 
    * @param presentationId
    *           Used to lookup the activity updates object.
    */
   List<String> retrieveCompletionRecipientNames(long presentationId);

   /**
    * Gets the names for the device filter.
    * 
    * @param presentationId
    *           Used to lookup the activity updates object.
    */
   List<String> retrieveDeviveFilterNames(long presentationId);

   /**
    * Gets human-readable names for activity updates recipients. To be used to display those recipients in the UI.
    * 
    * @param org
    *           Limit recipients to this organization
    */
   List<String> retrieveRecipientNames(Organization org, Set<String> targetNames);
}
