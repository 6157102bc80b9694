/*
 * Reads notification, escalation, property and callback settings for events with native SQL, and
 * maps the rows into small serializable holder classes or maps. Each public lookup builds its
 * query from a constant and binds named parameters. It declares the result columns with addScalar,
 * then either converts the Object[] rows by position or lets aliasToBean fill a bean through its
 * setters. Most lookups take a CacheKey and bind only its id. getEventProperties chains two
 * queries: first the callback flags of the properties on the event's message panel, then the
 * event's stored property values, which it joins to the flags by name.
 */
package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.quabelor.reb.client.properties.PropertyBaseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Each method opens its native query on the session from getSession(), inherited from
 * GenericDAOImpl. The class holds no state of its own beyond the query constants.
 */
public class CallbackDAO extends GenericDAOImpl {
    /**
     * These two values are the direction literals that ESCALATION_RECIPIENTS_QUERY writes into its
     * rows, so they must stay in step with the 'to' and 'from' strings in that SQL.
     */
    public static final String ESCALATION_DIRECTION_TO = "to";
    public static final String ESCALATION_DIRECTION_FROM = "from";
    /**
     * Casts the event's callbacks column to JSON and reads six keys from it as text. A key that is
     * absent comes back as SQL null, which getEventCallbacks skips. The column aliases must match
     * the addScalar names in getEventCallbacks.
     */
    private static final String EVENT_CALLBACKS_QUERY = "SELECT " +
            "       CAST(CAST(em.callbacks AS JSON)->'status' AS TEXT) AS " +
            "status_callback," +
            "       CAST(CAST(em.callbacks AS JSON)->'deliveryStatus' AS " +
            "TEXT) AS deliveryStatus_callback," +
            "       CAST(CAST(em.callbacks AS JSON)->'response' AS TEXT) " +
            "AS response_callback," +
            "       CAST(CAST(em.callbacks AS JSON)->'annotation' AS TEXT) " +
            "AS annotation_callback," +
            "       CAST(CAST(em.callbacks AS JSON)->'escalation' AS TEXT) " +
            "AS escalation_callback," +
            "       CAST(CAST(em.callbacks AS JSON)->" +
            "'targetedRecipientFailure' AS TEXT) AS " +
            "targetedRecipientFailure_callback " +
            "FROM ev_metadata em " +
            "WHERE em.ev_id = :eventId";
    /**
     * Collects the distinct properties on the event's message panel. A property is reached either
     * directly through a panel section item or through an external property set linked to a panel
     * section. e_callbacks is the flag from the external set item and p_callbacks the flag from
     * the panel section item, and either may be null. The WHERE clause keeps only rows where one
     * of the two event joins matched.
     */
    private static final String ALL_CALLBACKS_PROPERTIES_QUERY = "SELECT DISTINCT " +
            "p.name, p.base_type, epsi.is_include_in_callbacks as e_callbacks," +
            " psi.is_include_in_callbacks as p_callbacks " +
            "FROM property p " +
            "LEFT JOIN panel_section_item psi ON psi.property_id = p.property_id " +
            "LEFT JOIN panel_section ps ON ps.section_id = psi.panel_section_id " +
            "LEFT JOIN external_property_set_item epsi ON epsi.external_property_id = p" +
            ".property_id " +
            "LEFT JOIN external_property_set eps ON epsi.external_property_set_id = eps" +
            ".external_property_set_id " +
            "LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi" +
            ".external_property_set_id = eps.external_property_set_id " +
            "LEFT JOIN panel_section ps2 ON ps2.section_id = psepsi.panel_section_id " +
            "LEFT JOIN evs e ON e.message_panel_id = ps.message_panel_id AND e.ev_id " +
            "= :eventId " +
            "LEFT JOIN evs e2 ON e2.message_panel_id = ps2.message_panel_id AND e2" +
            ".ev_id = :eventId " +
            "WHERE (ps.message_panel_id = e.message_panel_id OR " +
            "ps2.message_panel_id = e2.message_panel_id) " ;
    /**
     * Lists the names and values of the event's communication fields whose names start with the
     * lowercased xAppProp_ or xAppExtProp_ prefix, which also covers the Lang tokens. The prefixes
     * are lowercased when the constant is built, so field names must be stored with lowercase
     * prefixes. The LEFT JOIN keeps fields without a value, which then read as null.
     */
    private static final String INCLUDE_IN_CALLBACKS_PROPERTY_VALUE_QUERY = "SELECT " +
            "cf.name, cv.value " +
            "FROM comm c " +
            "INNER JOIN comm_flds cf ON cf.comm_id = c.comm_id " +
            "LEFT JOIN comm_values cv ON cv.comm_fld_id = cf.comm_fld_id " +
            "WHERE c.comm_ev_id = :eventId AND " +
            "(cf.name LIKE '" + "xAppProp_".toLowerCase() + "%' " +
            "OR cf.name LIKE '" + "xAppExtProp_".toLowerCase() + "%')";

