/*
 * Serializable carrier that pairs one groupable recipient with a list of coverage summaries. The
 * setters keep the given references as they are and do no checking, so either field may be null.
 */
package com.quabelor.reb.server.group;

import com.mitebex.apex.model.GroupableRecipient;

import java.io.Serializable;
import java.util.List;

public class MemberCoveragesDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private GroupableRecipient member;
    private List<CoverageSummaryDTO> coverages;

    public GroupableRecipient getMember()
    {
        return member;
    }

    public void setMember(GroupableRecipient member)
    {
        this.member = member;
    }

    public List<CoverageSummaryDTO> getCoverages()
    {
        return coverages;
    }

    public void setCoverages(List<CoverageSummaryDTO> coverages)
    {
        this.coverages = coverages;
    }
}
