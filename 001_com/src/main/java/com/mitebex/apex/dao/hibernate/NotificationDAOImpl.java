/*
 * Data access for notifications, run on the current Hibernate session from the inherited
 * getSession(). Its main work is building an InteractionContext for a scripted voice interaction:
 * it loads the event's script package version, swaps the script proxies for loaded ScriptImpl
 * objects, clones the voice content, and collects the MAIN process's owned and shared script
 * objects. For conclusion notifications, callers first fetch keys with
 * prepareConclusionInteractionContextKeys, which tries the live process table and then the
 * archive. The rest are single-query helpers: unproxying casts, lookups by UUID or id,
 * bypass-phone-intro checks, the last response, and counts and duration sums. delinkNotifications
 * streams a stored procedure's rows to a callback in batches, then records a delink reason.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationImpl;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.group.GroupNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.notifications.team.TeamNotificationImpl;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.database.NativeJdbcExtractor;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

/**
 * Holds no instance state, only static constants, so one instance can serve any caller that shares
 * the session; every method reads or writes through getSession() at the moment it is called.
 */
public class NotificationDAOImpl extends GenericDAOImpl implements NotificationDAO {
    /**
     * Used only to record a failure while the delink procedure's rows are read or handed to the
     * processor.
     */
    private static final FormattedLogging LOGGER =
            FormattedLogging.getLogger(NotificationDAOImpl.class);
    /**
     * Used three ways in delinkNotifications: as the JDBC fetch size, as the procedure's fourth
     * argument, and as the batch size given to the processor. For example, 2,500 returned rows
     * reach the processor as 1,000, 1,000 and then 500.
     */
    private static final int AUDIT_EVENT_ID_SLOT_SIZE = 1000;

    /**
     * Returns one row per script object proxy whose key is among the owned keys of the event's
     * MAIN process. Each row carries the proxy, the event's script package version, the person
     * notification and the process id. When the process owns no keys the result is empty, and
     * getInteractionContext then returns null.
     */
    private static final String SELECT_CONTEXT_FOR_NOTIFICATION =
            // QueryRows: 1-2
            "select sop, " // 1
                    + "e.scriptPackageVersion, " // 1
                    + "n, " // 1
                    + "p.id " // 2
                    // Object Context
                    + "from PersonNotificationImpl as n, "
                    // which is on an Event
                    + "    EventImpl as e, " + "    AlarmPointProcessImpl as p, "
                    + "    ScriptObjectProxy as sop "
                    // The Event has MAIN process
                    + " where n.event = e " + "   and p.event = e " + "   and p.type = 'MAIN' "
                    // Owned Script Objects on MAIN process
                    + "   and exists ( "
                    + "    from AlarmPointProcessImpl as p2 " + "       join p2.ownedScriptObjectKeys key "
                    + "     where p = p2 and p2.event = e and key = sop.objectKey "
                    + "  ) " + "   and n.id = :notificationId";
    /**
     * Returns every proxy whose objectKey appears among the shared keys of the process with the
     * given id; getInteractionContext and getConclusionInteractionContext both add these after the
     * owned ones.
     */
    private static final String SELECT_SHARED_SCRIPT_OBJECTS =
            "from ScriptObjectProxy as sop " + "where exists (" + "  from AlarmPointProcessImpl p "
                    + "    join p.sharedScriptObjectKeys key "
                    + "  where key = sop.objectKey and p.id = :processId " + ")";
    /**
     * Walks from the notification to its event and returns the id of the event's node. That node
     * id is what getNotificationOwner reports.
     */
    private static final String SELECT_NOTIFICATION_OWNER_ID =
            "select node.id " + "from com.mitebex.apex.model.notifications.NotificationBase as n, "
            + " com.mitebex.apex.model.event.EventImpl as e, "
            + " com.mitebex.apex.model.location.Node node " + " where n.id = :notificationId "
            + "   and n.event = e " + "   and e.node = node";

    // 1 - processId
    private static final String QUERY_CONTEXT_KEYS_FOR_CONCLUSION_NOTIFICATION =
            "SELECT " + "proc.PROC_ID, " + "sp.ID, " + "so.OBJ_NAME, " + "so.OBJ_KEY " + "FROM  "
                    + " NTFN nt, " + "EVS ev " + "INNER JOIN SCR_PKG_VERS sp ON "
                    + "ev.SCR_VPKG_ID = sp.ID, " + " PROCES proc, " + " SCR_OBJS so "
                    + " WHERE " + " nt.EV_ID = ev.EV_ID " + " AND proc.EV_ID = ev.EV_ID "
                    + " AND proc.PROC_TYPE = 'MAIN' " + " AND nt.NTFN_ID = :notificationId";

