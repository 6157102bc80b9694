package com.quabelor.reb.client.panel;

import java.util.Comparator;

/**
 * Compare two response choices by their digits; a null choice sorts after a non-null one, and two nulls are equal.
 */
public class ResponseChoiceComparator implements Comparator<ResponseChoice>
{

    /**
     * Compares two response choices.
     * 
     * @param rc1
     *            The first response choice.
     * @param rc2
     *            The second response choice.
     * @return The comparison indication.
     */
    @Override
    public int compare(ResponseChoice rc1, ResponseChoice rc2)
    {
        int result = 0;
        // Nulls sort to the end of an ascending list.
        if (rc1 == null && rc2 == null)
        {
            // The two response choices are equal.
            result = 0;
        }
        else if (rc1 == null)
        {
            // Put 1 after 2.
            result = 1;
        }
        else if (rc2 == null)
        {
            // Put 1 before 2.
            result = -1;
        }
        else
        {
            // Digits stay small, so the subtraction cannot overflow; unassigned digits (-1) sort
            // before 0.
            result = rc1.getDigit() - rc2.getDigit();
        }
        return result;
    }
}
