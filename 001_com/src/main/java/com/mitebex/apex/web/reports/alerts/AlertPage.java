/*
 * Plain holder for one page of alerts together with the overall page and alert counts. Nothing is
 * computed here: the totals are whatever the setters received, independent of the size of the item
 * list, and getItems returns the stored list as is, possibly null.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.web.reports.Pageable;

import java.util.List;

public class AlertPage implements Pageable<Alert>
{
    private List<Alert> alerts;
    private int totalNumberOfPages;
    private int totalNumberOfAlerts;

    @Override
    public List<Alert> getItems()
    {
        return alerts;
    }

    @Override
    public int getTotalNumberOfPages()
    {
        return totalNumberOfPages;
    }

    @Override
    public int getTotalNumberOfItems()
    {
        return totalNumberOfAlerts;
    }

    public void setItems( List<Alert> alerts )
    {
        this.alerts = alerts;
    }

    public void setTotalNumberOfPages( int totalNumberOfPages )
    {
        this.totalNumberOfPages = totalNumberOfPages;
    }

    public void setTotalNumberOfItems( int totalNumberOfAlerts )
    {
        this.totalNumberOfAlerts = totalNumberOfAlerts;
    }

}