    /**
     * Same selection as the query above, but it reads processes from PROCES_ARC.
     * prepareConclusionInteractionContextKeys uses it only when the live table yields no row. Its
     * four columns are the process id, the package version id, the object name and the object key.
     */
    private static final String QUERY_CONTEXT_KEYS_FOR_CONCLUSION_NOTIFICATION_IN_ARC =
            "SELECT " + "proc.PROC_ID, " + "sp.ID, " + "so.OBJ_NAME, " + "so.OBJ_KEY " + "FROM  "
                    + " NTFN nt, " + "EVS ev " + "INNER JOIN SCR_PKG_VERS sp ON "
                    + "ev.SCR_VPKG_ID = sp.ID, " + " PROCES_ARC proc, " + " SCR_OBJS so "
                    + " WHERE " + " nt.EV_ID = ev.EV_ID " + " AND proc.EV_ID = ev.EV_ID "
                    + " AND proc.PROC_TYPE = 'MAIN' " + " AND nt.NTFN_ID = :notificationId";

    /**
     * Queries the NotificationBase hierarchy, so a match is returned whatever the concrete
     * notification type.
     */
    private static final String SELECT_NOTIFICATION_BY_UUID = "select n "
            + "from com.mitebex.apex.model.notifications.NotificationBase as n " + " where n.internalUUID = :notificationUuid " ;

    /**
     * Native update; the notificationId parameter is expanded from a whole collection, so one
     * statement covers every delinked notification.
     */
    private static final String UPDATE_DELINK_REASON = "update recipient_ntfn set "
            + "delink_reason = :reason where "
            + "ntfn_id in (:notificationId)";

    /**
     * Counts notifications_summary rows rather than distinct notifications. A row counts for both
     * DELIVERED and RESPONDED audit types when the device's type matches the name bound by the
     * caller.
     */
    private static final String GET_DELIVERED_NOTIFICATIONS_COUNT_BY_DEVICE_TYPE =
            "SELECT "
            + "    COUNT(1) "
            + "FROM "
            + "    notifications_summary ns "
            + "    JOIN dvc d ON d.dvc_id = ns.dvc_id "
            + "WHERE "
            + "    ns.company_id = :orgId "
            + "    AND ns.audit_type IN ('DELIVERED', 'RESPONDED') "
            + "   AND d.dvc_type = :deviceType ";

    /**
     * Same count as the query above, narrowed to one event through ns.ev_id.
     */
    private static final String GET_DELIVERED_NOTIFICATIONS_COUNT_BY_DEVICE_TYPE_AND_EVENT_ID =
            "SELECT "
            + "    COUNT(1) "
            + "FROM "
            + "    notifications_summary ns "
            + "    JOIN dvc d ON d.dvc_id = ns.dvc_id "
            + "WHERE "
            + "    ns.company_id = :orgId "
            + "    AND ns.audit_type IN ('DELIVERED', 'RESPONDED') "
            + "   AND d.dvc_type = :deviceType "
            + "    AND ns.ev_id = :eventId";

    /**
     * Yields one duration in seconds for each CALL_OUT_INITIATED phone audit row of the org that
     * has a notification and no CALL_OUT_FAILED on the same call. The end point is the first
     * present of: conference joined, hang-up or drop on the same call, a failure, a delink, or
     * now(). When no hang-up or drop row exists, the first provider group is capped at 90 seconds
     * and the second at 900. For example, a call begun 200 seconds ago with no end event in the
     * first group yields 90. The caller rewrites the table name for the archive.
     */
    private static final String GET_TOTAL_VOICE_NOTIFICATION_DURATION_FOR_TRIAL_COMPANY =
            "  SELECT "
            + "  CASE WHEN (terminated IS NULL AND provider_type IN ('VOXEO', 'TWILIOCALLOUT', 'SIP')) THEN "
            + "           LEAST (duration, 90) "
            + "       WHEN (terminated IS NULL AND provider_type IN ('HTTPXMCONFERENCE', 'HTTPCONFERENCE')) THEN "
            + "           LEAST (duration, 900) "
            + "       ELSE duration "
            + "  END AS duration "
            + "  FROM ( "
            + "   SELECT hangupOrCallDropped.ntfn_id AS terminated, "
            + "       p.prot_cat as provider_type, "
            + "        round( "
            + "                EXTRACT(EPOCH FROM (coalesce(conferenceJoined.creation_date, hangupOrCallDropped.creation_date, failed.creation_date, delinked.creation_date, now()))) "
            + "                - EXTRACT(EPOCH FROM (initiated.creation_date)) "
            + "        ) AS duration "
            + "    FROM "
            + "        audit_evs_all initiated "
            + "        LEFT JOIN audit_evs_all conferenceJoined ON initiated.ntfn_id = conferenceJoined.ntfn_id "
            + "            AND conferenceJoined.audit_ev_discriminator = 'AUDIT_NTFN_EVS' "
            + "            AND conferenceJoined.ap_audit_ev_type = 'CONFERENCE_JOINED' "
            + "        LEFT JOIN audit_evs_all hangupOrCallDropped ON initiated.ntfn_id = hangupOrCallDropped.ntfn_id "
            + "            AND hangupOrCallDropped.audit_ev_discriminator = 'AUDIT_PHONE_EVS' "
            + "            AND hangupOrCallDropped.ap_audit_ev_type IN ('NORMAL_HANG_UP', 'CALL_DROPPED') "
            + "            AND hangupOrCallDropped.call_uid = initiated.call_uid "
            + "        LEFT JOIN audit_evs_all failed ON initiated.ntfn_id = failed.ntfn_id "
            + "            AND failed.ap_audit_ev_type IN ('LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_PROVIDER_RESPONDED', 'LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_FAX_OR_MODEM_DETECT') "
            + "        LEFT JOIN audit_evs_all delinked ON initiated.ntfn_id = delinked.ntfn_id "
            + "            AND delinked.audit_ev_discriminator = 'AUDIT_NTFN_EVS' "
            + "            AND delinked.ap_audit_ev_type = 'LIVE_NOTIFICATION_DELINKED' "
            + "        LEFT JOIN prov_prots p ON p. prov_prot_id = initiated.prov_prot_id "
            + "    WHERE "
            + "        initiated.org_id = :orgId "
            + "        AND initiated.audit_ev_discriminator = 'AUDIT_PHONE_EVS' "
            + "        AND initiated.ap_audit_ev_type = 'CALL_OUT_INITIATED' "
            + "        AND initiated.ntfn_id IS NOT null "
            + "        AND NOT EXISTS (SELECT 1 FROM audit_evs_all failed "
            + "                        WHERE failed.ntfn_id = initiated.ntfn_id "
            + "                        AND failed.call_uid = initiated.call_uid "
            + "                        AND failed.ap_audit_ev_type = 'CALL_OUT_FAILED') "
            + " ) result ";

