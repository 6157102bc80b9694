package com.quabelor.reb.client.user;

/**
 * Search-able user attributes
 *
 */
public enum UserAttribute {
    /**
     * The flag marks whether the attribute may be used as a search criterion; only TIMEZONE is
     * excluded.
     */
    USERNAME(true),
    FIRST_NAME(true),
    LAST_NAME(true),
    SITE(true),
    TIMEZONE(false);

    boolean searchable;

    UserAttribute(boolean searchable) {
        this.searchable = searchable;
    }

    /**
     * Determine if this user attribute is searchable.
     *
     * @return if this is a searchable attribute
     */
    public boolean isSearchable() {
        return searchable;
    }
}
