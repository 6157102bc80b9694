/*
 * Maps an SMS synonym word to one SmsKeywordCategory value and converts to and from
 * SmsKeywordRowDTO, carrying the UUID across in both directions.
 */
package com.mitebex.apex.model.b2c;

import com.quabelor.reb.client.admin.SmsKeywordRowDTO;
import com.quabelor.reb.helper.AbstractModelWithUuid;

public class SmsKeyword extends AbstractModelWithUuid {

    private static final long serialVersionUID = -4284466238925736741L;
    private String synonym;
    private SmsKeywordCategory keyword;

    public SmsKeyword() {
        super();
    }
    
    public SmsKeyword(SmsKeywordRowDTO dto) {
        super();
        this.synonym = dto.getSynonym();
        // valueOf needs the exact constant name, such as "STOP" or "OPT_IN". Any other text,
        // including a different case, throws IllegalArgumentException, and null throws
        // NullPointerException.
        this.keyword = SmsKeywordCategory.valueOf(dto.getKeyword());
        this.setUuid(dto.getUuid());
    }
    
    public SmsKeywordRowDTO getDto() {
        SmsKeywordRowDTO dto = new SmsKeywordRowDTO();
        dto.setKeyword(this.keyword.name());
        dto.setSynonym(this.synonym);
        dto.setUuid(this.getUuid());
        return dto;
    }
    
    public String getSynonym() {
        return synonym;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public SmsKeywordCategory getKeyword() {
        return keyword;
    }

    public void setKeyword(SmsKeywordCategory keyword) {
        this.keyword = keyword;
    }
}
