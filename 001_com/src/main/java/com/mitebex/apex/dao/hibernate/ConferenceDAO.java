/*
 * Reads and writes conference calls and their participants through a Hibernate session, mixing HQL
 * on mapped entities with native SQL on the conference, participant and audit tables. A
 * participant's presence is held in dateJoined and dateLeft plus an extension state
 * (hasExtensionInProgress, willCallToExtend, dateWarnedForExtension). The active-participant
 * queries, hasInProgressExtensions and the updateExtensionStatus writers all read or set that
 * shared state, so a participant whose dateLeft is set can still count as active while an
 * extension is pending. Most writes are bulk HQL updates, mostly keyed by call SID or bridge
 * number, and several take an upgrade lock. Audit lookups join events, notifications and phone
 * call audit events to report who joined a conference and when each call hung up.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.messaging.ConferenceParticipant;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.quabelor.reb.client.admin.SubAccountInfoDTO;
import com.quabelor.reb.services.registration.RegistrationTrial;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.LockOptions;
import org.hibernate.Query;

/**
 * Each method obtains its session from getSession() on the parent class and runs one query or one
 * session operation on it; the class holds no state of its own.
 */
public class ConferenceDAO extends GenericDAOImpl {

  /**
   * Selects whole participant rows on one bridge using the same three conditions that
   * getActiveParticipants and getActiveParticipantsCount write out inline: connected and updated
   * recently, or left but still inside an extension window.
   */
  private static final String ACTIVE_PARTICIPANTS_QUERY = "from ConferenceParticipant p where p.conference.bridgeNumber = :bridgeNumber and (" +
          "(p.dateJoined is not null and p.dateLeft is null and whenUpdated >= :dateInThePast) " +
          "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'Y' and dateWarnedForExtension >= :threshold) " +
          "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'N' and willCallToExtend = 'Y' and  dateWarnedForExtension >= :threshold)" +
          ")";
  /**
   * Walks from the conference's events to their notifications, then to live notifications with the
   * same id, then to the phone call audit events of those notifications. Hang-up events are
   * dropped, and only notifications that also have a CONFERENCE_JOINED audit event are kept. A
   * notification with several call events yields several rows.
   */
  private static final String QUERY_AUDIT_PARTICIPANT_BY_CONF_ID
      = "SELECT ae "
      + "  FROM NotificationBase AS nb, "
      + "       LiveNotificationImpl as ln, "
      + "       PhoneCallAuditEvent as ae "
      + " WHERE nb.event.id IN "
      + "       (SELECT evs.id "
      + "          FROM EventImpl as evs "
      + "         WHERE evs.conference.id = :conferenceId) "
      + "   AND ln.id = nb.id "
      + "   AND ae.ntfnId = ln.id "
      + "   AND ae.apAuditEventType != 'NORMAL_HANG_UP' "
      + "   AND EXISTS(SELECT 1 "
      + "                FROM AlarmPointAuditEvent as ape, NotificationAuditEvent as nae "
      + "               WHERE ape.apAuditEventType = 'CONFERENCE_JOINED' "
      + "                 AND nae.notificationId = ae.ntfnId "
      + "                 AND ape.id=nae.id) "
      + "ORDER BY ae.timestamp DESC";

  /**
   * DISTINCT is needed because one person can launch several messages for the same event, and each
   * one would otherwise repeat the conference. Only conferences with no end time are returned,
   * newest start first.
   */
  private static final String QUERY_BY_INITIATOR =
      "SELECT DISTINCT conf "
          + "  FROM EnhancedMessageImpl as em, "
          + "       Conference conf, "
          + "       EventImpl e "
          + " WHERE em.launcher.id = :personId "
          + "   AND e.id = em.eventId "
          + "   AND conf.id = e.conference.id "
          + "   AND conf.endTime IS NULL "
          + "ORDER BY conf.startTime DESC";

  /**
   * Ascending creation time puts the earliest message on the conference's events first, and that
   * first name is what getInitiatingScenarioName returns.
   */
  private static final String QUERY_INIT_SCENARIO
      = "SELECT em.name "
      + "  FROM EnhancedMessageImpl as em, "
      + "       EventImpl as ev, "
      + "       Conference conf "
      + " WHERE em.eventId = ev.id "
      + "   AND ev.conference = conf "
      + "   AND conf.id = :conferenceId "
      + "ORDER BY em.creationTime ASC";