    /**
     * Adds CALL_OUT_INITIATED counts for the event and org from the live and archive audit tables.
     * Each CTE yields exactly one row, so their cross join yields one row. For example, 3 live
     * rows plus 2 archived rows give 5.
     */
    private static final String COUNT_IN_PROGRESS_OR_DELIVERED_VOICE_NOTIFICATIONS_FOR_EVENT =
            "WITH " + "    activeCount AS ( "
            + "        SELECT COUNT(1) AS \"count\" " + "       FROM "
            + "            audit_evs_all " + "        WHERE "
            + "            ap_audit_ev_type = 'CALL_OUT_INITIATED' "
            + "            AND ev_id = :eventId " + "           AND org_id = :orgId "
            + "    ), " + "    archiveCount AS ( "
            + "        SELECT COUNT(1) AS \"count\" " + "       FROM "
            + "            audit_evs_all_arc " + "        WHERE "
            + "            ap_audit_ev_type = 'CALL_OUT_INITIATED' "
            + "            AND ev_id = :eventId " + "           AND org_id = :orgId "
            + "    ) " + "SELECT "
            + "    (activeCount.count + archiveCount.count) AS \"count\""
            + "FROM " + "    activeCount, archiveCount";

    /**
     * Counts the event's sns rows not in the COMPLETE state, ignoring rows whose notification type
     * is CONCLUSION; sourceNotificationsCompleted treats zero as done.
     */
    private static final String COUNT_UNCOMPLETED_SNS =
            "SELECT count(1) " + "FROM sns as sn "
                    + "INNER JOIN ntfn n ON (n.ntfn_id = sn.ntfn_id) "
                    + " WHERE n.ev_id = :eventId "
                    + "AND sn.state <> 'COMPLETE' " + "AND n.type <> 'CONCLUSION'";

    /**
     * Unlike the two native variants below, this does not test the value itself, so an event whose
     * bypassPhoneIntro is set to false still makes the count positive.
     */
    private static final String QUERY_IS_EVS_BYPASS_PHONE_INTRO_SET =
            // counts the given notifications whose event has a bypassPhoneIntro value
            "SELECT count(*) "
                    + "FROM "
                    +
                    // which is on an Event
                    "NotificationBase as ntfn, " + "EventImpl as evs " + "  INNER JOIN evs.eventMetadata as metadata"
                    + " WHERE "
                    + "ntfn.event = evs "
                    + "  AND ntfn.id in (:ntfnIds) "
                    + "AND metadata.bypassPhoneIntro is not null";

    /**
     * Compares the metadata value case-insensitively, so 'TRUE' or 'True' counts, while any other
     * text or a null value does not.
     */
    private static final String QUERY_IS_EVS_BYPASS_PHONE_INTRO =
            "select count(*) \n" + "from ntfn \n"
                    + "  inner join evs on evs.ev_id = ntfn.ev_id \n"
                    + "  inner join ev_metadata on ev_metadata.ev_id = evs.ev_id \n"
                    + "where lower(ev_metadata.bypass_phone_intro) = 'true'\n"
                    + "  and ntfn.ntfn_id in (:ntfnIds)";

