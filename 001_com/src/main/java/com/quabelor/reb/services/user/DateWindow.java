package com.quabelor.reb.services.user;

import java.util.Date;

/**
 * Represents a start and end date to look over
 */
interface DateWindow {
    /**
     * Start of the window to look over.
     */
    Date getStartDate();
    Date getEndDate();
}
