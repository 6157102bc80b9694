package com.mitebex.apex.dao.hibernate.util;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.search.GroupSearchFieldName;
import com.mitebex.apex.model.search.PersonSearchFieldName;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchCriterionType;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

/**
 * Utility class to build a Hibernate Query string dynamically.
 * <p>
 * NOTE: you should ALWAYS use HibernateQueryParameter and setting parameters of your queries. This utility
 * purposely escapes certain special characters in the query parameters. Failure to use parameters and bypassing the
 * special character escaping will introduce bugs and possible security holes in software that uses this utility.
 */
public class HibernateQueryUtil
{
    public static final String ESCAPE_CHAR = "\\";

    private static final String SELECT = " select ";
    private static final String DISTINCT = " distinct ";
    private static final String COUNT = " count ";
    private static final String QUERY_ALIAS = "entity_alias";
    private static final String EQ = " = ";
    private static final String LIKE = " like ";
    private static final int IN_CLAUSE_MAX_PARAMS = 1000;
    private static final String IN_CLAUSE_PARAM_POSTFIX = "_";
    private List<HibernateQueryParameter> parameterList;
    private List<String> columnsToOrder;
    private boolean upperOrderColumns;
    private StringBuilder stringBuilder;
    private Session session;
    private Class<?> entityClass;
    private String entityName;
    private boolean useAlias;
    private boolean selectDistinct;
    private boolean includeSelect;
    private boolean useEntityNameInOrderBy;
    private boolean includeOrderColumnsInSelect;
    private int firstResult;
    private int maxResults;
    private final LogProxy logProxy = new LogProxy(getClass());

    // constructor
    public HibernateQueryUtil()
    {
        parameterList = new ArrayList<>();
        stringBuilder = new StringBuilder(128);
        entityName = "";
        useAlias = true;
        selectDistinct = false;
        includeSelect = false;
        upperOrderColumns = true;
        useEntityNameInOrderBy = true;
        includeOrderColumnsInSelect = true;
        firstResult = -1;
        maxResults = -1;
    }

    // constructor
    public HibernateQueryUtil(Class<?> rn)
    {
        this();
        setEntityClass(rn);
        initializeQueryString();
    }

    /**
     * Constructor HibernateQueryUtil
     *
     * @param rn the entity class for this query
     * @param session Session The Hibernate Session that will be used for this query
     *
     */
    public HibernateQueryUtil(Class<?> rn, Session session)
    {
        this(rn);

        // set the session
        setHibernateSession(session);
    }

    /**
     * Initialize the query with "from className as entityName where 1 = 1".
     */
    public void initializeQueryString()
    {
        // The "where 1 = 1" tail is always true and lets every later and/or call start with a
        // joining keyword without checking whether a condition already exists.
        setQueryString("from " + (getEntityClass().getCanonicalName()) + " as " + getEntityName() + " where 1 = 1");
    }

    /**
     * Create a new query and execute it with SearchCriteria provided.
     *
     * @param criteria the search criteria.
     * @throws AlarmPointException return list of objects found for the search criteria.
     * @return list of objects
     */
    public List list(SearchCriteria criteria)
    {
        if (criteria.getSearchCriteriaLogic().equals(SearchCriteriaLogic.ALL))
        {
            and(criteria);
        }
        else
        {
            or(criteria);
        }
        return list();
    }

    /**
     * Create a query and execute it.
     *
     * @return list of objects.
     */
    public List list()
    {
        return HibernateCastUtil.list(getQuery());
    }

    /**
     * Sets the index of the first object found.
     *
     * @param firstResult
     */
    public void setFirstResult(int firstResult)
    {
        this.firstResult = firstResult;
    }