  /**
   * Same join and filters as QUERY_AUDIT_PARTICIPANT_BY_CONF_ID, but the conference is found from
   * one of its events. Any event of a conference therefore returns the audit rows for all events
   * of that conference.
   */
  private static final String QUERY_PARTICIPANT_BY_EVENT_ID
      = "SELECT ae "
      + "  FROM NotificationBase AS nb, "
      + "       LiveNotificationImpl as ln, "
      + "       PhoneCallAuditEvent as ae "
      + " WHERE nb.event.id IN "
      + "       (SELECT evs.id "
      + "          FROM EventImpl as evs "
      + "         WHERE evs.conference.id = "
      + "               (SELECT e.conference.id "
      + "                  FROM EventImpl as e "
      + "                 WHERE e.id=:eventId)) "
      + "   AND ln.id = nb.id "
      + "   AND ae.ntfnId = ln.id "
      + "   AND ae.apAuditEventType != 'NORMAL_HANG_UP' "
      + "   AND EXISTS(SELECT 1 "
      + "                FROM AlarmPointAuditEvent as ape, NotificationAuditEvent as nae "
      + "               WHERE ape.apAuditEventType = 'CONFERENCE_JOINED' "
      + "                 AND nae.notificationId = ae.ntfnId "
      + "                 AND ape.id=nae.id) "
      + "ORDER BY ae.timestamp DESC";

  /**
   * Native SQL on the audit table; newest first, so the first row is the latest normal hang-up
   * recorded for that notification and call.
   */
  private static final String QUERY_END_TIME
      = "SELECT a.creation_date "
      + " FROM audit_evs_all a "
      + " WHERE  a.ntfn_id = :ntfnId AND a.ap_audit_ev_type = 'NORMAL_HANG_UP' AND a.call_uid = :callerSID "
      + "ORDER BY a.creation_date DESC";



  /**
   * Native SQL: each participant's stay is turned into epoch seconds and rounded before summing,
   * and a stay with no date_left is measured up to now(). Example: joined 10:00:00 and left
   * 10:02:30.4 gives 150; still connected after 10 minutes adds 600; the total is 750. Rows never
   * joined are skipped, and coalesce returns 0 when the organization has no rows.
   */
  private static final String GET_TOTAL_CONFERENCE_PARTICIPATION_DURATION_IN_SECONDS =
      "SELECT "
    + "    coalesce(sum( "
    + "        round( "
    + "            EXTRACT(EPOCH FROM (coalesce(date_left, now()))) "
    + "            - EXTRACT(EPOCH FROM (date_joined)) "
    + "        ) "
    + "    ), 0) AS duration "
    + "FROM "
    + "    conference_participants conference_participants "
    + "    JOIN conferences conferences ON conference_participants.conference_id = conferences.id "
    + "WHERE "
    + "    conferences.org_id = :orgId "
    + "    AND date_joined IS NOT null";


  /**
   * Hibernate's uniqueResult gives null when no participant has this call SID and throws when more
   * than one does.
   */
  public ConferenceParticipant getParticipantByCallSID(String callSID) {
    return (ConferenceParticipant) getSession()
            .createQuery("from ConferenceParticipant WHERE callSID = :callSID")
            .setString("callSID", callSID).uniqueResult();
  }

  @SuppressWarnings("unchecked")
  public List<String> getActiveParticipants(String bridgeNumber, Date threshold, Date dateInThePast) {
    // A participant counts as active in three cases. It joined, has not left, and was updated at
    // or after dateInThePast. Or it has left but has an extension in progress and was warned at or
    // after threshold. Or it has left, has no extension in progress, has willCallToExtend set, and
    // was warned at or after threshold.
    Query query = getSession()
            .createQuery("select p.callSID from ConferenceParticipant p where p.conference.bridgeNumber = :bridgeNumber and ("
                            + "(p.dateJoined is not null and p.dateLeft is null and whenUpdated >= :dateInThePast) "
                            + "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'Y' and dateWarnedForExtension >= :threshold) "
                            + "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'N' and willCallToExtend = 'Y' and  dateWarnedForExtension >= :threshold)"
                            + ")"
            )
            .setString("bridgeNumber", bridgeNumber)
            .setTimestamp("threshold", threshold)
            .setTimestamp("dateInThePast", dateInThePast);
    return HibernateCastUtil.list(query);
  }

