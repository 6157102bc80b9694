/*
 * Builds read-only alert and inbox reports for a person by joining notification audit rows with
 * their events. It uses HQL for entity pages and PostgreSQL native SQL (DISTINCT ON, LIMIT/OFFSET)
 * for id lists and batch detail loads. Paged reports first run a count or id query and then a page
 * query, so each pair must share the same filter for the totals to match the items. Inbox loading
 * works in steps: getAlertIds supplies ids, fetchAlertDetails turns them into DTOs, and
 * loadEmailTemplates and the property loaders then fill those DTOs in batches by presentation or
 * event id. The injected alertFactory turns event and audit rows into Alert objects and must be
 * set before the report methods run.
 */
package com.mitebex.apex.dao.hibernate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.dao.AlertReportingDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.InboxDTO;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.PropertyDTO;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.web.reports.alerts.AlertFactory;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.mitebex.foundation.type.Priority;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.quabelor.reb.client.alerts.AlertsFilter;
import com.quabelor.reb.client.system.SystemMessageType;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * This "dao" is for reporting and does not actually deal with the alerts themselves; they are built from
 * the notification audit events and their events. (Hence, all of the joining)
 *
 * Many of the queries here are custom batches.
 *
 */
public class AlertReportingDAOImpl extends GenericDAOImpl implements AlertReportingDAO {

    /**
     * Picks one non-empty email subject per presentation id. DISTINCT ON keeps the first row of
     * each presentation in the ORDER BY, and the CASE ranks the preferred language 2, English 1
     * and any other language 0. For example, with rows in 'de' and 'en' and preferredLanguage
     * 'fr', the 'en' row wins. Among rank-0 rows the database decides which one is kept.
     */
    public static final String BATCH_FETCH_EMAIL_SUBJECT_TEMPLATE =
                    "SELECT DISTINCT ON(presentation_id) presentation_id, email_subject "
                    + "FROM email_template "
                    + "WHERE presentation_id IN (:presentationIds) AND email_subject <> '' "
                    + "ORDER BY presentation_id, (CASE WHEN language_code = :preferredLanguage THEN 2 WHEN language_code = 'en' THEN 1 ELSE 0 END) DESC";
    /**
     * Uses the same ranking as the subject query, but over non-empty email bodies. A presentation
     * can therefore get its subject and body from different languages when one of them is empty in
     * the preferred language.
     */
    public static final String BATCH_FETCH_EMAIL_TEMPLATE =
                    "SELECT DISTINCT ON(presentation_id) presentation_id, email "
                    + "FROM email_template "
                    + "WHERE presentation_id IN (:presentationIds) AND email <> '' "
                    + "ORDER BY presentation_id, (CASE WHEN language_code = :preferredLanguage THEN 2 WHEN language_code = 'en' THEN 1 ELSE 0 END) DESC";
    /**
     * Reads the position-0 value of every event comm field named 'xappextprop_' plus a suffix; the
     * escaped underscore makes LIKE match a literal '_' rather than any character. SUBSTR from 13
     * drops the 12-character prefix, so 'xappextprop_city' yields 'city'. The correlated subquery
     * returns the uuid of the property with that lower-cased name in the presentation's panel
     * sections of type 9, or null when none matches.
     */
    public static final String BATCH_FETCH_EXT_PROPERTIES =
                    "SELECT c.comm_ev_id, SUBSTR(cf.name,13) as name, cv.value, "
                    + "  (SELECT p.uuid "
                    + "  FROM message_panel m "
                    + "  LEFT JOIN panel_section ps ON ps.message_panel_id = m.message_panel_id "
                    + "  LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi.panel_section_id = ps.section_id "
                    + "  LEFT JOIN external_property_set_item epsi ON epsi.external_property_set_id = psepsi.external_property_set_id "
                    + "  LEFT JOIN property p ON p.property_id = epsi.external_property_id "
                    + "  WHERE m.presentation_id = ev.presentation_id AND ps.type = 9 AND LOWER(p.name) = SUBSTR(cf.name,13)) "
                    + "FROM evs ev "
                    + "INNER JOIN comm c ON ev.ev_id = c.comm_ev_id "
                    + "INNER JOIN comm_flds cf ON c.comm_id = cf.comm_id "
                    + "INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "WHERE ev.ev_id IN (:eventIds) "
                    + "AND c.comm_type = 'EVENT' "
                    + "AND cf.name LIKE 'xappextprop\\_%' "
                    + "AND cv.position = 0";
    /**
     * Reads the position-0 values of event comm fields starting 'xappprop_' and returns each name
     * with its 9-character prefix dropped. It also returns two candidate item ids, one from the
     * presentation's panel sections and one from its system panel sections. For 'xappprop_lang_'
     * fields the lookup name is the text between the 14-character prefix and the last '#': for
     * 'xappprop_lang_title#fr' (length 22), '#' is 3rd from the end, so the length is 22 - 3 - 15
     * + 1 = 5 and SUBSTR from 15 gives 'title', while the returned name stays 'lang_title#fr'.
     */
    public static final String BATCH_FETCH_PROPERTIES =
                    "SELECT c.comm_ev_id, SUBSTR(cf.name,10) as name, cv.value, "
                    + "  (SELECT DISTINCT ON (m.presentation_id) psi.ID FROM PANEL_SECTION_ITEM psi "
                    + "    INNER JOIN property p ON p.property_id = psi.property_id "
                    + "    INNER JOIN panel_section ps ON psi.panel_section_id = ps.section_id "
                    + "    INNER JOIN message_panel m1 ON ps.message_panel_id = m1.message_panel_id "
                    + "    INNER JOIN message_panel m ON m.application_id = p.application_id "
                    + "    WHERE m.presentation_id = ev.presentation_id AND m1.presentation_id = ev.presentation_id "
                    + "          AND LOWER(p.NAME) = (CASE WHEN cf.name LIKE 'xappprop\\_lang\\_%' "
                    + "                               THEN SUBSTR(cf.name,15, LENGTH(cf.name) - POSITION('#' in REVERSE(cf.name)) - 15 + 1) "
                    + "                               ELSE SUBSTR(cf.name,10) END) "
                    + "    ORDER BY m.presentation_id), "
                    + "  (SELECT DISTINCT ON (m.presentation_id) psi.system_panel_section_item_id FROM system_panel_section_item psi "
                    + "  INNER JOIN property p ON p.property_id = psi.property_id "
                    + "  INNER JOIN system_panel_section ps ON psi.system_panel_section_id = ps.system_panel_section_id "
                    + "  INNER JOIN system_message_panel m ON ps.system_message_panel_id = m.system_message_panel_id "
                    + "  WHERE m.presentation_id = ev.presentation_id "
                    + "        AND LOWER(p.NAME) = (CASE WHEN cf.name LIKE 'xappprop\\_lang\\_%' "
                    + "                              THEN SUBSTR(cf.name,15, LENGTH(cf.name) - POSITION('#' in REVERSE(cf.name)) - 15 + 1) "
                    + "                              ELSE SUBSTR(cf.name,10) END) ORDER BY m.presentation_id) "
                    + "FROM evs ev "
                    + "INNER JOIN comm c ON ev.ev_id = c.comm_ev_id "
                    + "INNER JOIN comm_flds cf ON c.comm_id = cf.comm_id "
                    + "INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "WHERE ev.ev_id IN (:eventIds) "
                    + "AND c.comm_type = 'EVENT' "
                    + "AND cf.name LIKE 'xappprop\\_%' "
                    + "AND cv.position = 0";
    /**
     * Collects response text and redirect url pairs for one event from four sources: the
     * presentation's response choices, the event's runtime response choices, and translations of
     * each with org_language_id other than 1. A translated row carries the redirect url of the
     * choice it translates. UNION drops identical rows, and sorting on response_type puts
     * 'response', 'response_translate', 'runtime_response' and 'runtime_response_translate' in
     * that order.
     */
    public static final String FETCH_REDIRECT_URLS =
                    "SELECT "
                    + " 'response' AS response_type, "
                    + " rc.text_response AS text_response, "
                    + " rc.redirect_url AS redirect_url "
                    + " FROM response_choices rc "
                    + " INNER JOIN evs ev ON ev.presentation_id = rc.presentation_id "
                    + " WHERE ev.ev_id=:eventId UNION "
                    + " SELECT "
                    + " 'runtime_response' AS response_type, "
                    + " rrc.text_response AS text_response, "
                    + " rrc.redirect_url AS redirect_url FROM evs ev "
                    + " INNER JOIN runtime_response_choices rrc ON ev.ev_id = rrc.ev_id "
                    + " WHERE ev.ev_id=:eventId "
                    + " UNION "
                    + " SELECT "
                    + " 'response_translate' AS response_type, "
                    + " rct.text_response AS text_response, "
                    + " rc.redirect_url AS redirect_url FROM response_choices rc "
                    + " INNER JOIN evs ev ON ev.presentation_id = rc.presentation_id "
                    + " INNER JOIN response_choices_transl rct ON rc.response_choice_id = rct.response_choice_id "
                    + " WHERE ev.ev_id=:eventId AND rct.org_language_id != 1 "
                    + " UNION "
                    + " SELECT "
                    + " 'runtime_response_translate' AS response_type, "
                    + " rrct.text_response AS text_response, "
                    + "  rrc.redirect_url AS redirect_url "
                    + " FROM evs ev INNER JOIN runtime_response_choices rrc ON ev.ev_id = rrc.ev_id "
                    + " INNER JOIN runtime_response_choices_transl rrct ON rrc.runtime_response_choice_id = rrct.runtime_response_choice_id "
                    + " WHERE ev.ev_id=:eventId AND rrct.org_language_id != 1 "
                    + " ORDER BY response_type";
    /**
     * Uses the same four-way union as the redirect query, but pairs each response text with its
     * choice's allow_comments flag instead of its url.
     */
    public static final String FETCH_ALLOW_COMMENTS =
		"SELECT "
		+ " 'response' AS response_type, "
		+ " rc.text_response AS text_response, "
		+ " rc.allow_comments AS allow_comments "
		+ " FROM response_choices rc "
		+ " INNER JOIN evs ev ON ev.presentation_id = rc.presentation_id "
		+ " WHERE ev.ev_id=:eventId UNION "
		+ " SELECT "
		+ " 'runtime_response' AS response_type, "
		+ " rrc.text_response AS text_response, "
		+ " rrc.allow_comments AS allow_comments FROM evs ev "
		+ " INNER JOIN runtime_response_choices rrc ON ev.ev_id = rrc.ev_id "
		+ " WHERE ev.ev_id=:eventId "
		+ " UNION "
		+ " SELECT "
		+ " 'response_translate' AS response_type, "
		+ " rct.text_response AS text_response, "
		+ " rc.allow_comments AS allow_comments FROM response_choices rc "
		+ " INNER JOIN evs ev ON ev.presentation_id = rc.presentation_id "
		+ " INNER JOIN response_choices_transl rct ON rc.response_choice_id = rct.response_choice_id "
		+ " WHERE ev.ev_id=:eventId AND rct.org_language_id != 1 "
		+ " UNION "
		+ " SELECT "
		+ " 'runtime_response_translate' AS response_type, "
		+ " rrct.text_response AS text_response, "
		+ "  rrc.allow_comments AS allow_comments "
		+ " FROM evs ev INNER JOIN runtime_response_choices rrc ON ev.ev_id = rrc.ev_id "
		+ " INNER JOIN runtime_response_choices_transl rrct ON rrc.runtime_response_choice_id = rrct.runtime_response_choice_id "
		+ " WHERE ev.ev_id=:eventId AND rrct.org_language_id != 1 "
		+ " ORDER BY response_type";
	