    /**
     * Reads the flag from the constants of the event's ev_dmn instead of event metadata. Both the
     * constant's name and its value are compared in lower case.
     */
    private static final String QUERY_IS_EVS_BYPASS_PHONE_INTRO_CONST =
            "select count(*) \n" + "from ntfn \n" + "    inner join evs on evs.ev_id = ntfn.ev_id \n"
                    + "    inner join ev_dmn on ev_dmn.ev_dmn_id = evs.ev_dmn_id \n"
                    + "    inner join ev_dmn_const on ev_dmn_const.ev_dmn_id = ev_dmn.ev_dmn_id \n"
                    + "where lower(ev_dmn_const.name) = 'bypassphoneintro' \n"
                    + "  and lower(ev_dmn_const.value) = 'true' \n"
                    + "  and ntfn.ntfn_id in (:ntfnIds) ";

    /**
     * Native lookup of a notification's event id; getNotificationEventId returns null when no row
     * matches.
     */
    private static final String QUERY_NOTIFICATION_EVENT_ID = "select ev_id from ntfn where ntfn_id = :notificationId";

    /**
     * First resolves the recipient from the given id. The id may be the recipient's own
     * notification, a child row whose parent belongs to a PERSON notification, or a live
     * notification whose device notification is such a child. The query then returns that
     * recipient's non-null responses on the event, newest last_resp_received first.
     */
    private static final String QUERY_LAST_RESPONSE =
            "select last_resp_value from recipient_ntfn rpnto"
                    + " inner join ntfn nto on rpnto.ntfn_id = nto.ntfn_id"
                    + /* Note: For the case where we haven't received ack from recipient yet (!rpnto.last_resp_received), we will try to use matching
                       device notification if exist. */ " inner join ("
                    + " select rpnt.recipient_id, nt.ev_id from recipient_ntfn rpnt"
                    + " inner join ntfn nt on rpnt.ntfn_id = nt.ntfn_id"
                    + " where true"
                    + " and (rpnt.last_resp_value is not null"
                    + " or exists ("
                    + " select 1 from recipient_ntfn rpnt2"
                    + " inner join ntfn nt2 on rpnt2.ntfn_id = nt2.ntfn_id"
                    + " where rpnt2.recipient_id = rpnt.recipient_id"
                    + " and nt2.ev_id = nt.ev_id"
                    + " and rpnt2.last_resp_value is not null)"
                    + " ) and (rpnt.ntfn_id = :notificationId"
                    + " or exists ( select 1 from recipient_ntfn rpnt3 where rpnt3.parent_ntfn_id = rpnt.ntfn_id and rpnt3.ntfn_id = :notificationId and nt.cat = 'PERSON' )"
                    + " or exists ( select 1 from live_ntfn lvnt inner join recipient_ntfn rpnt4 on lvnt.dvc_ntfn_id = rpnt4.ntfn_id"
                    + " where rpnt4.parent_ntfn_id = rpnt.ntfn_id and lvnt.ntfn_id = :notificationId) and nt.cat = 'PERSON' )"
                    + ") nti on (rpnto.recipient_id = nti.recipient_id and nto.ev_id = nti.ev_id and rpnto.last_resp_value is not null)"
                    + " where nto.ev_id = :eventId" + " order by rpnto.last_resp_received desc";

    /**
     * Counts recipient_ntfn and NTFN_RESPONSES matches for one event, one recipient and one
     * response value; the value is a parameter, so any response text can be checked.
     */
    private static final String COUNT_DISMISS_RESPONSE = "select count(1) from ntfn n"
            + " inner join recipient_ntfn rn on n.ntfn_id = rn.ntfn_id"
            + " inner join NTFN_RESPONSES nr on n.ntfn_id = nr.ntfn_id"
            + " where ev_id = :eventId and rn.recipient_id = :recipientId and nr.response = :response";