  public int getActiveParticipantsCount(String bridgeNumber, Date threshold, Date dateInThePast) {
    // Uses the same three conditions as getActiveParticipants; HQL count(*) comes back as a Long
    // and is narrowed to int.
    return ((Long)getSession()
            .createQuery("select count(*) from ConferenceParticipant p where p.conference.bridgeNumber = :bridgeNumber and ("
                            + "(p.dateJoined is not null and p.dateLeft is null and whenUpdated >= :dateInThePast) "
                            + "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'Y' and dateWarnedForExtension >= :threshold) "
                            + "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'N' and willCallToExtend = 'Y' and  dateWarnedForExtension >= :threshold)"
                            + ")"
            )
            .setString("bridgeNumber", bridgeNumber)
            .setTimestamp("threshold", threshold)
            .setTimestamp("dateInThePast", dateInThePast)
            .uniqueResult())
            .intValue();
  }

  // Timestamp ranges are inclusive for date comparisons
  @SuppressWarnings("unchecked")
  public boolean hasOverlappingParticipant(String bridgeNumber, long participantId, Date dateJoined, Date dateLeft) {
    // Matches another participant (its own id is excluded) on the same bridge whose whole stay
    // lies within the given window. Rows with a null dateJoined or dateLeft never match, because
    // comparisons with null are not true in SQL. The method returns true when a row is found.
    Integer result = (Integer)getSession()
            .createQuery("select 1 from ConferenceParticipant p where p.conference.bridgeNumber = :bridgeNumber and p.id <> :id "
                    + "and p.dateJoined >= :dateJoined and p.dateLeft <= :dateLeft")
            .setTimestamp("dateJoined", dateJoined)
            .setTimestamp("dateLeft", dateLeft)
            .setLong("id", participantId)
            .setString("bridgeNumber", bridgeNumber)
            .uniqueResult();
    return result != null;
  }

