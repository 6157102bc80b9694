package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResultItem;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionPermissionImpl;
import com.mitebex.apex.model.SubscriptionSummary;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilterUtil;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

    @Override
    public Subscription getSubscriptionByUuid(String uuid) {
        Query query = getSession().createQuery("FROM com.mitebex.apex.model.SubscriptionImpl sub "
                        + "where sub.uuid = :uuid");
        query.setString("uuid", uuid);
        // uniqueResult gives null when no subscription has this uuid and throws when more than one
        // does.
        return (Subscription) query.uniqueResult();
    }

    private long getSubscriptionSummariesCount(long personId, long orgId, SubscriptionSearchType searchType,
            SubscriptionSearchFilter searchFilter) {
        StringBuilder queryString = new StringBuilder();
        // Every variant keeps only rows whose subscription and subscription domain both have
        // deleted_id -1. The recipient joined as :personId must belong to the same org as the
        // domain. The variants differ only in the last condition.
        switch(searchType) {
            case OWN:
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            case MANAGE:
                // MANAGE counts the subscriptions in the org that the person does not own.
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )");
                break;
            case RECEIVE:
                // RECEIVE counts subscriptions whose direct recipients include the person, one of
                // the person's live devices, or a group, team or dynamic team that
                // retrieve_members expands down to the person.
                queryString.append("WITH root_members_leading_to_person AS (\n    -- 1. Get all traversable \"root\" recipients from direct subscribers\n    -- such that the given personId is \"reachable\" from this from recipient.\n    -- We only care about group, team, or dynamic team subscribers since only\n    -- those types are traversable.\n    SELECT\n        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n    FROM retrieve_members(array(\n        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n        -- and pass them in an array to retrieve members\n        SELECT DISTINCT sr.recipient_id\n        FROM sub_recipients sr\n        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n        WHERE r.org_id = :org_id\n          AND r.deleted_id = -1\n          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n        )) AS mems\n    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n      AND mems.recipient_id = :personId -- and we only care about our personId\n\n    UNION\n\n    -- 2. Add the recipient himself in case he is a direct recipient\n    SELECT :personId AS root_recipient_id\n\n    UNION\n\n    -- 3. Add his devices in case his device is a direct recipient\n    SELECT dvc.dvc_id AS root_recipient_id\n    FROM dvc\n    WHERE dvc.person_id = :personId\n      AND dvc.deleted_id = -1\n)\nselect count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( EXISTS (\n        SELECT 1\n        FROM root_members_leading_to_person rmltp\n        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n        WHERE sr.sub_id = sb.sub_id)\n )");
                break;
            case SHARED:
                // SHARED matches a subscription with a sub_perms row for the person, either
                // directly or through a role the person holds in persons_func.
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ))");
                break;
            case RECEIVE_SHARED:
                // RECEIVE_SHARED is the union of the SHARED and RECEIVE conditions. It matches a
                // subscription that satisfies either one.
                queryString.append("WITH root_members_leading_to_person AS (\n    -- 1. Get all traversable \"root\" recipients from direct subscribers\n    -- such that the given personId is \"reachable\" from this from recipient.\n    -- We only care about group, team, or dynamic team subscribers since only\n    -- those types are traversable.\n    SELECT\n        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n    FROM retrieve_members(array(\n        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n        -- and pass them in an array to retrieve members\n        SELECT DISTINCT sr.recipient_id\n        FROM sub_recipients sr\n        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n        WHERE r.org_id = :org_id\n          AND r.deleted_id = -1\n          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n        )) AS mems\n    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n      AND mems.recipient_id = :personId -- and we only care about our personId\n\n    UNION\n\n    -- 2. Add the recipient himself in case he is a direct recipient\n    SELECT :personId AS root_recipient_id\n\n    UNION\n\n    -- 3. Add his devices in case his device is a direct recipient\n    SELECT dvc.dvc_id AS root_recipient_id\n    FROM dvc\n    WHERE dvc.person_id = :personId\n      AND dvc.deleted_id = -1\n)\nselect count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) or ( EXISTS (\n        SELECT 1\n        FROM root_members_leading_to_person rmltp\n        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n        WHERE sr.sub_id = sb.sub_id)\n ))");
                break;
            default:
                // Any other search type is counted the same way as OWN.
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
        }
        // The filter clause is appended after the closing parenthesis of the search-type
        // condition. It therefore joins the whole where clause, and must begin with its own
        // connective.
        queryString.append(SubscriptionSearchFilterUtil.buildFilterClause(searchFilter));

        SQLQuery query = getSession().createSQLQuery(queryString.toString());
        query.setParameter("personId", personId);
        // Only the RECEIVE and RECEIVE_SHARED texts contain :org_id. Hibernate rejects a named
        // parameter that the query does not declare, so the parameter is bound only for those two
        // types.
        if (searchType == SubscriptionSearchType.RECEIVE || searchType == SubscriptionSearchType.RECEIVE_SHARED) {
            query.setParameter("org_id", orgId);
        }
        // The filter utility binds the parameters it added to the where clause. Its return value
        // replaces the query reference.
        query = (SQLQuery) SubscriptionSearchFilterUtil.setFilterParameters(searchFilter, query);
        // Any result that is not a Number, including null, leaves the count at 0.
        long count = 0;
        Object result = query.uniqueResult();
        if (result instanceof Number) {
            count = ((Number)result).longValue();
        }
        return count;
    }

    /**
     * Gives full permissions in "sub_perms" to every manager of the subscription listed in "sub_managers"
     * who has no entry in "sub_perms" yet.
     *
     * @param subscriptionId the subscription to update; nothing is done when null
     */
    private void updateSubscriptionManagerPermissions(Long subscriptionId) {
        if (subscriptionId != null) {
            final SQLQuery query = getSession().createSQLQuery(
                    "select sm.person_id from sub_managers sm " +
                            "where sm.sub_id = :subscriptionId " +
                            "and not exists (select 1 from sub_perms sp where sp.sub_id = :subscriptionId and " +
                            "sp.person_id = sm.person_id)");
            // Naming the tables this native query reads lets Hibernate flush pending changes to
            // exactly those tables first. Without this, new permissions saved in the same session
            // might not be seen, and managers could get duplicate rows.
            query.addSynchronizedQuerySpace("SUB_PERMS");
            query.addSynchronizedQuerySpace("SUB_MANAGERS");
            query.setParameter("subscriptionId", subscriptionId);

            // Only managers who have no sub_perms row for this subscription are returned. Calling
            // this again therefore adds nothing for people who were already covered.
            List<Number> result = HibernateCastUtil.list(query);
            for (Number row : result) {
                Long personId = row.longValue();
                // The permission has no role, and all four flags (self subscribe, subscribe
                // others, view rules, edit) are true.
                saveOrUpdateSubscriptionPermission(new SubscriptionPermissionImpl(subscriptionId, personId, null, true, true, true, true));
            }
        }
    }

    /**
     * Registers the scalar columns returned by subscription permission queries.
     */
    private void addScalarToSubscriptionPermissionQuery(SQLQuery query) {
        // The aliases must match the property names of the bean the rows are mapped into.
        // selfSubscribe through editSub are read from Y/N columns as booleans.
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("subscriptionId", StandardBasicTypes.LONG);
        query.addScalar("personId", StandardBasicTypes.LONG);
        query.addScalar("roleId", StandardBasicTypes.LONG);
        query.addScalar("selfSubscribe", StandardBasicTypes.YES_NO);
        query.addScalar("subscribeOthers", StandardBasicTypes.YES_NO);
        query.addScalar("viewRules", StandardBasicTypes.YES_NO);
        query.addScalar("editSub", StandardBasicTypes.YES_NO);
        query.addScalar("personFirstName", StandardBasicTypes.STRING);
        query.addScalar("personLastName", StandardBasicTypes.STRING);
        query.addScalar("roleName", StandardBasicTypes.STRING);
        query.addScalar("targetName", StandardBasicTypes.STRING);
    }

    @Override
    public int getSubscriptionCount(Long subscriptionFormId) {
        // HQL count(*) returns a Long. intValue keeps only the low 32 bits for counts above the
        // int range. Deleted subscriptions, those with deletedId other than -1, are not counted.
        return ((Long)(getSession().createQuery("select count(*) from SubscriptionImpl where subscriptionDomain.id = :domainId and deletedId = :deletedId")
                .setLong("domainId", subscriptionFormId)
                .setLong("deletedId", -1L)
                .uniqueResult())).intValue();
    }

    @Override
    public List<SubscriptionSummary> getSubscriptionSummariesByPropertyId(Long propertyId) {
        List<SubscriptionSummary> subscriptionSummaries = new ArrayList<>();

        // A null, zero or negative property id returns the empty list without running a query.
        if (propertyId != null && propertyId > 0) {
            SQLQuery query = getSession().createSQLQuery(
                    "select sb.sub_id as id, sb.name as name, sd.sub_dmn_id as domainId, sd.name as domainName, ps.person_id as ownerId, "
                            + "ps.first_name as ownerFirstName, ps.last_name as ownerLastName "
                            + "from subs sb "
                            + "join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id "
                            + "join sub_props sp on sb.sub_id = sp.sub_id "
                            + "join persons ps on sb.owner_id = ps.person_id "
                            + "where sb.deleted_id = -1 "
                            + "and sd.deleted_id = -1 "
                            + "and sp.property_id = :propertyId");

            // These are the tables the native query reads. Hibernate flushes pending changes to
            // them before running it, so unsaved edits in the session are reflected.
            query.addSynchronizedQuerySpace("subs");
            query.addSynchronizedQuerySpace("sub_dmn");
            query.addSynchronizedQuerySpace("sub_props");
            query.addSynchronizedQuerySpace("persons");

            query.setParameter("propertyId", propertyId);
            query.addScalar("id", StandardBasicTypes.LONG);
            query.addScalar("name", StandardBasicTypes.STRING);
            query.addScalar("domainId", StandardBasicTypes.LONG);
            query.addScalar("domainName", StandardBasicTypes.STRING);
            query.addScalar("ownerId", StandardBasicTypes.LONG);
            query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
            query.addScalar("ownerLastName", StandardBasicTypes.STRING);

            // Each column alias must match a settable property of SubscriptionSummary, and the
            // scalar types fix how each value is converted.
            query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
            subscriptionSummaries = HibernateCastUtil.list(query);
        }

        return subscriptionSummaries;
    }

    @Override
    public List<SubscriptionNotificationCreationResult> createNotificationForSubscription(
            long eventId, List<SubscriptionNotificationCreationData> data) {
        String jsonStr = getSubscriptionJson(data);
        SQLQuery query = getSession().createSQLQuery(
                "SELECT ntfn_id as sourceNotificationId, recipient_id as recipientId, delay as delay " +
                        "FROM create_subscription_notifications (:p_ev_id, :p_ntfn_slot_size, " +
                        ":p_audit_evs_all_slot_size, :p_src_subscriptions)");

        // Both slot sizes are fixed at 1000 and passed unchanged to
        // create_subscription_notifications. The subscription data goes in as one JSON text.
        query.setParameter("p_ev_id", eventId)
                .setParameter("p_ntfn_slot_size", 1000)
                .setParameter("p_audit_evs_all_slot_size", 1000)
                .setParameter("p_src_subscriptions", jsonStr);

        query.addScalar("sourceNotificationId", StandardBasicTypes.LONG);
        query.addScalar("recipientId", StandardBasicTypes.LONG);
        query.addScalar("delay", StandardBasicTypes.LONG);
        // Rows map onto SubscriptionNotificationCreationResultItem by alias, and each alias needs
        // a matching property.
        query.setResultTransformer(Transformers.aliasToBean(SubscriptionNotificationCreationResultItem.class));

        List<SubscriptionNotificationCreationResultItem> items = HibernateCastUtil.list(query);
        // A null or empty row list yields a new empty list. The grouping loop below is then never
        // entered.
        if (CollectionUtils.isEmpty(items)) {
            return new ArrayList<>();
        }

        List<SubscriptionNotificationCreationResult> results = new ArrayList<>(items.size());
        for (SubscriptionNotificationCreationResultItem item : items) {
            // Rows are folded into one result per source notification. Only the last result is
            // compared, so rows that share a sourceNotificationId must come back next to each
            // other. If the same id shows up again after a different one, it starts a second
            // result instead of joining the first.
            if (results.isEmpty()) {
                SubscriptionNotificationCreationResult result = new SubscriptionNotificationCreationResult();
                // The delay is taken from the first row of each group. Delays on later rows with
                // the same source notification id are ignored.
                result.setSourceNotificationId(item.getSourceNotificationId());
                result.setDelay(item.getDelay());
                result.getRecipientIds().add(item.getRecipientId());
                results.add(result);

            } else {
                SubscriptionNotificationCreationResult result = results.get(results.size() - 1);
                // This row continues the current group, so it only adds its recipient to that
                // result.
                if (result.getSourceNotificationId() == item.getSourceNotificationId()) {
                    result.getRecipientIds().add(item.getRecipientId());
                } else {
                    // A new source notification id closes the previous group and opens a new one.
                    result = new SubscriptionNotificationCreationResult();
                    result.setSourceNotificationId(item.getSourceNotificationId());
                    result.setDelay(item.getDelay());
                    result.getRecipientIds().add(item.getRecipientId());
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Builds a JSON object that maps each subscription id to the array of its device filters.
     * @param data the subscriptions and their device filters
     * @return the JSON text
     */
    private String getSubscriptionJson(List<SubscriptionNotificationCreationData> data) {
        StringBuilder recipientJsonBuilder = new StringBuilder();
        recipientJsonBuilder.append("{");
        for (SubscriptionNotificationCreationData entry : data) {
            recipientJsonBuilder.append("\"");
            // The subscription id becomes a JSON object key, so it is quoted as a string even when
            // it is numeric.
            recipientJsonBuilder.append(entry.getId());
            recipientJsonBuilder.append("\":");
            recipientJsonBuilder.append("[");
            for (String device : entry.getDeviceFilters()) {
                recipientJsonBuilder.append("\"");
                recipientJsonBuilder.append(device);
                recipientJsonBuilder.append("\",");
            }
            // This drops the comma after the last device filter. If the subscription has no
            // filters, the last character is "[", nothing is removed, and the entry becomes an
            // empty array. For example, id 7 with filters a and b gives "7":["a","b"].
            if (recipientJsonBuilder.charAt(recipientJsonBuilder.length() - 1) == ',') {
                recipientJsonBuilder.setLength(recipientJsonBuilder.length() - 1); // remove last char: ","
            }
            recipientJsonBuilder.append("],");
        }
        // This drops the comma after the last subscription entry. With an empty list the last
        // character is "{", so the result is "{}". Ids and filters are written in as they are,
        // with no escaping.
        if (recipientJsonBuilder.charAt(recipientJsonBuilder.length() - 1) == ',') {
            recipientJsonBuilder.setLength(recipientJsonBuilder.length() - 1);
        }
        recipientJsonBuilder.append("}");

        return recipientJsonBuilder.toString();
    }

}