    /**
     * Three UNIONed branches for one recipient id. The first returns each device owned by the
     * person with that id, with the person's status as owner_status. The second returns the person
     * itself as a 'Browser' row carrying its own id in dvc_id. The third serves a recipient that
     * is neither person nor device, and its status falls back to ACTIVE when no group row matches.
     * The typed NULL casts give the branches matching columns, and UNION drops duplicate rows.
     */
    private static final String NTFN_RECIPIENT_DETAILS_QUERY = "SELECT d.dvc_id, r1.uuid AS dvcOwnerUuid," +
            "        odn.name AS dvc_name, COALESCE(r1.target_name, r.target_name) AS target_name," +
            "        r.uuid as recipientUuid, r.recipient_cat as recipientType, d.status, p.status AS owner_status," +
            "        d.dvc_type, p.first_name, p.last_name " +
            "FROM recipients r " +
            "LEFT JOIN dvc d ON r.recipient_id = d.dvc_id AND r.recipient_cat = 'DEVICE' " +
            "LEFT JOIN recipients r1 ON r1.recipient_id = d.person_id AND r1.recipient_cat = 'PERSON' " +
            "LEFT JOIN persons p ON r1.recipient_id = p.person_id " +
            "LEFT JOIN org_dvc_names odn ON odn.org_dvc_name_id = r.org_dvc_name_id " +
            "WHERE r1.recipient_id = :recipientId " +
            "UNION SELECT r.recipient_id AS dvc_id, r.uuid AS dvcOwnerUUid, 'Browser' AS dvc_name, r.target_name AS " +
            "target_name, " +
            "r.uuid as recipientUuid, r.recipient_cat as recipientType, p.status, CAST(NULL AS TEXT) AS owner_status, " +
            "CAST" +
            "(NULL AS TEXT) as dvc_type, p.first_name, p.last_name " +
            "FROM recipients r " +
            "LEFT JOIN persons p ON r.recipient_id = p.person_id " +
            "WHERE r.recipient_id = :recipientId AND r.recipient_cat = 'PERSON' " +
            "UNION " +
            "SELECT null AS dvc_id, null AS dvcOwnerUuid, null AS dvc_name, r.target_name AS target_name, " +
            "    r.uuid as recipientUuid, r.recipient_cat as recipientType, " +
            "    COALESCE(g.status, 'ACTIVE') AS status, " +
            "    CAST(NULL AS TEXT) AS owner_status, CAST(NULL AS TEXT) as dvc_type, " +
            "    CAST(NULL AS TEXT) AS first_name, CAST(NULL AS TEXT) AS last_name " +
            "FROM recipients r " +
            "LEFT JOIN grp g ON r.recipient_id = g.grp_id AND r.recipient_cat = 'GROUP' " +
            "WHERE r.recipient_id = :recipientId AND r.recipient_cat NOT IN ('PERSON', 'DEVICE')";