    /**
     * Sets the maximum number of objects returned.
     *
     * @param maxResults
     */
    public void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }

    /**
     * Check whether prepending the entity name to the order by column or not.
     *
     * @return
     */
    public boolean isUseEntityNameInOrderBy()
    {
        return useEntityNameInOrderBy;
    }

    /**
     * Set whether prepending the entity name to the order by column or not.
     *
     * @param useEntityNameInOrderBy
     */
    public void setUseEntityNameInOrderBy(boolean useEntityNameInOrderBy)
    {
        this.useEntityNameInOrderBy = useEntityNameInOrderBy;
    }

    /**
     * Get the criteria clause from SearchCriteria
     *
     * @param criteria the search criteria
     * @throws AlarmPointException for invalid search criteria
     * @return criteria clause as string.
     */
    public String getCriteriaClause(SearchCriteria criteria)
    {
        if (criteria == null || criteria.isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        // if criteria logic if all, we use AND clause
        if (criteria.getSearchCriteriaLogic().equals(SearchCriteriaLogic.ALL))
        {
            return " and ";
        }
        return " or ";
    }

    /**
     * Add criteria to the existing query.
     *
     * @param criteria the search criteria
     * @throws AlarmPointException for invalid search criteria.
     */
    public void and(SearchCriteria criteria)
    {
        if (criteria == null || criteria.isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        // initialize the query string builder
        StringBuilder stringBuilder = new StringBuilder(512);
        // The existing query always ends in "where 1 = 1" or later conditions, so a leading " and
        // (" is valid syntax.
        stringBuilder.append(getQueryString());
        stringBuilder.append(" and (");

        // build the criteria query
        buildCriteriaQuery(stringBuilder, criteria);

        stringBuilder.append(")");

        // update the query string
        setQueryString(stringBuilder.toString());
    }

    /**
     * Append criteria to the query string.
     *
     * @param stringBuilder the query string builder
     * @param criteria the search criteria.
     */
    protected void buildCriteriaQuery(StringBuilder stringBuilder, SearchCriteria criteria)
    {
        // build criteria clause
        if (criteria.hasCriteria())
        {
            Iterator<SearchCriteria> iter = criteria.getSearchCriteria().iterator();
            while (iter.hasNext())
            {
                stringBuilder.append(" (");
                buildCriteriaQuery(stringBuilder, iter.next());
                stringBuilder.append(") ");
                // A joining operator follows every nested group except the last, and also follows
                // the last one when plain criteria come after it, so the groups and criteria are
                // joined without a dangling operator.
                if (iter.hasNext() || !iter.hasNext() && criteria.hasCriterion())
                {
                    // getCriteriaClause rejects null or empty criteria, so this also throws if the
                    // parent criteria report as empty while holding nested groups.
                    stringBuilder.append(getCriteriaClause(criteria));
                }
            }
        }

        // create the clause based on search criterion.
        StringBuilder criterionBuilder = new StringBuilder();
        for (SearchCriterion criterion : criteria.getSearchCriterion())
        {
            HibernateQueryParameter param = addQueryParameter(criterion);
            String clause = getClause(criterion, param);
            // Criteria that yield no clause are skipped entirely, so the joining operator is only
            // inserted between clauses that actually exist.
            if (clause == null || clause.isEmpty())
            {
                continue;
            }
            if (criterionBuilder.length() != 0)
            {
                criterionBuilder.append(getCriteriaClause(criteria));
            }
            criterionBuilder.append(clause);
        }

        // add the criterion clauses to the query string
        stringBuilder.append(criterionBuilder.toString());
    }

    /**
     * Create parameter from search criterion.
     *
     * @param criterion the search criterion.
     * @return Hibernate query parameter.
     */
    protected HibernateQueryParameter addQueryParameter(SearchCriterion criterion)
    {
        return addQueryParameter(criterion, true);
    }

    /**
     * Create parameter from search criterion.
     *
     * @param criterion the search criterion
     * @param excludeCustomFields <code>true</code> means custom field criteria get no parameter.
     * @return Hibernate query parameter, or null for an excluded custom field criterion
     */
    private HibernateQueryParameter addQueryParameter(SearchCriterion criterion, boolean excludeCustomFields)
    {
        // if the criterion is to be excluded from the clause.
        if (excludeCustomFields && criterion.getSearchCriterionType().equals(SearchCriterionType.CUSTOM_FIELD))
        {
            // Returning null here makes getClause return null, which buildCriteriaQuery then
            // skips, so custom field criteria add neither a clause nor a parameter in the AND
            // path.
            return null;
        }

        // The name is taken before addParameter so it matches the index this parameter will occupy
        // in the list.
        HibernateQueryParameter queryParam = new HibernateQueryParameter(getNextParameterName());
        queryParam.setOperator(criterion.getOperator());
        queryParam.setValue(criterion.getValue());
        queryParam.setEscapeWildcards(criterion.isEscapeWildcards());
        addParameter(queryParam);

        return queryParam;
    }

    /**
     * Add OR criteria to existing query string.
     *
     * @param criteria the search criteria
     * @throws AlarmPointException for invalid search criteria.
     */
    public void or(SearchCriteria criteria)
    {
        if (criteria == null || criteria.isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        // create the query string builder
        StringBuilder stringBuilder = new StringBuilder(512);
        stringBuilder.append(getQueryString());

        // create the clause based on search criterion.
        StringBuilder criterionBuilder = new StringBuilder();
        for (SearchCriterion criterion : criteria.getSearchCriterion())
        {
            // Unlike the AND path, custom field criteria are kept here and become real clauses and
            // parameters.
            HibernateQueryParameter parameter = addQueryParameter(criterion, false);
            String clause = getClause(criterion, parameter);
            if (clause == null || clause.isEmpty())
            {
                continue;
            }
            if (criterionBuilder.length() != 0)
            {
                criterionBuilder.append(getCriteriaClause(criteria));
            }
            criterionBuilder.append(clause);
        }

        // update the query string builder.
        if (criterionBuilder.length() > 0)
        {
            stringBuilder.append(" or (");
            stringBuilder.append(criterionBuilder.toString());
            stringBuilder.append(")");
        }

        // update query string
        setQueryString(stringBuilder.toString());
    }

    /**
     * Add AND criteria to existing query string.
     *
     * @param criterion the search criterion
     * @throws AlarmPointException for invalid search criterion
     */
    public void and(SearchCriterion criterion)
    {
        if (criterion == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        // add query parameter
        HibernateQueryParameter queryParam = new HibernateQueryParameter(getNextParameterName());
        queryParam.setOperator(criterion.getOperator());
        queryParam.setValue(criterion.getValue());
        queryParam.setEscapeWildcards(criterion.isEscapeWildcards());
        addParameter(queryParam);

        // create query string builder
        StringBuilder stringBuilder = new StringBuilder(512);
        stringBuilder.append(getQueryString());

        String clause = getClause(criterion, queryParam);
        if (clause != null && !clause.isEmpty())
        {
            stringBuilder.append(" and (");
            stringBuilder.append(clause);
            stringBuilder.append(")");
        }

        // update the query string
        setQueryString(stringBuilder.toString());
    }

    /**
     * Add OR criteria to existing query string.
     *
     * @param criterion the search criterion
     * @throws AlarmPointException for invalid search criterion
     */
    public void or(SearchCriterion criterion)
    {
        if (criterion == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        // add query parameter
        HibernateQueryParameter queryParam = new HibernateQueryParameter(getNextParameterName());
        queryParam.setOperator(criterion.getOperator());
        queryParam.setValue(criterion.getValue());
        queryParam.setEscapeWildcards(criterion.isEscapeWildcards());
        addParameter(queryParam);

        // create query string builder
        StringBuilder stringBuilder = new StringBuilder(512);
        stringBuilder.append(getQueryString());

        String clause = getClause(criterion, queryParam);
        if (clause != null && !clause.isEmpty())
        {
            stringBuilder.append(" or (");
            stringBuilder.append(clause);
            stringBuilder.append(")");
        }

        // update the query string
        setQueryString(stringBuilder.toString());
    }

    /**
     * Append a raw AND string to the query. WARNING: Use this method with great caution! If this clause has any
     * parameters, you must append them in the order they appear in the string!!!
     *
     * @param clause
     */
    public void and(String clause)
    {
        and(clause, true);
    }

    /**
     * Append a raw AND string to the query. WARNING: Use this method with great caution! If this clause has any
     * parameters, you must append them in the order they appear in the string!!!
     *
     * @param clause
     * @param includeParens true if parentheses should be used around the clause.
     */
    public void and(String clause, boolean includeParens)
    {
        // Raw clauses are appended directly, so their parameters must be added with addParameter
        // in the same order the placeholders appear.
        getStringBuilder().append(" and ");
        addClause(clause, includeParens);
    }

    /** Append a raw OR clause to the query. */
    public void or(String clause)
    {
        or(clause, true);
    }

    /**
     * Append a raw OR clause to the query. This throws a AlarmPointException. WARNING: Use this method with great
     * caution! If this clause has any parameters, you must append them in the order they appear in the string!!!
     *
     * @param clause The clause to add
     * @param includeParens if true, parentheses will be added around the clause.
     * @throws AlarmPointException for invalid clause
     */
    public void or(String clause, boolean includeParens)
    {
        getStringBuilder().append(" or ");
        addClause(clause, includeParens);
    }

    /**
     * Add a clause to the query string.
     *
     * @param clause
     * @param includeParens whether or not to add parentheses around clause.
     */
    public void addClause(String clause, boolean includeParens)
    {
        // A null or blank clause is rejected after " and " or " or " has already been appended,
        // leaving the query string with a dangling keyword.
        if (clause == null || clause.trim().isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CLAUSE));
        }

        if (includeParens)
        {
            getStringBuilder().append("(");
        }
        getStringBuilder().append(clause);
        if (includeParens)
        {
            getStringBuilder().append(")");
        }
    }

    /**
     * Returns the clause for the given search criterion and query parameter.
     *
     * @param criterion the search criteria.
     * @param queryParam the query parameters.
     * @return criteria clause as string.
     */
    public String getClause(SearchCriterion criterion, HibernateQueryParameter queryParam)
    {
        if (queryParam == null)
        {
            return null;
        }
        return getClause(criterion, (":" + queryParam.getName()));
    }

    /**
     * Append the non-upper compare like clause into string builder.
     *
     * @param sb the string builder
     * @param field the search field
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     */
    protected void appendCompare(StringBuilder sb, String field, String operator, String value)
    {
        appendCompare(sb, field, operator, value, false);
    }

    /**
     * Append the compare like clause into string builder.
     *
     * @param sb the string builder
     * @param field the search field
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     * @param escapeWildcards
     */
    protected void appendCompare(StringBuilder sb, String field, String operator, String value, boolean escapeWildcards)
    {
        // build clause for search criteria.
        sb.append(field);
        sb.append(" ");
        sb.append(operator);
        sb.append(" ");
        // escape if needed
        if (escapeWildcards || operator == LIKE)
        {
            sb.append(value);
            // Declares the backslash as the escape character so the \% and \_ produced by
            // escapeDBWildcardCharacters match literal percent and underscore signs.
            sb.append(" escape '");
            sb.append(ESCAPE_CHAR);
            sb.append("'");
        }
        else
        {
            sb.append(value);
        }
    }

    /**
     * Utility method for appending 'upper(field)' in the formation of search clauses. Subclasses may override it to
     * use a different uppercase function.
     *
     * @param field the value to be upper cased.
     * @return the string for appending
     */
    protected String appendUpper(String field)
    {
        return "upper(" + field + ")";
    }

    /**
     * Utility method for appending 'lower(target)' in the formation of search clauses.
     *
     * @param field the value to be lower cased.
     * @return the string for appending
     */
    protected String appendLower(String field)
    {
        return "lower(" + field + ")";
    }

    /**
     * Append the uppercase like clause into string builder.
     *
     * @param sb the string builder
     * @param field the search field
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     */
    protected void appendUpperCompare(StringBuilder sb, String field, String operator, String value)
    {
        appendUpperCompare(sb, field, operator, value, false);
    }

    /**
     * Append the uppercase like clause into string builder.
     *
     * @param sb the string builder
     * @param target the search field
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     * @param escapeWildcards
     */
    protected void appendUpperCompare(StringBuilder sb, String target, String operator, String value, boolean escapeWildcards)
    {
        appendCompare(sb, appendUpper(target), operator, appendUpper(value), escapeWildcards);
    }

    /**
     * Append the lowercase like clause into string builder.
     *
     * @param sb the string builder
     * @param target the search field.
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     */
    protected void appendLowerCompare(StringBuilder sb, String target, String operator, String value)
    {
        appendCompare(sb, target, operator, appendLower(value));
    }

    /**
     * Append the lowercase like clause into string builder.
     *
     * @param sb the string builder
     * @param target the search field
     * @param operator equals, not_equals, etc.
     * @param value the value to be searched.
     * @param escapeWildcards
     */
    protected void appendLowerCompare(StringBuilder sb, String target, String operator, String value, boolean escapeWildcards)
    {
        appendCompare(sb, target, operator, appendLower(value), escapeWildcards);
    }

    /**
     * Returns the clause for a given search criterion and substitute value. Strings are case-in-sensitive, by default,
     * unless criterion specifies otherwise. When using case insensitive search (default), wildcards may not work as
     * expected. Developers should either specifically turn on escaping or turn off case sensitivity.
     *
     * @param criterion the search criteria.
     * @param valueKey the placeholder for the value in the query
     * @throws AlarmPointException for invalid search criterion.
     * @return criteria clause as string.
     */
    public String getClause(SearchCriterion criterion, String valueKey)
    {
        SearchType operator = criterion.getOperator();

        StringBuilder stringBuilder = new StringBuilder(256);
        // check whether or not it needs case-in-sensitive search.
        boolean caseInsensitive = criterion.isCaseInsensitive();
        Object value = criterion.getValue();
        // A string made only of digits is treated like a number, so it is not upper cased for
        // case-insensitive matching.
        boolean isStringValue = value instanceof String
                        && !((String) value).matches("\\d+");
        boolean isShouldUpper = caseInsensitive && isStringValue;
        boolean escapeWildcards = criterion.isEscapeWildcards();
        String field = getFullSearchFieldName(criterion);

        // Case-insensitive EQUALS is routed here with the text match operators so it can use the
        // upper or lower comparison; a case-sensitive EQUALS falls through to the plain branch
        // further down.
        if (operator == SearchType.BEGINS_WITH || operator == SearchType.ENDS_WITH || operator == SearchType.CONTAINS
                        || (operator == SearchType.EQUALS && isShouldUpper))
        {

            String sqlOperator = (operator == SearchType.EQUALS) ? EQ : LIKE;

            String fieldName = criterion.getSearchFieldName();
            // if actually a string match or begins with (the search string is converted to uppercase)
            if (operator == SearchType.BEGINS_WITH || operator == SearchType.ENDS_WITH
                            || operator == SearchType.CONTAINS)
            {
                // If we are searching by a String do it like this
                field = "CAST(" + field + " as string)";
            }

            // Group names, when compared with a string value, and user ids always use the
            // lower-case path instead of upper.
            boolean needsLowercaseComparison = isStringValue
                            && fieldName.equals(GroupSearchFieldName.NAME.getAccessorName());
            if (needsLowercaseComparison || fieldName.equals(PersonSearchFieldName.USER_ID.getAccessorName()))
            {
                if (operator == SearchType.EQUALS)
                {
                    // EQUALS passes no escape flag, so no escape clause is added to an equality
                    // test.
                    appendLowerCompare(stringBuilder, field, sqlOperator, valueKey);
                }
                else
                {
                    appendLowerCompare(stringBuilder, field, sqlOperator, valueKey, escapeWildcards);
                }
            }
            else
            {
                if (isShouldUpper)
                {
                    appendUpperCompare(stringBuilder, field, sqlOperator, valueKey, escapeWildcards);
                }
                else
                {
                    appendCompare(stringBuilder, field, sqlOperator, valueKey, escapeWildcards);
                }
            }
        }
        else if (operator == SearchType.LESS_THAN)
        {
            String opInStr = " < ";

            if (isShouldUpper)
            {
                appendUpperCompare(stringBuilder, field, opInStr, valueKey);
            }
            else
            {
                appendCompare(stringBuilder, field, opInStr, valueKey);
            }
        }
        else if (operator == SearchType.IS)
        {
            String opInStr = " = ";

            if (isShouldUpper)
            {
                appendUpperCompare(stringBuilder, field, opInStr, valueKey);
            }
            else
            {
                appendCompare(stringBuilder, field, opInStr, valueKey);
            }
        }
        else if (operator == SearchType.IS_NULL)
        {
            stringBuilder.append(field);
            stringBuilder.append(" IS NULL ");
        }
        else if (operator == SearchType.IS_NOT_NULL)
        {
            stringBuilder.append(field);
            stringBuilder.append(" IS NOT NULL ");
        }
        else if (operator == SearchType.GREATER_THAN)
        {
            String opInStr = " > ";

            if (isShouldUpper)
            {
                appendUpperCompare(stringBuilder, field, opInStr, valueKey);
            }
            else
            {
                appendCompare(stringBuilder, field, opInStr, valueKey);
            }
        }
        else if (operator == SearchType.EQUALS)
        {
            appendCompare(stringBuilder, field, " = ", valueKey);
        }
        else if (operator == SearchType.NOT_EQUALS)
        {
            appendCompare(stringBuilder, field, " != ", valueKey);
        }
        else if (operator == SearchType.IN)
        {
            // For IN the bound value is tested for membership in the collection field, i.e. the
            // value comes first and the field goes inside elements().
            stringBuilder.append(valueKey);
            if (criterion.isNegated())
            {
                stringBuilder.append(" not");
            }
            stringBuilder.append(" in elements(");
            stringBuilder.append(field);
            stringBuilder.append(")");
        }
        else if (operator == SearchType.INVERSE_IN)
        {
            // INVERSE_IN is the opposite direction: the field is tested against a bound
            // collection, which getQuery binds with setParameterList.
            stringBuilder.append(field);
            stringBuilder.append(" in (");
            stringBuilder.append(valueKey);
            stringBuilder.append(")");
        }
        else if (operator.isBoolean())
        {
            // Check if we are a custom field criterion
            if (criterion instanceof CustomFieldSearchCriterionImpl)
            {
                // custom field values are compared as strings; the false check also matches null
                if (operator == SearchType.FALSE)
                {
                    // Custom field booleans are compared as upper-cased text, and FALSE also
                    // matches a null value so unset fields count as false.
                    stringBuilder.append(" ( ");
                    stringBuilder.append(appendUpper(field));
                    stringBuilder.append(" = 'FALSE' OR ");
                    stringBuilder.append(appendUpper(field));
                    stringBuilder.append(" IS NULL ");
                    stringBuilder.append(" ) ");
                }
                else
                {
                    stringBuilder.append(appendUpper(field));
                    stringBuilder.append(" = 'TRUE'");
                }
            }
            else
            {
                if (operator == SearchType.FALSE)
                {
                    stringBuilder.append(field);
                    stringBuilder.append(" = false");
                }
                else
                {
                    stringBuilder.append(field);
                    stringBuilder.append(" = true");
                }
            }
        }
        else
        {
            // Any operator not handled above is rejected rather than producing an empty clause.
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SEARCH_TYPE));
        }

        return stringBuilder.toString();
    }

    /**
     * Order the return list from the query with <code>Order</code>.
     *
     * @param order the order to be added
     */
    public void orderBy(Order order)
    {

        StringBuilder stringBuilder = new StringBuilder(512);
        stringBuilder.append(getQueryString());
        stringBuilder.append(" ORDER BY ");

        String columnToOrder = order.toString();
        // If we should use the entity name and the column has no entity prefix yet
        if (isUseEntityNameInOrderBy() && !StringUtility.isEmptyString(getEntityName()) && columnToOrder.indexOf('.') < 0)
        {
            stringBuilder.append(getEntityName());
            stringBuilder.append(".");
        }

        stringBuilder.append(columnToOrder);

        setQueryString(stringBuilder.toString());
    }

    /**
     * Order by columns returned from the query.
     *
     * @param columnsToOrder the order to be added.
     * @param asc true means ascending order, else descending order.
     */
    public void orderBy(List<String> columnsToOrder, boolean asc)
    {

        orderBy(columnsToOrder, asc, false);
    }

    /**
     * Order by columns returned from the query.
     *
     * @param columnsToOrder the order columns
     * @param isAscending true means ascending order, else descending
     * @param upper true means upper case.
     */
    public void orderBy(List<String> columnsToOrder, boolean isAscending, boolean upper)
    {

        if (columnsToOrder.size() > 0)
        {
            StringBuilder stringBuilder = new StringBuilder(512);
            stringBuilder.append(getQueryString());
            stringBuilder.append(" ORDER BY ");

            Iterator<String> iterator = columnsToOrder.iterator();
            while (iterator.hasNext())
            {
                String column = iterator.next();

                if (upper)
                {
                    stringBuilder.append(" UPPER(");
                }
                // if we should use the entity name and the column has no
                // entity name yet?
                if (isUseEntityNameInOrderBy() && !StringUtility.isEmptyString(getEntityName()) && column.indexOf('.') < 0)
                {
                    stringBuilder.append(getEntityName());
                    stringBuilder.append(".");
                }
                stringBuilder.append(column);

                if (upper)
                {
                    stringBuilder.append(")");
                }

                if (isAscending)
                {
                    stringBuilder.append(" ASC");
                }
                else
                {
                    stringBuilder.append(" DESC");
                }
                if (iterator.hasNext())
                {
                    stringBuilder.append(", ");
                }
            }

            setQueryString(stringBuilder.toString());
            // The columns and the upper flag are remembered so getSelectClause can add the same
            // expressions to the select list; an empty list changes nothing, leaving any earlier
            // order columns in place.
            setColumnsToOrder(columnsToOrder);
            setUpperOrderColumns(upper);
        }
    }

    /**
     * Get the count query to be executed.
     *
     * @return the count query to be executed.
     */
    public Query getCountQuery()
    {
        return getQuery(true);
    }

    /**
     * Get the query built by this query builder.
     *
     * @return query built by this query builder.
     */
    public Query getQuery()
    {
        return getQuery(false);
    }

    /**
     * Returns the query to be executed with or without "select" clause for list, query row count or something else.
     *
     * @param selectCount boolean if true show the number of records, otherwise return the instance list
     * @return Query the query to be executed later
     */
    private Query getQuery(boolean selectCount)
    {
        Query query = getHibernateSession().createQuery(getQueryString(isIncludeSelect(), selectCount));
        // Paging only applies to list queries; a count query must see every row, so -1 (the
        // default) and count mode both skip it.
        if (!selectCount && firstResult >= 0)
        {
            query.setFirstResult(firstResult);
        }
        if (!selectCount && maxResults >= 0)
        {
            query.setMaxResults(maxResults);
        }
        for (HibernateQueryParameter queryParam : getParameters())
        {
            // boolean and null-check criteria are written directly into the
            // query string, so they have no value to bind.

            if (!queryParam.getOperator().isBoolean())
            {
                if (!queryParam.getOperator().isNullCheck())
                {
                    if (queryParam.isEntityCollection())
                    {
                        query.setParameterList(queryParam.getName(), queryParam.getCollectionValue().toArray());
                    }
                    else
                    {
                        if (queryParam.isString())
                        {
                            // String parameters are bound with the wildcard-decorated value, for
                            // example BEGINS_WITH "ab" binds "ab%".
                            query.setParameter(queryParam.getName(), queryParam.getStringParameter());
                        }
                        else
                        {
                            query.setParameter(queryParam.getName(), queryParam.getValue());
                        }
                    }
                }
            }
        }
        return query;
    }

    /**
     * Returns the query string.
     *
     * @return the query string
     */
    public String getQueryString()
    {
        return getQueryString(false, false);
    }

    /**
     * Returns the query string.
     *
     * @param includeSelect whether or not to include select clause.
     * @param selectCount
     * @return query string.
     */
    public String getQueryString(boolean includeSelect, boolean selectCount)
    {
        if (includeSelect || selectCount)
        {
            return getSelectClause(selectCount) + getStringBuilder().toString();
        }
        return getStringBuilder().toString();
    }

    /**
     * Returns select clause.
     *
     * @param selectCount whether or not to select count.
     * @return select caluse.
     */
    private String getSelectClause(boolean selectCount)
    {
        StringBuilder buffer = new StringBuilder(SELECT);
        if (selectCount)
        {
            // For a count the entity name goes inside count(...), for example " select  count (
            // distinct entity_alias) " when distinct is on.
            buffer.append(" count (");
        }
        if (selectDistinct)
        {
            buffer.append(DISTINCT);
        }
        buffer.append(getEntityName());
        if (selectCount)
        {
            buffer.append(")");
        }

        // get order by columns
        if (!selectCount && includeOrderColumnsInSelect && getColumnsToOrder() != null)
        {
            // iterate over the list of columns to order
            for (String column : getColumnsToOrder())
            {
                buffer.append(',');
                // if upper order columns
                if (isUpperOrderColumns())
                {
                    buffer.append(" UPPER(");
                }
                // if column has no entity name appended
                if (column.indexOf('.') == -1)
                {
                    buffer.append(getEntityName());
                    buffer.append(".");
                }
                buffer.append(column);
                if (isUpperOrderColumns())
                {
                    buffer.append(")");
                }
            }
        }

        buffer.append(" ");
        return buffer.toString();
    }

    /**
     * Sets the query string given.
     *
     * @param queryString the query to be executed
     */
    public void setQueryString(String queryString)
    {
        // initialize the stringbuilder with the passed in query string
        StringBuilder stringBuilder = new StringBuilder(128);
        stringBuilder.append(queryString);
        setStringBuilder(stringBuilder);
    }

    private StringBuilder getStringBuilder()
    {
        return stringBuilder;
    }

    /**
     * Sets the string builder holding the query string.
     *
     * @param stringBuilder
     */
    public void setStringBuilder(StringBuilder stringBuilder)
    {
        this.stringBuilder = stringBuilder;
    }

    /**
     * Adds the query paramter to query to be executed later.
     *
     * @param o query parameter to be added.
     */
    public void addParameter(HibernateQueryParameter o)
    {
        getParameters().add(o);
    }

    private List<HibernateQueryParameter> getParameters()
    {
        return parameterList;
    }

    /**
     * Sets the session for this query and used later for criteria execution.
     *
     * @param session your hibernate session
     */
    public void setHibernateSession(Session session)
    {
        this.session = session;
    }

    /**
     * Returns the session used by this class.
     *
     * @return Session the session
     */
    public Session getHibernateSession()
    {
        return session;
    }

    /**
     * Sets the entity class used by this query for criteria execution.
     *
     * @param entityClass the entity class.
     */
    public void setEntityClass(Class<?> entityClass)
    {
        this.entityClass = entityClass;
        // Changing the entity class discards any query text built so far, though parameters
        // already added remain in the list.
        initializeQueryString();
    }

    /**
     * Returns the entity class used by this query for criteria execution later.
     *
     * @return entity class
     */
    public Class<?> getEntityClass()
    {
        return entityClass;
    }

    /**
     * Getter for next parameter name.
     *
     * @return the next query parameter name
     */
    public String getNextParameterName()
    {
        // Names are derived from the current parameter count, so each name is unique only as long
        // as parameters are only ever appended; every parameter must be added right after its name
        // is taken, before the next name is requested.
        return "PARAM_" + getParameters().size();
    }

    /**
     * Gets entity name.
     *
     * @return entity name set by the class.
     */
    public String getEntityName()
    {
        // With the alias on (the default) every generated field reference uses "entity_alias", the
        // name given in the from clause by initializeQueryString.
        if (useAlias)
        {
            return QUERY_ALIAS;
        }
        else
        {
            return entityName;
        }
    }

    /**
     * Check whether using alias or not.
     *
     * @return true means using alias, else not using alias.
     */
    public boolean isUseAlias()
    {
        return useAlias;
    }

    /**
     * Set whether using alias or not.
     *
     * @param useAlias *
     */
    public void setUseAlias(boolean useAlias)
    {
        this.useAlias = useAlias;
    }

    /**
     * Check whether selecting distinct or not.
     *
     * @return
     */
    public boolean isSelectDistinct()
    {
        return selectDistinct;
    }

    /**
     * Set whether selecting distinct or not.
     *
     * @param selectDistinct
     */
    public void setSelectDistinct(boolean selectDistinct)
    {
        this.selectDistinct = selectDistinct;
        // Distinct is only expressed in the select clause, so turning it on also turns on the
        // select; turning it off leaves the select setting alone.
        if (selectDistinct)
        {
            setIncludeSelect(true);
        }
    }

    /**
     * Check whether including select or not.
     *
     * @return
     */
    public boolean isIncludeSelect()
    {
        return includeSelect;
    }

    /**
     * Set whether including select or not.
     *
     * @param includeSelect
     */
    public void setIncludeSelect(boolean includeSelect)
    {
        this.includeSelect = includeSelect;
    }

    /**
     * Set the entity name for this instance. It is used when no alias is used, for example when executing a named
     * query.
     *
     * @param entityName the entity name.
     */
    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }

    /**
     * Builds the IN clause string with multiple ORs.
     *
     * @param conditionClause conditional clause as string.
     * @param fieldName the field name to be searched.
     * @param paramName the query paramter.
     * @param params the paramaters used
     * @param <T> class type
     * @return IN clause string with multiple ORs.
     */
    public <T> String buildInClause(String conditionClause, String fieldName, String paramName, Collection<T> params)
    {
        StringBuilder inClause = new StringBuilder();
        if (conditionClause != null)
        {
            inClause.append(" ").append(conditionClause).append(" ");
        }
        if (fieldName == null || paramName == null || params == null || params.size() <= 0)
        {
            // A missing field, name or an empty collection produces a condition that is always
            // false, so an empty value list matches no rows instead of producing "in ()" which is
            // not valid syntax.
            inClause.append(" 1 = 0 ");
        }
        else
        {
            // Split the in-clause into groups of at most IN_CLAUSE_MAX_PARAMS parameters.
            int numberOfIns = (((params.size() - 1) / IN_CLAUSE_MAX_PARAMS) + 1);
            inClause.append(" ( ");
            for (int i = 0; i < numberOfIns; i++)
            {
                inClause.append(fieldName);
                inClause.append(" IN ");
                inClause.append("(:").append(paramName).append(IN_CLAUSE_PARAM_POSTFIX).append(i).append(")");
                if (i != numberOfIns - 1)
                {
                    inClause.append(" OR ");
                }
            }
            inClause.append(" ) ");
        }
        return (inClause.toString());
    }

    /**
     * Set IN clause parameters.
     *
     * @param query
     * @param paramName
     * @param params
     * @param <T>
     */
    public <T> void setInClauseParameters(Query query, String paramName, Collection<T> params)
    {
        if (query == null || paramName == null || params == null || params.size() <= 0)
        {
            return;
        }
        // Copied to a list so the collection can be cut into index ranges with subList; iteration
        // order of the source collection decides which values land in which chunk.
        List<T> list = new ArrayList<T>(params);
        // This count must be computed the same way as in buildInClause, otherwise the query would
        // contain placeholders that are never bound, or bindings for names that are not in the
        // query.
        int numberOfIns = (((params.size() - 1) / IN_CLAUSE_MAX_PARAMS) + 1);
        int fromIdx = 0, toIdx = 0;
        for (int i = 0; i < numberOfIns; i++)
        {
            // Chunk i covers list indexes [i*1000, min((i+1)*1000, size)); for 2500 values the
            // chunks are 0-1000, 1000-2000 and 2000-2500, bound to PARAM_0, PARAM_1 and PARAM_2
            // style names built from paramName plus "_" plus i, matching exactly the placeholders
            // buildInClause wrote.
            toIdx = (i + 1) * IN_CLAUSE_MAX_PARAMS > params.size() ? params.size() : (i + 1) * IN_CLAUSE_MAX_PARAMS;
            query.setParameterList(paramName + IN_CLAUSE_PARAM_POSTFIX + i, list.subList(fromIdx, toIdx));
            fromIdx = toIdx;
        }
    }

    /**
     * Inner class for the Hibernate Query Parameter
     *
     */
    public static class HibernateQueryParameter
    {
        public static final String TYPE_BOOLEAN = "BOOLEAN";
        public static final String TYPE_STRING = "STRING";
        public static final String TYPE_LONG = "LONG";
        public static final String TYPE_ENTITY = "ENTITY";
        public static final String TYPE_ENTITY_COLLECTION = "ENTITY_COLLECTION";

        private String name;
        private Object value;
        private SearchType operator;
        private boolean escapeWildcards;

        /**
         * Constructor
         */
        public HibernateQueryParameter(String parameterName)
        {
            setName(parameterName);
        }

        /**
         * Gets parameter name.
         *
         * @return parameter name.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Sets parameter name.
         *
         * @param name the query parameter name.
         */
        public void setName(String name)
        {
            this.name = name;
        }

        /**
         * Check whether wildcards in the query parameter are escaped.
         *
         * @return true means wildcards are escaped.
         */
        public boolean isEscapeWildcards()
        {
            return escapeWildcards;
        }

        /**
         * Whether to escape wildcard.
         *
         * @param escapeWildcards
         */
        public void setEscapeWildcards(boolean escapeWildcards)
        {
            this.escapeWildcards = escapeWildcards;
        }

        /**
         * returns true if this parameter is a boolean
         */
        public boolean isBoolean()
        {
            return getType().equals(TYPE_BOOLEAN);
        }

        /**
         * returns true if this parameter is a string
         */
        public boolean isString()
        {
            return getType().equals(TYPE_STRING);
        }

        /**
         * returns true if this parameter is an entity
         */
        public boolean isEntity()
        {
            return getType().equals(TYPE_ENTITY);
        }

        /**
         * returns true if this parameter is an entity collection.
         */
        public boolean isEntityCollection()
        {
            return getType().equals(TYPE_ENTITY_COLLECTION);
        }

        /**
         * Returns parameter string value.
         *
         * @return parameter string value
         */
        public String getStringParameter()
        {
            // Adds the LIKE wildcards around the already escaped value, for example "a_b" with
            // CONTAINS becomes "%a\_b%", so only the added percent signs act as wildcards.
            if (getOperator().equals(SearchType.BEGINS_WITH))
            {
                return getValue() + "%";
            }
            if (getOperator().equals(SearchType.CONTAINS))
            {
                return "%" + getValue() + "%";
            }
            if (getOperator().equals(SearchType.ENDS_WITH))
            {
                return "%" + getValue();
            }
            if (isBoolean())
            {
                return getOperator().getName();
            }

            return getValue().toString();
        }

        /**
         * Returns string value with quotation marks.
         *
         * @return string value with quotation marks.
         */
        public String getParameterValue()
        {
            if (isString())
            {
                // Single quotes are doubled because this value is written inline between quotes
                // rather than bound as a parameter.
                String value = HibernateQueryUtil.escapeSpecialDBCharacters((String)getValue());
                if (getOperator().equals(SearchType.BEGINS_WITH))
                {
                    return "'" + value + "%'";
                }
                if (getOperator().equals(SearchType.CONTAINS))
                {
                    return "'%" + value + "%'";
                }
                if (getOperator().equals(SearchType.ENDS_WITH))
                {
                    return "'%" + value + "'";
                }

                return "'" + value + "'";
            }

            if (isBoolean())
            {
                return "'" + getOperator().getName() + "'";
            }

            return getStringParameter();
        }

        /**
         * NOTE: The object that is returned is actually a Collection<T>.
         *
         * @return
         */
        public Collection<Object> getCollectionValue()
        {
            Collection<Object> value = (Collection<Object>)getValue();
            return value;
        }

        /**
         * Sets object value
         *
         * @param value the object value to be set.
         */
        public void setValue(Object value)
        {
            this.value = value;
        }

        /**
         * Sets query operator
         *
         * @param operator the query operator to be set.
         */
        public void setOperator(SearchType operator)
        {
            this.operator = operator;
        }

        /** Returns parameter type, for example STRING, ENTITY, BOOLEAN, LONG */
        public String getType()
        {
            // Order matters: a Long is checked first, then any String or text-match operator
            // forces STRING even for non-string values, and only afterwards are boolean and
            // INVERSE_IN operators considered; anything else is bound as a plain entity value.
            if (getValue() instanceof Long)
            {
                return TYPE_LONG;
            }
            else if (getValue() instanceof String || getOperator().equals(SearchType.BEGINS_WITH)
                            || getOperator().equals(SearchType.ENDS_WITH) || getOperator().equals(SearchType.CONTAINS)
                            || getOperator().equals(SearchType.IS))
            {
                return TYPE_STRING;
            }
            else if (getOperator().isBoolean())
            {
                return TYPE_BOOLEAN;
            }
            else if (getOperator().equals(SearchType.INVERSE_IN))
            {
                return TYPE_ENTITY_COLLECTION;
            }
            return TYPE_ENTITY;
        }

        /**
         * Returns object value. Note the value is modified if the search criterion specifies it must escape wildcards.
         *
         * @return Object the query parameter.
         */
        public Object getValue()
        {
            // Wildcard escaping is applied on every read, not stored, so the raw value is kept and
            // each call to getValue returns a freshly escaped copy; getStringParameter adds the %
            // signs after this, so its own wildcards stay active.
            if ((escapeWildcards || SearchType.LIKE_OPERATORS.contains(getOperator())) && value instanceof String)
            {
                return HibernateQueryUtil.escapeDBWildcardCharacters(value.toString());
            }
            else
            {
                return value;
            }
        }

        /**
         * Gets search type.
         *
         * @return search type
         */
        public SearchType getOperator()
        {
            return operator;
        }
    }

    /**
     * Returns entire field name like <code>entityName.fieldname</code>.
     *
     * @param criterion the search criterion
     * @return entire field name
     */
    private String getFullSearchFieldName(SearchCriterion criterion)
    {

        if (criterion.getSearchFieldName().indexOf('.') > -1)
        {
            return criterion.getSearchFieldName();
        }
        StringBuilder sb = new StringBuilder();
        // Without an entity name the field is used bare, which is what a query without an alias
        // expects.
        if (getEntityName() != null && getEntityName().length() > 0)
        {
            sb.append(getEntityName());
            sb.append(".");
        }
        sb.append(criterion.getSearchFieldName());
        return sb.toString();
    }

    /**
     * Returns the log proxy.
     *
     * @return log proxy
     */
    private LogProxy getLogProxy()
    {
        return logProxy;
    }

    /**
     * Get list of columns to order.
     *
     * @return List of columns to order.
     */
    public List<String> getColumnsToOrder()
    {
        return columnsToOrder;
    }

    /**
     * Set columns to order.
     *
     * @param columnsToOrder
     */
    public void setColumnsToOrder(List<String> columnsToOrder)
    {
        this.columnsToOrder = columnsToOrder;
    }

    /**
     * Set including order columns in select clause or not.
     *
     * @param includeOrderColumnsInSelect
     */
    public void setIncludeOrderColumnsInSelect(boolean includeOrderColumnsInSelect)
    {
        this.includeOrderColumnsInSelect = includeOrderColumnsInSelect;
    }

    /**
     * Check whether the order columns are upper or not.
     *
     * @return
     */
    public boolean isUpperOrderColumns()
    {
        return upperOrderColumns;
    }

    /**
     * Set whether the order columns are upper or not.
     *
     * @param upperOrderColumns
     */
    public void setUpperOrderColumns(boolean upperOrderColumns)
    {
        this.upperOrderColumns = upperOrderColumns;
    }

    /**
     * Escapes single quotation marks in query string.
     *
     * @param value the string to be escaped
     * @return the string after escaping the quotation marks
     */
    private static String escapeSpecialDBCharacters(String value)
    {
        // Single quotes are doubled, for example "it's" becomes "it''s", so the value stays inside
        // its quotes when written inline.
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Escapes % and _ in the query string
     *
     * @param value the string to be escaped
     * @return string after escaping % and _ characters
     */
    public static String escapeDBWildcardCharacters(String value)
    {
        // like comparisons treat % and _ as wildcards, so every % is escaped
        // to \% and every _ to \_ so that the query treats them as normal
        // characters.
        return value.replace("_", ESCAPE_CHAR + "_").replace("%", ESCAPE_CHAR + "%");
    }
}
