/*
 * Implements the dictionary service by delegating almost every call to the DictionaryEntryDAO
 * supplied through its setter; the DAO must be set before any method is called. The two
 * map-building methods take entries already sorted by language code and fold them into one map per
 * language, keyed by lower-cased word. For a chosen set of languages they use the DAO's cached
 * query; for all of an org's languages they use the uncached one.
 */
package com.quabelor.reb.services.dictionary;

import com.quabelor.reb.client.common.DictionaryEntry;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictionaryServiceImpl implements DictionaryService {

    /**
     * Set only through setDictionaryEntryDAO, with no null check; every operation below
     * dereferences it.
     */
    private DictionaryEntryDAO dictionaryEntryDAO;

    public DictionaryServiceImpl() {
        super();
    }

    public DictionaryEntryDAO getDictionaryEntryDAO() {
        return dictionaryEntryDAO;
    }

    public void setDictionaryEntryDAO(DictionaryEntryDAO dictionaryEntryDAO) {
        this.dictionaryEntryDAO = dictionaryEntryDAO;
    }

    @Override
    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgIdAndLanguage(long orgId, String langCode) {
        return dictionaryEntryDAO.retrieveDictionaryEntriesByOrgIdAndLanguage(orgId, langCode);
    }

    @Override
    public boolean isDictionaryEntryNameUnique(DictionaryEntry dictionaryEntry) {
        return dictionaryEntryDAO.isDictionaryEntryNameUnique(dictionaryEntry);
    }

    @Override
    public DictionaryEntry save(DictionaryEntry dictionaryEntry) {
        return dictionaryEntryDAO.save(dictionaryEntry);
    }

    @Override
    public void deleteDictionaryEntries(List<GwtFriendlyUuid> ids) {
        dictionaryEntryDAO.deleteDictionaryEntries(ids);
    }

    @Override
    public DictionaryEntry getDictionaryEntryByUuid(GwtFriendlyUuid dictionaryEntryUuid) {
        return dictionaryEntryDAO.getDictionaryEntryByUuid(dictionaryEntryUuid);
    }

    @Override
    public DictionaryEntry retrieveDictionaryEntryByWordInOrg(long orgId, String langCode, String word) {
        return dictionaryEntryDAO.retrieveDictionaryEntryByWordInOrg(orgId, langCode, word);
    }

    @Override
    public void deleteDictionaryEntryByWordInOrg(long orgId, String langCode, String word) {
        dictionaryEntryDAO.deleteDictionaryEntryByWordInOrg(orgId, langCode, word);
    }

    @Override
    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgLanguageAndRange(long orgId, String langCode, int lower,
            int upper) {
        return dictionaryEntryDAO.retrieveDictionaryEntriesByOrgLanguageAndRange(orgId, langCode, lower, upper);
    }

    @Override
    public void moveToNewPosition(DictionaryEntry dictionaryEntry, int newPosition) {
        dictionaryEntryDAO.moveToNewPosition(dictionaryEntry, newPosition);
    }

    @Override
    public int getNextEntryOrderNumber(long orgId, String langCode) {
        return dictionaryEntryDAO.getNextEntryOrderNumber(orgId, langCode);
    }

    @Override
    public Map<String, Map<String, String>> retrieveDictionaryEntriesByOrgIdAndLanguagesAsMap(long orgId, List<String> languageCodeList) {
        // Languages with no entries are absent from the result rather than mapped to an empty map.
        Map<String, Map<String, String>> languageCodeDictionaryEntryMap = new HashMap<String, Map<String, String>>();
        List<DictionaryEntry> entries =
                dictionaryEntryDAO.retrieveCachedDictionaryEntriesByOrgIdAndLanguages(orgId, languageCodeList);

        // The starting value only makes the first entry open a new inner map.
        String currentLanguageCode = "";
        for (DictionaryEntry entry : entries) {
            // A new inner map is started whenever the code changes, so this grouping depends on
            // the DAO returning rows sorted by language code. Adjacent codes that differ only in
            // case share the map stored under the first spelling seen. For example, rows (en, Hi,
            // Hello), (en, Bye, Goodbye), (fr, Oui, Si) give {en={hi=Hello, bye=Goodbye},
            // fr={oui=Si}}.
            if (!currentLanguageCode.equalsIgnoreCase(entry.getLanguageCode())) {
                currentLanguageCode = entry.getLanguageCode();
                languageCodeDictionaryEntryMap.put(currentLanguageCode, new HashMap<String, String>());
            }
            // The word is stored in lower case, so two words differing only in case collapse into
            // one key and the later row wins.
            languageCodeDictionaryEntryMap.get(currentLanguageCode).put(entry.getWord().toLowerCase(),
                    entry.getSubstitution());
        }

        return languageCodeDictionaryEntryMap;
    }

    @Override
    public Map<String, Map<String, String>> retrieveDictionaryEntriesByOrgIdAsMap(long orgId) {
        Map<String, Map<String, String>> languageCodeDictionaryEntryMap = new HashMap<String, Map<String, String>>();
        // The same grouping applies to all of the org's languages, read without the query cache.
        List<DictionaryEntry> entries = dictionaryEntryDAO.retrieveDictionaryEntriesByOrgId(orgId);

        String currentLanguageCode = "";
        for (DictionaryEntry entry : entries) {
            if (!currentLanguageCode.equalsIgnoreCase(entry.getLanguageCode())) {
                currentLanguageCode = entry.getLanguageCode();
                languageCodeDictionaryEntryMap.put(currentLanguageCode, new HashMap<String, String>());
            }
            languageCodeDictionaryEntryMap.get(currentLanguageCode).put(entry.getWord().toLowerCase(),
                    entry.getSubstitution());
        }

        return languageCodeDictionaryEntryMap;
    }

    @Override
    public boolean isLanguageUsedInDictionary(Set<Long> languageIds) {
        // A null or empty id set yields false without touching the database.
        return dictionaryEntryDAO.isLanguageUsedInDictionary(languageIds);
    }

}
