/*
 * Builds HQL fragments that narrow a person query, aliased pn, to persons whose property values
 * match search text. Each map entry becomes one " and pn.id IN (subquery)" term, so all the terms
 * must match. Each term gets a parameter pair, which is put into queryParameterMap for the caller
 * to bind. The outer query must define the alias pn.
 */
package com.mitebex.apex.dao.hibernate.util;

import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.properties.value.MultiSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.SimpleTextPropertyValue;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.services.properties.PropertyDAO;

import java.util.Map;

public class PropertyValueDAOUtil
{
    /**
     * Builds the property "where in" sub-queries, one per searched property.
     *
     * @param propertyDAO  DAO used to look up each property
     * @param propertySearchValues  search values keyed by property id
     * @param queryParameterMap  receives the query parameters used by the sub-queries
     * @return the HQL sub-query string
     */
    public static String buildPropertyValueSubQueries(PropertyDAO propertyDAO, Map<Long, String> propertySearchValues, Map<String, Object> queryParameterMap)
    {
        StringBuilder hql = new StringBuilder("");
        // The index makes each entry's parameter names unique: propertyId_0 and propertyValue_0,
        // then propertyId_1 and so on.
        int termIndex = 0;

        // Build SubQueries
        for (Map.Entry<Long, String> entry : propertySearchValues.entrySet())
        {
            long propertyId = entry.getKey();
            Property property = propertyDAO.getById(propertyId);
            PropertyBaseType baseType = property.getBaseType();
            // List properties keep their values in PropertyValueItem rows, so those types join the
            // items and match on listValue.
            boolean isListType = (baseType == PropertyBaseType.LIST_TEXT_MULTI_SELECT) || (baseType == PropertyBaseType.LIST_TEXT_SINGLE_SELECT);

            String propertyIdParam = "propertyId" + "_" + termIndex;
            String valueParam = "propertyValue" + "_" + termIndex;

            hql.append(" and pn.id IN (");
            hql.append("SELECT ppv.personId ");
            hql.append("FROM ").append(getPropertyValueClassName(baseType)).append(" as pv, ");
            hql.append(PersonPropertyValue.class.getName()).append(" as ppv ");

            if (isListType)
            {
                hql.append(", ").append(PropertyValueItem.class.getName()).append(" as item ");
            }

            hql.append("WHERE ppv.propertyValue.uuid = pv.uuid ");
            hql.append("AND pv.property.id = :").append(propertyIdParam).append(" ");

            if (isListType)
            {
                hql.append("AND item.propertyValueId = pv.uuid ");
                // Case-insensitive substring match, so a search for "ab" matches the stored value
                // "xAbY".
                hql.append("AND LOWER(item.listValue) LIKE '%' || LOWER(:").append(valueParam).append(") || '%' ");
            }
            else
            {
                // The cast lets numeric and other non-text values be matched as text.
                hql.append("AND LOWER(CAST(pv.value AS string)) LIKE '%' || LOWER(:").append(valueParam).append(") || '%' ");
            }

            // Backslash is declared as the LIKE escape character, which goes with
            // escapeDBWildcardCharacters applied to the search value below.
            hql.append("ESCAPE '\\' ");

            hql.append(") ");

            // For boolean types, convert the search String from "true" or "false" to "Y" or "N"
            String value = HibernateQueryUtil.escapeDBWildcardCharacters(entry.getValue());
            if ((baseType == PropertyBaseType.BOOLEAN) && !StringUtility.isEmptyString(value))
            {
                // Partial input is accepted: "tr" or "rue" becomes Y and "fal" becomes N. "e"
                // becomes Y because "true" is tested first, and any other text becomes NoMatch.
                if("true".contains(value.toLowerCase()))
                {
                    value = "Y";
                }
                else if("false".contains(value.toLowerCase()))
                {
                    value = "N";
                }
                else
                {
                    value = "NoMatch";
                }
            }
            
            queryParameterMap.put(propertyIdParam, Long.valueOf(propertyId));
            queryParameterMap.put(valueParam, value);
            
            termIndex++;
        }
            
        return hql.toString();
    }
        
    private static String getPropertyValueClassName(PropertyBaseType baseType)
    {
        // Any base type not listed here throws IllegalArgumentException.
        switch (baseType)
        {
            case BOOLEAN:
                return BooleanPropertyValue.class.getName();
            case HIERARCHY:
                return HierarchyPropertyValue.class.getName();
            case LIST_TEXT_SINGLE_SELECT:
                return SingleSelectListTextPropertyValue.class.getName();
            case LIST_TEXT_MULTI_SELECT:
                return MultiSelectListTextPropertyValue.class.getName();
            case NUMBER:
                return NumberPropertyValue.class.getName();
            case PASSWORD:
                return PasswordPropertyValue.class.getName();
            case TEXT:
                return SimpleTextPropertyValue.class.getName();
            default:
                throw new IllegalArgumentException("Invalid property base type: " + baseType);
        }
    }
}
