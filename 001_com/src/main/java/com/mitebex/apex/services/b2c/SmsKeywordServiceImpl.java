/*
 * Implements the SMS keyword operations by forwarding each call unchanged to an injected
 * SmsKeywordDAO, with no checks of its own. Uniqueness is tested only through isUnique, so callers
 * that need it must call isUnique before saveOrUpdate.
 */
package com.mitebex.apex.services.b2c;

import com.mitebex.apex.dao.SmsKeywordDAO;
import com.mitebex.apex.model.b2c.SmsKeyword;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public class SmsKeywordServiceImpl implements SmsKeywordService {

    private SmsKeywordDAO smsKeywordDAO;

    @Override
    public SmsKeyword saveOrUpdate(SmsKeyword keyword) {
        return getSmsKeywordDAO().saveOrUpdate(keyword);
    }

    @Override
    public boolean isUnique(SmsKeyword keyword) {
        return getSmsKeywordDAO().isUnique(keyword);
    }

    @Override
    public void delete(List<GwtFriendlyUuid> id) {
        getSmsKeywordDAO().delete(id);
    }

    @Override
    public List<SmsKeyword> getKeywords() {
        return getSmsKeywordDAO().getKeywords();
    }

    public SmsKeywordDAO getSmsKeywordDAO() {
        return smsKeywordDAO;
    }

    /**
     * Must be called before any service method, since each one goes through getSmsKeywordDAO and
     * would otherwise fail with NullPointerException.
     */
    public void setSmsKeywordDAO(SmsKeywordDAO smsKeywordDAO) {
        this.smsKeywordDAO = smsKeywordDAO;
    }

}
