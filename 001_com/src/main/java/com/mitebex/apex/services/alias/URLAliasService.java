package com.mitebex.apex.services.alias;

import com.mitebex.apex.model.alias.URLAlias;

import java.util.Map;

/**
 * Provides validation for data in URLAlias.
 *
 */
public interface URLAliasService {

    /**
     * Create a URLAlias Domain Object.
     * This will not persist the object.
     * Does no validation on the data.
     * key must be unique or exception will be thrown.
     * @param key
     * @param url
     * @param expiryDurationInSeconds
     * @return
     */
    URLAlias createURLAlias(String key, String url, int expiryDurationInSeconds);

    /**
     * Create a URLAlias Domain Object.
     * This will not persist the object.
     * Does no validation on the data.
     * key must be unique or exception will be thrown.
     * @param key
     * @param url
     * @param expiryDurationInSeconds
     * @param name
     * @param params
     * @return
     */
    URLAlias createURLAlias(String key, String url, int expiryDurationInSeconds, String name, Map<String, String> params);

    /**
     * Create a URLAlias Domain Object for REB.
     * This will not persist the object.
     * Does no validation on the data.
     * key must be unique or exception will be thrown.
     * @param key
     * @param rebId
     * @param surveyKey
     * @param name
     * @param needsValidation
     * @return
     */
    URLAlias createURLAliasForREB(String key, long rebId, String surveyKey, String name, boolean needsValidation);

    /**
     * Create a URLAlias Domain Object for a response.
     * This will not persist the object.
     * Does no validation on the data.
     * key must be unique or exception will be thrown.
     * @param key
     * @param surveyKey
     * @param name
     * @return
     */
    URLAlias createURLAliasForResponse(String key, String surveyKey, String name);

    /**
     * Retrieve a URLAlias by id and returns it if it exists.  Returns null if it doesn't exist.
     *
     * @param id
     * @return
     */
    public URLAlias getURLAlias(Long id);

    /**
     * Retrieve a URLAlias by key and returns it if it exists.  Returns null if it doesn't exist.
     *
     * @param key
     * @return
     */
    URLAlias getURLAliasByKey(String key);

    /**
     * Retrieve a URLAlias by key and it is type REB_VALIDATION and returns it if it exists.  Returns null if it doesn't exist.
     *
     * @param key
     * @return
     */
    URLAlias getURLAliasByKeyForREB(String key);

    /**
     * Retrieve a URLAlias by key and it is type RESPONSE and returns it if it exists.  Returns null if it doesn't exist.
     *
     * @param key
     * @return
     */
    URLAlias getResponseURLAliasByKey(String key);

    /**
     * Save the specified URLAlias.
     * throws an exception if another ReportURLAlias with the same key exists
     *
     * @param URLAlias
     */
    void saveOrUpdateURLAlias(URLAlias URLAlias);

    /**
     * Save the specified URLAlias.
     * If there's an existing ReportURLAlias with the same key, then replace it with this
     *
     * @param URLAlias
     */
    public void saveOrUpdateURLAliasWithSameKey(URLAlias URLAlias);

    /**
     * Returns true or false if specified key is unique.
     *
     * @param key
     * @return
     */
    public boolean isURLAliasKeyUnique(String key, Long id);

    /**
     * Delete all URLAliases that have expired.
     */
    public void deleteExpiredAliases();

}
