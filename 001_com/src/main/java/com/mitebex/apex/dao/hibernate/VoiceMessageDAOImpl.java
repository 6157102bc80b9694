/*
 * Stores, looks up and cleans up voice message records and their resource item details through
 * Hibernate sessions. HQL is used for entity work and native SQL for most of the bulk cleanup.
 * Each message is tied to its owner by dependencyType and dependencyId. The update methods repoint
 * messages in the 'applications' domain to a new event or event template. deleteExpired removes
 * messages whose owner is gone, then removes recording details that no remaining message
 * references. persistVoiceMessage flushes and then clears the session, so entities loaded before
 * it becomes detached.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.VoiceMessageDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.foundation.log.LogProxy;

import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

public class VoiceMessageDAOImpl extends GenericDAOImpl implements VoiceMessageDAO {

    /**
     * The query string to get all VoiceMessage objects.
     */
    private static final String QUERY_VOICE_MESSAGE =
        "FROM com.mitebex.apex.model.messaging.VoiceMessageImpl as alias ";
    /**
     * The query string to get a VoiceMessage based on ID.
     */
    private static final String QUERY_VOICE_MESSAGE_BY_ID =
        QUERY_VOICE_MESSAGE
            + " WHERE alias.id = :id";

    /**
     * The query string to get count of all voice messages for a given phrase and organization.
     */
    private static final String COUNT_QUERY_VOICE_MESSAGE_BY_PHRASE_ORGID =
        "select count(alias.id) "
            + QUERY_VOICE_MESSAGE
            + " WHERE alias.phrase = :phrase and alias.orgId = :orgId";

    /**
     * Finds resource item details for a phrase that an active event in the 'voicerecordings'
     * domain points to through its 'resourceid' field; the detail id is cast to a string so it can
     * be compared with the field's value.
     */
    private static final String VOICE_RECORDING_EVENTS_BY_PHRASE =
        "select itemDetail \n"
        + "from ResourceItemDetailImpl itemDetail, \n"
        + "  EventImpl event \n"
        + "    inner join event.domain domain \n"
        + "    inner join event.eventCommodity commodity \n"
        + "    inner join commodity.data field \n"
        + "    inner join field.values value \n"
        + "where cast(itemDetail.id as string) = value \n"
        + "  and itemDetail.recordingPhrase = :phrase \n"
        + "  and domain.name = 'voicerecordings' \n"
        + "  and field.name = 'resourceid' \n"
        + "  and event.status = :activeStatus ";


    /**
     * Gets the application VoiceMessages for a phrase that depend on a REB scenario, event or event template.
     */
    private static final String QUERY_REB_VOICE_MESSAGE_BY_PHRASE =
        QUERY_VOICE_MESSAGE
            + " WHERE alias.domain = 'applications'"
            + " and  alias.phrase = :phrase"
            + " and (alias.dependencyType = 'REBSCENARIO'"
            + " or alias.dependencyType = 'EVENT'"
            + " or alias.dependencyType = 'EVENT_TEMPLATE')";

    /**
     * Only rows with dependencyType 'EVENT' are repointed to the new event id; the phrases are
     * bound as a list for the IN clause.
     */
    private static final String UPDATE_EVENT_ID_FOR_REB_VOICE_MESSAGE =
        "UPDATE com.mitebex.apex.model.messaging.VoiceMessageImpl as alias "
            + " SET alias.dependencyId = :eventId WHERE alias.domain = 'applications'"
            + " and  alias.phrase in (:phrases)"
            + " and alias.dependencyType = 'EVENT'";

    /**
     * Moves event- and template-dependent messages for these phrases onto the template, and sets
     * their type to 'EVENT_TEMPLATE' in the same statement.
     */
    private static final String UPDATE_DEPENDENCY_FOR_SCHEDULED_VOICE_MESSAGE =
        "UPDATE com.mitebex.apex.model.messaging.VoiceMessageImpl as alias "
            + " SET alias.dependencyId = :eventTemplateId, alias.dependencyType = 'EVENT_TEMPLATE' WHERE alias.domain = 'applications'"
            + " and  alias.phrase in (:phrases)"
            + " and (alias.dependencyType = 'EVENT'"
            + " or alias.dependencyType = 'EVENT_TEMPLATE')";

    /**
     * Used only to format the message for the null-argument exceptions below.
     */
    private LogProxy logProxy = new LogProxy(this.getClass());

    /**
     * @inheritDoc
     */
    @Override
    public VoiceMessage attachVoiceMessage(final VoiceMessage voiceMessage) {
        // ensure the arguments are valid
        if (voiceMessage == null) {
            // A null argument is rejected before any session work is done.
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_VMSG_PERSIST));
        }
        try {
            // save the object, if possible
            saveOrUpdate(voiceMessage);

            return voiceMessage;
        } catch (final DataAccessException dae) {
            // Callers must use the returned object: merge copies the state onto a session-managed
            // instance, and that instance is returned instead of the argument.
            return (VoiceMessage)merge(voiceMessage);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persistVoiceMessage(final VoiceMessage voiceMessage) {
        // ensure the arguments are valid
        if (voiceMessage == null) {
            // The argument is only checked; this method writes nothing new and only pushes changes
            // that are already pending in the session.
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_VMSG_PERSIST));
        }
        
        // flush pending changes to the database and clear the session
        flush();
        // Clearing detaches every entity, so the flush has to come first or unflushed changes
        // would be discarded.
        clear();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteVoiceMessage(final VoiceMessage voiceMessage) {
        delete(voiceMessage);
    }

    /**
     * @inheritDoc
     */
    @Override
    public VoiceMessage getVoiceMessage(final Long id) {
        final Query query = getSession().createQuery(QUERY_VOICE_MESSAGE_BY_ID);
        query.setParameter("id", id);
        // uniqueResult gives null when no row has this id.
        return (VoiceMessage)query.uniqueResult();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteExpired() {
        // delete voice messages older than 30 minutes whose scenario no longer exists or has been deleted.
        String queryString =
            "delete from voice_msgs vm \n"
            + "where vm.depend_type = 'SCENARIO' \n"
            + "  and not exists (select 1 from scens sc where sc.scen_id = vm.depend_id and sc.deleted_id = -1) \n"
            + "  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
        // A row survives only if a scens row with the same id has deleted_id = -1. A null
        // when_created counts as old, and the 30-minute cutoff is taken from the database clock.
        getSession().createSQLQuery(queryString).executeUpdate();

        // delete voice messages older than 30 minutes whose event no longer exists, including in the archive.
        queryString =
            "delete from voice_msgs vm \n"
            + "where vm.depend_type = 'EVENT' \n"
            + "  and not exists (select 1 from evs ev where ev.ev_id = vm.depend_id) \n"
            + "  and not exists (select 1 from evs_arc where ev_id = vm.depend_id) \n"
            + "  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
        // An event dependency is kept if its id still appears in either evs or the archive table
        // evs_arc.
        getSession().createSQLQuery(queryString).executeUpdate();

        // delete voice messages older than 30 minutes whose event template no longer exists.
        queryString =
            "delete from voice_msgs vm \n"
            + "where vm.depend_type = 'EVENT_TEMPLATE' \n"
            + "  and not exists (select 1 from evs_tml where ev_tml_id = vm.depend_id) \n"
            + "  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
        // Template-dependent messages are checked against evs_tml by id.
        getSession().createSQLQuery(queryString).executeUpdate();

        // delete reb scenario voice messages older than 30 minutes whose phrase is no longer referenced
        queryString =
            "delete from voice_msgs vm \n"
            + "where vm.depend_type = 'REBSCENARIO' \n"
            + "  and not exists (select 1 from reb_scenario_property_value pv where pv.rec_phrase = vm.phrase) \n"
            + "  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
        // Unlike the id-based checks above, these rows are matched to their owners by phrase.
        getSession().createSQLQuery(queryString).executeUpdate();

        // delete reb response choice voice messages older than 30 minutes whose phrase is no longer referenced
        queryString =
            "delete from voice_msgs vm \n"
            + "where vm.depend_type = 'REB_RESPONSE_CHOICE' \n"
            + "  and not exists (select 1 from response_choices rc where rc.rec_phrase = vm.phrase) \n"
            + "  and (vm.when_created is null or (current_timestamp - vm.when_created) > interval '30 minutes') ";
        // Same phrase-based check, against response choices.
        getSession().createSQLQuery(queryString).executeUpdate();

        // Remove any orphaned resource item details where there is no
        // longer a voice message associated with the recording.
        final String deleteOrphanRecs =
            "delete from ResourceItemDetailImpl detail "
            + "where (detail.resourceItemType = 'MESSAGE' "
            + "or (detail.resourceItemType = 'PHRASE' and detail.transient = 'Y')) "
            + "  and not exists ( "
            + "    from VoiceMessageImpl message "
            + "     where message.phrase = detail.recordingPhrase "
            + "       and message.orgId = detail.orgId "
            + "  ) ";
        // Runs last so that details left behind by the message deletes above are also removed.
        // MESSAGE details and transient PHRASE details are removed when no message has the same
        // phrase and org id; all of these bulk deletes bypass the session, so entities already
        // loaded may be stale.
        getSession().createQuery(deleteOrphanRecs).executeUpdate();
    }

    /**
     * Get the log proxy used by this voice message dao.
     * @return the log proxy.
     */
    private LogProxy getLogProxy() {
        return logProxy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long countVoiceMessagesForPhrase(final String phrase, final long orgId) {
        final Query query = getSession().createQuery(COUNT_QUERY_VOICE_MESSAGE_BY_PHRASE_ORGID);
        query.setParameter("phrase", phrase);
        query.setParameter("orgId", Long.valueOf(orgId));
        final Long result = (Long)query.uniqueResult();
        // A null result is mapped to 0; otherwise the Long is unboxed to the long return value.
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existsVoiceRecordingEvent(final String phrase) {
        final Query query = getSession().createQuery(VOICE_RECORDING_EVENTS_BY_PHRASE);
        query.setParameter("phrase", phrase);
        query.setParameter("activeStatus", EventStatus.ACTIVE);
        // Only whether at least one match exists is used; no result is read.
        return query.iterate().hasNext();
    }

    @Override
    public void deleteVoiceMessages(final Scenario scenario) {
        // A bulk delete that bypasses the session, so VoiceMessage instances already loaded for
        // this scenario stay in memory.
        getSession().createQuery("delete from VoiceMessageImpl where dependencyType = 'SCENARIO' and dependencyId = :id")
                    .setParameter("id", scenario.getId()).executeUpdate();
    }

    @Override
    public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(final String phrase) {
        // Fetch size and max results are both 1 because only one match is needed; the query has no
        // ORDER BY, so which match is returned is not defined.
        final Query query = getSession().createQuery(QUERY_REB_VOICE_MESSAGE_BY_PHRASE)
                                       .setParameter("phrase", phrase)
                                       .setFetchSize(1)
                                       .setMaxResults(1);
        return (VoiceMessage) HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public void updateEventIdForRuntimeVoiceMessages(final long eventId, final List<String> phrases) {
        // Runs as a bulk update, so loaded instances keep their old dependencyId until they are
        // reloaded.
        final Query query = getSession().createQuery(UPDATE_EVENT_ID_FOR_REB_VOICE_MESSAGE);
                    query.setParameter("eventId", Long.valueOf(eventId));
                    query.setParameterList("phrases", phrases);
                    query.executeUpdate();

    }
    @Override
    public void updateEventTemplateIdForScheduledVoiceMessages(final long eventTemplateId, final List<String> phrases) {
        // Also a bulk update; both dependencyId and dependencyType change for the matching rows.
        final Query query = getSession().createQuery(UPDATE_DEPENDENCY_FOR_SCHEDULED_VOICE_MESSAGE);
                    query.setParameter("eventTemplateId", Long.valueOf(eventTemplateId));
                    query.setParameterList("phrases", phrases);
                    query.executeUpdate();

    }

}