  /**
   * Sets dateLeft of the participant with the given call SID to the given time and clears its in-progress extension flag
   */
  public void updateConferenceParticipantDateLeft(String callSID, Date dateLeftTime) {
    // Being a bulk HQL update, it goes straight to the database and does not change
    // ConferenceParticipant objects already loaded in this session.
    getSession().createQuery("update ConferenceParticipant set dateLeft = :dateLeft, hasExtensionInProgress = 'N' "
            + " WHERE callSID = :callSID")
            .setString("callSID", callSID)
            .setTimestamp("dateLeft", dateLeftTime)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  /**
   * Disconnects all active conference participants for a given conference that have not been updated since
   * dateInThePast by pushing dateLeft to given time
   */
  public void updateConferenceParticipantDateLeftByConfId(long conferenceId, Date dateInThePast, Date dateLeft) {
    // Example: with dateInThePast five minutes ago, a connected participant last updated ten
    // minutes ago gets dateLeft set, while one updated two minutes ago is kept. Participants never
    // joined or already left are not touched.
    getSession().createQuery("update ConferenceParticipant p set p.dateLeft = :dateLeft"
            + " WHERE p.conference.id = :id and p.dateJoined is not null and p.dateLeft is null and p.whenUpdated < :dateInThePast")
            .setLong("id", conferenceId)
            .setTimestamp("dateInThePast", dateInThePast)
            .setTimestamp("dateLeft", dateLeft)
            .executeUpdate();
  }

  @SuppressWarnings("unchecked")
  public List<PhoneCallAuditEvent> getParticipantsByConferenceId(long conferenceId) {
    // Returns call-in attempts recorded as CALL_IN_INITIATED audit events for the conference, not
    // ConferenceParticipant rows.
    Query query = getSession().createQuery("FROM PhoneCallAuditEvent WHERE "
      + "conferenceId = :conferenceId and apAuditEventType = 'CALL_IN_INITIATED'")
      .setLong("conferenceId", conferenceId);
    return HibernateCastUtil.list(query);
  }

  public Conference findWaitingOrActiveByNumber(String bridgeNumber, Date queryTimeOffset) {
    // The status literal is built from the ConferenceStatus constant's string form. The startTime
    // bound limits the search to conferences started after queryTimeOffset, so older ones left in
    // a non-inactive state are ignored.
    String hql = "from Conference where bridgeNumber = :bridgeNumber and status != '"
            + ConferenceStatus.INACTIVE + "' and startTime > :queryTimeOffset";
    Query query = getSession().createQuery(hql).setString("bridgeNumber", bridgeNumber)
            .setTimestamp("queryTimeOffset", queryTimeOffset);
    return HibernateCastUtil.iterateFirst(query, null);
  }

  public List<Conference> findWaitingExpiredOrActiveInvalidConferences(long millisecondsAgo, Date dateInThePast) {
    // AND binds tighter than OR, so there are two groups. The first is WAITING conferences that
    // started before dateInThePast. The second is ACTIVE conferences not updated since
    // dateInThePast whose bridge number and conference SID disagree: one is null and the other is
    // not, or both are set and differ. When both are null, none of the three tests is true.
    Query query = getSession().createQuery("from Conference where " +
            "(status = '" + ConferenceStatus.WAITING + "' and startTime < :dateInThePast) OR " +
            "(((bridgeNumber is not NULL and conferenceSid is NULL) OR (bridgeNumber is NULL and conferenceSid is not NULL) OR bridgeNumber  <> conferenceSid) " +
            "AND status = '" + ConferenceStatus.ACTIVE + "' and whenUpdated < :dateInThePast)")
            .setTimestamp("dateInThePast", dateInThePast);
    return HibernateCastUtil.list(query);
  }

  public List<Conference> findActiveOrWaitingConferences(Date queryTimeOffset) {
    // Same status and start-time filter as findWaitingOrActiveByNumber, across all bridges and
    // returned as a list.
    Query query = getSession().createQuery("from Conference where status != '"
            + ConferenceStatus.INACTIVE + "' and startTime > :queryTimeOffset")
            .setTimestamp("queryTimeOffset", queryTimeOffset);
    return HibernateCastUtil.list(query);
  }

  /**
   * Returns a list of inactive conferences that have participants that still are attached to the conferences.
   * (The date_left is not populated)
   *
   * @return  a list of incomplete conferences
   */
  public List<Conference> findInactiveIncompleteConferences(Date queryTimeOffset) {
    // Only dateLeft is tested, so a participant that never joined but has no dateLeft also marks
    // its conference; distinct makes a conference with several such participants appear once.
    Query query = getSession().createQuery("select distinct(p.conference) from ConferenceParticipant p where " +
            "p.conference.status = '" + ConferenceStatus.INACTIVE + "' and p.dateLeft is null " +
            " and p.conference.startTime > :queryTimeOffset")
            .setTimestamp("queryTimeOffset", queryTimeOffset);
    return HibernateCastUtil.list(query);
  }

  /**
   * Returns a number of participants that have not left the conference
   * @param conferenceId Conference record ID
   * @return             A number of participants that have not left the conference
   */
  public long getNumberOfParticipantsInConference(long conferenceId) {
    // Counts every row with no dateLeft, including participants that never joined, unlike
    // getParticipants, which also requires dateJoined.
    long numParticipants = ((Long)getSession().createQuery("SELECT COUNT(*) FROM ConferenceParticipant p WHERE p.conference = :conferenceId "
                                                            + " AND p.dateLeft is null ")
                                                     .setLong("conferenceId", conferenceId)
                                                     .uniqueResult()).intValue();
    return numParticipants;
  }

  /**
   * Returns the phone call audit events of participants who joined the given conference, newest first.
   */
  @SuppressWarnings("unchecked")
  public List<PhoneCallAuditEvent> getAuditParticipantsByConfId(long confId) {
    // Binds the conference id into QUERY_AUDIT_PARTICIPANT_BY_CONF_ID; see that constant for how
    // the rows are joined and filtered.
    Query query = getSession().createQuery(QUERY_AUDIT_PARTICIPANT_BY_CONF_ID)
                              .setLong("conferenceId", confId);
    return HibernateCastUtil.list(query);
  }

  public Conference findByEventId(long eventId) {
    // Reads the conference through the event's mapped conference association instead of querying
    // Conference directly.
    Query query = getSession().createQuery("select e.conference from EventImpl as e where e.id=:evId")
            .setLong("evId", eventId);
    return HibernateCastUtil.iterateFirst(query, null);
  }

  public Conference findByConferenceId(long conferenceId) {
    Query query = getSession().createQuery("FROM Conference WHERE id = :conferenceId")
            .setLong("conferenceId", conferenceId);
    return HibernateCastUtil.iterateFirst(query, null);
  }

  public Conference findByConferenceUUID(UUID conferenceUuid) {
    // setParameter without an explicit type lets Hibernate choose the binding from the UUID value
    // and the mapping.
    Query query = getSession().createQuery("FROM Conference WHERE uuid = :conferenceUuid")
            .setParameter("conferenceUuid", conferenceUuid);
    return HibernateCastUtil.iterateFirst(query, null);

  }

  public Conference getLockedConference(String bridgeNumber) {
    // LockOptions.UPGRADE makes Hibernate select with a row lock held until the transaction ends,
    // so concurrent callers on the same bridge run one after another. uniqueResult throws if two
    // conferences share the bridge number.
    return (Conference) getSession().createQuery("FROM Conference WHERE bridgeNumber = :bridgeNumber")
        .setString("bridgeNumber", bridgeNumber).setLockOptions(LockOptions.UPGRADE).uniqueResult();
  }

  public void persistUnmuteCall(String callSid) {
    // Bulk update of every participant row with this call SID; objects already loaded in the
    // session are not refreshed.
    getSession().createQuery("update ConferenceParticipant p set p.muted = 'N' "
        + " where  p.callSID = :callSid ")
        .setString("callSid", callSid)
        .executeUpdate();
  }

  public void persistMuteCall(String callSid) {
    getSession().createQuery("update ConferenceParticipant p set p.muted = 'Y' "
        + " where  p.callSID = :callSid ")
        .setString("callSid", callSid)
        .executeUpdate();
  }

  public void save(Conference conference) {
    // saveOrUpdate inserts a conference with no identifier and reattaches or updates one that
    // already has an identifier.
    getSession().saveOrUpdate(conference);
  }

  public void update(Conference conference) {
    // Hibernate's update needs an instance with an identifier, and it fails if the session already
    // holds another instance with that id.
    getSession().update(conference);
  }

  public void persistIsSpeaking(String callSid) {
    // Writes the boolean literal true, whereas the mute writers store 'Y' or 'N'.
    getSession().createQuery("update ConferenceParticipant p set p.speaking = true "
        + " where  p.callSID = :callSid ")
        .setString("callSid", callSid)
        .executeUpdate();
  }

  public void persistIsNotSpeaking(String callSid) {
    getSession().createQuery("update ConferenceParticipant p set p.speaking = false "
        + " where  p.callSID = :callSid ")
        .setString("callSid", callSid)
        .executeUpdate();
  }

  /**
   * Return a list of conferences for which the given person appears as the initiator of an active
   * conference call.
   *
   * Active conferences are discovered by locating all {@code Conference} objects with event records that were launched
   * by the given person but do not have a stored end date. Conferences that started more than one day ago are
   * left out.
   *
   * @param personId
   * @return
   */
  @SuppressWarnings("unchecked")
  public List<Conference> findByInitiator(long personId) {
    // The HQL only filters on a missing end time; the one-day cut-off described above is applied
    // in Java by the loop below.
    Query query =
      getSession().createQuery(QUERY_BY_INITIATOR).setLong("personId", personId);

    List<Conference> results = HibernateCastUtil.list(query);
    // The explicit iterator is what allows rows to be removed from the list while walking it.
    Iterator<Conference> iter = results.iterator();
    while(iter.hasNext()) {
      Conference conf = iter.next();

      //manually compute
      TimeZone gmt = TimeZone.getTimeZone("GMT");

      // The cut-off is now minus one calendar day in GMT, which has no daylight-saving shifts, so
      // the step is always exactly 24 hours.
      Calendar cutOff = Calendar.getInstance();
      cutOff.setTimeZone(gmt);
      cutOff.setTime(new Date());
      //one day back
      cutOff.add(Calendar.DATE, -1);

      Calendar started = Calendar.getInstance();
      started.setTimeZone(gmt);
      started.setTime(conf.getStartTime());

      //if startTime technically *before* cutoff, remove
      if(started.before(cutOff)) {
        iter.remove();
      }
    }

    return results;
  }

  public String getInitiatingScenarioName(long conferenceId) {
    // Passes the conference id into QUERY_INIT_SCENARIO, whose ascending order puts the earliest
    // message name first.
    Query query = getSession().createQuery(QUERY_INIT_SCENARIO)
        .setLong("conferenceId", conferenceId);

    return HibernateCastUtil.iterateFirst(query, null);
  }

  /**
   * Returns the phone call audit events of participants who joined the conference of the given event, newest first.
   */
  @SuppressWarnings("unchecked")
  public List<PhoneCallAuditEvent> getParticipantsByEventId(long eventId) {
    // If the event has no conference, the inner subquery yields no id and the query returns no
    // rows.
    Query q = getSession().createQuery(QUERY_PARTICIPANT_BY_EVENT_ID)
                          .setLong("eventId",eventId);
    return HibernateCastUtil.list(q);
  }

  public Date getParticipantEndTime(long ntfnId, String callerSID) {
    // Native SQL, because QUERY_END_TIME reads table and column names directly.
    Query query = getSession().createSQLQuery(QUERY_END_TIME)
                              .setLong("ntfnId", ntfnId).setString("callerSID", callerSID);
    return HibernateCastUtil.listFirst(query, null);
  }


  /**
   * Get total conference participation usage by summing all seconds.
   * This statement also accounts for currently active, ongoing conferences
   *
   * @param orgId The organization ID
   * @return      The sum of seconds.
   */
  public int getTotalConferenceUsageInSeconds(long orgId) {

    // Native SQL because of the epoch arithmetic and now(); the numeric type of the sum depends on
    // the database driver, hence the cast to Number.
    Query query = getSession().createSQLQuery(
        GET_TOTAL_CONFERENCE_PARTICIPATION_DURATION_IN_SECONDS
    );
    query.setParameter("orgId", orgId);

    Number result = (Number) query.uniqueResult();
    // intValue narrows the sum; a total above Integer.MAX_VALUE seconds does not fit in the
    // returned int.
    int seconds = result.intValue();

    return seconds;
  }

  public int getParticipationCount(Long personId) {
    // Counts every participant row for the person, whether or not it joined or left. setLong
    // unboxes personId, so a null personId throws before the query runs.
    return ((Long)getSession().createQuery("select count(*) from ConferenceParticipant p where " +
          "p.personId = :personId")
          .setLong("personId", personId)
          .uniqueResult())
          .intValue();
  }

  public boolean hasInProgressExtensions(String bridgeNumber, long threshold) {

    // threshold is epoch milliseconds and is turned into a Date. Only the two extension conditions
    // from getActiveParticipants are kept, so connected participants alone give false.
    int participantCount = ((Long)getSession()
            .createQuery("select count(*) from ConferenceParticipant p where p.conference.bridgeNumber = :bridgeNumber and ("
                            + "(p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'Y' and dateWarnedForExtension >= :threshold) "
                            + "or (p.dateJoined is not null and p.dateLeft is not null and hasExtensionInProgress = 'N' and willCallToExtend = 'Y' and dateWarnedForExtension >= :threshold)" +
                            ")"
            )
            .setString("bridgeNumber", bridgeNumber)
            .setTimestamp("threshold", new Date(threshold))
            .uniqueResult())
            .intValue();

    return participantCount != 0;
  }

  public void setConferenceMuteState(String bridgeNumber, boolean muted) {
    // Bulk update of every conference row with this bridge number, under an upgrade lock.
    getSession().createQuery("update Conference set muted = :muted WHERE bridgeNumber = :bridgeNumber").setString("bridgeNumber", bridgeNumber)
            .setBoolean("muted", muted)
            .setLockOptions(LockOptions.UPGRADE).executeUpdate();
  }

  public void updateConfParticipantName(Long participantId, String name) {
    // Keyed by participant id rather than call SID, unlike the other participant writers.
    getSession()
            .createQuery("update ConferenceParticipant set displayName = :displayName where id = :participantId")
            .setLong("participantId", participantId)
            .setString("displayName", name)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  @SuppressWarnings("unchecked")
  public List<ConferenceParticipant> getParticipants(Conference conf) {
    // Only participants currently connected (joined and not left); ordering by id keeps the list
    // order stable between calls.
    Query query = getSession()
            .createQuery("select p from ConferenceParticipant p where p.conference.id = :conferenceId and p.dateJoined is not null and p.dateLeft is null order by p.id")
            .setLong("conferenceId", conf.getId());
    return HibernateCastUtil.list(query);
  }

  @SuppressWarnings("unchecked")
  public List<ConferenceParticipant> getBufferedParticipantsForHistory(List<Long> participantIds, int startIndex, int bufferSize) {
    // Rows come in join order, so the ids can be paged in the order participants arrived.
    Query query = getSession()
            .createQuery("from ConferenceParticipant p where p.id in (:participantIds) order by p.dateJoined")
            .setParameterList("participantIds", participantIds);
    // A startIndex of zero or less starts at the first row; bufferSize of zero or less leaves the
    // page size unlimited. Example: startIndex 20 and bufferSize 10 return the 21st to 30th rows.
    if (startIndex > 0) {
      query.setFirstResult(startIndex);
    }
    if (bufferSize > 0) {
      query.setMaxResults(bufferSize);
    }

    return HibernateCastUtil.list(query);
  }

  @SuppressWarnings("unchecked")
  public List<Long> getConferenceParticipantIdsForHistory(long confId) {
    // Includes everyone who ever joined, connected or not, unlike getConferenceParticipantIds,
    // which keeps only those with no dateLeft.
    String query = "select p.id from ConferenceParticipant p where p.conference.id = :conferenceId and p.dateJoined is not null";
    Query q = getSession().createQuery(query).setLong("conferenceId", confId);
    return HibernateCastUtil.list(q);
  }

  @SuppressWarnings("unchecked")
  String query = "select p.id from ConferenceParticipant p where p.conference.id = :conferenceId and p.dateJoined is not null and p.memberId is not null";

  @SuppressWarnings("unchecked")
  public List<Long> getConferenceParticipantIds(long confId) {
    // Joined and not yet left; the same connected set that getParticipants returns, as ids only.
    String query = "select p.id from ConferenceParticipant p where " +
            "p.conference.id = :conferenceId and p.dateJoined is not null and p.dateLeft is null";
    Query q = getSession().createQuery(query).setLong("conferenceId", confId);
    return HibernateCastUtil.list(q);
  }

  @SuppressWarnings("unchecked")
  public List<Long> getPlivoParticipantIds(Conference conference) {
    // Plivo participants are identified by a non-null member id
    String query = "select p.id from ConferenceParticipant p where "
            + "p.conference.id = :conferenceId and p.dateJoined is not null and p.dateLeft is null "
            + "and p.memberId is not null" ;
    // conference must be non-null, since its id is read before the query runs; the result is the
    // subset of getConferenceParticipantIds that has a member id.
    Query q = getSession().createQuery(query).setLong("conferenceId", conference.getId());
    return HibernateCastUtil.list(q);
  }

  @SuppressWarnings("unchecked")
  public List<Long> getPlivoParticipantIdsForHistory(Conference conference) {
    // Plivo participants are identified by a non-null member id
    String query = "select p.id from ConferenceParticipant p where "
            + "p.conference.id = :conferenceId and p.dateJoined is not null "
            + "and p.memberId is not null" ;
    // Like getPlivoParticipantIds but without the dateLeft test, so participants who already left
    // are included.
    Query q = getSession().createQuery(query).setLong("conferenceId", conference.getId());
    return HibernateCastUtil.list(q);
  }

  /**
   * Looks up registration trials by sub-account SID; getSubAccount reads at most one row.
   */
  private static final String QUERY_REGISTRATION_TRIAL_BY_ACCOUNT_SID =
        "from RegistrationTrial where subAccountSid = :subAccountSid";

  @SuppressWarnings("unchecked")
  public SubAccountInfoDTO getSubAccount(String accountSid ) {
    SubAccountInfoDTO subAccountInfoDTO = null;
    // setMaxResults(1) fetches a single row; with no order by, which trial is picked when several
    // share the SID is left to the database.
    Query q = getSession().createQuery(QUERY_REGISTRATION_TRIAL_BY_ACCOUNT_SID)
            .setParameter("subAccountSid", accountSid)
            .setFetchSize(1)
            .setMaxResults(1);

    List<RegistrationTrial> it = HibernateCastUtil.list(q);
    // Returns null when no trial matches; otherwise builds the DTO from the given SID, the trial's
    // token and its organization's hostname prefix.
    if (!it.isEmpty()) {
      subAccountInfoDTO = new SubAccountInfoDTO();
      subAccountInfoDTO.setSid(accountSid);
      subAccountInfoDTO.setToken(it.get(0).getSubAccountToken());
      subAccountInfoDTO.setHostNamePrefix(it.get(0).getOrganization().getHostnamePrefix());
    }
    return subAccountInfoDTO;
  }

  public void updateParticipantMuteState(String callSid, boolean muted) {
    // Same effect as persistMuteCall and persistUnmuteCall, but the value comes from a boolean
    // parameter and the update takes an upgrade lock.
    getSession().createQuery("update ConferenceParticipant set muted = :muted "
            + "WHERE callSID = :callSID")
            .setString("callSID", callSid)
            .setBoolean("muted", muted)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  @SuppressWarnings("unchecked")
  public List<Conference> findActiveOrWaitingConferencesForOrgs(List<Long> orgIds) {
    // CollectionUtils.isEmpty treats null as empty, so a null or empty list returns an immutable
    // empty list without running a query with an empty in clause.
    if (CollectionUtils.isEmpty(orgIds)) {
      return Collections.emptyList();
    }

    // Unlike findActiveOrWaitingConferences, there is no start-time bound here.
    Query query = getSession().createQuery("FROM Conference WHERE status != '"
        + ConferenceStatus.INACTIVE + "' AND orgId in (:orgIds)")
        .setParameterList("orgIds", orgIds);

    return HibernateCastUtil.list(query);
  }

  public void updateExtensionStatusAndDateComplete(String callSid) {
    // Clears the extension and reopens the participant: with dateLeft and willCallToExtend null,
    // it counts as active again under the first condition of getActiveParticipants, provided
    // whenUpdated is recent enough.
    getSession().createQuery("update ConferenceParticipant set hasExtensionInProgress = 'N', " +
            "dateLeft = NULL, willCallToExtend = NULL WHERE callSID = :callSID")
            .setString("callSID", callSid)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  public void updateExtensionStatusComplete(String callSid) {
    // Only the flag is cleared. A participant with dateLeft set and no willCallToExtend of 'Y'
    // then drops out of the active and in-progress queries.
    getSession().createQuery("update ConferenceParticipant set hasExtensionInProgress = 'N' " +
            "WHERE callSID = :callSID")
            .setString("callSID", callSid)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  public void updateExtensionStatusCompleteWillCall(String callSid) {
    // Setting willCallToExtend to 'Y' moves the participant into the third active condition, which
    // holds until dateWarnedForExtension falls before the caller's threshold.
    getSession().createQuery("update ConferenceParticipant set hasExtensionInProgress = 'N', willCallToExtend = 'Y' " +
            "WHERE callSID = :callSID")
            .setString("callSID", callSid)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  public void updateExtensionStatusInProgress(String callSid, Date dateWarned) {
    // Together with a set dateLeft, this satisfies the second active condition for as long as
    // dateWarned is at or after the threshold passed to the active and extension queries.
    getSession().createQuery("update ConferenceParticipant set hasExtensionInProgress = 'Y', " +
            "dateWarnedForExtension = :dateWarned " +
            "WHERE callSID = :callSID")
            .setString("callSID", callSid)
            .setTimestamp("dateWarned", dateWarned)
            .setLockOptions(LockOptions.UPGRADE)
            .executeUpdate();
  }

  public boolean updateNumRetriesForConferenceParticipants(@NotNull String bridgeNumber, @NotNull String callSid, int maxRetries) {
    // The limit test and the increment happen in one statement rather than a separate read and
    // write, and the EXISTS clause ties the call SID to a conference on this bridge. Example with
    // maxRetries 3: counts 0, 1 and 2 are raised and give true; at 3 nothing changes and the
    // method returns false.
    int result = getSession()
        .createSQLQuery("UPDATE conference_participants p "
            + "SET num_retries = num_retries + 1 "
            + "WHERE call_sid = :callSID "
            + "AND num_retries < :maxRetries "
            + "AND "
            + "EXISTS (SELECT * FROM conferences c WHERE c.id = p.conference_id AND c.bridge_number = :bridgeNumber)")
        .setString("callSID", callSid)
        .setParameter("maxRetries", maxRetries)
        .setParameter("bridgeNumber", bridgeNumber)
        .executeUpdate();

    return result > 0;
  }

}
