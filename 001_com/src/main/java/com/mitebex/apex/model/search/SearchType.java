/*
 * Search operators, plus fixed groupings of them that decide which operators apply to text,
 * numbers and booleans and which are shown. The groupings are Guava immutable collections, so
 * callers cannot change them. The static isTextOperator, isNumberOperator and isBooleanOperator
 * helpers take a constant name, resolve it with valueOf and test whether it belongs to the
 * matching group.
 */
package com.mitebex.apex.model.search;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public enum SearchType
{
    BEGINS_WITH,

    @SuppressWarnings("all")
    CONTAINS,
    EQUALS,
    NOT_EQUALS,
    LESS_THAN,
    GREATER_THAN,
    IN,
    INVERSE_IN,
    MATCHES,
    TRUE,
    FALSE,
    ENDS_WITH,
    IS,
    IS_NOT_NULL,
    IS_NULL;


    /**
     * Nine operators count as displayable. NOT_EQUALS, IN, INVERSE_IN, MATCHES, IS_NOT_NULL and
     * IS_NULL are left out, so isDisplayable is false for them.
     */
    @SuppressWarnings("all")
    public static final Collection<SearchType> DISPLAYABLE_OPERATORS = ImmutableList.of(BEGINS_WITH,
            CONTAINS,
            EQUALS,
            LESS_THAN,
            GREATER_THAN,
            TRUE,
            FALSE,
            ENDS_WITH,
            IS);

    /**
     * Returns the operators in the insertion order of STRING_OPERATORS: BEGINS_WITH, CONTAINS,
     * EQUALS, ENDS_WITH.
     */
    public static Collection<SearchType> getDisplayableStringFields()
    {
        return STRING_OPERATORS.values();
    }

    public String getName()
    {
        return this.name();
    }

    public String toString()
    {
        return getName();
    }

    public boolean isDisplayable()
    {
        return DISPLAYABLE_OPERATORS.contains( this );
    }

    public boolean isBoolean()
    {
        return equals( TRUE ) || equals( FALSE );
    }

    public boolean isNullCheck()
    {
        return equals( IS_NULL ) || equals( IS_NOT_NULL );
    }

    public String getFormattedName()
    {
        StringBuffer field = new StringBuffer( getName() );
        boolean space = false;

        // Skips index 0 so the first letter stays upper case, then lowercases the rest, turning
        // each underscore into a space and capitalizing the letter after it: IS_NOT_NULL gives "Is
        // Not Null".
        for( int i=1; i<field.length(); i++)
        {
            char currentChar = field.charAt( i );
            if( currentChar == '_')
            {
                field.setCharAt(i, ' ');
                space = true;
            }
            else if( space )
            {
                field.setCharAt(i, Character.toUpperCase( currentChar ) );
                space = false;
            }
            else
            {
                field.setCharAt( i, Character.toLowerCase( currentChar ) );
            }
        }

        return field.toString();
    }

    /**
     * Keys are display labels such as "Begins With", not constant names, so looking up
     * "BEGINS_WITH" here finds nothing.
     */
    public static final Map<String, SearchType> STRING_OPERATORS = new ImmutableMap.Builder<String, SearchType>().put("Begins With",
            BEGINS_WITH)
            .put("Contains",
                    CONTAINS)
            .put("Equals", EQUALS )
            .put("Ends With",
                    ENDS_WITH).build();

    public static final Set<SearchType> NUMBER_OPERATORS = ImmutableSet.of(EQUALS, LESS_THAN, GREATER_THAN);

    public static final Set<SearchType> BOOLEAN_OPERATORS = ImmutableSet.of(FALSE, TRUE);
    
    public static final Set<SearchType> LIKE_OPERATORS = ImmutableSet.of(BEGINS_WITH, CONTAINS, ENDS_WITH);
    
    public static boolean isTextOperator(String in_type)
    {
        if (in_type==null) {
        	return false;
        }
        // valueOf needs an exact constant name: "EQUALS" works, while a label such as "Equals" or
        // an unknown name throws IllegalArgumentException instead of returning false.
        SearchType type = SearchType.valueOf(in_type);
        return STRING_OPERATORS.values().contains(type);
    }

    public static boolean isNumberOperator(String in_type)
    {
        if (in_type==null) {
        	return false;
        }
        SearchType type = SearchType.valueOf(in_type);
        return NUMBER_OPERATORS.contains(type);
    }

    public static boolean isBooleanOperator(String in_type)
    {
        if (in_type==null) {
        	return false;
        }
        SearchType type = SearchType.valueOf(in_type);
        return BOOLEAN_OPERATORS.contains(type);
    }
}
