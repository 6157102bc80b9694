/*
 * Builds an HQL query string for one entity step by step. initializeQueryString sets a base "from
 * ... as ... where 1 = 1" clause. Each and method then reads the current query string, appends a
 * parenthesized " and (...)" filter and stores the result back. getClause turns each criterion
 * into clause text, choosing the comparison syntax from its SearchType, and named parameters for
 * the criterion values are registered on the inherited parameter list while the clauses are built.
 * appendCriteria and appendCriteriaContainer call each other so that nested groups keep their own
 * parentheses and AND/OR logic.
 */
package com.mitebex.apex.dao.hibernate.util;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaContainerImpl;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchCriterionType;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Iterator;

import org.hibernate.Session;

public class AlarmPointQueryBuilder extends HibernateQueryUtil
{
    /**
     * Starting capacity for the builders that copy the current query string; a longer query still
     * makes them grow past it.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Text of an empty filter group; the criteria-based and methods look for it at the end of the
     * text they have built.
     */
    private static final String QUERY_EMPTY_END = "and ( ) ";
    /**
     * HQL join text placed between the entity alias and the where clause. It is read only in
     * initializeQueryString, so it must be set before that runs.
     */
    private String                  join;
    
    LogProxy logProxy = new LogProxy(getClass());

    public AlarmPointQueryBuilder()
    {
        super();
    }

    public AlarmPointQueryBuilder(Class<?> entityClass)
    {
        super();
        setEntityClass(entityClass);
        // The entity class must be set first because initializeQueryString reads it.
        initializeQueryString();
    }

    public AlarmPointQueryBuilder(Class<?> entityClass, Session hibernateSession)
    {
        // No join can be set yet when this runs, so adding a join needs setJoin followed by
        // another call to initializeQueryString.
        super(entityClass);
        setHibernateSession(hibernateSession);
    }

    @Override
    public void initializeQueryString()
    {
        // The canonical name gives nested classes a dotted name, for example "from
        // com.example.Alarm as a" for entity name "a".
        String query = "from " + getEntityClass().getCanonicalName() + " as " + getEntityName();

        if (!StringUtility.isEmptyString(getJoin()))
        {
            query = query.concat(" " + getJoin());
        }

        // The always-true "where 1 = 1" lets every later and call append " and (...)" without
        // checking whether a where clause already exists.
        query = query.concat(" where 1 = 1");
        
        setQueryString(query);
    }

    /**
     * This method returns the HQL join statement, if any
     */
    public String getJoin()
    {
        return join;
    }

    /**
     * Sets the HQL join statement to use
     */
    public void setJoin(String join)
    {
        this.join = join;
    }