    /**
     * The select list order is the contract with fetchAlertDetails, which reads columns 0 to 32 by
     * index, so any column added or moved here must be matched there. last_response is the newest
     * NOTIFICATION_RECEIVED_RESPONSE for the notification, and completed is true when any
     * DELINK_PERSON_NOTIFICATION exists for it. Sender and recipient names come from LEFT JOINs
     * limited to PERSON recipients with deleted_id -1 in the event's company, so unmatched names
     * come back null. Rows are sorted newest first, not in the order of the given ids.
     */
    public static final String FETCH_ALERT_DETAILS =
                    "SELECT "
                    + "  aea.ntfn_id, "
                    + "  aea.ev_id, "
                    + "  aea.root_ntfn_id, "
                    + "  ev.status, "
                    + "  ev.company_name, "
                    + "  ev.incident_id, "
                    + "  ev.dmn_name, "
                    + "  EXISTS(SELECT 1 FROM enh_msgs enh "
                    + "    INNER JOIN enh_msg_attachments ema ON ema.enh_msg_id = enh.enh_msg_id "
                    + "    WHERE enh.ev_id = aea.ev_id) AS legacy_attachment, "
                    + "  EXISTS(SELECT 1 FROM comm_flds attcf "
                    + "    WHERE evc.comm_id = attcf.comm_id AND attcf.name = 'xappattachments') AS attachment, "
                    + "  aea.creation_date, "
                    + "  ev.priority, "
                    + "  (SELECT response FROM audit_evs_all resp "
                    + "    WHERE ap_audit_ev_type = 'NOTIFICATION_RECEIVED_RESPONSE' AND resp.ntfn_id = aea.ntfn_id "
                    + "    ORDER BY creation_date DESC LIMIT 1) AS last_response, "
                    + "  EXISTS(SELECT 1 FROM audit_evs_all delink "
                    + "    WHERE ap_audit_ev_type = 'DELINK_PERSON_NOTIFICATION' AND delink.ntfn_id = aea.ntfn_id) AS completed, "
                    + "  aea.ntfn_recipient_id, "
                    + "  ev.sender, "
                    + "  (SELECT commv.value "
                    + "    FROM comm_values commv "
                    + "    LEFT JOIN comm_flds commf ON commv.comm_fld_id=commf.comm_fld_id "
                    + "    LEFT JOIN comm ON comm.comm_id = commf.comm_id "
                    + "    WHERE comm.comm_ev_id = ev.ev_id AND commf.name = 'xm_emailsenderoverride') as sender_override, "
                    + "  sender_p.first_name AS sender_first_name, "
                    + "  sender_p.last_name AS sender_last_name, "
                    + "  recipient_r.target_name, "
                    + "  recipient_p.first_name AS recipient_first_name, "
                    + "  recipient_p.last_name AS recipient_last_name, "
                    + "  ev.presentation_id, "
                    + "  n.type, "
                    + "  (SELECT cv.value "
                    + "    FROM comm_flds cf "
                    + "    INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "    WHERE evc.comm_id = cf.comm_id AND cf.name = 'initiator' AND cv.position = 0) AS comm_initiator, "
                    + "  (SELECT cv.value "
                    + "  FROM comm_flds cf "
                    + "  INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "  WHERE evc.comm_id = cf.comm_id AND cf.name = 'firstname' AND cv.position = 0) AS comm_firstname, "
                    + "  (SELECT cv.value "
                    + "  FROM comm_flds cf "
                    + "  INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "  WHERE evc.comm_id = cf.comm_id AND cf.name = 'lastname' AND cv.position = 0) AS comm_lastname, "
                    + "  (SELECT cv.value "
                    + "  FROM comm_flds cf "
                    + "  INNER JOIN comm_values cv ON cf.comm_fld_id = cv.comm_fld_id "
                    + "  WHERE evc.comm_id = cf.comm_id AND cf.name = 'subject' AND cv.position = 0) AS comm_subject, "
                    + "  (CASE WHEN ev.dmn_name <> 'applications' THEN aea.ntfn_content ELSE NULL END) AS ntfn_content, "
                    + "  ev.system_message_type, "
                    + "  aea.ntfn_actions, "
                    + "  ev.conference_id, "
                    + "  conf.bridge_number, "
                    + "  evm.conference_bridge_name "
                    + "FROM audit_evs_all aea "
                    + "INNER JOIN evs ev ON ev.ev_id = aea.ev_id "
                    + "INNER JOIN ntfn AS n ON n.ntfn_id = aea.ntfn_id "
                    + "LEFT JOIN ev_metadata evm ON ev.ev_id = evm.ev_id "
                    + "LEFT JOIN comm evc ON ev.ev_id = evc.comm_ev_id "
                    + "LEFT JOIN conferences conf ON ev.conference_id = conf.id "
                    + "LEFT JOIN recipients sender_r ON lower(ev.sender) = sender_r.target_name_lower "
                    + "AND sender_r.recipient_cat = 'PERSON' AND sender_r.deleted_id = -1 AND sender_r.org_id = ev.company_id "
                    + "LEFT JOIN persons sender_p ON sender_r.recipient_id = sender_p.person_id AND sender_p.deleted_id = -1 "
                    + "LEFT JOIN recipients recipient_r ON aea.ntfn_recipient_id = recipient_r.recipient_id "
                    + "AND recipient_r.recipient_cat = 'PERSON' AND recipient_r.deleted_id = -1 AND recipient_r.org_id = ev.company_id "
                    + "LEFT JOIN persons recipient_p ON recipient_r.recipient_id = recipient_p.person_id AND recipient_p.deleted_id = -1 "
                    + "WHERE aea.audit_ev_id IN (:alertIds) "
                    + "ORDER BY creation_date DESC";

    /**
     * Entity name spliced into the HQL strings below, so they refer to the audit event entity by
     * its full class name.
     */
    private static final String NOTIFICATION_AUDIT_EVENT_NAME = NotificationAuditEvent.class.getName();

    /**
     * Skips null content and orders by id. With the one-row limit set by the caller, this returns
     * the content of the lowest-id audit row.
     */
    public static final String QUERY_GET_LEGACY_CONTENT = "select notificationContent from " + NOTIFICATION_AUDIT_EVENT_NAME + " "
                    + "where eventId = :eventId and notificationContent is not null order by id";

    /**
     * Event entity name, joined under the alias ev in the HQL below.
     */
    private static final String EVENT_NAME = EventImpl.class.getName();

    /**
     * HQL WHERE clause shared by the person count and list queries; it expects the aliases p_event
     * and ev. It keeps PERSON_NOTIFICATION_CREATED rows for :recipientId whose event is ACTIVE or
     * SUSPENDED and whose notification has no DELINK_PERSON_NOTIFICATION row. Enum constants are
     * spliced in as literals, so :recipientId is the only bound parameter.
     */
    private static final String ACTIVE_AUDIT_EVENTS_FOR_PERSON_FILTER = "where p_event.recipientId = :recipientId "
                    + " and p_event.apAuditEventType = '"
                    + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED
                    + "' and p_event.eventId = ev.id"
                    + " and ev.status in ( '"
                    + EventStatus.ACTIVE
                    + "', '"
                    + EventStatus.SUSPENDED
                    + "') "
                    + "and not exists (select p_event1 from "
                    + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event1 where p_event1.apAuditEventType = '"
                    + AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION
                    + "' and p_event1.notificationId = p_event.notificationId)";

    /**
     * Extra HQL condition that begins with ' and', so it can only follow a WHERE clause that uses
     * the alias ev. The IS NULL branch keeps events that have no system message type, because a
     * bare != against null matches nothing. Events in the 'devicevalidation' domain are excluded
     * as well.
     */
    private static final String EXCLUDE_DEVICE_VALIDATION_FILTER = new StringBuilder()
            .append(" and (ev.systemMessageType IS NULL OR ev.systemMessageType != '")
            .append(SystemMessageType.DEVICE_VALIDATION)
            .append("') and (ev.domain.name != '")
            .append("devicevalidation")
            .append("') ").toString();

    /**
     * HQL WHERE clause for group alerts, using the aliases g_event and ev. It keeps
     * GROUP_NOTIFICATION_CREATED rows on ACTIVE or SUSPENDED events whose recipientId is among the
     * elements of coveragesSupervised for the person with id :recipientId. Unlike the person
     * filter, it does not check for delink rows.
     */
    private static final String ACTIVE_AUDIT_EVENT_FOR_GROUP_FILTER = "where g_event.eventId = ev.id "
                    + "and ev.status in ( '"
                    + EventStatus.ACTIVE
                    + "', '"
                    + EventStatus.SUSPENDED
                    + "') "
                    + "and g_event.apAuditEventType = '"
                    + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED
                    + "' and g_event.recipientId in ( select elements(p.coveragesSupervised)  from com.mitebex.apex.model.PersonImpl as p where p.id = :recipientId )";

    /**
     * Shares its FROM clause and filter with the list query below, so the total used for page
     * numbers covers exactly the rows the list can return.
     */
    private static final String COUNT_PERSON_ACTIVE_AUDIT_EVENTS = "select count(p_event) from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event, " + EVENT_NAME + " ev " + ACTIVE_AUDIT_EVENTS_FOR_PERSON_FILTER;

    private static final String QUERY_PERSON_ACTIVE_AUDIT_EVENTS = "select ev, p_event from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event, " + EVENT_NAME + " ev " + ACTIVE_AUDIT_EVENTS_FOR_PERSON_FILTER;

    /**
     * Appended last, after any optional filter, because ORDER BY has to follow all WHERE
     * conditions.
     */
    private static final String QUERY_PERSON_AUDIT_EVENTS_ORDER_CLAUSE = " order by p_event.timestamp desc";

    /**
     * Native SQL that lists the audit ids of PERSON_NOTIFICATION_CREATED rows for one recipient.
     * DISTINCT ON (ev_id, recipient_id) keeps one row per event, and because the ORDER BY appended
     * later sorts creation_date descending within each pair, the kept row is the newest. The
     * string has no ORDER BY of its own, so extra conditions can be appended before it.
     */
    private static final String GET_PERSON_ALL_AUDIT_EVENT_IDS =
                    "SELECT DISTINCT ON (audit.ev_id, audit.recipient_id) audit.audit_ev_id "
                                    + " FROM audit_evs_all AS audit "
                                    + " INNER JOIN evs AS ev ON ev.ev_id = audit.ev_id "
                                    + " WHERE audit.audit_ev_discriminator = 'AUDIT_NTFN_EVS' "
                                    + " AND audit.ap_audit_ev_type IN ('"
                                    + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED
                                    + "') "
                                    + " AND audit.recipient_id = :recipientId ";

    /**
     * Adds the active-only conditions to the all-alerts id query: the event is ACTIVE or
     * SUSPENDED, and the same notification has no DELINK_PERSON_NOTIFICATION row.
     */
    private static final String GET_PERSON_ACTIVE_AUDIT_EVENT_IDS = GET_PERSON_ALL_AUDIT_EVENT_IDS
                    + " AND ev.status in ( '"
                    + EventStatus.ACTIVE
                    + "', '"
                    + EventStatus.SUSPENDED
                    + "') "
                    + " AND NOT EXISTS ( "
                    + "  SELECT 1 "
                    + "  FROM audit_evs_all innerAudit "
                    + "   WHERE innerAudit.audit_ev_discriminator = 'AUDIT_NTFN_EVS' "
                    + "  AND innerAudit.ntfn_id = audit.ntfn_id "
                    + "  AND innerAudit.ap_audit_ev_type = '"
                    + AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION.name()
                    + "') ";

    /**
     * Must be appended after all conditions. PostgreSQL requires the DISTINCT ON columns to lead
     * the ORDER BY, and creation_date DESC selects the newest row within each event and recipient.
     */
    private static final String GET_PERSON_AUDIT_EVENT_IDS_ORDER_BY =
                    " ORDER BY audit.ev_id DESC, audit.recipient_id DESC, audit.creation_date DESC";

    /**
     * The group count and list queries share ACTIVE_AUDIT_EVENT_FOR_GROUP_FILTER; the list query
     * below already ends with its ORDER BY.
     */
    private static final String COUNT_GROUP_ACTIVE_AUDIT_EVENTS = "select count(g_event) from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " g_event, " + EVENT_NAME + " ev " + ACTIVE_AUDIT_EVENT_FOR_GROUP_FILTER;

    private static final String QUERY_GROUP_ACTIVE_AUDIT_EVENTS = "select ev, g_event from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " g_event, "
                    + EVENT_NAME
                    + " ev "
                    + ACTIVE_AUDIT_EVENT_FOR_GROUP_FILTER
                    + " order by g_event.timestamp desc";

    /**
     * Counts the notification's audit rows when its event is no longer ACTIVE or SUSPENDED, or
     * when a DELINK_PERSON_NOTIFICATION row exists for it. Any count above zero means delinked.
     */
    private static final String COUNT_DELINKED_PERSON_NOTIFICATION = "select count(p_event) from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event, " + EVENT_NAME + " ev "
                    + "where p_event.notificationId = :notificationId and p_event.eventId = ev.id  "
                    + "and (ev.status not in ( '" + EventStatus.ACTIVE + "', '" + EventStatus.SUSPENDED + "') or exists (select p_event1 from "
                    + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event1 where p_event1.notificationId = p_event.notificationId "
                    + "and p_event1.apAuditEventType = '"
                    + AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION + "'))";


    /**
     * Returns every audit row of one notification, newest first, with no event join and no status
     * test.
     */
    private static final String QUERY_ALL_AUDIT_EVENTS = "select p_event from " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " p_event where p_event.notificationId = :notificationId order by p_event.timestamp desc";
    /**
     * Counts only the notification's audit rows that join to an existing event.
     */
    private static final String COUNT_AUDIT_EVENTS = "select count(*) from " + NOTIFICATION_AUDIT_EVENT_NAME + " p_event, "
                    + EVENT_NAME + " ev  where p_event.notificationId = :notificationId and p_event.eventId = ev.id";

    /**
     * HQL head that returns [event, audit] pairs; the fetch joins load the event's emailMessage,
     * eventMetadata and eventCommodity in the same query. It has no WHERE, so callers must supply
     * the join condition audit.eventId = ev.id before the suffix.
     */
    private static final String SELECT_AUDIT_EVENTS_FOR_PERSON_PREFIX = "SELECT ev, audit FROM "
                    + NOTIFICATION_AUDIT_EVENT_NAME + " audit, "
                                    + EVENT_NAME
                                    + " ev "
                                    + "LEFT JOIN FETCH ev.emailMessage "
                                    + "LEFT JOIN FETCH ev.eventMetadata LEFT JOIN FETCH ev.eventCommodity comm ";

    private static final String SELECT_AUDIT_EVENTS_FOR_PERSON_SUFFIX = " ORDER BY audit.timestamp DESC ";
    /**
     * The alert id is matched against the audit notificationId, not against the audit row id.
     */
    private static final String SELECT_EVENT_ID_FOR_ALERT_ID = "SELECT audit.eventId FROM " + NOTIFICATION_AUDIT_EVENT_NAME
                    + " audit WHERE audit.notificationId = :alertId";
    /**
     * Shared deserializer, used only in fetchAlertDetails to turn the ntfn_actions XML column into
     * a list of actions.
     */
    private static final XStream XSTREAM = new XStream(new PureJavaReflectionProvider());
    /**
     * Injected through setAlertFactory. getRecipientNotification and
     * createPersonAlertsFromQueryResult call it without a null check.
     */
    private AlertFactory alertFactory;

    /**
     * Excludes device validation messages by default.
     */
    @Override
    public long getPersonActiveAlertCount(final Person person) {
        return getPersonActiveAlertCount(person, true);
    }

    @Override
    public long getPersonActiveAlertCount(final Person person, boolean excludeDeviceValidation) {
        return getPersonActiveAlertCount(person.getId(), excludeDeviceValidation);
    }

    /**
     * The HQL count() returns a Long, hence the direct cast. The device validation filter is
     * appended after the last condition of the person filter.
     */
    @Override
    public long getPersonActiveAlertCount(long personId, boolean excludeDeviceValidation) {
        String strQuery = COUNT_PERSON_ACTIVE_AUDIT_EVENTS;
        if (excludeDeviceValidation) {
            strQuery += EXCLUDE_DEVICE_VALIDATION_FILTER;
        }
        Query countQuery = getSession().createQuery(strQuery);
        countQuery.setParameter("recipientId", personId);
        return (Long) countQuery.uniqueResult();
    }

    @Override
    public AlertPage getPersonActiveAlertReport(final Person person, final int pageNumber, final int pageSize) {
        return getPersonActiveAlertReport(person, pageNumber, pageSize, true);
    }

    /**
     * Both queries get the same optional filter so the totals match the items. The order clause
     * goes only on the list query, after the filter.
     */
    @Override
    public AlertPage getPersonActiveAlertReport(final Person person, final int pageNumber, final int pageSize, boolean excludeDeviceValidation) {
        String countQuery = COUNT_PERSON_ACTIVE_AUDIT_EVENTS;
        String listQuery = QUERY_PERSON_ACTIVE_AUDIT_EVENTS;
        if (excludeDeviceValidation) {
            countQuery += EXCLUDE_DEVICE_VALIDATION_FILTER;
            listQuery += EXCLUDE_DEVICE_VALIDATION_FILTER;
        }

        listQuery += QUERY_PERSON_AUDIT_EVENTS_ORDER_CLAUSE;

        return getPersonAlertReport(person, pageNumber, pageSize, countQuery, listQuery);
    }

    /**
     * The variable named countQuery holds the full id list query, and the size of that list gives
     * the total. An empty device name becomes null, so createPersonAlertsFromQueryResult keeps
     * every alert instead of filtering by device.
     */
    @Override
    public AlertPage getPersonActiveAlertReport(Person person, int pageNumber, int pageSize, String deviceName) {
        String countQuery = GET_PERSON_ACTIVE_AUDIT_EVENT_IDS + GET_PERSON_AUDIT_EVENT_IDS_ORDER_BY;
        deviceName = !StringUtils.isEmpty(deviceName) ? deviceName : null;
        return getDistinctPersonAlertReport(person, deviceName, pageNumber, pageSize, countQuery);
    }

    /**
     * Works like the active variant, but over every notification created for the person, whatever
     * the event status or delink state.
     */
    @Override
    public AlertPage getPersonAllAlertsReport(Person person, int pageNumber, int pageSize, String deviceName) {
        String countQuery = GET_PERSON_ALL_AUDIT_EVENT_IDS + GET_PERSON_AUDIT_EVENT_IDS_ORDER_BY;
        deviceName = !StringUtils.isEmpty(deviceName) ? deviceName : null;
        return getDistinctPersonAlertReport(person, deviceName, pageNumber, pageSize, countQuery);
    }

    /**
     * Group alerts are built without a device name, so no device filtering happens.
     */
    @Override
    public AlertPage getGroupActiveRelatedAlertReport(final Person person, final int pageNumber, final int pageSize) {
        return getPersonAlertReport(person, pageNumber, pageSize, COUNT_GROUP_ACTIVE_AUDIT_EVENTS, QUERY_GROUP_ACTIVE_AUDIT_EVENTS);
    }

    @Override
    public List<NotificationAuditEvent> getAuditEvents(final long notificationId) {
        String strQuery = QUERY_ALL_AUDIT_EVENTS;
        Query query = getSession().createQuery(strQuery);
        query.setParameter("notificationId", notificationId);
        return HibernateCastUtil.list(query);
    }

    @Override
    public boolean isPersonDelinked(long notificationId) {
        String strQuery = COUNT_DELINKED_PERSON_NOTIFICATION;
        Query countQuery = getSession().createQuery(strQuery);
        countQuery.setParameter("notificationId", notificationId);
        return ((Number) countQuery.uniqueResult()).longValue() > 0;
    }

    /**
     * The factory receives null as its first argument and all audit rows of the notification. The
     * cast throws ClassCastException if the factory returns an Alert that is not a RecipientAlert.
     */
    @Override
    public RecipientAlert getRecipientNotification(long notificationId) {
        List<NotificationAuditEvent> events = getAuditEvents(notificationId);
        Alert alert = this.alertFactory.createAlert(null, events);
        return (RecipientAlert) alert;
    }

    /**
     * Returns true when at least one audit row of the notification joins to an event.
     */
    @Override
    public boolean canExtractFromAuditEvent(long notificationId) {
        Query query = getSession().createQuery(COUNT_AUDIT_EVENTS);
        query.setParameter("notificationId", notificationId);
        return ((Number) query.uniqueResult()).longValue() > 0;
    }

    /**
     * Passes a null device type, so every row becomes an alert.
     */
    private AlertPage getPersonAlertReport(final Person person, final int pageNumber, final int pageSize, final String countQueryStr, final String entityQueryStr) {
        return getPersonAlertReport(person, null, pageNumber, pageSize, countQueryStr, entityQueryStr);
    }

    /**
     * pageNumber is 1-based: page 3 with pageSize 20 gives firstRecord 40. With 45 matching rows,
     * 45 / 20 = 2 and the remainder of 5 adds one page, making 3 pages, and the list query returns
     * rows 40 to 44. pageSize must be positive, because zero makes the integer division throw
     * ArithmeticException.
     */
    private AlertPage getPersonAlertReport(final Person person, final String deviceTypeName, final int pageNumber, final int pageSize, final String countQueryStr, final String entityQueryStr) {
        int firstRecord = ((pageNumber - 1) * pageSize);

        Query countQuery = getSession().createQuery(countQueryStr);
        countQuery.setParameter("recipientId", person.getId());
        Number obj = (Number) countQuery.uniqueResult();
        int size = obj.intValue();

        AlertPage page = new AlertPage();
        int numberOfPages = (size / pageSize);
        if ((size % pageSize) > 0) {
            numberOfPages++;
        }
        page.setTotalNumberOfPages(numberOfPages);
        page.setTotalNumberOfItems(size);
        // A page past the end returns no items but still reports the totals. A firstRecord equal
        // to size passes this check, and the list query then returns nothing.
        if (firstRecord > size) {
            page.setItems(Collections.<Alert> emptyList());
            return page;
        }

        Query query = getSession().createQuery(entityQueryStr);
        query.setParameter("recipientId", person.getId());
        // When a value is not positive, the query is left unbounded or unshifted; page 1 gives
        // firstRecord 0 and needs no offset.
        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }

        List<Object[]> list = HibernateCastUtil.list(query);
        List<Alert> views = createPersonAlertsFromQueryResult(deviceTypeName, list);
        page.setItems(views);

        return page;

    }


    /**
     * Fetches every matching audit id instead of counting, then uses that id list both for the
     * total and as the IN list of the HQL page query. The page query's own ORDER BY
     * audit.timestamp DESC decides which ids land on each page. Totals count ids before any device
     * filtering, so a page can hold fewer than pageSize items.
     */
    private AlertPage getDistinctPersonAlertReport(final Person person, final String deviceTypeName, final int pageNumber, final int pageSize, final String getAuditIdsQueryStr) {
        final String entityQueryStr = SELECT_AUDIT_EVENTS_FOR_PERSON_PREFIX
                + " WHERE audit.eventId = ev.id "
                + " AND audit.id IN (:auditIds) "
                + SELECT_AUDIT_EVENTS_FOR_PERSON_SUFFIX;
        int firstRecord = ((pageNumber - 1) * pageSize);

        // Declaring the scalar as LONG makes the list hold Long values, which are later bound as
        // the auditIds parameter list.
        SQLQuery countQuery = getSession().createSQLQuery(getAuditIdsQueryStr);
        countQuery.setParameter("recipientId", person.getId());
        countQuery.addScalar("audit_ev_id", StandardBasicTypes.LONG);
        List<Long> auditIds = HibernateCastUtil.list(countQuery);

        final int size = auditIds.size();

        AlertPage page = new AlertPage();
        int numberOfPages = (size / pageSize);
        if ((size % pageSize) > 0) {
            numberOfPages++;
        }
        page.setTotalNumberOfPages(numberOfPages);
        page.setTotalNumberOfItems(size);
        // Skipping the page query when no ids were found also avoids binding an empty list to the
        // IN parameter.
        if (size != 0 && firstRecord <= size) {
            Query query = getSession().createQuery(entityQueryStr);
            query.setParameterList("auditIds", auditIds);
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
                query.setFirstResult(firstRecord);
            }

            List<Object[]> list = HibernateCastUtil.list(query);
            List<Alert> views = createPersonAlertsFromQueryResult(deviceTypeName, list);
            page.setItems(views);
        } else {
            page.setItems(Collections.<Alert> emptyList());
        }


        return page;
    }

    /**
     * @return the alertFactory
     */
    public AlertFactory getAlertFactory() {
        return alertFactory;
    }

    /**
     * @param alertFactory the alertFactory to set
     */
    public void setAlertFactory(AlertFactory alertFactory) {
        this.alertFactory = alertFactory;
    }

    /**
     * setMaxResults(1) keeps uniqueResult from throwing when several audit rows share the
     * notification id. When no row matches, uniqueResult returns null and calling longValue throws
     * NullPointerException.
     */
    @Override
    public long getEventIdByAlertId(long alertId) {
        Query query = getSession().createQuery(SELECT_EVENT_ID_FOR_ALERT_ID);
        query.setParameter("alertId", alertId);
        query.setMaxResults(1);
        return ((Number) query.uniqueResult()).longValue();
    }

    /**
     * startIndex is the row offset and bufferSize the number of ids: startIndex 50 with bufferSize
     * 25 returns the 51st to 75th alerts of the newest-first list.
     */
    @Override
    public List<Long> getAlertIds(Person person, int startIndex, final int bufferSize, AlertsFilter filter) {
        List<Long> auditIds = getAuditEventIdsForAlerts(person, filter, startIndex, bufferSize);
        return auditIds;
    }

    /**
     * Uses the same builder as getAlertIds in count mode, where limit and offset are ignored;
     * COUNT(DISTINCT ev_id) matches the one-id-per-event list. The native count arrives as a
     * BigInteger, hence the cast.
     */
    @Override
    public int countAlerts(Person person, AlertsFilter filter) {
        SQLQuery query = buildAuditEventAlertsQuery(person, filter, true, 0, 0);
        return (((BigInteger) query.uniqueResult()).intValue());
    }

    /**
     * Returns an empty string, never null, when no audit row of the event holds content.
     */
    @Override
    public String getLegacyNotificationContent(long eventId) {

        Query query = getSession().createQuery(QUERY_GET_LEGACY_CONTENT);
        query.setLong("eventId", eventId);
        query.setMaxResults(1);
        Object notificationContent = query.uniqueResult();
        if (notificationContent != null) {
            return notificationContent.toString();
        } else {
            return "";
        }
    }

    /**
     * Maps each row by column index, following FETCH_ALERT_DETAILS. Nullable enum columns are
     * checked before valueOf, which would throw on null. The DTO's alert id comes from ntfn_id,
     * while the ids passed in are matched against audit_ev_id.
     */
    @Override
    public List<InboxDTO> fetchAlertDetails(List<Long> alertIds) {
        SQLQuery auditEventSql = getSession().createSQLQuery(FETCH_ALERT_DETAILS);
        auditEventSql.setParameterList("alertIds", alertIds);

        final List<Object[]> list = HibernateCastUtil.list(auditEventSql);
        List<InboxDTO> results = new ArrayList<>(list.size());
        list.forEach(row -> {
            InboxDTO inboxDTO = new InboxDTO();
            inboxDTO.setAlertId(parseLong(row[0]));
            inboxDTO.setEventId(parseLong(row[1]));
            inboxDTO.setRootNtfnId(parseLong(row[2]));
            inboxDTO.setEventStatus(row[3] == null ? null : EventStatus.valueOf((String) row[3]));
            inboxDTO.setCompanyName((String) row[4]);
            inboxDTO.setIncidentId((String) row[5]);
            inboxDTO.setDomainName((String) row[6]);
            // Both columns are EXISTS results, so they are never null and unboxing them cannot
            // fail.
            inboxDTO.setHasAttachments((Boolean) row[7] || (Boolean) row[8]);
            // Converts the JDBC timestamp to a plain Date; a null creation date would throw here.
            inboxDTO.setCreationDate(new Date(((Timestamp) row[9]).getTime()));
            // The numeric priority column is narrowed to an Integer and mapped through
            // Priority.valueOf.
            inboxDTO.setPriority(row[10] == null ? null : Priority.valueOf(parseInt(row[10])));
            inboxDTO.setLastResponse((String) row[11]);
            inboxDTO.setCompleted((Boolean) row[12]);
            inboxDTO.setRecipientId(parseLong(row[13]));
            inboxDTO.setSenderTargetName((String) row[14]);
            inboxDTO.setSenderOverride((String) row[15]);
            inboxDTO.setSenderFirstName((String) row[16]);
            inboxDTO.setSenderLastName((String) row[17]);
            inboxDTO.setRecipientTargetName((String) row[18]);
            inboxDTO.setRecipientFirstName((String) row[19]);
            inboxDTO.setRecipientLastName((String) row[20]);
            inboxDTO.setPresentationId(parseLong(row[21]));
            inboxDTO.setNotificationType(row[22] == null ? null : NotificationType.valueOf((String) row[22]));
            inboxDTO.setCommInitiator((String) row[23]);
            inboxDTO.setCommFirstName((String) row[24]);
            inboxDTO.setCommLastName((String) row[25]);
            inboxDTO.setCommSubject((String) row[26]);
            inboxDTO.setNtfnContent((String) row[27]);
            inboxDTO.setSystemMessageType(row[28] == null ? null : SystemMessageType.valueOf((String) row[28]));
            // Blank or null XML yields an empty mutable list. Otherwise XStream rebuilds the
            // stored object, which is cast to a raw List.
            String actionsXml = (String) row[29];
            if (StringUtils.isBlank(actionsXml)) {
                inboxDTO.setActions(new ArrayList<>());
            } else {
                inboxDTO.setActions((List) XSTREAM.fromXML(actionsXml));
            }
            inboxDTO.setConferenceId(parseLong(row[30]));
            inboxDTO.setConferenceBridgeNumber((String) row[31]);
            inboxDTO.setConferenceBridgeName((String) row[32]);
            results.add(inboxDTO);
        });
        return results;
    }
	/**
	 * Maps each response text to its redirect url, skipping rows whose text or url is null or
	 * empty. For repeated text the later row wins, so under the response_type order, runtime
	 * choices override presentation choices with the same text.
	 */
	@Override
	public Map<String, String> findRedirectUrls(long eventId) {	
		Map<String, String> result = new HashMap<String, String>();
		SQLQuery query = getSession().createSQLQuery(FETCH_REDIRECT_URLS);
		query.setParameter("eventId", eventId);

		final List<Object[]> queryResults = HibernateCastUtil.list(query);
		for (Object[] row : queryResults) {
			String key = (String) row[1];
			String value = (String) row[2];
			if (key != null && !key.isEmpty()) {
				if (value != null && !value.isEmpty()) {
					result.put(key, value);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same mapping for allow_comments, but without filtering: a null text or null flag is stored
	 * as is, and later rows overwrite earlier ones with the same text.
	 */
	@Override
	public Map<String, Boolean> findAllowComments(long eventId) {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		SQLQuery query = getSession().createSQLQuery(FETCH_ALLOW_COMMENTS);
		query.setParameter("eventId", eventId);

		final List<Object[]> queryResults = HibernateCastUtil.list(query);
		for (Object[] row : queryResults) {
			String key = (String) row[1];
			Boolean value = (Boolean) row[2];
			result.put(key, value);
		}
		return result;
	}

    /**
     * Groups the DTOs by presentation id in a multimap, so every DTO sharing a presentation
     * receives the template. DTOs without a presentation id are left untouched, and both queries
     * are skipped when no DTO has one, which avoids an empty IN list. preferredLanguage is only
     * dereferenced when at least one id exists.
     */
    @Override
    public void loadEmailTemplates(List<InboxDTO> inboxDTOs, OrgLanguage preferredLanguage) {
        Multimap<Long, InboxDTO> dtoByPresentationId = ArrayListMultimap.create();
        inboxDTOs.forEach(dto -> {
            if (dto.getPresentationId() != null) {
                dtoByPresentationId.put(dto.getPresentationId(), dto);
            }
        });

        if (dtoByPresentationId.size() > 0) {
            SQLQuery query = getSession().createSQLQuery(BATCH_FETCH_EMAIL_SUBJECT_TEMPLATE);
            query.setParameter("preferredLanguage", preferredLanguage.getCode());
            query.setParameterList("presentationIds", dtoByPresentationId.keySet());
            final List<Object[]> list = HibernateCastUtil.list(query);
            // DISTINCT ON returns at most one row per presentation id. Presentations with no
            // non-empty subject get no row and keep their current value.
            list.forEach(row -> dtoByPresentationId.get(parseLong(row[0]))
                    .forEach(dto -> dto.setEmailSubjectTemplate((String) row[1])));

            query = getSession().createSQLQuery(BATCH_FETCH_EMAIL_TEMPLATE);
            query.setParameter("preferredLanguage", preferredLanguage.getCode());
            query.setParameterList("presentationIds", dtoByPresentationId.keySet());
            final List<Object[]> list2 = HibernateCastUtil.list(query);
            list2.forEach(row -> dtoByPresentationId.get(parseLong(row[0]))
                    .forEach(dto -> dto.setEmailBodyTemplate((String) row[1])));
        }
    }

    /**
     * row[3] is the panel section item id and row[4] the system panel section item id; the first
     * non-null one is stored as text. Properties are grouped per event id in query order.
     */
    @Override
    public Map<Long, List<PropertyDTO>> fetchProperties(Set<Long> eventIds) {
        final List<Object[]> list = fetchProperties(eventIds, BATCH_FETCH_PROPERTIES);
        Map<Long, List<PropertyDTO>> propertyByEventId = new HashMap<>();
        list.forEach(row -> {
            long eventId = parseLong(row[0]);

            PropertyDTO property = new PropertyDTO((String) row[1], (String) row[2],
                    parseNumberAsString(row[3] == null ? row[4] : row[3]));
            List<PropertyDTO> properties = propertyByEventId.get(eventId);
            if (properties == null) {
                properties = new ArrayList<>();
                propertyByEventId.put(eventId, properties);
            }
            properties.add(property);
        });
        return propertyByEventId;
    }

    @Override
    public Map<Long, List<PropertyDTO>> fetchExtProperties(Set<Long> eventIds) {
        final List<Object[]> list = fetchProperties(eventIds, BATCH_FETCH_EXT_PROPERTIES);
        Map<Long, List<PropertyDTO>> propertyByEventId = new HashMap<>();
        list.forEach(row -> {
            long eventId = parseLong(row[0]);

            // The uuid column, which may be null, becomes the property's third value.
            PropertyDTO property = new PropertyDTO((String) row[1], (String) row[2], (String) row[3]);
            List<PropertyDTO> properties = propertyByEventId.get(eventId);
            if (properties == null) {
                properties = new ArrayList<>();
                propertyByEventId.put(eventId, properties);
            }
            properties.add(property);
        });
        return propertyByEventId;
    }

    /**
     * Shared by both property loaders; each SQL string binds :eventIds and returns the event id as
     * its first column.
     */
    private List<Object[]> fetchProperties(Set<Long> eventIds, String sql) {
        SQLQuery query = getSession().createSQLQuery(sql);
        query.setParameterList("eventIds", eventIds);
        return HibernateCastUtil.list(query);
    }

    /**
     * Accepts any Number the native query returns and narrows it to long. Null stays null, and any
     * other type throws IllegalArgumentException.
     */
    private Long parseLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        throw new IllegalArgumentException(value.getClass().getName() + " not suppored");
    }

    /**
     * Follows the same rules as parseLong, but narrows to int.
     */
    private Integer parseInt(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw new IllegalArgumentException(value.getClass().getName() + " not suppored");
    }

    /**
     * Renders any non-null value with String.valueOf, so a numeric id comes out as its decimal
     * text.
     */
    private String parseNumberAsString(Object value) {
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    /**
     * Builds either a count query or a page query over the person's PERSON_NOTIFICATION_CREATED
     * audit rows. In count mode it is a plain COUNT(DISTINCT ev_id). In list mode, an inner
     * DISTINCT ON (ev_id) query keeps one audit row per event, and an outer query sorts those rows
     * by creation_date and audit_ev_id descending and applies LIMIT and OFFSET. Each named
     * parameter is bound below under the same condition that appended its placeholder, so both
     * halves must change together.
     */
    private SQLQuery buildAuditEventAlertsQuery(Person person, AlertsFilter filter, boolean count, int startIndex, final int limit) {
        final StringBuilder sql = new StringBuilder();

        if (count) {
            sql.append("SELECT COUNT(DISTINCT audit.ev_id)");
        } else {
            sql.append("SELECT audit_ev_id").append(" FROM ").append("("
                    + "   SELECT DISTINCT ON (audit.ev_id) audit.audit_ev_id, audit.creation_date");

        }
        sql.append(" FROM audit_evs_all AS audit ");
        sql.append(" INNER JOIN evs AS ev ON ev.ev_id = audit.ev_id ");
        // The ntfn join is needed only for the sub_id test in the list-mode ORDER BY.
        if (!count) {
            sql.append(" INNER JOIN ntfn AS n ON n.ntfn_id = audit.ntfn_id");
        }
        sql.append(" WHERE audit.audit_ev_discriminator = 'AUDIT_NTFN_EVS' ");
        sql.append(" AND audit.ap_audit_ev_type = '").append(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED).append("' ");
        sql.append(" AND audit.recipient_id = :recipientId ");

        if (filter.getDateRange().getStartDate() != null) {
            sql.append(" AND audit.creation_date >= :startDate ");
        }
        if (filter.getDateRange().getEndDate() != null) {
            sql.append(" AND audit.creation_date <= :endDate ");
        }
        // Active-only keeps ACTIVE or SUSPENDED events whose notification has no
        // DELINK_PERSON_NOTIFICATION or DELINK_GROUP_NOTIFICATION row.
        if (filter.isActiveAlertsOnly()) {
            sql.append(" AND ev.status IN ( '");
            sql.append(EventStatus.ACTIVE).append("', '").append(EventStatus.SUSPENDED);
            sql.append("') ");
        }
        if (filter.isActiveAlertsOnly()) {
            sql.append(" AND NOT EXISTS (");
            sql.append("   SELECT 1");
            sql.append("   FROM audit_evs_all innerAudit ");
            sql.append("   WHERE audit.audit_ev_discriminator = 'AUDIT_NTFN_EVS'");
            sql.append("   AND innerAudit.ntfn_id = audit.ntfn_id");
            sql.append("   AND innerAudit.ap_audit_ev_type IN ('");
            sql.append(AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION.name()).append("', '");
            sql.append(AlarmPointAuditEventType.DELINK_GROUP_NOTIFICATION.name()).append("')) ");
        } else {
            // When all alerts are wanted and an inactive end date is set, a row is kept if it is
            // still active by the same test, or if it was created at or after :inactiveEndDate.
            // Ended alerts created earlier are dropped.
            if (filter.getInactiveAlertsEndDate() != null) {
                sql.append(" AND ").append(
                        "( ( ").append(" ev.status in ( '").append(EventStatus.ACTIVE).
                        append("', '").append(EventStatus.SUSPENDED).append("') ").append(
                        "and not exists (select innerAudit from ").append("audit_evs_all innerAudit ").append(
                        " where innerAudit.audit_ev_discriminator = 'AUDIT_NTFN_EVS' ").append(
                        " AND innerAudit.ntfn_id = audit.ntfn_id ").append(" AND innerAudit.ap_audit_ev_type IN ('").append(
                        AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION.name()).append("', '").
                        append(AlarmPointAuditEventType.DELINK_GROUP_NOTIFICATION.name()).append("')) ").append(
                        ") OR ( ").append(" audit.creation_date >= :inactiveEndDate ").append(") )");
            }
        }
        // ON_CALL_START_SHIFT messages are always excluded, and DEVICE_VALIDATION messages are
        // excluded unless the filter includes them; the IS NULL branch keeps events without a
        // system message type. When device validation is excluded, the NOT IN list holds both
        // values; otherwise it holds only the shift value.
        sql.append(" AND (ev.system_message_type IS NULL OR ev.system_message_type not in ('");
        if (!filter.isIncludeDeviceValidation()) {
            sql.append(SystemMessageType.DEVICE_VALIDATION).append("','");
        }
        sql.append(SystemMessageType.ON_CALL_START_SHIFT).append("'))");

        // Within each event, the inner ORDER BY ranks rows whose notification has no sub_id first,
        // so that row is the one DISTINCT ON keeps. The outer ORDER BY then pages newest first,
        // using audit_ev_id as the tie-breaker.
        if (!count) {
            sql.append(
                    " ORDER BY audit.ev_id DESC, (CASE WHEN n.sub_id IS NULL THEN 1 ELSE 0 END) DESC) AS ae_ids ORDER BY creation_date DESC, audit_ev_id DESC LIMIT :limit OFFSET :offset");
        }

        final SQLQuery auditEventSql = getSession().createSQLQuery(sql.toString());
        if (!count) {
            // Declaring audit_ev_id as LONG makes the result a list of Long values.
            auditEventSql.addScalar("audit_ev_id", StandardBasicTypes.LONG);
            auditEventSql.setParameter("limit", limit);
            auditEventSql.setParameter("offset", startIndex);
        }
        auditEventSql.setParameter("recipientId", person.getId());
        if (filter.getDateRange().getStartDate() != null) {
            auditEventSql.setParameter("startDate", filter.getDateRange().getStartDate());
        }
        if (filter.getDateRange().getEndDate() != null) {
            auditEventSql.setParameter("endDate", filter.getDateRange().getEndDate());
        }
        if (!filter.isActiveAlertsOnly()) {
            if (filter.getInactiveAlertsEndDate() != null) {
                auditEventSql.setParameter("inactiveEndDate", filter.getInactiveAlertsEndDate());
            }
        }
        return auditEventSql;
    }

    private List<Long> getAuditEventIdsForAlerts(Person person, AlertsFilter filter, int startIndex, final int limit) {
        SQLQuery query = buildAuditEventAlertsQuery(person, filter, false, startIndex, limit);
        return HibernateCastUtil.list(query);
    }

    /**
     * Each row is an [Event, NotificationAuditEvent] pair. When a device name is given, a
     * DEVICE_VALIDATION alert is added once for every recipient, across its source notifications,
     * whose device name equals it. Zero matches drop the alert, and several matches add it several
     * times. Every other alert is added once, and a null or empty list gives an empty result.
     */
    private List<Alert> createPersonAlertsFromQueryResult(final String deviceTypeName, List<Object[]> list) {
        List<Alert> views = new ArrayList<Alert>();
        if (list != null && !list.isEmpty()) {
            for (Object[] o : list) {
                Alert alert = this.alertFactory.createAlert((Event) o[0], (NotificationAuditEvent) o[1]);
                if (!StringUtils.isEmpty(deviceTypeName) && alert.getEvent().getSystemMessageType() == SystemMessageType.DEVICE_VALIDATION) {
                    Set<SourceNotification> sourceNotifications = alert.getEvent().getSourceNotifications();
                    for (SourceNotification notification : sourceNotifications) {
                        Set<Recipient> recipients = notification.getRecipients();
                        for (Recipient recipient : recipients) {
                            if (recipient.getDeviceName().getName().equals(deviceTypeName)) {
                                views.add(alert);
                            }
                        }
                    }
                } else {
                    views.add(alert);
                }
            }
        }
        return views;
    }
}
