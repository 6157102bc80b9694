package com.quabelor.reb.client.admin;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

/**
 * One row of the SMS keyword list: a synonym and the keyword category it stands for.
 */
public class SmsKeywordRowDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String synonym;
    private String keyword;
    private GwtFriendlyUuid uuid;

    public String getSynonym()
    {
        return synonym;
    }

    public void setSynonym(String synonym)
    {
        this.synonym = synonym;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public GwtFriendlyUuid getUuid()
    {
        return uuid;
    }

    public void setUuid(GwtFriendlyUuid uuid)
    {
        this.uuid = uuid;
    }
}
