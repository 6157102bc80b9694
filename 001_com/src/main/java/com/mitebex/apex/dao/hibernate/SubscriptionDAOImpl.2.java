package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.dao.SubscriptionDAO;

/**
 * Hibernate-based {@link SubscriptionDAO} implementation. Holds, among others,
 * the SQL query string constants used to find subscription domains and
 * subscription summaries.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl
    implements SubscriptionDAO {

    /**
     * $AND_IN_ROLES$ is a literal placeholder that must be replaced before execution, either with
     * a role filter that starts with its own " and " or with an empty string. If it is left in,
     * the SQL is invalid. The message_panel join uses the subscription domain's own panel when one
     * is set, and otherwise the application's panels. DISTINCT removes the duplicate rows that the
     * application-wide panel join can produce.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_ROLES =
        "SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, " +
        "sd.is_fyi AS oneWay, ed.name AS eventDomainName, sd.is_self_managed AS selfManaged, sd.is_managed AS managed " +
        "FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
            "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ ) " +
        "order by lower(sd.name)";

    /**
     * Count counterpart of QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_ROLES. Its FROM and WHERE
     * text, including $AND_IN_ROLES$, must stay identical so that paging totals match the rows. It
     * counts joined rows, not distinct domains, so a domain matching several panels adds more than
     * one to the count.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_COUNT_BY_ROLES =
        "select count(1) " +
        " FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
        "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ )";

    /**
     * Same filter as QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_ROLES but without the role
     * restriction. A domain with no application and no panel always passes. Otherwise it passes
     * only when a linked panel is enabled on some channel and the application is active, or the
     * application type is SYSTEM.
     */
    private static final String QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_SUMMARY_IN_ORG =
        "SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, " +
        "sd.is_fyi AS oneWay, ed.name AS eventDomainName, sd.is_self_managed AS selfManaged, sd.is_managed AS managed " +
        "FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
         "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "order by lower(sd.name)";

    /**
     * Count pair of QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_SUMMARY_IN_ORG. Keep the predicates in
     * step with it.
     */
    private static final String QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_COUNT_IN_ORG =
        "select count(1) " +
        " FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
        "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId";

    /**
     * hasProperty and hasRole come back as 'Y' or 'N' strings, not booleans. A null :panelId
     * matches no rows, because "=" never matches NULL.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_DOMAIN_SUMMARY_BY_FORM =
        "select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, " +
            "sd.is_self_managed as selfManaged, " +
            "case when exists " +
                "(select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasProperty, " +
            "case when exists " +
                "(select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasRole " +
            "from sub_dmn sd " +
            "where sd.deleted_id = -1 " +
                "and sd.message_panel_id = :panelId " +
            "order by lower(sd.name)";

    /**
     * Also returns message_panel_id and application_id, so it has two more columns than
     * QUERY_FIND_ALL_SUBSCRIPTION_DOMAIN_SUMMARY_BY_FORM. Mappers shared between the two must
     * allow for that.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_DOMAIN_SUMMARY_BY_APPLICATION =
        "select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, " +
            "sd.is_self_managed as selfManaged, " +
            "case when exists " +
                "(select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasProperty, " +
            "case when exists " +
                "(select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasRole, sd.message_panel_id, sd.application_id from sub_dmn sd " +
            "where sd.deleted_id = -1 " +
                "and sd.application_id = :applicationId " +
            "order by lower(sd.name)";

    /**
     * Prefix for the receive-sub queries, not a standalone statement. Any query that appends
     * QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH must start with this
     * block, because that clause reads root_members_leading_to_person. The three UNION branches
     * cover reaching the person through a group, team or dynamic team, naming the person directly,
     * and naming one of the person's undeleted devices. UNION drops duplicate root ids.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_RECIPIENT_WITH_BLOCK =
        "WITH root_members_leading_to_person AS (\n" +
            "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n" +
            "    -- such that the given personId is \"reachable\" from this from recipient.\n" +
            "    -- We only care about group, team, or dynamic team subscribers since only\n" +
            "    -- those types are traversable.\n" +
            "    SELECT\n" +
            "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n" +
            "    FROM retrieve_members(array(\n" +
            "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"+
            "        -- and pass them in an array to retrieve members\n" +
            "        SELECT DISTINCT sr.recipient_id\n" +
            "        FROM sub_recipients sr\n" +
            "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n" +
            "        WHERE r.org_id = :org_id\n" +
            "          AND r.deleted_id = -1\n" +
            "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n" +
            "        )) AS mems\n" +
            "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n" +
            "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n" +
            "      AND mems.recipient_id = :personId -- and we only care about our personId\n" +
            "\n" +
            "    UNION\n" +
            "\n" +
            "    -- 2. Add the recipient himself in case he is a direct recipient\n" +
            "    SELECT :personId AS root_recipient_id\n" +
            "\n" +
            "    UNION\n" +
            "\n" +
            "    -- 3. Add his devices in case his device is a direct recipient\n" +
            "    SELECT dvc.dvc_id AS root_recipient_id\n" +
            "    FROM dvc\n" +
            "    WHERE dvc.person_id = :personId\n" +
            "      AND dvc.deleted_id = -1\n" +
        ")\n";

    /**
     * Column aliases here are the names the result mapping relies on. engineId and formId map
     * application and message panel ids.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE =
        "select sb.sub_id as id, sb.name, " +
        "sb.description, sd.sub_dmn_id as domainId, " +
        "sd.name as domainName, " +
        "sd.is_managed as managed, " +
        "sd.is_self_managed as selfManaged, " +
        "sb.owner_id as ownerId, " +
        "ps.first_name as ownerFirstName, " +
        "ps.last_name as ownerLastName, " +
        "ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName, " +
        "ap.application_id as engineId, ap.name as engineName, " +
        "mp.message_panel_id as formId, mp.name as formName, " +
        "ss.shared, " +
        "su.directSubscribed";

    /**
     * :personId is bound several times. The recipients join for rp is only there to supply the
     * person's org_id for the WHERE clauses. If :personId matches no recipient, every query built
     * from this returns no rows. The shared and directSubscribed subqueries each produce exactly
     * one row per sub, so they do not multiply results. A subscription counts as directSubscribed
     * if it targets the person or one of the person's devices.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE =
        " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id " +
        "join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id " +
        "join recipients rp on rp.recipient_id = :personId " +
        "left outer join persons ps on ps.person_id = sb.owner_id " +
        "left outer join application ap on sd.application_id = ap.application_id " +
        "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id " +
        "join ( select sbb.sub_id, " +
                "case when exists " +
                        "(select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) " +
                    "then 'Y' " +
                    "else 'N' " +
                "end as shared " +
            "from subs sbb) ss on sb.sub_id = ss.sub_id " +
        "join ( select sbb.sub_id, " +
                "case when exists " +
                        "(select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   " +
                        "or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) " +
                    "then 'Y' " +
                    "else 'N' " +
                "end as directSubscribed " +
            "from subs sbb) su on sb.sub_id = su.sub_id";

    /**
     * Base filter: both the subscription and its domain are undeleted (deleted_id -1), and the
     * domain is in the person's org.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id";

    /**
     * Only subscriptions the person owns.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )";

    /**
     * The complement of QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN_WHERE_CLAUSE. Rows whose
     * owner_id is null match neither clause.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )";

    /**
     * Refers to root_members_leading_to_person and to the outer alias sb, so it only works inside
     * a query that starts with QUERY_FIND_SUBSCRIPTION_SUMMARY_RECIPIENT_WITH_BLOCK and uses
     * QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE. It has no leading "where" or "and", so callers
     * have to supply the connective.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH =
        " EXISTS (\n" +
        "        SELECT 1\n" +
        "        FROM root_members_leading_to_person rmltp\n" +
        "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n" +
        "        WHERE sr.sub_id = sb.sub_id)\n";

    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and (" +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH +
        " )";

    /**
     * A subscription counts as shared with the person if it is granted either by person id or
     * through any func the person holds, matched against sp.role_id.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and " +
        "( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id " +
        "and (sp.person_id = :personId  " +
        "or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) " +
        "))";

    /**
     * Appends the recipient EXISTS clause, which needs the root_members_leading_to_person block in
     * front. Unlike QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB, no composed query here adds
     * that prefix, so whoever builds the full statement has to.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SHARED_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and " +
        "( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id " +
        "and (sp.person_id = :personId  " +
        "or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) " +
        ")" +
        " or (" +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH +
        " ))";

    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN_WHERE_CLAUSE;

    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE_WHERE_CLAUSE;

    /**
     * The WITH block has to come first, because the WHERE clause refers to its CTE.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_RECIPIENT_WITH_BLOCK +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB_WHERE_CLAUSE;

    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED_WHERE_CLAUSE;

}