    /**
     * Returns null when the person notification has no owned script objects. In that case the call
     * at the end adds nothing. Script objects accumulate across rows, while the package version,
     * commodity and process id are overwritten on each row, so the last row's values are kept.
     */
    @Override
    public InteractionContext getInteractionContext(long notificationId) {
        InteractionContext context = null;

        // Look-up the relevant context keys pertaining to the notificationId
        Query query = getSession().createQuery(SELECT_CONTEXT_FOR_NOTIFICATION);
        query.setParameter("notificationId", notificationId);

        List<Object[]> queryResult = HibernateCastUtil.list(query);
        Long processId = null;

        // Creating the context only inside this branch is what makes an empty result yield null
        // rather than an empty context.
        if (queryResult != null && !queryResult.isEmpty()) {
            context = new InteractionContext();
            context.setNotificationId(notificationId);

            for (Object[] objArray : queryResult) {
                ScriptObjectProxy scriptObjectProxy = (ScriptObjectProxy) objArray[0];
                ScriptPackageVersion scriptPackageVersion =
                        (ScriptPackageVersion) objArray[1];
                // The package is loaded only for its name. The wrapper built from it then replaces
                // the entity version for the rest of this row.
                ScriptPackageImpl spackage = get(ScriptPackageImpl.class, Long.valueOf(scriptPackageVersion.getScriptPackage().getId()));
                scriptPackageVersion = new ScriptPackageVersionImpl(scriptPackageVersion, spackage.getName());
                Set<Script> prototypes = scriptPackageVersion.getScripts();
                Set<Script> loadedScripts = new HashSet<>();
                // Grab the scripts in our scriptpackage, refresh them, and get
                // the scripts implementation instead.
                // Iterate over the proxies to replace them with actual scripts.
                for (Script script : prototypes) {
                    // Each script is re-read from the database before deproxy. deproxy unwraps
                    // only an initialized proxy; anything else must itself be castable to
                    // ScriptImpl, or a ClassCastException escapes.
                    getSession().refresh(script);
                    loadedScripts.add(deproxy(script, ScriptImpl.class));
                }
                // Replace the Proxies with actual scripts.
                prototypes.clear();
                // Clearing and refilling the set returned by getScripts, rather than building a
                // new set, puts the loaded scripts into the version's own collection.
                prototypes.addAll(loadedScripts);

                PersonNotification personNotification =
                        (PersonNotification) objArray[2];
                // Kept outside the loop so the shared-object lookup after the loop uses the
                // process id of the last row.
                processId = (Long) objArray[3];
                // We have to clone, since this was fetched from the database,
                // so it is managed, and we will be messing with the one in
                // the cache if we change this object.
                NotificationCommodity voiceContent =
                        personNotification.getContent(DeviceType.VOICE);
                NotificationCommodity notificationCommodity = voiceContent.clone();

                context.setScriptPackageVersion(scriptPackageVersion);
                // The select names the proxy as its first column, and this guard keeps a null
                // entry out of the context.
                if (scriptObjectProxy != null) {
                    context.addScriptObjectProxy(scriptObjectProxy);
                }

                context.setNotificationCommodity(notificationCommodity);
            }
        }
        // Called even when context is null; the helper then returns at once without querying.
        addSharedScriptObjectsToContext(context, processId);
        return context;
    }

    /**
     * Takes only the first row by setting max results and fetch size to 1. It tries the live
     * process table first and the archive table second, and returns null when neither has a row.
     * The row's four columns go unchanged into the key object.
     */
    @Override
    public ConclusionNotificationContextKey prepareConclusionInteractionContextKeys(
            long notificationId) {

        Query query =
                getSession().createSQLQuery(QUERY_CONTEXT_KEYS_FOR_CONCLUSION_NOTIFICATION)
                        .setParameter("notificationId", notificationId);

        List<Object[]> list =
                HibernateCastUtil.list(query.setMaxResults(1).setFetchSize(1));

        if (list.isEmpty()) {
            query =
                    getSession()
                            .createSQLQuery(
                                    QUERY_CONTEXT_KEYS_FOR_CONCLUSION_NOTIFICATION_IN_ARC)
                            .setParameter("notificationId", notificationId);

            list =
                    HibernateCastUtil.list(query.setMaxResults(1).setFetchSize(1));
        }

        return list.isEmpty() ? null : new ConclusionNotificationContextKey(
                list.get(0));
    }

    /**
     * Requires all four arguments; if any is null the method returns null and the helper below
     * adds nothing. The supplied proxy stands in for the owned-object query, while scripts are
     * rewrapped and reloaded as in getInteractionContext.
     */
    @Override
    public InteractionContext getConclusionInteractionContext(
            PersonNotification notification, ScriptObjectProxy scriptObjectProxy,
            ScriptPackageVersion scriptPackageVersion, Long processId) {
        InteractionContext context = null;

        if (notification != null && scriptObjectProxy != null
                && scriptPackageVersion != null && processId != null) {
            context = new InteractionContext();
            context.setNotificationId(notification.getId());

            // Loads the package only for its name, exactly as getInteractionContext does, so both
            // paths hand the context the same kind of wrapper.
            ScriptPackageImpl spackage = get(ScriptPackageImpl.class, Long.valueOf(scriptPackageVersion.getScriptPackage().getId()));
            scriptPackageVersion = new ScriptPackageVersionImpl(scriptPackageVersion, spackage.getName());
            Set<Script> prototypes = scriptPackageVersion.getScripts();
            Set<Script> loadedScripts = new HashSet<>();
            // Grab the scripts in our scriptpackage, refresh them, and get the
            // scripts implementation instead.
            // Iterate over the proxies to replace them with actual scripts.
            for (Script script : prototypes) {
                getSession().refresh(script);
                loadedScripts.add(deproxy(script, ScriptImpl.class));
            }
            // Replace the Proxies with actual scripts.
            prototypes.clear();
            prototypes.addAll(loadedScripts);

            // We have to clone, since this was fetched from the database, so it
            // is managed, and we will be messing with the one in the cache if
            // we change this object.
            NotificationCommodity voiceContent =
                    notification.getContent(DeviceType.VOICE);
            NotificationCommodity notificationCommodity = voiceContent.clone();

            context.setScriptPackageVersion(scriptPackageVersion);
            context.addScriptObjectProxy(scriptObjectProxy);

            context.setNotificationCommodity(notificationCommodity);
        }
        addSharedScriptObjectsToContext(context, processId);
        return context;
    }

