/*
 * Reads live-notification report data with native SQL over notifications_summary joined to events,
 * devices, recipients and persons, in five views: pending, delivered, responded, failed and all.
 * Each view has one FROM/WHERE tail that feeds a count query, a sorted and paged report query, and
 * an export query, so for the same arguments a count covers the same set of rows the report pages
 * through. The SQL constants carry text tokens (:filter, :mspClause, :calculateElapsedTime) that
 * the helper methods replace before the query is created. setNamedParameters then binds whichever
 * real parameters remain in the final SQL. Declared scalars and alias-to-bean transformers map
 * each result row onto a row bean. Separate methods return the per-status counters, an event
 * count, and the domain and device-type choices used by the filters.
 */
package com.quabelor.reb.services.report;

import static com.mitebex.foundation.utility.StringUtility.isEmptyString;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.types.DeviceTypeUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.NotificationSortColumn;
import com.quabelor.reb.client.reporting.NotificationsCountReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO.FilterColumn;
import com.quabelor.reb.client.reporting.livenotifications.rows.AllRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.DeliveredRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.ExportRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.FailedRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.PendingRowImpl;
import com.quabelor.reb.client.reporting.livenotifications.rows.RespondedRowImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

/**
 * Implements LiveNotificationsReportDAO on top of GenericDAOImpl and gets the Hibernate session
 * for every query from the inherited getSession.
 */
public class NotificationsSummaryReportDAOImpl extends GenericDAOImpl  implements LiveNotificationsReportDAO {

  /**
   * Name of the audit event table. It appears inside the export subselects and is also registered
   * as a Hibernate query space, so the session flushes pending changes to that table before these
   * native queries read it.
   */
  private static final String AUDIT_EVS_ALL = "AUDIT_EVS_ALL";
  /**
   * Query space registered on the count, report, export, counter and event-count queries. The
   * domain-name and device-type lookups do not register it.
   */
  private static final String NOTIFICATIONS_SUMMARY = "NOTIFICATIONS_SUMMARY";

  /**
   * Text token, not a real bind parameter. addOrgFilters replaces it with EVENT_ID_FILTER_SQL or
   * removes it before Hibernate parses the SQL. If it were left in, Hibernate would read it as a
   * parameter that no branch of setNamedParameters binds.
   */
  private static final String EVENT_FILTER_CLAUSE = ":mspClause";
  /**
   * Company restriction. Its :orgId is bound by setNamedParameters only because this text is now
   * part of the query.
   */
  private static final String EVENT_ID_FILTER_SQL = " and ev.COMPANY_ID = :orgId";

  /**
   * Token that addCustomFilters replaces with zero or more of the three clauses below. Each clause
   * starts with ' and', so they can follow an existing WHERE in any order.
   */
  private static final String CUSTOM_FILTER = ":filter";
  private static final String CUSTOM_FILTER_EVENT_DOMAIN_SQL = " and ev.EV_DMN_ID = :domainId ";
  private static final String CUSTOM_FILTER_DEVICE_TYPE_SQL = " and dvc.DVC_TYPE = :deviceType ";
  /**
   * Strict less-than. Combined with the export ORDER BY ns.NTFN_ID DESC, passing the last id
   * already seen returns only older rows: 500 yields ids 499 and below.
   */
  private static final String CUSTOM_FILTER_NOTIFICATION_ID_SQL = " and ns.NTFN_ID < :notificationId ";

