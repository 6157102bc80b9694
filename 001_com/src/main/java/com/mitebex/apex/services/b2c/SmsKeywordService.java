/*
 * Declares saving, uniqueness checking, deletion by UUID list, and listing of SMS keywords.
 */
package com.mitebex.apex.services.b2c;

import com.mitebex.apex.model.b2c.SmsKeyword;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.List;

public interface SmsKeywordService {

    SmsKeyword saveOrUpdate(SmsKeyword keyword);

    boolean isUnique(SmsKeyword keyword);

    void delete(List<GwtFriendlyUuid> id);

    List<SmsKeyword> getKeywords();

}
