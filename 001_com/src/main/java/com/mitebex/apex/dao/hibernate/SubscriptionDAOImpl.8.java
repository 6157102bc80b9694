package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SubscriptionSummary;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilterUtil;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortableField;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortingUtil;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;
import java.util.List;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Hibernate DAO for subscriptions. It builds native SQL by hand and maps rows onto
 * SubscriptionSummary by column alias.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.SubscriptionDAO#getSubscriptionSummaries(com.mitebex.apex.model.Person, com.quabelor.reb.client.subscription.SubscriptionSearchType, com.quabelor.reb.client.subscription.SubscriptionSearchFilter, com.quabelor.reb.client.subscription.SubscriptionSearchSortableField, boolean, int, int)
     */
    @Override
    public BufferedResults<SubscriptionSummary> getSubscriptionSummaries(
            Person user, SubscriptionSearchType searchType,
            SubscriptionSearchFilter searchFilter, SubscriptionSearchSortableField sortingField,
            boolean sortingAscending, int startIndex, int pageSize) {
        // When user or searchType is null, the method returns this empty result with no start
        // index, size or total set, and no query runs.
        BufferedResults<SubscriptionSummary> bufferedResults =
                new BufferedResults<SubscriptionSummary>();

        if (user != null && searchType != null) {

            StringBuilder queryString = new StringBuilder();

            // Add the select clause
            switch (searchType) {
            // OWN lists subscriptions whose owner is the user. Every branch shares the same select
            // list and joins. rp is the user's own recipient row, and rp.org_id = sd.org_id limits
            // results to the user's org. Rows count as live only when deleted_id is -1 on both the
            // subscription and its domain.
            case OWN:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            // MANAGE is the complement of OWN within the org. In SQL, != never matches a NULL
            // owner_id, so unowned subscriptions appear in neither list.
            case MANAGE:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id != :personId )");
                break;
            case RECEIVE:
                // RECEIVE finds subscriptions that reach the user. The CTE collects every "root"
                // recipient that leads to this person: group, team or dynamic team subscribers in
                // the user's org whose member chain ends at the person, plus the person and the
                // person's live devices. A subscription matches if any of its sub_recipients rows
                // is one of those roots. UNION removes duplicate roots, so the EXISTS test is
                // unaffected when the person is reachable by several paths.
                queryString.append(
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
                        + "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( EXISTS (\n"
                                + "        SELECT 1\n"
                                + "        FROM root_members_leading_to_person rmltp\n"
                                + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                                + "        WHERE sr.sub_id = sb.sub_id)\n"
                                + " )");
                break;
            // SHARED matches subscriptions with a sub_perms grant either to the user directly or
            // to a role (func_id) the user holds in persons_func.
            case SHARED:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp")
                        .append(" where sb.sub_id = sp.sub_id and (sp.person_id = :personId ")
                        .append(" or exists (select 1 from persons_func pf where pf.person_id = :personId")
                        .append(" and pf.func_id = sp.role_id)) ))");
                break;
            case RECEIVE_SHARED:
                // RECEIVE_SHARED is the OR of the SHARED and RECEIVE conditions. The CTE text must
                // stay identical to the RECEIVE branch, and the closing parentheses must balance
                // the "( exists" opened in the where clause.
                queryString.append(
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
                        + "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp")
                        .append(" where sb.sub_id = sp.sub_id and (sp.person_id = :personId ")
                        .append(" or exists (select 1 from persons_func pf where pf.person_id = :personId")
                        .append(" and pf.func_id = sp.role_id)) ) or ( EXISTS (\n"
                        + "        SELECT 1\n"
                        + "        FROM root_members_leading_to_person rmltp\n"
                        + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                        + "        WHERE sr.sub_id = sb.sub_id)\n"
                        + " ))");
                break;
            // Any other search type falls back to the OWN query text.
            default:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            }

            // The filter text is appended after the where clause, so it can only narrow the
            // branch's conditions. Its parameters are bound later by setFilterParameters.
            queryString.append(
                    SubscriptionSearchFilterUtil.buildFilterClause(searchFilter));

            // Without a sorting field there is no ORDER BY. Row order is then up to the database,
            // and pages taken with setFirstResult may not be stable between calls.
            if (sortingField != null) {
                queryString.append(
                        SubscriptionSearchSortingUtil.buildOrderByClause(
                                sortingField, sortingAscending));
            }

            SQLQuery query = getSession().createSQLQuery(queryString.toString());
            // Native SQL carries no entity metadata, so these calls tell Hibernate which tables
            // the query reads. Pending session changes to those tables are flushed before the
            // query runs, and cached results are tied to them. A table newly joined above belongs
            // in this list too. Tables such as persons, recipients, dvc and sub_perms are read but
            // not listed.
            query.addSynchronizedQuerySpace("SUBS");
            query.addSynchronizedQuerySpace("SUB_DMN");
            query.addSynchronizedQuerySpace("EV_DMN");
            query.addSynchronizedQuerySpace("SUB_RECIPIENTS");
            query.addSynchronizedQuerySpace("APPLICATION");
            query.addSynchronizedQuerySpace("MESSAGE_PANEL");

            // Every branch uses :personId, both in the filters and in the directSubscribed flag,
            // so it is always bound.
            query.setParameter("personId", user.getId());
            // Only the RECEIVE and RECEIVE_SHARED queries contain :org_id. Hibernate rejects
            // binding a named parameter the SQL does not declare, so this guard must follow the
            // branches above. A new branch that uses :org_id must be added to this condition.
            if (searchType == SubscriptionSearchType.RECEIVE
                || searchType == SubscriptionSearchType.RECEIVE_SHARED) {
                query.setParameter("org_id", user.getOrgId());
            }

            // Add the restrictions
            query = (SQLQuery) SubscriptionSearchFilterUtil.setFilterParameters(searchFilter, query);

            // Add the result columns and the transformer
            query.addScalar("id", StandardBasicTypes.LONG);
            query.addScalar("name", StandardBasicTypes.STRING);
            query.addScalar("description", StandardBasicTypes.STRING);
            query.addScalar("domainId", StandardBasicTypes.LONG);
            query.addScalar("domainName", StandardBasicTypes.STRING);
            // YES_NO maps the 'Y'/'N' flag columns to Boolean. The shared and directSubscribed
            // CASE expressions produce 'Y' or 'N' so they fit this type.
            query.addScalar("managed", StandardBasicTypes.YES_NO);
            query.addScalar("selfManaged", StandardBasicTypes.YES_NO);
            query.addScalar("eventDomainId", StandardBasicTypes.LONG);
            query.addScalar("eventDomainName", StandardBasicTypes.STRING);
            query.addScalar("engineId", StandardBasicTypes.LONG);
            query.addScalar("engineName", StandardBasicTypes.STRING);
            query.addScalar("formId", StandardBasicTypes.LONG);
            query.addScalar("formName", StandardBasicTypes.STRING);
            query.addScalar("ownerId", StandardBasicTypes.LONG);
            query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
            query.addScalar("ownerLastName", StandardBasicTypes.STRING);
            query.addScalar("shared", StandardBasicTypes.YES_NO);
            query.addScalar("directSubscribed", StandardBasicTypes.YES_NO);
            // aliasToBean sets properties by column alias. Every alias in the select list must
            // match a SubscriptionSummary property name exactly, and every alias needs an
            // addScalar entry with a matching type.
            query.setResultTransformer(
                    Transformers.aliasToBean(SubscriptionSummary.class));

            // A startIndex of 0 or less means start at the first row. A pageSize of 0 or less
            // leaves the result unlimited. The raw values are still recorded on bufferedResults
            // below.
            if (startIndex > 0) {
                query.setFirstResult(startIndex);
            }
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }

            List<SubscriptionSummary> results = HibernateCastUtil.list(query);
            for (SubscriptionSummary s : results) {
                // owner_id can be NULL. Such a subscription is never self-owned.
                if (s.getOwnerId() != null) {
                    s.setSelfOwned(s.getOwnerId().longValue() == user.getId());
                } else {
                    s.setSelfOwned(false);
                }
                // Subscriptions not owned by this user are marked as assigned,
                // unless the user is a company admin
                s.setAssigned(
                        !s.isSelfOwned() && !user.isCompanyAdmin());
            }

            // The total is counted by a separate query with the same user, type and filter but
            // without paging. For example, startIndex 20 and pageSize 10 can return 10 rows while
            // the total reports 57.
            long totalCount = getSubscriptionSummariesCount(
                    user.getId(), user.getOrgId(), searchType, searchFilter);
            bufferedResults.setStartIndex(startIndex);
            bufferedResults.setBufferSize(pageSize);
            bufferedResults.setTotalSize(totalCount);
            bufferedResults.setResults(results);
        }
        return bufferedResults;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.SubscriptionDAO#getOwnedSubscriptionsCount(com.mitebex.apex.model.Person)
     */
    @Override
    public long getOwnedSubscriptionsCount(Person user) {
        // Returns 0 when user is null or the count comes back as something other than a Number.
        long count = 0;

        if (user != null) {
            StringBuilder queryString = new StringBuilder();

            // Add the select clause
            if (user.isCompanyAdmin() || user.hasPermission("ability.act.ViewAllSubscriptions")
                    || user.hasPermission("ability.act.EditAllSubscriptions")) {
                queryString.append(
                        "select count(*) ")
                        .append(" from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id");
            } else {
                queryString.append(
                        "select count(*) ")
                        .append(" from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id")
                        .append(" and ( sb.owner_id = :personId )");
            }

            SQLQuery query = getSession().createSQLQuery(queryString.toString());
            query.setParameter("personId", user.getId());

            Object result = query.uniqueResult();
            // Native count(*) may come back as different Number subclasses depending on the
            // driver, so the value is read through Number rather than cast to one concrete type.
            if (result instanceof Number) {
                count = ((Number) result).longValue();
            }
        }

        return count;
    }

}