  private static final String JOIN_FROM = " FROM " + "  notifications_summary ns "
      + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) " + " INNER JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " INNER JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " INNER JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) ";


  private static final String JOIN_FROM_FOR_RESPONSES =
      " FROM " + "  notifications_summary ns "
          + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
          + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
          + " LEFT JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
          + " LEFT JOIN persons person ON ( dvc.person_id = person.person_id ) "
          + " LEFT JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
          + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
          + " LEFT JOIN persons person2 ON ( person2.person_id = ns.dvc_id ) ";

  private static final String QUERY_NOTIFICATIONS_EXPORT_COMMON_SQL =
      "select ns.NTFN_ID AS notificationId, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId, "
          + " ev.DMN_NAME AS eventDomain, "
          + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, ev.INCIDENT_ID as incidentId, "
          + " ev.COMPANY_NAME as companyName, " + " person.FIRST_NAME as firstName, "
          + " person.LAST_NAME as lastName, " + " person1.TARGET_NAME as targetName, " + " ev.SENDER as sender, "
          + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens,";

  private static final String QUERY_NOTIFICATIONS_EXPORT_RESPONDED_SQL =
      "select ns.NTFN_ID AS notificationId, COALESCE(person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')', "
          + "   person2.FIRST_NAME || ' ' || person2.LAST_NAME || ' (' || dvc1.TARGET_NAME || ')') AS userName, "
          + " ev.EV_ID AS eventId, " + " ev.DMN_NAME AS eventDomain, "
          + " COALESCE(orgDvcName.NAME, 'Browser') AS deviceName, " + " COALESCE(dvc.DVC_TYPE, 'BROWSER') AS deviceType, "
          + " ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " COALESCE(person.FIRST_NAME, person2.FIRST_NAME) as firstName, "
          + " COALESCE(person.LAST_NAME, person2.LAST_NAME) as lastName, "
          + " CASE WHEN dvc.dvc_id IS NOT NULL THEN person1.TARGET_NAME ELSE dvc1.TARGET_NAME END as targetName, "
          + " ev.SENDER as sender, " + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens,";


  /**
   * Single-row aggregate over the same exclusive date window. pending counts only rows whose event
   * is still ACTIVE. total counts every non-DELINKED row except RESPONDED rows that have no dvc
   * match. Example: PENDING with an active event, PENDING with an ended event and RESPONDED with
   * no dvc give pending 1, responded 1, total 2. The LEFT OUTER JOIN keeps device-less rows so
   * those cases can be told apart.
   */
  private static final String QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER =
      "select sum(case when audit_type in ('PENDING') AND ev.status = 'ACTIVE' then 1 else 0 end) as pending, "
          + " sum(case when audit_type = 'DELIVERED' then 1 else 0 end) as delivered, "
          + " sum(case when audit_type = 'RESPONDED' then 1 else 0 end) as responded, "
          + " sum(case when audit_type = 'FAILED' then 1 else 0 end) AS failed, "
          + " sum(case when audit_type = 'RESPONDED' and dvc.dvc_id is null then 0 else 1 end) as total "
          + " FROM " + "  notifications_summary ns " + "   INNER JOIN evs ev ON (ns.ev_id = ev.ev_id) "
          + "   LEFT OUTER JOIN dvc ON (ns.dvc_id = dvc.dvc_id) " + " WHERE  ns.audit_type <> 'DELINKED' "
          + " AND ns.min_when_created > :startDate " + " AND ns.min_when_created < :endDate "
          + "" + EVENT_FILTER_CLAUSE;

  /**
   * Counts distinct events that have an EVENT_CREATED or EVENT_CREATED_XML audit row inside the
   * open date range. The company condition is written in directly, so it always applies, and orgId
   * 0 matches only company id 0 instead of acting as a wildcard.
   */
  private static final String EVENT_COUNTER =
      "select count(distinct(ne.EV_ID)) from AUDIT_EVS_ALL ne, EVS ev "
          + " where ne.WHEN_CREATED > :startDate and ne.WHEN_CREATED < :endDate "
          + "and ne.AP_AUDIT_EV_TYPE in (:creationTypes) and ev.EV_ID = ne.EV_ID "
          + "and ev.COMPANY_ID = :orgId";


  /**
   * Both date bounds are exclusive, so a row created exactly at startDate or endDate is left out.
   * DELINKED rows never appear in the all view.
   */
  private static final String ALL_LIVE_NOTIFICATIONS_FILTER =
      " where ns.min_when_created > :startDate "
          + " and ns.min_when_created < :endDate "
          + " and ns.audit_type <> 'DELINKED' " + "";
  /**
   * Tail shared by the all-view report, count and export queries. The INNER JOINs to dvc, persons
   * and recipients drop any row whose recipient has no device and owning person. Responses from a
   * recipient without a dvc row, which the responded view keeps, are therefore absent here.
   */
  private static final String ALL_LIVE_NOTIFICATIONS_COMMON = " FROM "
      + "  notifications_summary ns " + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
      + " INNER JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " INNER JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " INNER JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
      + ALL_LIVE_NOTIFICATIONS_FILTER + CUSTOM_FILTER + EVENT_FILTER_CLAUSE;

  /**
   * getReportQuery sorts by position using TotalNotificationsColumn.ordinal() + 1, so ordinal 0
   * sorts on notificationId and ordinal 1 on companyName. Adding, removing or moving a column here
   * shifts every sort choice after it.
   */
  private static final String QUERY_ALL_LIVE_NOTIFICATIONS =
      "select ns.ntfn_id AS notificationId, ev.COMPANY_NAME as companyName, "
          + "person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, "
          + "ev.EV_ID AS eventId,  ev.UUID AS eventUuid,  ev.DMN_NAME AS eventDomain, "
          + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, "
          + "ns.delivered_when_created AS deliveredTime, ns.responded_when_created AS responseTime, "
          + "ns.response AS response, ns.failed_when_created AS failedTime"
          + ALL_LIVE_NOTIFICATIONS_COMMON;
  /**
   * Uses the identical tail as QUERY_ALL_LIVE_NOTIFICATIONS so the count equals the number of rows
   * paging can reach.
   */
  private static final String COUNT_ALL_LIVE_NOTIFICATIONS =
      "select count(1) " + ALL_LIVE_NOTIFICATIONS_COMMON;
  /**
   * Select list only; getExportAllNotifications appends ALL_LIVE_NOTIFICATIONS_COMMON. Each
   * correlated subselect finds the creating audit row through ns.create_audit_ev_id, then that
   * row's root notification's subscription rows. MAX keeps the result to one value even when
   * several rows match. Here status comes from ns.audit_type, while each per-status export writes
   * a fixed literal instead.
   */
  private static final String QUERY_ALL_NOTIFICATIONS_EXPORT_SQL =
      "select ns.NTFN_ID AS notificationId, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId, "
          + " ev.DMN_NAME AS eventDomain, " + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, "
          + "ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " person.FIRST_NAME as firstName, " + " person.LAST_NAME as lastName, "
          + " person1.TARGET_NAME as targetName, " + " ev.SENDER as sender, "
          + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens, ns.delivered_when_created AS deliveredTime, "
          + "ns.response AS response, ns.responded_when_created AS respondedTime, ns.audit_type AS status";

  /**
   * Failed rows inside the exclusive date window. There is no event-status check, so failures of
   * events that are no longer active stay listed.
   */
  private static final String FAILURE_LIVE_NOTIFICATIONS_FILTER = " where ns.min_when_created > :startDate "
      + " and ns.min_when_created < :endDate " + " and ns.audit_type = 'FAILED' ";
  /**
   * Tail shared by the failed report, count and export queries. Every row needs a device, its
   * person and both recipient rows because of the INNER JOINs.
   */
  private static final String FAILURE_LIVE_NOTIFICATIONS = " FROM "
      + "  notifications_summary ns " + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
      + " INNER JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " INNER JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " INNER JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
      + FAILURE_LIVE_NOTIFICATIONS_FILTER + EVENT_FILTER_CLAUSE + CUSTOM_FILTER + "";
  /**
   * Positional sort applies here as well: FailedNotificationsColumn.ordinal() + 1 picks a column
   * from this list, with notificationId at position 1.
   */
  private static final String QUERY_FAILED_NOTIFICATIONS_REPORT =
      "select ns.NTFN_ID AS notificationId, ev.COMPANY_NAME as companyName, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId,  ev.UUID AS eventUuid,  ev.DMN_NAME AS eventDomain, "
          + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, ns.failed_when_created AS failedTime"
          + FAILURE_LIVE_NOTIFICATIONS;
  /**
   * Selects null for deliveredTime, response and respondedTime, and the FAILURE constant's string
   * form as status. This gives the same aliases as the other exports, which matters because
   * addCommonExportScalars declares every one of them for this query too.
   */
  private static final String QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL =
      "select ns.NTFN_ID AS notificationId, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId, "
          + " ev.DMN_NAME AS eventDomain, " + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, "
          + "ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " person.FIRST_NAME as firstName, " + " person.LAST_NAME as lastName, "
          + " person1.TARGET_NAME as targetName, " + " ev.SENDER as sender, "
          + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens, "
          + "null AS deliveredTime, null AS response, null AS respondedTime, '"
          + LiveNotificationReportState.FAILURE + "' AS status";
  private static final String COUNT_FAILED_LIVE_NOTIFICATIONS =
      "select count(1) " + FAILURE_LIVE_NOTIFICATIONS;

  /**
   * Responded rows inside the exclusive date window, with no event-status check.
   */
  private static final String RESPONDED_LIVE_NOTIFICATIONS_FILTER =
      " where ns.min_when_created > :startDate "
          + "and ns.min_when_created < :endDate "
          + "and ns.audit_type =  'RESPONDED' ";
  /**
   * Only evs and the recipient row are inner joins here. dvc and its person chain are LEFT joined,
   * and person2 joins straight on ns.dvc_id. A row whose recipient id is a person rather than a
   * device still appears, with dvc, person and person1 all null.
   */
  private static final String RESPONDED_LIVE_NOTIFICATIONS_COMMON = " FROM "
      + "  notifications_summary ns " + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " LEFT JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " LEFT JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " LEFT JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
      + " LEFT JOIN persons person2 ON ( person2.person_id = ns.dvc_id ) "
      + RESPONDED_LIVE_NOTIFICATIONS_FILTER + EVENT_FILTER_CLAUSE + CUSTOM_FILTER;

  /**
   * Concatenation with || yields null when any part is null, which lets COALESCE move to the
   * person2 expression when the device chain found nothing. A device row gives 'First Last (device
   * target)'. Otherwise the result is 'First Last (recipient target)' with deviceName 'Browser'
   * and deviceType 'BROWSER'.
   */
  private static final String QUERY_RESPONDED_NOTIFICATIONS_REPORT =
      "select ns.NTFN_ID AS notificationId, ev.COMPANY_NAME as companyName, COALESCE(person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')', "
          + "   person2.FIRST_NAME || ' ' || person2.LAST_NAME || ' (' || dvc1.TARGET_NAME || ')') AS userName, "
          + " ev.EV_ID AS eventId, " + " ev.UUID AS eventUuid, " + " ev.DMN_NAME AS eventDomain, "
          + " COALESCE(orgDvcName.NAME, 'Browser') AS deviceName, "
          + " COALESCE(dvc.DVC_TYPE, 'BROWSER') AS deviceType, "
          + " ns.delivered_when_created AS deliveredTime, ns.responded_when_created AS responseTime, ns.response AS response"
          + RESPONDED_LIVE_NOTIFICATIONS_COMMON;
  /**
   * Same fallbacks as the responded report. targetName takes person1's target when a dvc row
   * exists and otherwise the recipient row's own target name. firstName and lastName fall back to
   * person2 the same way.
   */
  private static final String QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL =
      "select ns.NTFN_ID AS notificationId, COALESCE(person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')', "
          + "   person2.FIRST_NAME || ' ' || person2.LAST_NAME || ' (' || dvc1.TARGET_NAME || ')') AS userName, "
          + " ev.EV_ID AS eventId, " + " ev.DMN_NAME AS eventDomain, "
          + " COALESCE(orgDvcName.NAME, 'Browser') AS deviceName, "
          + " COALESCE(dvc.DVC_TYPE, 'BROWSER') AS deviceType, "
          + " ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " COALESCE(person.FIRST_NAME, person2.FIRST_NAME) as firstName, "
          + " COALESCE(person.LAST_NAME, person2.LAST_NAME) as lastName, "
          + " CASE WHEN dvc.dvc_id IS NOT NULL THEN person1.TARGET_NAME ELSE dvc1.TARGET_NAME END as targetName, "
          + " ev.SENDER as sender, " + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens, ns.delivered_when_created AS deliveredTime, "
          + "ns.response AS response, ns.responded_when_created AS respondedTime, '"
          + LiveNotificationReportState.RESPONDED + "' AS status";
  /**
   * Counts over RESPONDED_LIVE_NOTIFICATIONS_COMMON, so device-less responses are included here
   * even though the all-view tail drops them.
   */
  private static final String COUNT_RESPONDED_LIVE_NOTIFICATIONS =
      "select count(1)" + RESPONDED_LIVE_NOTIFICATIONS_COMMON;

  /**
   * Delivered rows inside the exclusive date window.
   */
  private static final String DELIVERED_LIVE_NOTIFICATIONS_FILTER =
      " where ns.min_when_created > :startDate "
          + " and ns.min_when_created < :endDate "
          + " and ns.audit_type = 'DELIVERED' " + "";
  private static final String DELIVERED_LIVE_NOTIFICATIONS = " FROM "
      + "  notifications_summary ns " + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
      + " INNER JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " INNER JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " INNER JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
      + DELIVERED_LIVE_NOTIFICATIONS_FILTER + EVENT_FILTER_CLAUSE + CUSTOM_FILTER + "";
  /**
   * deliveredTime gets its UTC timestamp type from getDeliveredNotifications. The remaining
   * aliases are typed by addCommonReportScalars.
   */
  private static final String QUERY_DELIVERED_NOTIFICATIONS_REPORT =
      "select ns.NTFN_ID AS notificationId, ev.COMPANY_NAME as companyName, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId,  ev.UUID AS eventUuid,  ev.DMN_NAME AS eventDomain, "
          + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, ns.delivered_when_created as deliveredTime"
          + DELIVERED_LIVE_NOTIFICATIONS;
  /**
   * Selects null for response and respondedTime and the DELIVERED constant's string as status, so
   * its alias set matches the other export queries.
   */
  private static final String QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL =
      "select ns.NTFN_ID AS notificationId, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId, "
          + " ev.DMN_NAME AS eventDomain, " + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, "
          + "ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " person.FIRST_NAME as firstName, " + " person.LAST_NAME as lastName, "
          + " person1.TARGET_NAME as targetName, " + " ev.SENDER as sender, "
          + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens, ns.delivered_when_created AS deliveredTime, "
          + "null AS response, null AS respondedTime, '"
          + LiveNotificationReportState.DELIVERED + "' AS status";
  private static final String COUNT_DELIVERED_LIVE_NOTIFICATIONS =
      "select count(1)" + DELIVERED_LIVE_NOTIFICATIONS;

  /**
   * Pending rows are kept only while their event's status is ACTIVE, which matches the pending sum
   * in QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER.
   */
  private static final String PENDING_LIVE_NOTIFICATIONS_FILTER = " where ns.min_when_created > :startDate "
      + " and ns.min_when_created < :endDate " + " and  ns.audit_type = 'PENDING' "
      + " AND ev.status = 'ACTIVE'";
  private static final String PENDING_LIVE_NOTIFICATIONS = " FROM "
      + "  notifications_summary ns " + " INNER JOIN evs ev ON ( ns.ev_id = ev.ev_id ) "
      + " INNER JOIN dvc dvc ON ( dvc.dvc_id = ns.dvc_id ) "
      + " INNER JOIN recipients dvc1 ON ( dvc1.recipient_id = ns.dvc_id ) "
      + " INNER JOIN persons person ON ( dvc.person_id = person.person_id ) "
      + " INNER JOIN recipients person1 ON ( person.person_id = person1.recipient_id ) "
      + " LEFT JOIN org_dvc_names orgDvcName ON ( dvc1.org_dvc_name_id = orgDvcName.org_dvc_name_id ) "
      + PENDING_LIVE_NOTIFICATIONS_FILTER + EVENT_FILTER_CLAUSE + CUSTOM_FILTER + "";
  /**
   * :calculateElapsedTime is a text token that processElapsedTime replaces with a
   * seconds-since-creation expression before Hibernate parses the SQL. If it were left in, it
   * would be read as an unbound parameter.
   */
  private static final String QUERY_PENDING_NOTIFICATIONS_REPORT =
      "select ns.NTFN_ID AS notificationId, ev.COMPANY_NAME as companyName, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId,  ev.UUID AS eventUuid,  ev.DMN_NAME AS eventDomain, "
          + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, :calculateElapsedTime as elapsedTime"
          + PENDING_LIVE_NOTIFICATIONS;
  /**
   * Pending exports have no delivery or response yet, so those columns are null and status is the
   * PENDING constant's string.
   */
  private static final String QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL =
      "select ns.NTFN_ID AS notificationId, person.FIRST_NAME || ' ' || person.LAST_NAME || ' (' || person1.TARGET_NAME || ')' AS userName, ev.EV_ID AS eventId, "
          + " ev.DMN_NAME AS eventDomain, " + " orgDvcName.NAME AS deviceName, dvc.DVC_TYPE AS deviceType, "
          + "ev.INCIDENT_ID as incidentId, " + " ev.COMPANY_NAME as companyName, "
          + " person.FIRST_NAME as firstName, " + " person.LAST_NAME as lastName, "
          + " person1.TARGET_NAME as targetName, " + " ev.SENDER as sender, "
          + " ns.min_when_created AS creationDate, "
          + "(SELECT MAX(ne1.AP_AUDIT_MSG) FROM "
          + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL
          + " ne1 WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "   AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes)  ) AS subscriptionName, "
          + " (SELECT MAX(ne1.TOKEN_MSG) FROM " + AUDIT_EVS_ALL + " ne, " + AUDIT_EVS_ALL + " ne1 "
          + "   WHERE ne.audit_ev_id = ns.create_audit_ev_id AND ne1.NTFN_ID = ne.ROOT_NTFN_ID "
          + "     AND ne1.AP_AUDIT_EV_TYPE in (:createSubscriptionTypes) ) AS subscriptionDomain, "
          + " (SELECT ne.TOKEN_MSG FROM " + AUDIT_EVS_ALL + " ne WHERE ne.audit_ev_id = ns.create_audit_ev_id) AS tokens, null AS deliveredTime, "
          + "null AS response, null AS respondedTime, '"
          + LiveNotificationReportState.PENDING + "' AS status";
  private static final String COUNT_PENDING_LIVE_NOTIFICATIONS =
      "select count(1)" + PENDING_LIVE_NOTIFICATIONS;

  /**
   * Domain names defined for either the caller's organization or the second, sudo organization,
   * de-duplicated and sorted by name in the database.
   */
  private static final String QUERY_DOMAIN_NAMES =
      "select distinct(name) from ev_dmn"
          + " where org_id = :orgId or org_id = :sudoOrgId" + " order by name";

  /**
   * Device types in use by recipients of either organization. Joining dvc_id to recipient_id ties
   * each device to the recipient row that carries org_id.
   */
  private static final String QUERY_DEVICE_TYPES =
      "select distinct(d.DVC_TYPE) as type from DVC d, RECIPIENTS r" + " where d.dvc_id = r.recipient_id "
          + "and (r.org_id = :orgId or r.org_id = :sudoOrgId)" + " order by DVC_TYPE";

  @Override
  public int getPendingNotificationsCount(long orgId, String[] filters, Date startDate, Date endDate) {
    SQLQuery query = getCountQuery(COUNT_PENDING_LIVE_NOTIFICATIONS, orgId, filters, startDate,
        endDate);
    // count(1) comes back as a single numeric value whose Java type depends on the driver, so it
    // is read through Number before narrowing to int.
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getPendingNotifications(long orgId,
      LiveNotificationsReportDTO.PendingNotificationsColumn sortColumn, boolean ascending,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {
    // sortColumn must not be null, because getReportQuery reads its ordinal to build the ORDER BY
    // position.
    SQLQuery query = getReportQuery(QUERY_PENDING_NOTIFICATIONS_REPORT, orgId,
        sortColumn, ascending, filters, startDate, endDate, index, pageSize);
    // Declared here because only the pending report selects elapsedTime. It is the number of
    // seconds since ns.min_when_created, measured at query time.
    query.addScalar("elapsedTime", StandardBasicTypes.LONG);
    // aliasToBean matches each declared alias to a PendingRowImpl setter of the same name, so
    // every declared alias needs a matching property.
    query.setResultTransformer(Transformers.aliasToBean(PendingRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportPendingNotifications(long orgId,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {

    // Export SQL is the export select list plus the same tail the pending count uses.
    // processElapsedTime finds no token in it and leaves it unchanged.
    SQLQuery query = getExportQuery(QUERY_PENDING_NOTIFICATIONS_EXPORT_SQL + PENDING_LIVE_NOTIFICATIONS,
        orgId, filters, startDate, endDate, index, pageSize);
    query.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public int getFailedNotificationsCount(long orgId, String[] filters, Date startDate, Date endDate) {
    SQLQuery query = getCountQuery(COUNT_FAILED_LIVE_NOTIFICATIONS, orgId, filters, startDate,
        endDate);
    // Same Number-based narrowing as the pending count. The tail guarantees this count matches the
    // failed report's rows for equal arguments.
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getFailedNotifications(long orgId,
      LiveNotificationsReportDTO.FailedNotificationsColumn sortColumn, boolean ascending,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {
    SQLQuery query = getReportQuery(QUERY_FAILED_NOTIFICATIONS_REPORT, orgId, sortColumn, ascending,
        filters, startDate, endDate, index, pageSize);
    // failedTime is read through TimestampUTCUserType, the same type the date parameters are bound
    // with.
    query.addScalar("failedTime", TimestampUTCUserType.INSTANCE);
    query.setResultTransformer(Transformers.aliasToBean(FailedRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportFailedNotifications(long orgId,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {

    // The select list plus FAILURE_LIVE_NOTIFICATIONS gives one statement whose WHERE already
    // holds the failed-only filter and both tokens.
    SQLQuery query = getExportQuery(QUERY_FAILED_NOTIFICATIONS_EXPORT_SQL + FAILURE_LIVE_NOTIFICATIONS, orgId,
        filters, startDate, endDate, index, pageSize);
    query.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public int getDeliveredNotificationsCount(long orgId, String[] filters, Date startDate, Date endDate) {
    SQLQuery query = getCountQuery(COUNT_DELIVERED_LIVE_NOTIFICATIONS, orgId, filters, startDate,
        endDate);
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getDeliveredNotifications(long orgId,
      LiveNotificationsReportDTO.DeliveredNotificationsColumn sortColumn, boolean ascending,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {
    SQLQuery query = getReportQuery(QUERY_DELIVERED_NOTIFICATIONS_REPORT, orgId, sortColumn,
        ascending, filters, startDate, endDate, index, pageSize);
    // Only the delivered view adds deliveredTime on top of the common report scalars.
    query.addScalar("deliveredTime", TimestampUTCUserType.INSTANCE);
    query.setResultTransformer(Transformers.aliasToBean(DeliveredRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportDeliveredNotifications(long orgId,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {

    // Appends the delivered tail, so filters and the org clause are resolved exactly as in the
    // delivered count.
    SQLQuery query = getExportQuery(QUERY_DELIVERED_NOTIFICATIONS_EXPORT_SQL + DELIVERED_LIVE_NOTIFICATIONS,
        orgId, filters, startDate, endDate, index, pageSize);
    query.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public int getRespondedNotificationsCount(long orgId, String[] filters, Date startDate, Date endDate) {
    SQLQuery query = getCountQuery(COUNT_RESPONDED_LIVE_NOTIFICATIONS, orgId, filters, startDate,
        endDate);
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getRespondedNotifications(long orgId,
      LiveNotificationsReportDTO.RespondedNotificationsColumn sortColumn, boolean ascending,
      String[] filters, Date startDate, Date endDate, int index, int pageSize) {
    SQLQuery query = getReportQuery(QUERY_RESPONDED_NOTIFICATIONS_REPORT, orgId, sortColumn, ascending,
        filters, startDate, endDate, index, pageSize);
    // The responded row carries both the delivery and the response time, plus the response text
    // itself.
    query.addScalar("deliveredTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("responseTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("response", StandardBasicTypes.STRING);
    query.setResultTransformer(Transformers.aliasToBean(RespondedRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportRespondedNotifications(long orgId, String[] filters,
      Date startDate, Date endDate, int index, int pageSize) {

    // Uses the responded tail with its LEFT joins, so browser-style responses also appear in the
    // export.
    SQLQuery query = getExportQuery(QUERY_RESPONDED_NOTIFICATIONS_EXPORT_SQL + RESPONDED_LIVE_NOTIFICATIONS_COMMON,
        orgId, filters, startDate, endDate, index, pageSize);
    query.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public int getAllNotificationsCount(long orgId, String[] filters, Date startDate, Date endDate) {
    SQLQuery query = getCountQuery(COUNT_ALL_LIVE_NOTIFICATIONS, orgId, filters, startDate, endDate);
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getAllNotifications(long orgId,
      LiveNotificationsReportDTO.TotalNotificationsColumn sortColumn, boolean ascending, String[] filters,
      Date startDate, Date endDate, int index, int pageSize) {
    SQLQuery query = getReportQuery(QUERY_ALL_LIVE_NOTIFICATIONS, orgId, sortColumn, ascending, filters,
        startDate, endDate, index, pageSize);
    // The all view can hold delivery, response and failure columns together. A row that did not
    // reach a stage has null in that column.
    query.addScalar("deliveredTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("responseTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("failedTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("response", StandardBasicTypes.STRING);
    query.setResultTransformer(Transformers.aliasToBean(AllRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public List<LiveNotificationsReportDTO.Row> getExportAllNotifications(long orgId, String[] filters, Date startDate,
      Date endDate, int index, int pageSize) {
    // The all-view export uses ns.audit_type for status instead of a literal, so each row keeps
    // its own state.
    SQLQuery query = getExportQuery(QUERY_ALL_NOTIFICATIONS_EXPORT_SQL + ALL_LIVE_NOTIFICATIONS_COMMON,
        orgId, filters, startDate, endDate, index, pageSize);
    query.setResultTransformer(Transformers.aliasToBean(ExportRowImpl.class));
    return HibernateCastUtil.list(query);
  }

  @Override
  public NotificationsCountReportDTO getNotificationCounters(long orgId, Date startDate, Date endDate) {
    String queryString = QUERY_ALL_LIVE_NOTIFICATIONS_COUNTER;
    // The counter SQL has no :filter token, so only the org clause is resolved. The null filters
    // passed below are never read, because the domainId, deviceType and notificationId
    // placeholders do not occur in this SQL.
    queryString = addOrgFilters(queryString, orgId);
    SQLQuery query = getSession().createSQLQuery(queryString);
    query.addSynchronizedQuerySpace(NOTIFICATIONS_SUMMARY);
    setNamedParameters(query, orgId, null, startDate, endDate);
    query.addScalar("pending", StandardBasicTypes.INTEGER);
    query.addScalar("delivered", StandardBasicTypes.INTEGER);
    query.addScalar("responded", StandardBasicTypes.INTEGER);
    query.addScalar("failed", StandardBasicTypes.INTEGER);
    query.addScalar("total", StandardBasicTypes.INTEGER);
    NotificationsCountReportDTO result = new NotificationsCountReportDTO();
    // The aggregate always returns exactly one row. When no rows match, every SUM is null, and the
    // checks below turn each null into 0.
    Object[] counts = (Object[])query.uniqueResult();
    result.setPending(counts[0] != null ? (Integer)counts[0] : 0);
    result.setDelivered(counts[1] != null ? (Integer)counts[1] : 0);
    result.setResponded(counts[2] != null ? (Integer)counts[2] : 0);
    result.setFailed(counts[3] != null ? (Integer)counts[3] : 0);
    result.setTotal(counts[4] != null ? (Integer)counts[4] : 0);
    return result;
  }

  @Override
  public long getEventCount (long orgId, Date startDate, Date endDate)
  {
    // Parameters are bound directly instead of through setNamedParameters, which has no branch for
    // creationTypes.
    SQLQuery query = getSession().createSQLQuery(EVENT_COUNTER);
    query.setParameter("orgId", orgId);
    query.setParameter("startDate", startDate, TimestampUTCUserType.INSTANCE);
    query.setParameter("endDate", endDate, TimestampUTCUserType.INSTANCE);
    // The two-element list expands IN (:creationTypes) into two bound values.
    query.setParameterList(
        "creationTypes",
        Arrays.asList(new String[] {AlarmPointAuditEventType.EVENT_CREATED.toString(),
            AlarmPointAuditEventType.EVENT_CREATED_XML.toString()}));
    // Registers both spaces so pending session changes to either table are flushed before
    // counting.
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);
    query.addSynchronizedQuerySpace(NOTIFICATIONS_SUMMARY);

    return ((Number) query.uniqueResult()).longValue();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<String> getDomainNames(long orgId, long sudoCompanyId) {
    // With no declared scalar, each row of this one-column query comes back as the bare value
    // rather than an Object array.
    SQLQuery query = getSession().createSQLQuery(QUERY_DOMAIN_NAMES);
    query.setParameter("orgId", orgId);
    query.setParameter("sudoOrgId", sudoCompanyId);
    return HibernateCastUtil.list(query);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<DeviceType> getDeviceTypes(long orgId, long sudoCompanyId) {
    SQLQuery query = getSession().createSQLQuery(QUERY_DEVICE_TYPES);
    query.setParameter("orgId", orgId);
    query.setParameter("sudoOrgId", sudoCompanyId);
    // The type column is read through DeviceTypeUserType, so the list holds DeviceType values
    // instead of raw strings.
    query.addScalar("type", new CustomType(new DeviceTypeUserType()));
    return HibernateCastUtil.list(query);
  }

  // /////////////////////////////////////////////////////////////////////////////
  // Helper methods
  // /////////////////////////////////////////////////////////////////////////////

  private SQLQuery getCountQuery(String queryString, long orgId, String[] filters, Date startDate, Date endDate) {
    // All token replacement must finish before createSQLQuery. Hibernate finds named parameters
    // when the query is created, and a leftover :filter or :mspClause would be seen as a parameter
    // nothing binds.
    queryString = addCustomFilters(queryString, filters);
    queryString = addOrgFilters(queryString, orgId);
    SQLQuery query = getSession().createSQLQuery(queryString);
    query.addSynchronizedQuerySpace(NOTIFICATIONS_SUMMARY);
    // Binding runs after creation and scans the parameter names Hibernate found, so only
    // placeholders that survived replacement receive values.
    setNamedParameters(query, orgId, filters, startDate, endDate);
    return query;
  }

  /**
   * Builds a sorted, paged report query. It resolves the three text tokens, appends a positional
   * ORDER BY, registers both query spaces, binds parameters and declares the scalars all report
   * rows share. Callers then add their view-specific scalars and result transformer. Example:
   * sortColumn ordinal 2 with ascending false appends ' ORDER BY 3 DESC'.
   */
  private SQLQuery getReportQuery(String queryString, long orgId,
      NotificationSortColumn sortColumn, boolean ascending, String[] filters, Date startDate, Date endDate, int index,
      int pageSize) {

    queryString = processElapsedTime(queryString);
    queryString = addCustomFilters(queryString, filters);
    queryString = addOrgFilters(queryString, orgId);
    // Sorting by column position means each sort enum's order has to follow the SELECT list of the
    // query it is used with.
    queryString += " ORDER BY " + (sortColumn.ordinal() + 1) + (ascending ? " ASC" : " DESC");
    SQLQuery query = getSession().createSQLQuery(queryString);
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);
    query.addSynchronizedQuerySpace(NOTIFICATIONS_SUMMARY);
    setNamedParameters(query, orgId, filters, startDate, endDate);
    addCommonReportScalars(query);

    // index is a zero-based row offset. A pageSize of 0 or less leaves the result unlimited.
    // Example: index 50 with pageSize 25 returns rows 51 to 75 of the sorted result.
    query.setFirstResult(index);
    if (pageSize > 0) {
      query.setMaxResults(pageSize);
    }
    return query;
  }

  /**
   * Runs the same pipeline as getReportQuery, but with a fixed newest-first order and the export
   * scalar set. The SQL passed in must select every alias that addCommonExportScalars declares.
   */
  private SQLQuery getExportQuery(String queryString, long orgId, String[] filters, Date startDate, Date endDate,
      int index, int pageSize) {

    queryString = processElapsedTime(queryString);
    queryString = addCustomFilters(queryString, filters);
    queryString = addOrgFilters(queryString, orgId);
    // A fixed descending id order keeps offset paging stable between calls and pairs with the
    // NTFN_ID < :notificationId filter.
    queryString += " ORDER BY ns.NTFN_ID DESC";
    SQLQuery query = getSession().createSQLQuery(queryString);
    query.addSynchronizedQuerySpace(AUDIT_EVS_ALL);
    query.addSynchronizedQuerySpace(NOTIFICATIONS_SUMMARY);
    setNamedParameters(query, orgId, filters, startDate, endDate);
    addCommonExportScalars(query);

    query.setFirstResult(index);
    if (pageSize > 0) {
      query.setMaxResults(pageSize);
    }
    return query;
  }

  /**
   * filters is indexed by FilterColumn ordinal. A non-empty entry at the EVENT_DOMAIN, DEVICE_TYPE
   * or NOTIFICATION_ID position appends that clause; empty entries and other positions add
   * nothing. Example: if DEVICE_TYPE were ordinal 1, {"", "X", ""} would give ' and dvc.DVC_TYPE =
   * :deviceType '.
   */
  private String addCustomFilters(String query, String[] filters) {
    if (filters == null) {
      // A null array only removes the token. The resulting SQL then has no custom placeholders, so
      // setNamedParameters never reads from the null array.
      return query.replace(CUSTOM_FILTER, "");
    }
    String filter = "";
    for (int i = 0; i < filters.length; i++) {
      // Only clause text is added here. setNamedParameters binds the value later by reading the
      // same array position.
      if (i == FilterColumn.EVENT_DOMAIN.ordinal() && !isEmptyString(filters[i])) {
        filter += CUSTOM_FILTER_EVENT_DOMAIN_SQL;
      } else if (i == FilterColumn.DEVICE_TYPE.ordinal() && !isEmptyString(filters[i])) {
        filter += CUSTOM_FILTER_DEVICE_TYPE_SQL;
      } else if (i == FilterColumn.NOTIFICATION_ID.ordinal() && !isEmptyString(filters[i])) {
        filter += CUSTOM_FILTER_NOTIFICATION_ID_SQL;
      }
    }

    return query.replace(CUSTOM_FILTER, filter);
  }

  /**
   * orgId 0 means no company restriction and the token is simply removed. Any other value inserts
   * the ev.COMPANY_ID condition, whose :orgId is then bound.
   */
  private String addOrgFilters(String query, long orgId) {
    if (orgId != 0) {
      return query.replace(EVENT_FILTER_CLAUSE, EVENT_ID_FILTER_SQL);
    }
    return query.replace(EVENT_FILTER_CLAUSE, "");
  }

  private void setNamedParameters(SQLQuery query, long orgId,
      String[] filters, Date startDate, Date endDate) {
    // Each branch runs only if its placeholder is present in the final SQL, so every SQL constant
    // gets just the values it uses. A new placeholder in any query needs a branch here, or
    // Hibernate refuses to run the query with an unbound parameter.
    for (String parameter : query.getNamedParameters()) {
      if ("startDate".equals(parameter)) {
        // Both dates are bound through TimestampUTCUserType, the same type used to read timestamp
        // columns back.
        query.setParameter("startDate", startDate, TimestampUTCUserType.INSTANCE);
      } else if ("endDate".equals(parameter)) {
        query.setParameter("endDate", endDate, TimestampUTCUserType.INSTANCE);
      } else if ("active".equals(parameter)) {
        query.setParameter("active", EventStatus.ACTIVE.toString());
      } else if ("domainId".equals(parameter)) {
        // The domain and notification-id filters must be numeric strings, since Long.valueOf
        // throws NumberFormatException otherwise. filters is not null here because these
        // placeholders exist only after addCustomFilters saw a non-empty entry.
        query.setParameter("domainId", Long.valueOf(filters[FilterColumn.EVENT_DOMAIN.ordinal()]));
      } else if ("deviceType".equals(parameter)) {
        query.setParameter("deviceType", filters[FilterColumn.DEVICE_TYPE.ordinal()]);
      } else if ("notificationId".equals(parameter)) {
        query.setParameter("notificationId", Long.valueOf(filters[FilterColumn.NOTIFICATION_ID.ordinal()]));
      } else if ("orgId".equals(parameter)) {
        // Reached only when addOrgFilters inserted the company clause, that is, when orgId is
        // non-zero.
        query.setParameter("orgId", Long.valueOf(orgId));
      } else if ("creationType".equals(parameter)) {
        query.setParameter("creationType", AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED.toString());
      } else if ("injectType".equals(parameter)) {
        query.setParameter("injectType", AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED.toString());
      } else if ("delinkedType".equals(parameter)) {
        query.setParameter("delinkedType", AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED.toString());
      } else if ("createSubscriptionTypes".equals(parameter)) {
        // Expands IN (:createSubscriptionTypes) in the export subselects to both
        // subscription-creation audit types.
        query.setParameterList(
            "createSubscriptionTypes",
            StringUtility.asStringList(new String[]{
                AlarmPointAuditEventType.CREATE_SUBSCRIPTION.toString(),
                AlarmPointAuditEventType.CREATE_SUBSCRIPTION_WITH_DELAY.toString()
            }));
      } else if ("deliveredType".equals(parameter)) {
        // These list bindings use the audit types returned by getIncluded for each report state.
        query.setParameterList("deliveredType",
            StringUtility.asStringList(LiveNotificationReportState.DELIVERED.getIncluded()));
      } else if ("responseType".equals(parameter)) {
        query.setParameterList("responseType",
            StringUtility.asStringList(LiveNotificationReportState.RESPONDED.getIncluded()));
      }else if ("failedType".equals(parameter)) {
        query.setParameterList("failedType",
            StringUtility.asStringList(LiveNotificationReportState.FAILURE.getIncluded()));
      }
    }
  }

  /**
   * Declares the columns every report query selects. Once any scalar is declared, Hibernate
   * returns only declared columns, so an alias listed neither here nor in the caller's own
   * addScalar calls never reaches the row bean.
   */
  private void addCommonReportScalars(SQLQuery query) {
    query.addScalar("companyName", StandardBasicTypes.STRING);
    query.addScalar("notificationId", StandardBasicTypes.LONG);
    query.addScalar("eventId", StandardBasicTypes.LONG);
    query.addScalar("eventDomain", StandardBasicTypes.STRING);
    query.addScalar("userName", StandardBasicTypes.STRING);
    query.addScalar("deviceName", StandardBasicTypes.STRING);
    // deviceType is converted through DeviceTypeUserType. The responded view's 'BROWSER' fallback
    // is read through the same converter.
    query.addScalar("deviceType", new CustomType(new DeviceTypeUserType()));
    query.addScalar("eventUuid", StandardBasicTypes.STRING);
  }

  /**
   * Declares the full export column set shared by every export query. It includes deliveredTime,
   * response, respondedTime and status, which the per-status export SQL fills with null or a
   * literal so each alias exists.
   */
  private void addCommonExportScalars(SQLQuery query) {
    query.addScalar("companyName", StandardBasicTypes.STRING);
    query.addScalar("notificationId", StandardBasicTypes.LONG);
    query.addScalar("eventId", StandardBasicTypes.LONG);
    query.addScalar("eventDomain", StandardBasicTypes.STRING);
    query.addScalar("userName", StandardBasicTypes.STRING);
    query.addScalar("deviceName", StandardBasicTypes.STRING);
    query.addScalar("deviceType", new CustomType(new DeviceTypeUserType()));
    query.addScalar("incidentId", StandardBasicTypes.STRING);
    query.addScalar("companyName", StandardBasicTypes.STRING);
    query.addScalar("firstName", StandardBasicTypes.STRING);
    query.addScalar("lastName", StandardBasicTypes.STRING);
    query.addScalar("targetName", StandardBasicTypes.STRING);
    query.addScalar("sender", StandardBasicTypes.STRING);
    // Creation and stage times use the UTC timestamp type, matching the binding of the date range.
    query.addScalar("creationDate", TimestampUTCUserType.INSTANCE);
    query.addScalar("deliveredTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("response", StandardBasicTypes.STRING);
    query.addScalar("respondedTime", TimestampUTCUserType.INSTANCE);
    query.addScalar("subscriptionName", StandardBasicTypes.STRING);
    query.addScalar("subscriptionDomain", StandardBasicTypes.STRING);
    query.addScalar("tokens", StandardBasicTypes.STRING);
    query.addScalar("status", StandardBasicTypes.STRING);
  }

  /**
   * Replaces the :calculateElapsedTime token with an EXTRACT(EPOCH ...) expression that gives
   * seconds since ns.min_when_created at query time; a row created two minutes earlier yields 120.
   * SQL without the token is returned unchanged.
   */
  private String processElapsedTime(String sqlStr) {
    return sqlStr
        .replace(":calculateElapsedTime", " EXTRACT(EPOCH FROM (CURRENT_TIMESTAMP - ns.min_when_created))");
  }
}