    /**
     * Looks the id up as the recipient itself. A DEVICE recipient yields its device, owner UUID
     * and owner status. Any other category still yields one row, with the device id, owner and
     * person columns null.
     */
    public static final String NTFN_DEVICE_DETAILS_QUERY = "SELECT d.dvc_id AS dvc_id, r1.uuid AS dvcOwnerUuid, " +
            "odn.name AS dvc_name," +
            "     COALESCE(r1.target_name, r.target_name) AS target_name," +
            "     r.uuid as recipientUuid, r.recipient_cat as recipientType, d.status, p.status AS owner_status," +
            "     d.dvc_type, p.first_name, p.last_name" +
            "   FROM recipients r" +
            "  LEFT JOIN dvc d ON r.recipient_id = d.dvc_id AND r.recipient_cat = 'DEVICE'" +
            "   LEFT JOIN recipients r1 ON r1.recipient_id = d.person_id AND r1.recipient_cat = 'PERSON'" +
            "   LEFT JOIN org_dvc_names odn ON odn.org_dvc_name_id = r.org_dvc_name_id " +
            "LEFT JOIN persons p ON r1.recipient_id = p.person_id" +
            "  WHERE r.recipient_id = :deviceId";
    /**
     * Matches a person recipient by exact target name within one organization. It keeps only rows
     * whose deleted_id is -1 on both the recipient and the person. personId is selected but never
     * declared with addScalar, so it does not reach the PersonReference.
     */
    private static final String PERSON_DETAILS_QUERY = "SELECT p.person_id as personId,r.uuid as id, r.target_name AS targetName, p.first_name as firstName, p.last_name as lastName, p.status FROM persons as p " +
            "JOIN recipients as r ON r.recipient_id = p.person_id " +
            "WHERE r.target_name = :targetName AND r.org_id = :orgId" +
            " AND r.recipient_cat = 'PERSON' AND r.deleted_id = -1 AND p.deleted_id = -1 ";

    /**
     * Replaces a null escalation type with the string 'None', so callers get a value whenever the
     * notification row exists.
     */
    private static final String ESCALATION_DETAILS_QUERY = "SELECT CASE " +
            " WHEN recipient_ntfn.escalation_type is null THEN 'None' " +
            " ELSE recipient_ntfn.escalation_type END as escalationType " +
            "FROM recipient_ntfn " +
            "WHERE recipient_ntfn.ntfn_id = :ntfnId";

    /**
     * The CTE s holds every recipient of the notifications that share the given parent, together
     * with its escalation level. 'to' rows sit at the current notification's level, and 'from'
     * rows at the highest level below it. Example: with levels 1, 2 and 3 and the current
     * notification at 3, level-3 recipients come back as 'to' and level-2 recipients as 'from'. At
     * level 1 the max is null, the comparison matches nothing, and only 'to' rows return.
     */
    private static final String ESCALATION_RECIPIENTS_QUERY = "WITH s AS (" +
            "  SELECT " +
            " recipients.recipient_id," +
            " recipients.target_name," +
            " recipients.recipient_cat," +
            " recipients.uuid," +
            " recipient_ntfn.escalation_level" +
            " FROM recipient_ntfn" +
            " JOIN recipients ON " +
            " recipient_ntfn.recipient_id = recipients.recipient_id" +
            " WHERE recipient_ntfn.parent_ntfn_id = :parentNtfnId " +
            " ) " +
            "SELECT " +
            " s.recipient_id as id," +
            " s.target_name as targetName," +
            " s.recipient_cat as recipientType," +
            " s.uuid as recipientUuid," +
            " 'to' as direction" +
            " FROM s WHERE s.escalation_level = " +
            " (SELECT escalation_level FROM recipient_ntfn WHERE ntfn_id = :ntfnId)" +
            " UNION " +
            "SELECT " +
            " s.recipient_id as id," +
            " s.target_name as targetName," +
            " s.recipient_cat as recipientType," +
            " s.uuid as recipientUuid," +
            " 'from' as direction" +
            " FROM s WHERE s.escalation_level = " +
            " (SELECT max(escalation_level) FROM s WHERE escalation_level < " +
            "    (SELECT escalation_level FROM recipient_ntfn WHERE ntfn_id = :ntfnId)) ";

    /**
     * Finds the group recipient that a team points to through tm.grp_id. The aliases match the
     * NotificationRecipientDetails setters used by aliasToBean.
     */
    private static final String ESCALATION_GROUP_QUERY = "SELECT " +
            " recipients.target_name as recipientName," +
            " recipients.uuid as recipientUuid," +
            " recipients.recipient_cat as category" +
            " FROM tm" +
            " JOIN recipients ON tm.grp_id = recipients.recipient_id" +
            " WHERE tm_id = :teamId";

    public CallbackDAO() {
    }

