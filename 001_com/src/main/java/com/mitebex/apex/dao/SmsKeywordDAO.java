package com.mitebex.apex.dao;

import com.mitebex.apex.model.b2c.SmsKeyword;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public interface SmsKeywordDAO {
    /**
     * This method deletes the specified wordgrams.
     */
    public void delete(List<GwtFriendlyUuid> id);

    /**
     * This method fetches all the wordgrams.
     */
    public List<SmsKeyword> getKeywords();

    /**
     * This method checks if the name is unique.
     */
    public boolean isUnique(SmsKeyword currentWorkingWordgram);

    /**
     * This method saves the wordgram.
     */
    public SmsKeyword saveOrUpdate(SmsKeyword currentWorkingWordgram);
}
