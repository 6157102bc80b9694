/*
 * Builds HQL person searches limited to one organization by combining basic criteria, group
 * membership criteria and custom field criteria in an AlarmPointQueryBuilder. Custom field
 * criteria become EXISTS subqueries tied to the outer alias person. Criteria with the FALSE
 * operator match a person whose value is 'false' in any letter case or who has no value for that
 * field, and all other operators go through one grouped subquery. hasSupervisees answers a single
 * count query.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;

/**
 * Hibernate DAO supporting person searches.
 */
public class RecipientSearchDAOImpl extends GenericDAOImpl {
    /**
     * Logger for this class
     */
    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * Each call returns a new builder, so no query state is shared between searches.
     */
    protected HibernateQueryUtil getHibernateUtil(Organization org, SearchCriteria criteria, SearchCriteria memberOfGroupCriteria, SearchCriteria customFieldCriteria) {
        return setupQueryUtil(new AlarmPointQueryBuilder(), org, criteria, memberOfGroupCriteria, customFieldCriteria);
    }

    private HibernateQueryUtil setupQueryUtil(AlarmPointQueryBuilder queryUtil, Organization org, SearchCriteria criteria, SearchCriteria memberOfGroupCriteria, SearchCriteria customFieldCriteria) {
        // The organization is required, and the check runs before the builder is touched.
        if (org == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ORG));
        }

        SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
        orgCriterion.setSearchFieldName("organization");
        orgCriterion.setOperator(SearchType.EQUALS);
        orgCriterion.setValue(org);

        // The alias "person" must stay in step with the person.id references inside the custom
        // field subqueries.
        queryUtil.setEntityName("person");
        queryUtil.setUseAlias(false);
        queryUtil.setEntityClass(PersonImpl.class);
        queryUtil.setHibernateSession(getSession());
        queryUtil.and(orgCriterion);

        String customFieldClause = getCustomFieldCriteriaClause(customFieldCriteria);

        queryUtil.andWithCustomField(criteria, customFieldClause);
        // Group criteria are added only when at least one criterion is present.
        if (memberOfGroupCriteria != null && memberOfGroupCriteria.hasCriterion()) {
            queryUtil.and(memberOfGroupCriteria);
        }

        return queryUtil;
    }

    /**
     * Convert string id criterion to long id criterion.
     * @param stringIds - set of string id values to convert to long values
     * @return long id collection matching each of the string values parsed
     */
    protected Collection<Long> getLongIds(Collection<String> stringIds) {
        // The HashSet merges duplicates, so "7" and "07" both give 7, and order is not kept. Any
        // non-numeric string makes Long.valueOf throw NumberFormatException.
        Collection<Long> ids = new HashSet<Long>();

        for (String id : stringIds) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    /**
     * Builds the query clause matching the custom field criteria, or an empty string if there are none.
     */
    protected String getCustomFieldCriteriaClause(SearchCriteria criteria) {
        String queryString;

        if (criteria == null) {
            return "";
        }

        Collection<SearchCriterion> customFieldValues = criteria.getSearchCriterion();

        if (CollectionUtils.isEmpty(customFieldValues)) {
            return "";
        }
        // Every criterion must be a CustomFieldSearchCriterionImpl, or the cast in the loop throws
        // ClassCastException.
        Collection<CustomFieldSearchCriterionImpl> falseCriterion = new HashSet<CustomFieldSearchCriterionImpl>();
        Collection<CustomFieldSearchCriterionImpl> otherCriterion = new HashSet<CustomFieldSearchCriterionImpl>();

        for (SearchCriterion criterion : customFieldValues) {
            CustomFieldSearchCriterionImpl customFieldCriterion = new CustomFieldSearchCriterionImpl((CustomFieldSearchCriterionImpl) criterion);

            switch (customFieldCriterion.getOperator()) {
            case FALSE:
                falseCriterion.add(customFieldCriterion);
                break;
            default:
                otherCriterion.add(customFieldCriterion);
            }

        }
        // The last argument tells the FALSE clause whether a connector is needed because the
        // other-criteria text comes before it.
        String falseCriterionQuery = createFalseCriterionQuery(falseCriterion, criteria, otherCriterion.size() > 0);
        String otherCriterionQuery = createOtherCriterionQuery(otherCriterion, criteria);

        // Either part may be empty, and the two parts are joined by a single space.
        queryString = String.format("%s %s", otherCriterionQuery, falseCriterionQuery);
        return queryString;
    }

    private String createFalseCriterionQuery(Collection<CustomFieldSearchCriterionImpl> falseCriterion, SearchCriteria criteria, boolean startWithAndOr) {
        if (falseCriterion.isEmpty()) {
            return "";
        }

        String queryString = "";
        int count = 0;
        // ALL joins the clauses with AND; any other logic joins them with OR.
        String andOrClause = criteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ALL ? " AND " : " OR ";

        for (CustomFieldSearchCriterionImpl searchCriterion : falseCriterion) {

            // Matches when the person holds 'false' for the field, or when the person has no value
            // at all for that field.
            String falseBooleanQueryString = "EXISTS(SELECT fbqPerson.id FROM com.mitebex.apex.model.PersonImpl AS fbqPerson LEFT OUTER JOIN fbqPerson.customValueMap AS fbqCv WHERE (fbqPerson.id = person.id) AND (((fbqCv.customField.id=" + String.valueOf(searchCriterion.getCustomField().getId())
                    + ") AND (upper(fbqCv.value)='FALSE')) OR person.id NOT IN (SELECT p.id from com.mitebex.apex.model.PersonImpl as p JOIN p.customValueMap AS cvm WHERE cvm.customField.id="
                    + String.valueOf(searchCriterion.getCustomField().getId()) + ")))";

            queryString += count > 0 ? andOrClause + falseBooleanQueryString : falseBooleanQueryString;
            ++count;
        }

        // The connector is prefixed only when the other-criteria subquery comes first in the
        // combined text.
        return startWithAndOr ? andOrClause + queryString : queryString;
    }

    /**
     * Create query to handle {@link CustomFieldSearchCriterionImpl} operator cases other than
     * {@link SearchType#FALSE}
     * @param otherCriterion - criterion to use when generating query
     * @param criteria - parent criteria
     * @return query matching criteria or empty if none required
     */
    private String createOtherCriterionQuery(Collection<CustomFieldSearchCriterionImpl> otherCriterion, SearchCriteria criteria) {
        if (otherCriterion.isEmpty()) {
            return "";
        }

        // The subquery runs over scPerson joined to its custom values and is tied to the outer
        // query by scPerson.id = person.id.
        AlarmPointQueryBuilder parent = new AlarmPointQueryBuilder();
        parent.setEntityName("scPerson");
        parent.setIncludeOrderColumnsInSelect(true);
        parent.setJoin(" LEFT OUTER JOIN scPerson.customValueMap AS cv ");
        parent.setUseAlias(false);
        parent.setEntityClass(PersonImpl.class);

        parent.and(" scPerson.id = person.id ");

        StringBuilder buffer = new StringBuilder(128);
        // Because 1 = 0 is never true, the group matches only through the terms appended after it.
        buffer.append("AND ((1 = 0) ");

        for (CustomFieldSearchCriterionImpl customFieldCriterion : otherCriterion) {
            AlarmPointQueryBuilder queryBuilder = new AlarmPointQueryBuilder();

            customFieldCriterion.setSearchFieldName("cv.value");

            HibernateQueryUtil.HibernateQueryParameter queryParam = new HibernateQueryUtil.HibernateQueryParameter("");
            SearchType operator = customFieldCriterion.getOperator();

            queryParam.setOperator(operator);
            queryParam.setValue(customFieldCriterion.getValue());

            // Each term requires the value row to belong to the criterion's field and to satisfy
            // the operator clause built on cv.value.
            String queryString = "((%s=%s) AND (%s))";

            queryString = String.format(queryString, "cv.customField.id", String.valueOf(customFieldCriterion.getCustomField().getId()), queryBuilder.getClause(customFieldCriterion, queryParam.getParameterValue()));

            queryBuilder.or(queryString, false);

            buffer.append(queryBuilder.getQueryString());
        }

        buffer.append(")");

        parent.addClause(buffer.toString(), false);

        // With ALL logic, the person's matching value rows are counted and the count must equal
        // the number of criteria. For example, a person matching 2 of 3 criteria gives a count of
        // 2 and is excluded.
        if (criteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ALL) {
            parent.addClause("GROUP BY scPerson.id ", false);
            parent.addClause("HAVING COUNT(scPerson.id) = " + otherCriterion.size(), false);
        }

        return String.format("EXISTS(SELECT scPerson.id %s)", parent.getQueryString());
    }

    /**
     * Counts the rows of the person's personsSupervised collection and is true when there is at
     * least one.
     */
    public boolean hasSupervisees(Person p) {
        Query q = getSession().createQuery("select count(s) from PersonImpl p inner join p.personsSupervised s where p = :p");
        q.setParameter("p", p);
        Long count = (Long) q.uniqueResult();
        return count > 0;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }
}
