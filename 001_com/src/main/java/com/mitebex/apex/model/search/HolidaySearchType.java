package com.mitebex.apex.model.search;

/*
 * What type of holidays were searched for
 */
public enum HolidaySearchType
{
    /**
     * Chooses whether standard holidays, custom holidays or both are searched.
     */
    ALL,
    STANDARD_ONLY,
    CUSTOM_ONLY;
}
