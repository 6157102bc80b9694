package com.quabelor.model.oncall;

import com.quabelor.reb.helper.AbstractModelWithRealUUID;

/**
 * A person's on-call reminder settings; its configured devices and start times are read through
 * OncallReminderDAO.
 */
public class OncallReminder extends AbstractModelWithRealUUID {

    private static final long serialVersionUID = -3512840729163447521L;

    /** Queried by OncallReminderDAOImpl (HQL). */
    private long personId;

    private boolean remindersEnabled;

    public boolean isRemindersEnabled() {
        return remindersEnabled;
    }
}