    /**
     * Adds the script objects shared with the given process to the context.
     */
    @SuppressWarnings("unchecked")
    private void addSharedScriptObjectsToContext(InteractionContext context, Long processId) {
        // Retrieve the shared scriptobjects
        if (context != null && processId != null) {
            // A null context or process id skips the query. Null entries in the result are
            // skipped, and the shared objects are appended after any owned ones already in the
            // context.
            Query querySOB =
                    getSession().createQuery(SELECT_SHARED_SCRIPT_OBJECTS)
                            .setParameter("processId", processId);
            List<ScriptObjectProxy> objs = HibernateCastUtil.list(querySOB);
            if (objs != null && !objs.isEmpty()) {
                for (ScriptObjectProxy obj : objs) {
                    if (obj != null) {
                        context.addScriptObjectProxy(obj);
                    }
                }
            }
        }
    }

    /**
     * A proxy is replaced by the concrete GroupNotificationImpl loaded by id, because the proxy
     * class itself may not implement the subtype interface. A non-proxy is cast directly and
     * throws ClassCastException if it is another type. A null argument is not a proxy, so null is
     * returned.
     */
    @Override
    public GroupNotification castToGroupNotification(Notification notification) {
        if (notification instanceof HibernateProxy) {
            notification = get(GroupNotificationImpl.class, notification.getId());
        }
        return (GroupNotification) notification;
    }

    /**
     * Same unproxy-then-cast steps as castToGroupNotification, loading PersonNotificationImpl.
     */
    @Override
    public PersonNotification castToPersonNotification(Notification notification) {
        if (notification instanceof HibernateProxy) {
            notification = get(PersonNotificationImpl.class, notification.getId());
        }
        return (PersonNotification) notification;
    }

    /**
     * Same unproxy-then-cast steps, loading TeamNotificationImpl.
     */
    @Override
    public TeamNotification castToTeamNotification(Notification notification) {
        if (notification instanceof HibernateProxy) {
            notification = get(TeamNotificationImpl.class, notification.getId());
        }
        return (TeamNotification) notification;
    }

    /**
     * Same unproxy-then-cast steps, loading DeviceNotificationImpl.
     */
    @Override
    public DeviceNotification castToDeviceNotification(Notification notification) {
        if (notification instanceof HibernateProxy) {
            notification = get(DeviceNotificationImpl.class, notification.getId());
        }
        return (DeviceNotification) notification;
    }

    @Override
    public Notification getNotificationFromEntity(String entityName,
            long notificationId) {
        // Session.get by entity name returns null when no row has that id, so callers must expect
        // null.
        return (Notification) getSession().get(entityName, notificationId);
    }

    @Override
    public Notification getNotificationByUuid(String notificationUuid) {
        // Fetches at most one row; listFirst is given null as its fallback argument for the case
        // of no match.
        Query query = getSession().createQuery(SELECT_NOTIFICATION_BY_UUID)
                .setParameter("notificationUuid", notificationUuid).setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public Long getNotificationOwner(long notificationId) {
        // Uses the same single-row limit and null fallback as getNotificationByUuid, and returns
        // the event's node id.
        Query query = getSession().createQuery(SELECT_NOTIFICATION_OWNER_ID)
                .setParameter("notificationId", notificationId).setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * If value is an initialized hibernate proxy, return its implementation.
     * Otherwise, cast value appropriately and return it.
     *
     * @param value The object that might be a hibernate proxy.
     * @param entityClass Class of entity to deproxy.
     * @return The deproxified object.
     * @throws ClassCastException if value can not be cast to entityClass or if
     *             its implementation can't be cast to entityClass.
     */
    private <T> T deproxy(Object value, Class<T> entityClass) throws ClassCastException {
        if (value instanceof HibernateProxy) {
            LazyInitializer initializer = ((HibernateProxy) value).getHibernateLazyInitializer();
            // An uninitialized proxy is not loaded here. It falls through to the plain cast below,
            // which succeeds only if the proxy class itself is assignable to entityClass.
            if (!initializer.isUninitialized()) {
                return entityClass.cast(initializer.getImplementation());
            }
        }
        return entityClass.cast(value);
    }

    @Override
    public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds) {
        Query q = getSession().createQuery(QUERY_IS_EVS_BYPASS_PHONE_INTRO_SET);
        q.setParameterList("ntfnIds", notificationIds);
        // The HQL count comes back as a Long, while the native variants below cast to Number
        // because the driver chooses the numeric type.
        return ((Long)q.uniqueResult()).longValue() > 0;
    }

    @Override
    public boolean isNotificationBypassPhoneIntro(List<Long> notificationIds) {
        Query q = getSession().createSQLQuery(QUERY_IS_EVS_BYPASS_PHONE_INTRO);
        q.setParameterList("ntfnIds", notificationIds);
        // True when at least one of the given notifications belongs to an event whose metadata
        // flag is 'true' in any case.
        return ((Number)q.uniqueResult()).longValue() > 0;
    }

    @Override
    public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds) {
        Query q = getSession().createSQLQuery(QUERY_IS_EVS_BYPASS_PHONE_INTRO_CONST);
        q.setParameterList("ntfnIds", notificationIds);
        // True when at least one of the given notifications belongs to an event whose domain
        // constant enables the flag.
        return ((Number)q.uniqueResult()).longValue() > 0;
    }

