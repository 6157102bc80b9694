package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;

public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

    /**
     * Lists subscriptions the person can reach through a sub_perms grant (to the person directly
     * or to a role held in persons_func) or as a recipient: directly, through one of their
     * non-deleted devices, or through a group, team or dynamic team whose expanded membership ends
     * at the person. UNION in the CTE drops duplicate root ids, so a subscription reached several
     * ways still matches its EXISTS only once. Both :org_id and :personId must be bound.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SHARED =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select sb.sub_id as id, sb.name, sb.description, sd.sub_dmn_id as domainId, sd.name as domainName, sd.is_managed as managed, sd.is_self_managed as selfManaged, sb.owner_id as ownerId, ps.first_name as ownerFirstName, ps.last_name as ownerLastName, ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName, ap.application_id as engineId, ap.name as engineName, mp.message_panel_id as formId, mp.name as formName, ss.shared, su.directSubscribed"
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) "
                    + "or ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " ))";

    /**
     * Counts non-deleted subscriptions in non-deleted domains of the person's org that the person
     * owns. The join to recipients on :personId supplies the org, so an id with no recipients row
     * gives 0.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_USER_OWN =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )";

    /**
     * Complement of the OWN count within the same org: subscriptions whose owner is someone else.
     * A null owner_id makes != yield unknown, so ownerless subscriptions fall into neither count.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_USER_MANAGE =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )";

    /**
     * Counts only subscriptions the person receives, directly, through a device or through a
     * traversable group. It omits the sub_perms branch that the RECEIVE_SHARED queries add, so
     * this total can be smaller than theirs for the same person.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_RECEIVE_SUB =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " )";

    /**
     * Counts subscriptions shared with the person, either directly by person_id or through a role
     * the person holds in persons_func. Ownership and recipient status do not count here.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_SHARED =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ))";

    /**
     * Count form of QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SHARED. Its FROM, joins and WHERE
     * must stay the same as the list query's, or the count will not match the number of rows the
     * list returns.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_RECEIVE_SHARED =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) "
                    + "or ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " ))";

    /**
     * Counts every live subscription in the person's org. :personId is used only to find the org
     * through recipients and to fill the shared and directSubscribed columns, which do not change
     * the count.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_SUMMARY_COUNT_FOR_ADMIN =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id";

    /**
     * Marker that is swapped at runtime for a subscription-id clause before a query runs. A query
     * whose text still holds it is not valid SQL or HQL.
     */
    private static final String PLACE_HOLDER_IN_SUBSCRIPTIONS = "$PLACE_HOLDER_IN_SUBSCRIPTIONS$";

    /**
     * HQL over the mapped entity rather than raw SQL. No space comes before the placeholder, so
     * whatever replaces it must begin with its own space.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PROPERTY_VALUES_BY_SUBSCRIPTION_IDS =
            "from SubscriptionPropertyValueImpl sv" + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    private static final String QUERY_FIND_SUBSCRIPTION_PREDICATE_VALUES_BY_SUBSCRIPTION_IDS =
            "from PredicateValueImpl sv "
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * Gives one row per manager per subscription. A subscription with no managers gives no rows,
     * because the joins are inner joins.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_MANAGERS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name"
                    +
                    " from persons ps join sub_managers sm on ps.person_id = sm.person_id join subs sb on sm.sub_id = sb.sub_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * The inner join drops subscriptions whose owner_id matches no person.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_OWNERS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name"
                    + " from persons ps join subs sb on sb.owner_id = ps.person_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * soleRecipient is 'Y' when every recipient of the subscription is the person or one of the
     * person's devices. It is also 'Y' when there are no recipients at all, because NOT EXISTS
     * over an empty set is true. Deleted devices are not filtered out.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SOLE_RECIPIENT_FLAGS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id as id, so.soleRecipient"
                    + " from subs sb join ("
                    + " select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sr.sub_id = sbb.sub_id and sr"
                    + ".recipient_id != :personId"
                    + " and sr.recipient_id not in (select dvc_id from dvc where person_id = :personId)) then 'N' else 'Y' end as "
                    + "soleRecipient"
                    + " from subs sbb) so on sb.sub_id = so.sub_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * indirectSubscribed is 'Y' when the expanded membership of the subscription's recipients
     * reaches the person along a path that starts at a GROUP or DYNAMIC_TEAM. Paths starting at
     * TEAM are not counted, unlike the root_members CTE. This query takes :subscriptionIds
     * directly instead of using the placeholder.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_INDIRECTLY_SUBSCRIBED_FLAGS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id as id, so.indirectSubscribed" + " from subs sb   join (   "
                    + " select sbb.sub_id,      (case         when exists ("
                    + "          select 1           from (            select * "
                    + "            from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sbb.sub_id)) y"
                    + "            where y.recipient_id = :personId              and (y.path like 'GROUP%' or y.path like 'DYNAMIC_TEAM%')"
                    + "          ) e         ) then 'Y'         else 'N'       end) as indirectSubscribed"
                    + "     from subs sbb" + "    where sbb.sub_id in (:subscriptionIds)  ) so on sb.sub_id = so.sub_id " +
                    "";

    /**
     * Bulk owner change. The placeholder must expand to a WHERE clause that limits the rows; left
     * as an empty replacement, the update would touch every subscription.
     */
    private static final String QUERY_REASSIGN_SUBSCRIPTION_OWNER =
            "update subs set owner_id = :ownerId" + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * Updates exactly one row by primary key, with no check on deleted_id.
     */
    private static final String QUERY_UPDATE_SUBSCRIPTION_OWNER_AND_NAME =
            "update subs set owner_id = :ownerId, name = :subscriptionName where sub_id = :subscriptionId";
    /**
     * Finds live subscriptions in the given set whose name matches another live subscription in
     * the same domain, ignoring case. The other subscription may belong to :ownerId or be in the
     * set. The placeholder appears twice, and both copies must use the same id list. The sub_id !=
     * sb.sub_id test keeps a row from matching itself.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_NAME_DUPS_BY_OWNER =
            "select sb.sub_id as id from subs sb where sb.deleted_id = -1 and" + PLACE_HOLDER_IN_SUBSCRIPTIONS
                    + " and exists "
                    +
                    "(select 1 from subs where lower(name) = lower(sb.name) and sub_id != sb.sub_id and sub_dmn_id = sb.sub_dmn_id and "
                    +
                    "(owner_id = :ownerId or" + PLACE_HOLDER_IN_SUBSCRIPTIONS + " ) and deleted_id = -1 )";

    /**
     * Returns the given subscriptions plus the owner's other live subscriptions in the same domain
     * whose name begins with one of their names, ignoring case. For example, "Alerts 2" matches a
     * given "Alerts". A % or _ inside a name acts as a wildcard in LIKE.
     */
    private static final String QUERY_FIND_SUBSCRIPTIONS_MATCHING_NAMES_BY_OWNER =
            "select sb.sub_id as id, sb.name, sb.sub_dmn_id as domainId, sb.owner_id as ownerId, sn.first_name as ownerFirstName, sn"
                    + ".last_name as ownerLastName from "
                    + "subs sb left outer join persons sn on sn.person_id = sb.owner_id where sb.deleted_id = -1 and (sub_id in "
                    +
                    "(:subscriptionIds) or ( owner_id  = :ownerId and sub_id not in (:subscriptionIds) and exists( select 1 from subs "
                    +
                    "where lower(sb.name) like lower(concat(name, '%')) and sub_id in (:subscriptionIds) and sub_dmn_id = sb.sub_dmn_id "
                    + "and deleted_id = -1 )))";

    /**
     * Shared column list for the permission queries. rp.target_name comes from joining recipients
     * on sp.person_id, so it is null for role-only grants.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_SELECT_CLAUSE =
            "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp"
                    + ".is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp"
                    +
                    ".is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp"
                    + ".target_name as targetName";

    /**
     * Lists the permission rows for one subscription that apply to the person, either directly or
     * through a role the person holds in persons_func. The left joins keep rows whose person or
     * role has no match.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_PERSON_SUB_ID =
            QUERY_FIND_SUBSCRIPTION_PERMS_SELECT_CLAUSE
                    + " from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp"
                    + ".person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId"
                    +
                    " and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp"
                    + ".role_id))";

}
