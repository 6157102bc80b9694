/*
 * Hibernate data access for ActivityUpdates records, which are tied to a message panel by panel id
 * and, through that panel, to a presentation. Writes choose between save and update from the
 * entity's new flag. Reads run HQL queries bound by panel id or presentation id and convert the
 * results through HibernateCastUtil.
 */
package com.quabelor.reb.services.activityupdates;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.activityupdates.ActivityUpdates;
import com.quabelor.reb.client.activityupdates.ActivityUpdatesRecipient;

import java.util.List;

import org.hibernate.Query;

/**
 * Data access for activity updates.
 */
public class ActivityUpdatesDAO extends GenericDAOImpl {

   /**
    * Matches updates directly on panelId; used for the single-record lookup.
    */
   private static final String QUERY_ACTIVITY_UPDATES_BY_PANEL_ID = "from ActivityUpdates activityUpdates where activityUpdates.panelId = :panelId";

   private static final String QUERY_ACT_UPDATES_BY_PRESENTATION_ID =
         "from ActivityUpdates updates, MessagePanel m, Presentation p where updates.panelId = m.id and m.presentation = p and p.id = :presentationId";

   /**
    * Joins updates to MessagePanel on panel id and MessagePanel to Presentation, so one
    * presentation can yield one row for each of its panels that has updates.
    */
   private static final String QUERY_ACTIVITY_UPDATES_BY_PRESENTATION_ID =
         "select updates from ActivityUpdates updates, MessagePanel m, Presentation p where updates.panelId = m.id and m.presentation = p and p.id = :presentationId";

   /**
    * Selects the recipients collection, so the results are the recipient elements of every
    * matching updates record, not the records themselves.
    */
   private static final String QUERY_ACT_UPDATES_RECIPIENTS_BY_PRESENTATION_ID =
         "select updates.recipients from ActivityUpdates updates, MessagePanel m, Presentation p where updates.panelId = m.id and m.presentation = p and p.id = :presentationId";

   /**
    * Save or update activity updates info.
    */
   public void createOrUpdateActivityUpdates(ActivityUpdates activityUpdates) {
      // A new entity is inserted with save; one already persisted is written back with update.
      if (activityUpdates.isNew()) {
         this.getSession().save(activityUpdates);
      } else {
         this.getSession().update(activityUpdates);
      }
   }

   /**
    * Remove an activity updates.
    */
   public void removeActivityUpdates(long activityUpdatesId) {
      // The entity is loaded in the current session first because delete takes an instance, not an
      // id.
      ActivityUpdates activityUpdates = (ActivityUpdates) this.getSession().get(ActivityUpdates.class, activityUpdatesId);
      this.getSession().delete(activityUpdates);
   }

   /**
    * Retrieve an ActivityUpdates object by its panel id. Does not retrieve recipient info.
    */
   public ActivityUpdates retrieveActivityUpdates(long panelId) {
      // Limited to one row, so if several records share a panel only the first one returned is
      // used; listFirst is given null as its fallback argument.
      Query q = this.getSession().createQuery(QUERY_ACTIVITY_UPDATES_BY_PANEL_ID)
            .setParameter("panelId", panelId)
            .setFetchSize(1)
            .setMaxResults(1);

      return HibernateCastUtil.listFirst(q, null);
   }

   /**
    * Retrieve activity updates objects by their presentation id.
    */
   public List<ActivityUpdates> retrieveActivityUpdatesByPresentationId(long presentationId) {
      Query q = this.getSession().createQuery(QUERY_ACTIVITY_UPDATES_BY_PRESENTATION_ID).setParameter("presentationId",
            presentationId);
      return HibernateCastUtil.list(q);
   }

   /**
    * Retrieve all the {@link ActivityUpdatesRecipient}s for a particular presentation.
    */
   public List<ActivityUpdatesRecipient> retrieveActivityUpdatesRecipients(long presentationId) {
      Query q = this.getSession().createQuery(QUERY_ACT_UPDATES_RECIPIENTS_BY_PRESENTATION_ID).setParameter("presentationId",
            presentationId);
      return HibernateCastUtil.list(q);
   }

}