    public void and(SearchCriteria criteria, String alias)
    {
        // A null or empty criteria list is rejected with AlarmPointInvalidArgumentException before
        // the query string is touched.
        if(criteria == null || criteria.isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        stringBuilder.append(getQueryString());

        Iterator<SearchCriterion> iter = criteria.getSearchCriterion().iterator();

        // Build a string of filter criteria from the criterion list.
        StringBuilder criterionQuery = new StringBuilder();
        while(iter.hasNext())
        {
            SearchCriterion criterion = iter.next();
            // Add the query parameter for this criterion
            HibernateQueryParameter param = addQueryParameter(criterion, alias);
            
            String clause = getClause(criterion, param, alias);
            if ((clause != null) && !clause.isEmpty())
            {
                // Join consecutive clauses with the criteria's logical operator
                if(criterionQuery.length() != 0)
                {
                    criterionQuery.append(getCriteriaClause(criteria));
                }
                criterionQuery.append(clause);
            }
        }
        
        // Only create a filter if we have some criterion.
        if(criterionQuery.length() > 0)
        {
            stringBuilder.append(" and (");           
            stringBuilder.append(criterionQuery.toString());
            stringBuilder.append(")");
        }

        // Set the query string.
        setQueryString(stringBuilder.toString());
    }

    /**
     * Adds a query parameter for use in the criterion and adds it to the
     * current list of query parameters.
     * 
     * @param criterion
     * @param alias
     * @return
     */
    private HibernateQueryParameter addQueryParameter(SearchCriterion criterion, String alias)
    {
        // Passes optional as true, so custom field criteria take the path that registers no
        // parameter.
        return addQueryParameter(criterion, true);
    }

    /**
     * Adds a query parameter for use in the criterion and adds it to the
     * current list of query parameters.
     * 
     * @param criterion
     * @param optional
     * @return
     */
    private HibernateQueryParameter addQueryParameter(SearchCriterion criterion, boolean optional)
    {
        // Do not create a parameter for a criterion that gets handled differently
        if(optional && criterion.getSearchCriterionType().equals(SearchCriterionType.CUSTOM_FIELD))
        {
            // With optional true, a custom field criterion gets no parameter: null is returned and
            // the parameter list stays unchanged.
            return null;
        }

        // Each call takes a new name from getNextParameterName, so every registered parameter has
        // its own name.
        HibernateQueryParameter queryParam = new HibernateQueryParameter(getNextParameterName());
        queryParam.setOperator(criterion.getOperator());
        queryParam.setValue(criterion.getValue());
        queryParam.setEscapeWildcards(criterion.isEscapeWildcards());
        addParameter(queryParam);
        return queryParam;
    }

    /**
     * Appends a single criterion as its own group. Its parameter is registered even when the
     * clause is empty and nothing is appended.
     */
    public void and(SearchCriterion criterion, String alias)
    {
        // Create a query parameter for this criterion
        HibernateQueryParameter queryParam = new HibernateQueryParameter(getNextParameterName());
        queryParam.setOperator(criterion.getOperator());
        queryParam.setValue(criterion.getValue());
        queryParam.setEscapeWildcards(criterion.isEscapeWildcards());
        addParameter(queryParam);

        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        stringBuilder.append(getQueryString());

        String clause = getClause(criterion, queryParam, alias);

        if ((clause != null) && !clause.isEmpty())
        {
            stringBuilder.append(" and (");
            stringBuilder.append(clause);
            stringBuilder.append(")");
        }
        
        // Set the query string.
        setQueryString(stringBuilder.toString());
    }
    
    /**
     * Gets the clause to be joined to the current query string
     * 
     * @param criterion
     * @param queryParam
     * @param alias
     * @return
     */
    public String getClause(SearchCriterion criterion, HibernateQueryParameter queryParam, String alias)
    {
        // Prefixes ":" to form an HQL named-parameter reference, so a parameter named p1 becomes
        // ":p1".
        return getClause(criterion, ":" + queryParam.getName(), alias);
    }

    /**
     * Takes a {@link SearchCriterion} and builds a string for the HQL where
     * clause.
     * 
     * @param criterion
     *            the {@link SearchCriterion} object that is the source of data
     * @param value
     *            the String value that represents the replacement parameter
     * @param alias
     *            the String alias of the table
     * @return the where clause segment for the HQL
     */
    public String getClause(SearchCriterion criterion, String value, String alias)
    {
        SearchType operator = criterion.getOperator();
        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        boolean caseInsensitive = criterion.isCaseInsensitive();
        boolean isStringValue = criterion.getValue() instanceof String;
        // Case-insensitive handling applies only to String values; a case-insensitive criterion
        // with a numeric value takes the plain compare paths.
        boolean isShouldUpper = caseInsensitive && isStringValue;
        boolean isEscapeWildcards = criterion.isEscapeWildcards();

        String field = getFullSearchFieldName(criterion, alias);

        // Create the where clause segment for the preferred cross database compatible case insensitive search.
        if(operator.equals(SearchType.BEGINS_WITH) || operator.equals(SearchType.ENDS_WITH)||operator.equals(SearchType.CONTAINS) ||
           (operator.equals(SearchType.EQUALS) && isShouldUpper))
        {
            // BEGINS_WITH, ENDS_WITH and CONTAINS always come here with the escape flag. EQUALS
            // comes here only for case-insensitive String values and otherwise falls through to
            // the plain " = " branch below.
            String opStr = " like ";
            appendUpperCompare(stringBuilder, field, opStr, value, isEscapeWildcards);
        }
        else if(operator.equals(SearchType.LESS_THAN))
        {
            // Less than, IS and greater than use appendUpperCompare only for case-insensitive
            // String values, and they pass no escape flag.
            String opInStr = " < ";
            
            if (isShouldUpper) {
                appendUpperCompare(stringBuilder, field, opInStr, value);
            } else {
                appendCompare(stringBuilder, field, opInStr, value);
            }
            
        }
        else if(operator.equals(SearchType.IS))
        {
        	String opInStr = " = ";
            
            if (isShouldUpper) {
                appendUpperCompare(stringBuilder, field, opInStr, value);
            } else {
                appendCompare(stringBuilder, field, opInStr, value);
            }
        } 
        else if(operator.equals(SearchType.GREATER_THAN))
        {
            String opInStr = " > ";
            
            if (isShouldUpper) {
                appendUpperCompare(stringBuilder, field, opInStr, value);
            } else {
                appendCompare(stringBuilder, field, opInStr, value);
            }
            
        }
        else if(operator.equals(SearchType.EQUALS))
        {
            // Reached only when EQUALS is not a case-insensitive String comparison, because that
            // case was already taken by the like branch.
            appendCompare(stringBuilder, field, " = ", value);
        }
        else if(operator.equals(SearchType.IN))
        {
            // The value comes first. With value ":p1" and field "a.groups" this gives ":p1 in
            // elements(a.groups)", or ":p1 not in elements(a.groups)" when the criterion is
            // negated.
            stringBuilder.append(value);
            if(criterion.isNegated())
            {
                stringBuilder.append(" not");
            }
            stringBuilder.append(" in elements(");
            stringBuilder.append(field);
            stringBuilder.append(")");
        }
        else if(operator.equals(SearchType.INVERSE_IN))
        {
            // Reversed form: the field is tested against the supplied list, for example "a.status
            // in (:p1)".
            stringBuilder.append(field);
            stringBuilder.append(" in (");
            stringBuilder.append(value);
            stringBuilder.append(")");
        }
        else if(operator.isBoolean())
        {
            // Boolean operators ignore the value. Custom field criteria are compared as the text
            // 'TRUE' or 'FALSE', and other criteria as HQL boolean literals; only FALSE produces
            // the false form.
            stringBuilder.append("upper(");
            stringBuilder.append(getFullSearchFieldName(criterion, alias));
            stringBuilder.append(")");

            // custom field
            if(criterion instanceof CustomFieldSearchCriterionImpl)
            {
                if(operator == SearchType.FALSE)
                {
                    stringBuilder.append(" like 'FALSE'");
                }
                else
                {
                    stringBuilder.append(" like 'TRUE'");
                }
            }
            else
            {
                // person boolean
                if(operator == SearchType.FALSE)
                {
                    stringBuilder.append(" = false");
                }
                else
                {
                    stringBuilder.append(" = true");
                }
            }
        }
        else
        {
            // Any operator not matched above is rejected, and the operator is named in the
            // message.
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SEARCH_TYPE, operator));
        }