    @Override
    public Map<String, CommodityField> getSerializableTransientContent(LiveNotification live) {
        Map<String, CommodityField> content = live.getTransientContent();

        // Null transient content is passed through as null instead of as an empty map.
        if (content == null) {
            return null;
        }

        return getSerializableTransientContent(content);
    }

    @Override
    public Map<String, CommodityField> getSerializableTransientContent(
            Map<String, CommodityField> content) {

        // Keys are reused as they are, but each field is cloned, so later changes to the copy do
        // not reach the live notification's fields. Null values stay null.
        Map<String, CommodityField> clonedContent = new HashMap<>(content.size());

        for (Map.Entry<String, CommodityField> entry : content.entrySet()) {
            CommodityField field = entry.getValue();

            clonedContent.put(entry.getKey(), field != null ? field.clone() : null);
        }
        return clonedContent;
    }

    @Override
    public Long getNotificationEventId(Long notificationId) {
        Long eventId = null;

        // A null id returns null without touching the database.
        if (notificationId != null) {
            SQLQuery q = getSession().createSQLQuery(QUERY_NOTIFICATION_EVENT_ID);
            // Declaring the table lets Hibernate flush pending entity changes on ntfn before this
            // native query runs, so unflushed updates are seen.
            q.addSynchronizedQuerySpace("ntfn");
            q.setParameter("notificationId", notificationId);

            Number result = (Number) q.uniqueResult();
            if (result != null) {
                eventId = result.longValue();
            }
        }

        return eventId;
    }

    @Override
    public String getUserLastResponse(Long notificationId, Long eventId) {
        String lastResponse = null;

        // Both ids are required; otherwise the method returns null.
        if (notificationId != null && eventId != null) {
            SQLQuery q = getSession().createSQLQuery(QUERY_LAST_RESPONSE);
            q.addSynchronizedQuerySpace("ntfn");
            q.addSynchronizedQuerySpace("recipient_ntfn");
            q.addSynchronizedQuerySpace("live_ntfn");
            q.setParameter("notificationId", notificationId);
            q.setParameter("eventId", eventId);
            // Because the query orders newest first, limiting it to one row makes uniqueResult
            // return the most recent response or null.
            q.setMaxResults(1);

            lastResponse = (String) q.uniqueResult();
        }

        return lastResponse;
    }

    @Override
    public boolean hasResponse(Long eventId, Long recipientId, String response) {
        SQLQuery q = getSession().createSQLQuery(COUNT_DISMISS_RESPONSE);
        q.setParameter("recipientId", recipientId);
        q.setParameter("eventId", eventId);
        q.setParameter("response", response);

        // The count is cast through Number because the native driver chooses the integer type; any
        // positive count means the response exists.
        return ((Number)q.uniqueResult()).longValue() > 0;
    }

    @Override
    public void delinkNotifications(final long eventId, final Collection<Long> notificationIds,
                                    final long orgId, final ResponseChoiceAction responseChoiceAction,
                                    final Consumer<List<Pair<Long/**recipientId*/,Long/**recipientNotificationId*/>>> processor) {

        // An empty collection skips both the procedure call and the reason update.
        if (notificationIds.isEmpty()) {
            return;
        }

        final int fetchSize = AUDIT_EVENT_ID_SLOT_SIZE;
        // Procedure can return lots of rows, to reduce the memory footprint need to track number of returned rows
        getSession().doWork(connection -> {
            // Saved so the finally block can restore the connection's original mode. This matters
            // because the connection belongs to the session and is used again afterwards.
            boolean autoCommit = connection.getAutoCommit();
            try {
                // Turned off because the JDBC driver can return rows in fetch-size chunks through
                // a cursor only outside auto-commit, as the PostgreSQL driver does; otherwise
                // every row would be read at once.
                connection.setAutoCommit(false);

                // The array is created on the unwrapped native connection. The element type name
                // "bigint" matches the Long ids.
                Array sqlArray = NativeJdbcExtractor.getNativeConnection(connection)
                        .createArrayOf("bigint", notificationIds.toArray(new Long[notificationIds.size()]));
                // The procedure takes the event id, org id, id array and batch size in that order,
                // and returns one row per affected recipient notification.
                CallableStatement st =
                        connection.prepareCall("{call delink_notifications (?,?,?,?)}");
                st.setObject(1, eventId);
                st.setObject(2, orgId);
                st.setArray(3, sqlArray);
                st.setObject(4, fetchSize);
                // Make sure request is done as a cursor
                st.setFetchSize(fetchSize);
                try (ResultSet rs = st.executeQuery()) {
                    List<Pair<Long/**recipientId*/,Long/**recipientNotificationId*/>> ids = new ArrayList<>();

                    // Fetch results in batches to avoid keeping several hundreds of thousands on heap
                    while (rs.next()) {
                        // Column 1 becomes the left value and column 2 the right value, following
                        // the pair's recipientId and recipientNotificationId labels.
                        ids.add(ImmutablePair.of(rs.getLong(1),
                                rs.getLong(2)));

                        // The same list is cleared right after each call, so a processor must copy
                        // any pairs it keeps beyond that call.
                        if (ids.size() == AUDIT_EVENT_ID_SLOT_SIZE) {
                            processor.accept(ids);
                            ids.clear();
                        }
                    }

                    // Hands over the final partial batch. For example, 1,234 rows end with one
                    // call of 234 pairs.
                    if (!ids.isEmpty()) {
                        processor.accept(ids);
                    }
                }
                catch(Exception e) {
                    // An exception from reading rows or from the processor is logged and not
                    // rethrown. The reason update below therefore still runs, and the batches
                    // already handed over stay processed.
                    LOGGER.error(e);
                }
            }
            finally {
                // Runs whether or not the try block failed, so the session connection always gets
                // its earlier auto-commit mode back.
                connection.setAutoCommit(autoCommit);
            }
        });


        // Only when an action is given, the enum's name is written as delink_reason for every
        // notification in the collection, through the session after the JDBC work.
        if (responseChoiceAction != null) {
            SQLQuery q = getSession().createSQLQuery(UPDATE_DELINK_REASON);
            q.setParameter("reason", responseChoiceAction.name());
            q.setParameterList("notificationId", notificationIds);
            q.executeUpdate();
        }
    }

