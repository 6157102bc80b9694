/*
 * Declares the dictionary operations offered to callers: lookup, save, delete and reordering of
 * entries within an org and language, a check that a word is unique, and lookups that return all
 * entries grouped by language as nested maps.
 */
package com.quabelor.reb.services.dictionary;

import com.quabelor.reb.client.common.DictionaryEntry;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DictionaryService {
    List<DictionaryEntry> retrieveDictionaryEntriesByOrgIdAndLanguage(long orgId, String langCode);

    boolean isDictionaryEntryNameUnique(DictionaryEntry dictionaryEntry);

    DictionaryEntry save(DictionaryEntry dictionaryEntry);

    DictionaryEntry getDictionaryEntryByUuid(GwtFriendlyUuid dictionaryEntryUuid);

    DictionaryEntry retrieveDictionaryEntryByWordInOrg(long orgId, String langCode, String word);

    void deleteDictionaryEntries(List<GwtFriendlyUuid> ids);

    void deleteDictionaryEntryByWordInOrg(long orgId, String langCode, String word);

    List<DictionaryEntry> retrieveDictionaryEntriesByOrgLanguageAndRange(long orgId, String langCode, int lower, int upper);

    void moveToNewPosition(DictionaryEntry dictionaryEntry, int newPosition);

    int getNextEntryOrderNumber(long orgId, String langCode);

    /**
     * The result maps each language code to a map of word to substitution.
     */
    Map<String, Map<String, String>> retrieveDictionaryEntriesByOrgIdAndLanguagesAsMap(long orgId, List<String> languageCodeList);

    Map<String, Map<String, String>> retrieveDictionaryEntriesByOrgIdAsMap(long orgId);

    /**
     * Tells whether any dictionary entry refers to one of the given org_language ids.
     */
    boolean isLanguageUsedInDictionary(Set<Long> languageIds);
}
