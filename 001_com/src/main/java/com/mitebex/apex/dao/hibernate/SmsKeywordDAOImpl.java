/*
 * Manages SmsKeyword entities: saving or merging by uuid, checking synonym uniqueness, deleting a
 * batch by uuid and listing all keywords. Save and delete first resolve keywords by uuid through
 * the inherited get, then call the inherited save, merge and deleteAll.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SmsKeywordDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.b2c.SmsKeyword;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

public class SmsKeywordDAOImpl extends GenericDAOImpl implements SmsKeywordDAO {

    private static final String QUERY_KEYWORDS = "from " + SmsKeyword.class.getName();
    private static final String ORDER_BY = "order by keyword, synonym";
    /**
     * Counts keywords whose synonym equals the given one ignoring case, so "STOP" matches a stored
     * "stop".
     */
    private static final String QUERY_NUM_SYNONYM_BY_ANY_SYNONYM = "select count(id) "
            + QUERY_KEYWORDS + " where lower(synonym) = lower(:synonym)";

    @Override
    public SmsKeyword saveOrUpdate(SmsKeyword keyword)
    {
        NullUtil.assertNotNull(keyword, "keyword");
        // A lookup by uuid picks insert or update: no stored keyword means save; otherwise the
        // argument is replaced by what merge returns, so callers get that returned instance, not
        // necessarily the one they passed in.
        SmsKeyword existingProfile = getKeywordByUuid(keyword.getUuid());
        if (existingProfile == null)
        {
            save(keyword);
        }
        else
        {
            keyword = merge(keyword);
        }
        return keyword;
    }

    @Override
    public boolean isUnique(SmsKeyword keyword)
    {
        Query query = getSession().createQuery(QUERY_NUM_SYNONYM_BY_ANY_SYNONYM);
        query.setString("synonym", keyword.getSynonym());
        // The synonym counts as unique only when the count is zero.
        return ((Number) query.uniqueResult()).intValue() <= 0;
    }

    @Override
    public void delete(List<GwtFriendlyUuid> ids)
    {
        // Null or empty input does nothing, and uuids with no stored keyword are skipped.
        // deleteAll runs once, and only if at least one keyword was found.
        if (ids == null || ids.isEmpty())
        {
            return;
        }
        Set<SmsKeyword> entriesToDelete = new HashSet<>();
        for (GwtFriendlyUuid id : ids)
        {
            SmsKeyword keywordToDelete = getKeywordByUuid(id);
            if (keywordToDelete != null)
            {
                entriesToDelete.add(keywordToDelete);
            }
        }
        if (!entriesToDelete.isEmpty())
        {
            deleteAll(entriesToDelete);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SmsKeyword> getKeywords()
    {
        // Results are sorted by keyword, then by synonym.
        final Query query = getSession().createQuery(QUERY_KEYWORDS + " " + ORDER_BY);
        return HibernateCastUtil.list(query);
    }

    private SmsKeyword getKeywordByUuid(GwtFriendlyUuid keywordUuid)
    {
        return get(SmsKeyword.class, keywordUuid);
    }
}
