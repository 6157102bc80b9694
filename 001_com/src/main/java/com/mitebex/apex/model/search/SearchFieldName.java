/*
 * Common contract of the per-entity search field enums, including reverse lookup through enumOf.
 */
package com.mitebex.apex.model.search;

public interface SearchFieldName
{
    public String getName();

    public String getFormattedName();

    public String getAccessorName();

	public SearchFieldName enumOf(String in_field);
}