    /**
     * Returns every row keyed by getId(). A device row is keyed by its device id and the 'Browser'
     * row by the person id held in its dvc_id. A non-person row, whose dvc_id is null, is keyed by
     * the cache key's id, which is passed as recipientId on every row. Collectors.toMap throws
     * IllegalStateException if two rows share a key, and an unknown id gives an empty map.
     */
    public Map<Long, NotificationRecipientDetails> getNotificationRecipient(CacheKey cacheKey) {
        SQLQuery sqlQuery = getSession().createSQLQuery(NTFN_RECIPIENT_DETAILS_QUERY);
        sqlQuery.setParameter("recipientId", cacheKey.getId());
        // The addScalar calls fix both the Java types and the positions in each Object[] row, and
        // the constructor call below reads positions 0 to 10 in this order, so the two must change
        // together. UUID_CHAR turns the text column into a java.util.UUID.
        sqlQuery.addScalar("dvc_id", StandardBasicTypes.LONG);
        sqlQuery.addScalar("dvcOwnerUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("dvc_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("target_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("recipientUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("recipientType", StandardBasicTypes.STRING);
        sqlQuery.addScalar("status", StandardBasicTypes.STRING);
        sqlQuery.addScalar("owner_status", StandardBasicTypes.STRING);
        sqlQuery.addScalar("dvc_type", StandardBasicTypes.STRING);
        sqlQuery.addScalar("first_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("last_name", StandardBasicTypes.STRING);

        final List<Object[]> recipientList = HibernateCastUtil.list(sqlQuery);
        // The cache key's id goes in as the fourth argument, recipientId, between the device name
        // and the target name, rather than coming from the row.
        return IntStream.range(0, recipientList.size())
                .mapToObj(i -> new NotificationRecipientDetails((Long) recipientList.get(i)[0],
                                                                (UUID) recipientList.get(i)[1],
                                                                (String) recipientList.get(i)[2],
                                                                cacheKey.getId(),
                                                                (String) recipientList.get(i)[3],
                                                                (UUID) recipientList.get(i)[4],
                                                                (String) recipientList.get(i)[5],
                                                                (String) recipientList.get(i)[6],
                                                                (String) recipientList.get(i)[7],
                                                                (String) recipientList.get(i)[8],
                                                                (String) recipientList.get(i)[9],
                                                                (String) recipientList.get(i)[10]))
                .collect(Collectors.toMap(NotificationRecipientDetails::getId, i -> i));
    }

    /**
     * Returns the one details object whose getId() equals the looked-up id. For a DEVICE
     * recipient, dvc_id is that same id. For any other category dvc_id is null, and getId() falls
     * back to recipientId, which was set to the same id, so both cases find their entry.
     */
    public NotificationRecipientDetails getNotificationRecipientDevice(CacheKey cacheKey) {
        SQLQuery sqlQuery = getSession().createSQLQuery(NTFN_DEVICE_DETAILS_QUERY);
        sqlQuery.setParameter("deviceId", cacheKey.getId());
        sqlQuery.addScalar("dvc_id", StandardBasicTypes.LONG);
        sqlQuery.addScalar("dvcOwnerUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("dvc_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("target_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("recipientUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("recipientType", StandardBasicTypes.STRING);
        sqlQuery.addScalar("status", StandardBasicTypes.STRING);
        sqlQuery.addScalar("owner_status", StandardBasicTypes.STRING);
        sqlQuery.addScalar("dvc_type", StandardBasicTypes.STRING);
        sqlQuery.addScalar("first_name", StandardBasicTypes.STRING);
        sqlQuery.addScalar("last_name", StandardBasicTypes.STRING);

        List<Object[]> recipientList = HibernateCastUtil.list(sqlQuery);
        final Map<Long, NotificationRecipientDetails> detailsMap = recipientList.stream()
                .map(objects -> new NotificationRecipientDetails((Long) objects[0], (UUID) objects[1],
                                                                 (String) objects[2], cacheKey.getId(),
                                                                 (String) objects[3], (UUID) objects[4],
                                                                 (String) objects[5], (String) objects[6],
                                                                 (String) objects[7],
                                                                 (String) objects[8],
                                                                 (String) objects[9],
                                                                 (String) objects[10]))
                .collect(Collectors.toMap(NotificationRecipientDetails::getId, i -> i));
        // Null when no recipient row exists for the id.
        return detailsMap.get(cacheKey.getId());
    }

    /**
     * Retrieve a person stored in the database given the organization ID and the target name.
     *
     * @param orgId The organization ID of the calling user
     * @param targetName The target name of the user we desire
     * @return The matching person reference, or null if there is none
     */
    public PersonReference getPersonFromTargetName(long orgId, @NonNull String targetName) {
        // Lombok's @NonNull rejects a null targetName with NullPointerException before the query
        // is built.
        SQLQuery sqlQuery = getSession().createSQLQuery(PERSON_DETAILS_QUERY);
        sqlQuery.setParameter("orgId", orgId);
        sqlQuery.setParameter("targetName", targetName);
        sqlQuery.addScalar("id", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("targetName", StandardBasicTypes.STRING);
        sqlQuery.addScalar("firstName", StandardBasicTypes.STRING);
        sqlQuery.addScalar("lastName", StandardBasicTypes.STRING);
        sqlQuery.addScalar("status", StandardBasicTypes.STRING);
        // aliasToBean sets each declared scalar on a new PersonReference by alias, so the query
        // aliases must match PersonReference's property names.
        sqlQuery.setResultTransformer(Transformers.aliasToBean(PersonReference.class));
        // Null when nothing matches. NonUniqueResultException is thrown when the name matches more
        // than one row in the organization.
        return (PersonReference) sqlQuery.uniqueResult();
    }

    /**
     * Null when no recipient_ntfn row has this id. Otherwise escalationType is never null, because
     * the query maps null to 'None'.
     */
    public EscalationDetails getEscalationDetails(long notificationId) {
        SQLQuery sqlQuery = getSession().createSQLQuery(ESCALATION_DETAILS_QUERY);
        sqlQuery.setParameter("ntfnId", notificationId);
        sqlQuery.addScalar("escalationType", StandardBasicTypes.STRING);
        // The alias escalationType must match the EscalationDetails setter for this transformer to
        // fill it.
        sqlQuery.setResultTransformer(Transformers.aliasToBean(EscalationDetails.class));
        return (EscalationDetails) sqlQuery.uniqueResult();
    }

    /**
     * Returns the 'to' and 'from' recipients around one notification's escalation level, all taken
     * from notifications under parentNotificationId. Each direction field holds
     * ESCALATION_DIRECTION_TO or ESCALATION_DIRECTION_FROM. The UNION sets no row order.
     */
    public List<EscalationRecipient> getEscalationRecipients(long notificationId, long parentNotificationId) {
        SQLQuery sqlQuery = getSession().createSQLQuery(ESCALATION_RECIPIENTS_QUERY);
        sqlQuery.setParameter("ntfnId", notificationId);
        sqlQuery.setParameter("parentNtfnId", parentNotificationId);
        sqlQuery.addScalar("id", StandardBasicTypes.LONG);
        sqlQuery.addScalar("targetName", StandardBasicTypes.STRING);
        sqlQuery.addScalar("recipientType", StandardBasicTypes.STRING);
        sqlQuery.addScalar("recipientUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("direction", StandardBasicTypes.STRING);

        final List<Object[]> recipientList = HibernateCastUtil.list(sqlQuery);
        // Position 0 is cast to Long and then unboxed into the primitive long id of
        // EscalationRecipient, so a null id would raise NullPointerException.
        return IntStream.range(0, recipientList.size())
                .mapToObj(i -> new EscalationRecipient(((Long) recipientList.get(i)[0]),
                                                       (String) recipientList.get(i)[1],
                                                       (String) recipientList.get(i)[2],
                                                       (UUID) recipientList.get(i)[3],
                                                       (String) recipientList.get(i)[4]))
                .collect(Collectors.toList());
    }

    /**
     * Returns a bean with only recipientName, recipientUuid and category set through setters.
     * deviceId and recipientId stay null, so getId() on it returns null. Null when the team id has
     * no row.
     */
    public NotificationRecipientDetails getTeamGroup(CacheKey key) {
        SQLQuery sqlQuery = getSession().createSQLQuery(ESCALATION_GROUP_QUERY);
        sqlQuery.setParameter("teamId", key.getId());
        sqlQuery.addScalar("recipientName", StandardBasicTypes.STRING);
        sqlQuery.addScalar("recipientUuid", StandardBasicTypes.UUID_CHAR);
        sqlQuery.addScalar("category", StandardBasicTypes.STRING);
        sqlQuery.setResultTransformer(Transformers.aliasToBean(NotificationRecipientDetails.class));
        return (NotificationRecipientDetails) sqlQuery.uniqueResult();
    }


    /**
     * Builds one single-entry map for each stored value that matches a panel property by name,
     * ignoring case. The key is the property's own name, and the pair holds the
     * include-in-callbacks flag and the value converted to the property's base type. Values with
     * no matching property are dropped. Returns an empty list when the event has no such values.
     */
    public List<Map<String, Pair<Boolean, Object>>> getEventProperties(CacheKey cacheKey) {
        // The flags are loaded first so each value row can be checked against the full property
        // list. The inner loop is a linear scan, so the cost grows with values times properties.
        final List<Object[]> propertiesToBeIncluded = retrieveAllCallbackProperties(cacheKey.getId());

        SQLQuery propertyValueQuery = getSession().createSQLQuery(INCLUDE_IN_CALLBACKS_PROPERTY_VALUE_QUERY);
        propertyValueQuery.setParameter("eventId", cacheKey.getId());
        propertyValueQuery.addScalar("name", StandardBasicTypes.STRING);
        propertyValueQuery.addScalar("value", StandardBasicTypes.STRING);

        final List<Object[]> propertyValueList = HibernateCastUtil.list(propertyValueQuery);

        List<Map<String, Pair<Boolean, Object>>> eventProperties = new ArrayList<>();

        for (Object[] propertyValue : propertyValueList) {
            // Example: a field named xappprop_priority becomes priority, which then matches a
            // property named Priority.
            String propertyNameFromEventToken = getPropertyNameFromEventToken((String) propertyValue[0]);
            Object value = propertyValue[1];

            for (Object[] property : propertiesToBeIncluded) {
                String propertyName = (String) property[0];
                if (propertyNameFromEventToken.equalsIgnoreCase(propertyName.toLowerCase())) {
                    PropertyBaseType propertyType =
                            PropertyBaseType.createFromDbValue((Integer) property[1]);

                    // The row layout follows the addScalar order in retrieveAllCallbackProperties:
                    // [2] is p_callbacks from the panel section item and [3] is e_callbacks from
                    // the external set item. The panel flag wins, and the external flag is used
                    // only when the panel flag is null.
                    String includeInCallbacksStr;
                    //accommodate external property
                    if (property[2] == null) {
                        includeInCallbacksStr = (String) property[3];
                    } else {
                        includeInCallbacksStr = (String) property[2];
                    }
                    // Only "N", in either case, turns the flag off; null, "Y" or any other text
                    // leaves it true.
                    Boolean includeInCallbacks = true;
                    if ("N".equalsIgnoreCase(includeInCallbacksStr)) {
                        includeInCallbacks = false;
                    }

                    // BOOLEAN uses Boolean.valueOf, so only "true" in any case becomes true.
                    // NUMBER parses a whole number into Long and throws NumberFormatException on
                    // text such as "1.5". Every other type keeps the string and turns a missing
                    // value into an empty string, while BOOLEAN and NUMBER keep null.
                    switch (propertyType) {
                        case BOOLEAN:
                            if (value != null) {
                                value = Boolean.valueOf((String) value);
                            }
                            break;
                        case NUMBER:
                            if (value != null) {
                                value = new Long((String) value);
                            }
                            break;
                        default:
                            if (value == null) {
                                value = "";
                            }
                    }
                    // A new map per match, rather than one shared map, so two values with the same
                    // property name both survive.
                    Map<String, Pair<Boolean, Object>> map = new HashMap<>();
                    map.put(propertyName, Pair.of(includeInCallbacks, value));
                    eventProperties.add(map);
                    // Stops at the first matching property, so each value row adds at most one
                    // entry even if a name appears twice in the flag list.
                    break;
                }
            }
        }
        return eventProperties;
    }

    /**
     * The addScalar order puts p_callbacks before e_callbacks, the reverse of the SELECT list, and
     * getEventProperties reads them by that position.
     */
    private List<Object[]> retrieveAllCallbackProperties(long eventId) {
        SQLQuery includeInCallbacksQuery = getSession().createSQLQuery(ALL_CALLBACKS_PROPERTIES_QUERY);

        includeInCallbacksQuery.setParameter("eventId", eventId);
        includeInCallbacksQuery.addScalar("name", StandardBasicTypes.STRING);
        includeInCallbacksQuery.addScalar("base_type", StandardBasicTypes.INTEGER);
        includeInCallbacksQuery.addScalar("p_callbacks", StandardBasicTypes.STRING);
        includeInCallbacksQuery.addScalar("e_callbacks", StandardBasicTypes.STRING);

        return HibernateCastUtil.list(includeInCallbacksQuery);
    }

    /**
     * Strips a lowercase prefix from the token and returns the rest; a token without one of these
     * prefixes comes back unchanged. The Lang prefix is tested first because it also starts with
     * xappprop_. For a Lang token the name ends at the last '#', so xappprop_lang_title#fr gives
     * title, and a Lang token without '#' makes substring throw StringIndexOutOfBoundsException.
     * Lowercasing keeps each prefix's length, so the original constants give the right offsets.
     */
    private String getPropertyNameFromEventToken(String eventToken) {
        String propertyName = eventToken;
        if (eventToken.startsWith("xAppProp_Lang_"
                                          .toLowerCase())) {
            propertyName = eventToken.substring("xAppProp_Lang_"
                                                        .length(), eventToken.lastIndexOf("#"));
        } else if (eventToken.startsWith("xAppProp_".toLowerCase())) {
            propertyName = eventToken.substring("xAppProp_".length());
        } else if (eventToken.startsWith("xAppExtProp_"
                                                 .toLowerCase())) {
            propertyName = eventToken.substring("xAppExtProp_"
                                                        .length());
        }
        return propertyName;
    }

    /**
     * Get all the callback data for a given event in a single query
     */
    public Map<String, List<Callback>> getEventCallbacks(CacheKey cacheKey) {
        // Returns a map keyed by callback type name, holding only the types whose JSON key is
        // present. An event without a metadata row gives an empty map.
        SQLQuery query = getSession().createSQLQuery(EVENT_CALLBACKS_QUERY);
        query.setParameter("eventId", cacheKey.getId());
        query.addScalar("status_callback", StandardBasicTypes.STRING);
        query.addScalar("deliveryStatus_callback", StandardBasicTypes.STRING);
        query.addScalar("response_callback", StandardBasicTypes.STRING);
        query.addScalar("annotation_callback", StandardBasicTypes.STRING);
        query.addScalar("escalation_callback", StandardBasicTypes.STRING);
        query.addScalar("targetedRecipientFailure_callback", StandardBasicTypes.STRING);

        List<Object[]> results = HibernateCastUtil.list(query);
        Map<String, List<Callback>> eventCallbackMap = new HashMap<>();

        // Iterate through the results and populate the map
        for (Object[] row : results) {
            // Row positions follow the addScalar order above, and each key comes from
            // CallbackType. If several metadata rows matched, a later row's non-null entry
            // replaces an earlier one for the same type.
            addCallbackToMap(eventCallbackMap, CallbackType.STATUS.getType(),
                             row[0]);
            addCallbackToMap(eventCallbackMap, CallbackType.DELIVERYSTATUS.getType(),
                             row[1]);
            addCallbackToMap(eventCallbackMap, CallbackType.RESPONSE.getType(),
                             row[2]);
            addCallbackToMap(eventCallbackMap, CallbackType.ANNOTATION.getType(),
                             row[3]);
            addCallbackToMap(eventCallbackMap, CallbackType.ESCALATION.getType(),
                             row[4]);
            addCallbackToMap(eventCallbackMap, CallbackType.TARGETEDRECIPIENTFAILURE.getType(),
                             row[5]);
        }

        return eventCallbackMap;
    }

    /**
     * A null value leaves no key for that type. Otherwise the JSON text is parsed into Callback
     * objects and wrapped with Arrays.asList, giving a fixed-size list that rejects add and
     * remove.
     */
    private void addCallbackToMap(Map<String, List<Callback>> map, String key, Object value) {
        if (value != null) {
            map.put(key, Arrays.asList(Callback.fromJsonList((String) value)));
        }
    }

    /**
     * Holds one recipient row. It is filled either by position through the 12-argument constructor
     * or by aliasToBean through the no-argument constructor and setters.
     */
    public static class NotificationRecipientDetails implements Serializable {
        private static final long serialVersionUID = -5962706821849952931L;
        private Long recipientId;
        private String recipientName;
        private UUID deviceOwnerUuid;
        private Long deviceId;
        private String deviceName;
        private UUID recipientUuid;
        private String category;

        private String status;

        private String ownerStatus;

        private String deviceType;

        private String firstName;

        private String lastName;

        /**
         * Also stores deviceId as recipientId, so getId() always returns deviceId, even when that
         * is null.
         */
        NotificationRecipientDetails(Long deviceId, String deviceName, String recipientName,
                                     UUID recipientUuid,
                                     String category) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.recipientName = recipientName;
            this.recipientUuid = recipientUuid;
            this.category = category;
            this.recipientId = deviceId;
        }

        /**
         * The argument order differs from the field order: recipientId comes fourth, after
         * deviceName, which is how both recipient lookups call it.
         */
        NotificationRecipientDetails(Long deviceId, UUID deviceOwnerUuid, String deviceName, Long recipientId,
                                     String recipientName,
                                     UUID recipientUuid, String category, String status, String ownerStatus,
                                     String deviceType, String firstName, String lastName) {
            this.deviceId = deviceId;
            this.deviceOwnerUuid = deviceOwnerUuid;
            this.deviceName = deviceName;
            this.recipientName = recipientName;
            this.recipientUuid = recipientUuid;
            this.category = category;
            this.recipientId = recipientId;
            this.status = status;
            this.ownerStatus = ownerStatus;
            this.deviceType = deviceType;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        /**
         * Serves as the map key in the recipient lookups: deviceId when present, otherwise
         * recipientId. It is null only when both are null, as on a bean from getTeamGroup.
         */
        public Long getId() {
            return (deviceId != null) ? deviceId : recipientId;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        public Long getRecipientId() {
            return recipientId;
        }

        public String getRecipientName() {
            return recipientName;
        }

        public UUID getDeviceOwnerUuid() {
            return deviceOwnerUuid;
        }

        public Long getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public UUID getRecipientUuid() {
            return recipientUuid;
        }

        public String getCategory() {
            return category;
        }
        public String getStatus() {
            return status;
        }

        public String getOwnerStatus() {
            return ownerStatus;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setRecipientId(Long recipientId) {
            this.recipientId = recipientId;
        }

        public void setRecipientName(String recipientName) {
            this.recipientName = recipientName;
        }

        public void setDeviceOwnerUuid(UUID deviceOwnerUuid) {
            this.deviceOwnerUuid = deviceOwnerUuid;
        }

        public void setDeviceId(Long deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setRecipientUuid(UUID recipientUuid) {
            this.recipientUuid = recipientUuid;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setOwnerStatus(String ownerStatus) {
            this.ownerStatus = ownerStatus;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        /**
         * Transformers.aliasToBean in getTeamGroup creates the bean through this constructor, then
         * calls the setters.
         */
        public NotificationRecipientDetails() {
        }

    }

    /**
     * The bean that getEscalationDetails fills through its no-argument constructor and
     * setEscalationType.
     */
    public static class EscalationDetails implements Serializable {
        private static final long serialVersionUID = -8664047189065231802L;
        private String escalationType;

        public EscalationDetails() {
        }

        public EscalationDetails(String escalationType) {
            this.escalationType = escalationType;
        }

        public String getEscalationType() {
            return escalationType;
        }

        public void setEscalationType(String escalationType) {
            this.escalationType = escalationType;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    /**
     * One 'to' or 'from' escalation recipient, built by position in getEscalationRecipients.
     */
    public static class EscalationRecipient implements Serializable {
        private static final long serialVersionUID = 8359801249783489331L;
        /**
         * A primitive long, so it can never hold null.
         */
        private long id;
        private String targetName;
        private String recipientType;
        private UUID recipientUuid;
        private String direction;

        public EscalationRecipient() {
        }

        public EscalationRecipient(long id,
                                   String targetName,
                                   String recipientType,
                                   UUID recipientUuid,
                                   String direction) {
            this.id = id;
            this.targetName = targetName;
            this.recipientType = recipientType;
            this.recipientUuid = recipientUuid;
            this.direction = direction;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTargetName() {
            return targetName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public String getRecipientType() {
            return recipientType;
        }

        public void setRecipientType(String recipientType) {
            this.recipientType = recipientType;
        }

        public UUID getRecipientUuid() {
            return recipientUuid;
        }

        public void setRecipientUuid(UUID recipientUuid) {
            this.recipientUuid = recipientUuid;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    }

    /**
     * Two keys are equal only when both customerId and id are equal, with nulls compared by
     * Objects.equals, so the same id under two customers gives two distinct keys. The DAO methods
     * here bind only id into their queries.
     */
    public static class CacheKey {
        private final UUID customerId;
        private final Long id;

        public CacheKey(UUID customerId, Long id) {
            this.customerId = customerId;
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public UUID getCustomerId() {
            return customerId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CacheKey)) return false;
            CacheKey cacheKey = (CacheKey) o;
            return Objects.equals(customerId, cacheKey.customerId) &&
                    Objects.equals(id, cacheKey.id);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, keeping equal keys in the same
            // bucket of a hash-based map.
            return Objects.hash(customerId, id);
        }

    }
}
