/*
 * Two-valued logic setting for a SearchCriteria group.
 */
package com.mitebex.apex.model.search;

public enum SearchCriteriaLogic
{

    ANY, ALL;

    public String getName()
    {
        return this.name();
    }

    public String toString()
    {
        return getName();
    }

    // toLowerCase is necessary for the case of: ALL.getFormattedName()
    // Otherwise ALL is returned instead of All.
    public String getFormattedName()
    {
        StringBuffer field = new StringBuffer( getName() );
        boolean space = false;
        // Starts at index 1 so the first letter keeps its case. The rest is lowercased, each
        // underscore becomes a space, and the letter after an underscore is capitalized, so ANY
        // gives "Any".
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
                field.setCharAt(i, Character.toUpperCase(currentChar));
                space = false;
            }
            else
            {
                field.setCharAt(i, Character.toLowerCase(currentChar));
            }
        }

        return field.toString();
    }
}
