/*
 * A site-level holiday: the holiday data, plus the site it is observed at. The copy constructor
 * takes the general holiday fields through copy(), and the site only when the source is itself a
 * SiteHoliday. clone is built on that constructor.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Site;

/**
 * A holiday observed at a site.
 */
public class SiteHoliday extends AbstractHoliday {

    private static final long serialVersionUID = -6010386519427342671L;

    private Site site;

    public SiteHoliday() {
        super();
        // The type is stored here as well as fixed by getType.
        setType(HolidayType.SITE);
    }

    public SiteHoliday(final Holiday holiday) {
        this();
        copy(holiday);
        if (holiday instanceof SiteHoliday) {
            // Only a SiteHoliday source has a site, so for any other holiday the copy keeps a null
            // site.
            setSite(((SiteHoliday) holiday).getSite());
        }
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    @Override
    public HolidayType getType() {
        return HolidayType.SITE;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SiteHoliday.class;
    }

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        return new SiteHoliday(this);
    }
}
