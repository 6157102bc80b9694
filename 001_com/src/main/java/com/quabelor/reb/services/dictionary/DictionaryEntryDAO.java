/*
 * Reads and writes dictionary entries, each mapping a word to a substitution within one org and
 * language code, through the Hibernate session from GenericDAOImpl. Language codes are compared
 * case-insensitively in every query. Each entry has an integer order within its org and language
 * list. save appends an entry whose order is negative to the end of that list.
 * deleteDictionaryEntries and moveToNewPosition rewrite the orders of the affected entries so the
 * list keeps its sequence. The cached multi-language lookup falls back to the uncached query when
 * loading a cached result fails.
 */
package com.quabelor.reb.services.dictionary;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.DictionaryEntry;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;

public class DictionaryEntryDAO extends GenericDAOImpl {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DictionaryEntryDAO.class);
    /**
     * The org must match exactly, while lower() on both sides makes "EN" and "en" select the same
     * entries.
     */
    private static final String HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID_AND_LANGUAGE =
        "FROM DictionaryEntry de where de.orgId=:orgId and lower(de.languageCode) = lower(:lang)";
    private static final String HQL_GET_DICTIONARY_ENTRY_BY_WORD_IN_ORG =
        "FROM DictionaryEntry de where de.orgId=:orgId and lower(de.languageCode) = lower(:lang) and lower(de.word) = lower(:word)";
    /**
     * max() yields no value when the org and language have no entries, which
     * getNextEntryOrderNumber turns into 0.
     */
    private static final String HQL_GET_NEXT_ORDER_NUM_BY_ORG_ID_AND_LANGUAGE =
        "select max(de.order) FROM DictionaryEntry de where de.orgId=:orgId and lower(de.languageCode) = lower(:lang)";
    private static final String ORDER_BY_ORDER_NUM = " order by de.order";
    private static final String HQL_GET_DICTIONARY_ENTRY_BY_ORG_LANGUAGE_AND_ORDER_RANGE =
        "FROM DictionaryEntry de where de.orgId=:orgId and lower(de.languageCode) = lower(:lang) and de.order >= :lower and de.order <= :upper"
        + ORDER_BY_ORDER_NUM;
    /**
     * Only the stored code is lower-cased here, so the list parameter must already be lower case;
     * both callers lower-case it before binding.
     */
    private static final String HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID_AND_LANGUAGES =
        "FROM DictionaryEntry de where de.orgId=:orgId and lower(de.languageCode) in (:languageCodes)"
        + " order by de.languageCode, de.order";
    private static final String HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID =
            "FROM DictionaryEntry de where de.orgId=:orgId order by de.languageCode, de.order";
    /**
     * Counts by org_language id alone, across all orgs, for the given ids.
     */
    private static final String HQL_GET_DICTIONARY_COUNT_BY_ORG_ID_AND_LANGUAGE =
        "select count(de) FROM DictionaryEntry de where de.orgLanguageId in (:orgLanguageIds)";

    public DictionaryEntryDAO() {
    }

    /** Given a list of org_language ids, are any of them used in any dictionary entries? */
    @SuppressWarnings("unchecked")
    public boolean isLanguageUsedInDictionary(Set<Long> orgLanguageIds) {
        boolean isUsed = false;

        // A null or empty set returns false without running a query, which also avoids binding an
        // empty IN list.
        if ((orgLanguageIds != null) && !orgLanguageIds.isEmpty()) {
            Query query = getSession().createQuery(HQL_GET_DICTIONARY_COUNT_BY_ORG_ID_AND_LANGUAGE);
            query.setParameterList("orgLanguageIds", orgLanguageIds);
            Long result = (Long) query.uniqueResult();
            // A missing count counts as unused; any count of one or more means at least one entry
            // refers to one of the ids.
            isUsed = (result != null) && (result > 0);
        }

       return isUsed;
    }

    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgIdAndLanguage(long orgId, String langCode) {
        Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID_AND_LANGUAGE + ORDER_BY_ORDER_NUM);
        query.setString("lang", langCode);
        query.setLong("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    /**
     * Looks up the same word, case-insensitively, in the entry's org and language. The name counts
     * as unique when nothing is found, or when the match is equal to the given entry by
     * DictionaryEntry.equals, so re-saving an existing entry under its own word passes.
     * Hibernate's uniqueResult throws if more than one row matches.
     */
    public boolean isDictionaryEntryNameUnique(DictionaryEntry dictionaryEntry) {
        NullUtil.assertNotNull(dictionaryEntry, "dictionaryEntry");
        boolean isUnique = true;
        DictionaryEntry dictionaryEntryRetrieved =
                retrieveDictionaryEntryByWordInOrg(dictionaryEntry.getOrgId(), dictionaryEntry.getLanguageCode(),
                        dictionaryEntry.getWord());
        if (dictionaryEntryRetrieved != null && !dictionaryEntryRetrieved.equals(dictionaryEntry)) {
            isUnique = false;
        }
        return isUnique;
    }

    public DictionaryEntry save(DictionaryEntry dictionaryEntry) {
        NullUtil.assertNotNull(dictionaryEntry, "dictionaryEntry");
        // A negative order marks the entry as not yet placed; it gets the next number after the
        // current maximum, e.g. orders 0..4 give 5.
        if (dictionaryEntry.getOrder() < 0) {
            dictionaryEntry.setOrder(getNextEntryOrderNumber(dictionaryEntry.getOrgId(), dictionaryEntry
                    .getLanguageCode()));
        }
        // Whether the uuid already exists decides between save for a new row and merge for an
        // existing one. merge copies the state onto the persistent instance; the argument itself
        // is what this method returns.
        DictionaryEntry existingProfile = getDictionaryEntryByUuid(dictionaryEntry.getUuid());
        if (existingProfile == null) {
            getSession().save(dictionaryEntry);
            
        } else {
            getSession().merge(dictionaryEntry);
        }
        return dictionaryEntry;
    }

    public DictionaryEntry getDictionaryEntryByUuid(GwtFriendlyUuid dictionaryEntryUuid) {
        return (DictionaryEntry) getSession().get(DictionaryEntry.class, dictionaryEntryUuid);
    }

    public void deleteDictionaryEntries(final List<GwtFriendlyUuid> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        Set<DictionaryEntry> entriesToDelete = new HashSet<DictionaryEntry>();

        // An orgId of 0 stands for "no entry found yet"; org and language are taken from the first
        // entry that exists, and only that list is renumbered below.
        long orgId = 0;
        String langCode = null;

        for (GwtFriendlyUuid id : ids) {
            DictionaryEntry entryToDelete = getDictionaryEntryByUuid(id);
            // Ids with no matching entry are skipped without error.
            if (entryToDelete != null) {
                if (orgId == 0) {
                    orgId = entryToDelete.getOrgId();
                    langCode = entryToDelete.getLanguageCode();
                }
                entriesToDelete.add(entryToDelete);
            }
        }

        if (!entriesToDelete.isEmpty()) {
            deleteAll(entriesToDelete);
        }

        // Reached when none of the ids matched an entry, so nothing was deleted and there is no
        // list to renumber.
        if (orgId == 0 || StringUtility.isEmptyString(langCode)) {
            LOGGER.warn("Missing orgId or langCode when trying to delete dictionary entries");
            return;
        }
        // Renumbers the remaining entries from 0 in their stored order, e.g. orders 0,1,2,3 with
        // order 1 deleted become 0,1,2.
        List<DictionaryEntry> entries = retrieveDictionaryEntriesByOrgIdAndLanguage(orgId, langCode);
        if (!entries.isEmpty()) {
            int index = 0;
            for (DictionaryEntry entry : entries) {
                entry.setOrder(index++);
            }
            saveOrUpdateAll(entries);
        }
    }

    /**
     * Returns null when no entry matches; the word comparison ignores case.
     */
    public DictionaryEntry retrieveDictionaryEntryByWordInOrg(long orgId, String langCode, String word) {
        Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_WORD_IN_ORG);
        query.setString("word", word);
        query.setString("lang", langCode);
        query.setLong("orgId", orgId);
        return (DictionaryEntry) query.uniqueResult();
    }

    public void deleteDictionaryEntryByWordInOrg(long orgId, String langCode, String word) {
        DictionaryEntry dictionaryEntryToDelete = retrieveDictionaryEntryByWordInOrg(orgId, langCode, word);
        if (dictionaryEntryToDelete != null) {
            getSession().delete(dictionaryEntryToDelete);
        }
    }

    /**
     * Both bounds are inclusive and the result is sorted by order.
     */
    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgLanguageAndRange(long orgId, String langCode, int lower,
            int upper) {
        Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_ORG_LANGUAGE_AND_ORDER_RANGE);
        query.setString("lang", langCode);
        query.setLong("orgId", orgId);
        query.setInteger("lower", lower);
        query.setInteger("upper", upper);
        return HibernateCastUtil.list(query);
    }

    /**
     * @param dictionaryEntry
     *            - to be moved
     * @param newPosition
     *            - in the range [0, n-1]
     */
    public void moveToNewPosition(DictionaryEntry dictionaryEntry, int newPosition) {
        // Shifts every entry between the old and new positions by one and places the moved entry
        // in the gap. Moving 5 to 2: lower 2, upper 5, diff +1, so orders 2,3,4 become 3,4,5 and 5
        // becomes 2. Moving 2 to 5: diff -1, so 3,4,5 become 2,3,4 and 2 becomes 5.
        int currentPosition = dictionaryEntry.getOrder();
        if (currentPosition == newPosition) {
            // this is a no-op
            return;
        }
        boolean moveUp = currentPosition > newPosition;
        int lower = moveUp ? newPosition : currentPosition;
        int upper = moveUp ? currentPosition : newPosition;
        int diff = moveUp ? 1 : -1;

        List<DictionaryEntry> entries =
                retrieveDictionaryEntriesByOrgLanguageAndRange(dictionaryEntry.getOrgId(), dictionaryEntry
                        .getLanguageCode(), lower, upper);
        for (DictionaryEntry entry : entries) {
            // The moved entry is picked out by its order value, not by identity, so the stored
            // order must equal the order passed in.
            if (entry.getOrder() == currentPosition) {
                entry.setOrder(newPosition);
            } else {
                entry.setOrder(entry.getOrder() + diff);
            }
        }
        saveOrUpdateAll(entries);
    }

    /**
     * Returns one more than the highest order in the org and language, or 0 when there are none;
     * the cast expects the order column to map to Integer.
     */
    public int getNextEntryOrderNumber(long orgId, String langCode) {

        Query query = getSession().createQuery(HQL_GET_NEXT_ORDER_NUM_BY_ORG_ID_AND_LANGUAGE);
        query.setString("lang", langCode);
        query.setLong("orgId", orgId);
        Integer result = (Integer) query.uniqueResult();
        if (result == null) {
            return 0;
        }
        return result.intValue() + 1;
    }

    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgIdAndLanguages(long orgId, List<String> langCodeList) {

        // the query compares lower-cased language codes
        List<String> lowerCaseLangCodeList = new ArrayList<String>();
        // Each code is lower-cased to match the lower(de.languageCode) comparison in the IN query.
        for (String languageCode : langCodeList) {
            lowerCaseLangCodeList.add(languageCode.toLowerCase());
        }

        Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID_AND_LANGUAGES);
        query.setParameterList("languageCodes", lowerCaseLangCodeList);
        query.setLong("orgId", orgId);

        return HibernateCastUtil.list(query);
    }


    /**
     * Rows come sorted by language code and then by order, which the service relies on to group
     * entries by language.
     */
    public List<DictionaryEntry> retrieveDictionaryEntriesByOrgId(long orgId) {

        Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID);
        query.setLong("orgId", orgId);

        return HibernateCastUtil.list(query);
    }


    /**
     * Same as retrieveDictionaryEntriesByOrgIdAndLanguages, but uses a cached query.
     */
    @SuppressWarnings("unchecked")
    public List<DictionaryEntry> retrieveCachedDictionaryEntriesByOrgIdAndLanguages(long orgId, List<String> langCodeList) {
        // The query result is cached in a region named after DictionaryEntry's canonical class
        // name. If loading the cached result throws ObjectNotFoundException, the whole region is
        // evicted and the uncached variant runs, so the next call fills the cache again.
        try {
            // the query compares lower-cased language codes
            List<String> lowerCaseLangCodeList = new ArrayList<String>();
            for (String languageCode : langCodeList) {
                lowerCaseLangCodeList.add(languageCode.toLowerCase());
            }

            Query query = getSession().createQuery(HQL_GET_DICTIONARY_ENTRY_BY_ORG_ID_AND_LANGUAGES);
            query.setParameterList("languageCodes", lowerCaseLangCodeList);
            query.setLong("orgId", orgId);

            query.setCacheable(true);
            query.setCacheRegion(DictionaryEntry.class.getCanonicalName());

            return HibernateCastUtil.list(query);

        } catch (ObjectNotFoundException ex) {
            // Clear the query cache and then rerun the query in a way that is not cached.
            getSession().getSessionFactory().getCache().evictQueryRegion(DictionaryEntry.class.getCanonicalName());
            return retrieveDictionaryEntriesByOrgIdAndLanguages(orgId, langCodeList);
        }
    }
}
