/*
 * A country-level holiday whose type is always STANDARD, whether read from the stored field or
 * from getType. clone builds a fresh instance field by field, so the id and any other state not
 * set here keep the defaults of a new StandardHoliday.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A holiday of a country, offered to every organization.
 */
public class StandardHoliday extends AbstractHoliday {

    private static final long serialVersionUID = 2970215718466085913L;

    public StandardHoliday() {
        super();
        setType(HolidayType.STANDARD);
    }

    @Override
    public HolidayType getType() {
        return HolidayType.STANDARD;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return StandardHoliday.class;
    }

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        StandardHoliday clone = new StandardHoliday();
        clone.setName(getName());
        clone.setDescription(getDescription());
        clone.setExcludeHolidays(isExcludeHolidays());
        clone.setOrganization(getOrganization());
        clone.setCountry(getCountry());
        // The date rule is cloned, not shared, so editing the copy's rule leaves this holiday's
        // rule unchanged.
        clone.setDateRule(getDateRule() == null ? null : getDateRule().clone());
        return clone;
    }
}
