package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * One quota of an organization: the quota type (the name of a {@link com.mitebex.apex.model.QuotaType}) and
 * its value; -1 stands for unlimited.
 */
public class OrgQuota extends AlarmPointModelObject implements Comparable<OrgQuota> {

    private static final long serialVersionUID = 4117325262870365316L;

    public static final int UNLIMITED_VALUE = -1;

    private Organization organization;
    private String quotaType;
    private Integer quotaValue;

    public OrgQuota() {
    }

    public OrgQuota(String quotaType, Integer quotaValue) {
        this.quotaType = quotaType;
        this.quotaValue = quotaValue;
    }

    public OrgQuota(Organization organization, String quotaType, Integer quotaValue) {
        this(quotaType, quotaValue);
        this.organization = organization;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getQuotaType() {
        return quotaType;
    }

    public void setQuotaType(String quotaType) {
        this.quotaType = quotaType;
    }

    public Integer getQuotaValue() {
        return quotaValue;
    }

    public void setQuotaValue(Integer quotaValue) {
        this.quotaValue = quotaValue;
    }

    public boolean isUnlimited() {
        return quotaValue != null && quotaValue.intValue() == UNLIMITED_VALUE;
    }

    /**
     * @return true when the quota is reached by the given count (a quota without a value is always reached)
     */
    public boolean meetsOrExceedsValue(Integer count) {
        return quotaValue == null || quotaValue.intValue() <= count.intValue();
    }

    @Override
    public int compareTo(OrgQuota other) {
        return String.valueOf(getQuotaType()).compareToIgnoreCase(String.valueOf(other.getQuotaType()));
    }
}