    @Override
    public int getDeliveredNotificationCount(final long orgId, final DeviceType deviceType) {
        // Binds the device type by its name, which is compared with dvc_type in the native query.
        Query query = getSession().createSQLQuery(GET_DELIVERED_NOTIFICATIONS_COUNT_BY_DEVICE_TYPE)
            .setParameter("orgId", orgId)
            .setParameter("deviceType", deviceType.getName());
        Number result = (Number) query.uniqueResult();
        return result.intValue();
    }

    @Override
    public int getDeliveredNotificationCount(final long orgId, final DeviceType deviceType, final long eventId) {
        // Same count as the organization-wide overload, restricted to the given event.
        Query query = getSession().createSQLQuery(GET_DELIVERED_NOTIFICATIONS_COUNT_BY_DEVICE_TYPE_AND_EVENT_ID)
            .setParameter("orgId", orgId)
            .setParameter("deviceType", deviceType.getName())
            .setParameter("eventId", eventId);
        Number result = (Number) query.uniqueResult();
        return result.intValue();
    }

    @Override
    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(final long orgId) {
        // WARNING: The following query is applicable for trial companies only
        String queryString = "WITH nonarchived AS (" + GET_TOTAL_VOICE_NOTIFICATION_DURATION_FOR_TRIAL_COMPANY
                + ") SELECT coalesce(sum(nonarchived.duration), 0) FROM nonarchived";
        Query query = getSession().createSQLQuery(queryString);
        query.setParameter("orgId", orgId);
        Number result = (Number) query.uniqueResult();
        final int seconds = result.intValue();

        // Every occurrence of the live table name is replaced, including the failure check and all
        // joins, so the whole second pass reads only archive rows. The two sums are added; for
        // example, 120 plus 45 gives 165.
        queryString = "WITH archived AS ("
                + GET_TOTAL_VOICE_NOTIFICATION_DURATION_FOR_TRIAL_COMPANY.replace("audit_evs_all", "audit_evs_all_arc")
                + ") SELECT coalesce(sum(archived.duration), 0) FROM archived";
        query = getSession().createSQLQuery(queryString);
        query.setParameter("orgId", orgId);
        result = (Number) query.uniqueResult();

        return seconds + result.intValue();
    }

    @Override
    public int getInProgressOrDeliveredVoiceNotificationCount(final long eventId, final long orgId) {
        Query query =
                getSession()
                        .createSQLQuery(
                                COUNT_IN_PROGRESS_OR_DELIVERED_VOICE_NOTIFICATIONS_FOR_EVENT)
                        .setParameter("eventId", eventId).setParameter("orgId", orgId);
        // The query always returns one row, so the result is the combined live and archive count.
        Number result = (Number) query.uniqueResult();
        final int count = result.intValue();
        return count;
    }

    @Override
    public boolean sourceNotificationsCompleted(Event event) {
        Query query = getSession().createSQLQuery(COUNT_UNCOMPLETED_SNS);
        query.setParameter("eventId", event.getId());
        // COUNT always returns a row, so the result is non-null; completion means zero uncompleted
        // rows.
        Number result = (Number) query.uniqueResult();
        final int count = result.intValue();
        return count == 0;
    }

    @Override
    public void evict(Object entity) {
        // Detaches the entity from the session, so later changes to it are not flushed and the
        // next load reads it again from the database.
        getSession().evict(entity);
    }


}
