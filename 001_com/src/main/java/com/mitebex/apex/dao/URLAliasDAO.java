/*
 * Extends GenericDAO with URLAlias lookups by uuid or id, a key uniqueness check, two save
 * variants and a bulk deletion of expired aliases.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.alias.URLAlias;

public interface URLAliasDAO extends GenericDAO {
    URLAlias getURLAlias(String uuid);

    /**
     * A bare null argument matches both getURLAlias overloads and does not compile; cast it to
     * String or Long.
     */
    URLAlias getURLAlias(Long id);

    boolean isURLAliasKeyUnique(String key, Long id);

    void deleteExpiredAliases();

    void saveOrUpdate(URLAlias alias);

    void saveOrUpdateWithSameKey(URLAlias alias);

}