        return stringBuilder.toString();
    }
    
    private String getFullSearchFieldName(final SearchCriterion criterion, final String alias)
    {
        // A name already prefixed with the alias and a dot is returned as it is, so "a.name" with
        // alias "a" does not become "a.a.name".
        if(criterion.getSearchFieldName().startsWith(alias + '.'))
        {
            return criterion.getSearchFieldName();
        }
        
        final StringBuilder sb = new StringBuilder();
        // A prefix is added only when the entity name is non-empty, and the alias takes
        // precedence. For field "status", entity name "alarm" and an empty alias give
        // "alarm.status", while alias "x" gives "x.status".
        if(getEntityName() != null && getEntityName().length() > 0)
        {
            if (!StringUtility.isEmptyString(alias))
            {
                sb.append(alias);
            }
            else
            {
                sb.append(getEntityName());
            }
            sb.append(".");
        }
        sb.append(criterion.getSearchFieldName());
        return sb.toString(); 
    }

    @Override
    public void and(SearchCriteria criteria)
    {
        // Same rejection as the alias variant, but this method expands nested containers through
        // appendCriteria.
        if(criteria == null || criteria.isEmpty())
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CRI));
        }

        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        stringBuilder.append(getQueryString());

        String criteriaQuery = appendCriteria(criteria);

        if (criteriaQuery != null && !criteriaQuery.isEmpty())
        {
            stringBuilder.append(" and (");
            stringBuilder.append(criteriaQuery);
            stringBuilder.append(" ) ");
        }
        
        String result = stringBuilder.toString();

        // Cuts the eight characters of a trailing empty group "and ( ) " off the query.
        if (result.endsWith(QUERY_EMPTY_END))
        {
            result = result.substring(0, result.length() - QUERY_EMPTY_END.length());
        }
        
        // Set the query string.
        setQueryString(result);
    }
    
    /**
     * Puts the criteria and an extra custom field clause into one group. With no usable criteria
     * only " and (C) " is appended for a custom clause C, and an empty custom clause adds nothing.
     */
    public void andWithCustomField(SearchCriteria criteria, String customFieldClause)
    {
        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        stringBuilder.append(getQueryString());

        if (criteria == null || criteria.isEmpty() || !criteria.hasCriterion())
        {
            stringBuilder.append( buildCustomFieldClause("and", customFieldClause) );
        }
        else
        {
            String criteriaQuery = appendCriteria(criteria);

            if (!StringUtility.isEmptyString(criteriaQuery))
            {
                stringBuilder.append(" and (");
                stringBuilder.append(criteriaQuery);
                // The custom clause is joined with "or" unless the logic is ALL, and a null logic
                // counts as not ALL. For example, criteria text X and clause C give " and (X or
                // (C)  ) ".
                if (criteria.hasCriterion() && (criteria.getSearchCriteriaLogic() == null || !criteria.getSearchCriteriaLogic().equals(SearchCriteriaLogic.ALL) ))
                {
                    stringBuilder.append( buildCustomFieldClause("or", customFieldClause) );
                }
                else
                {
                    stringBuilder.append( buildCustomFieldClause("and", customFieldClause) );
                }
                
                stringBuilder.append(" ) ");
            }
            else
            {
                stringBuilder.append( buildCustomFieldClause("and", customFieldClause) );
            }
        }
        
        String result = stringBuilder.toString();

        if (result.endsWith(QUERY_EMPTY_END))
        {
            result = result.substring(0, result.length() - QUERY_EMPTY_END.length());
        }

        // Set the query string.
        setQueryString(stringBuilder.toString());
    }

    /**
     * Returns "" when no criterion yields a clause, and callers check for that before wrapping. A
     * parameter is registered for each non-container criterion even when its clause comes out
     * empty.
     */
    public String appendCriteria(SearchCriteria criteria)
    {
            StringBuilder temp = new StringBuilder();

            for (SearchCriterion criterion : criteria.getSearchCriterion())
            {
                String clause;
                // The class comparison is exact, so a subclass of SearchCriteriaContainerImpl
                // would be handled as a plain criterion.
                if (criterion.getClass().equals(SearchCriteriaContainerImpl.class))
                {
                    clause = appendCriteriaContainer((SearchCriteriaContainerImpl) criterion);
                }
                else
                {
                    final HibernateQueryParameter parameter = addQueryParameter(criterion);
                    clause = getClause(criterion, parameter);
                }

                if(clause != null && !clause.isEmpty())
                {
                    if (temp.length() > 0)
                    {
                        temp.append(getCriteriaClause(criteria));
                    }
                    temp.append(clause);
                }
            }
            
            return temp.toString();
    }

    /**
     * Method only used for internal use.  It is used to append search criteria with search criteria
     * to generate a container in the case where two different concatenation options are used (AND/OR).
     *
     * @param criterion
     * @return a HQL string
     */
    private String appendCriteriaContainer(SearchCriteriaContainerImpl criterion)
    {
        // The container's value holds the nested criteria. Returning null for an empty group lets
        // appendCriteria skip it without adding an operator.
        SearchCriteria criteria = (SearchCriteria) criterion.getValue();
        if ( !criteria.hasCriterion() )
        {
            return null;
        }

        String criteriaQuery = appendCriteria(criteria);
            
        if(criteriaQuery != null && !criteriaQuery.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            
            // The parentheses keep the nested group's logic apart from the outer operator, as in
            // "a and ( b or c ) ".
            builder.append(" (");
            builder.append(criteriaQuery);
            builder.append(") ");
            return builder.toString();
        }
    
        return null;
    }
    private String buildCustomFieldClause(String operator, String customFieldClause)
    {
        String result = "";
        // If either argument is empty the result is "", so nothing is appended.
        if ( !StringUtility.isEmptyString(customFieldClause) && !StringUtility.isEmptyString(operator) )
        {
            // For example, operator "or" and clause "x = 1" give " or (x = 1) ".
            result = String.format(" %s (%s) ", operator, customFieldClause);
        }
        return result;
    }
    
    private LogProxy getLogProxy()
    {
        return (logProxy);
    }
}
