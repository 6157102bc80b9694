/*
 * Carries one page of the person delivery report between layers: the row list, the paging, filter
 * and sorting settings that produced it, and the event it belongs to. Each component starts as a
 * fresh default object, and the full constructor replaces only those whose argument is non-null.
 * The event id, UUID and status are not constructor arguments and are filled through setters.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.event.EventStatus;
import com.quabelor.reb.client.reporting.ReportPage;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.sorting.SortingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonDeliveryReportDTO implements Serializable
{
    private static final long serialVersionUID = 9179834626915994724L;

    private List<PersonDeliveryReportRowDTO> reportRows = new ArrayList<>();

    private ReportPage page = new ReportPage();

    private PersonDeliveryReportFilter filter = new PersonDeliveryReportFilter();

    private SortingInfo sorting = new SortingInfo();

    /**
     * Stays 0 until setEventId is called, because neither constructor sets it.
     */
    private long eventId;

    private GwtFriendlyUuid eventUuid;

    private EventStatus eventStatus;

    public PersonDeliveryReportDTO()
    {
    }

    /**
     * Null arguments keep the defaults, so after either constructor the rows, page, filter and
     * sorting are all non-null. The setters assign values as given, null included, so that
     * guarantee holds only until one of them is called.
     */
    public PersonDeliveryReportDTO(List<PersonDeliveryReportRowDTO> reportRows, ReportPage page, PersonDeliveryReportFilter filter, SortingInfo sorting)
    {
        if (reportRows != null)
        {
            this.reportRows = reportRows;
        }

        if (page != null)
        {
            this.page = page;
        }

        if (filter != null)
        {
            this.filter = filter;
        }

        if (sorting != null)
        {
            this.sorting = sorting;
        }
    }

    /**
     * Appends each row's own dump, then the page, filter and sorting dumps, so all four must be
     * non-null here. The event id, UUID and status are not printed.
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder();

        result.append("\nPersonDeliveryReportDTO: \n");

        for (PersonDeliveryReportRowDTO row : reportRows)
        {
            result.append(row.toString());
        }

        result.append(page.toString());
        result.append(filter.toString());
        result.append(sorting.toString());

        return result.toString();
    }

    public List<PersonDeliveryReportRowDTO> getReportRows()
    {
        return reportRows;
    }

    public void setReportRows(List<PersonDeliveryReportRowDTO> reportRows)
    {
        this.reportRows = reportRows;
    }

    public PersonDeliveryReportFilter getFilter()
    {
        return filter;
    }

    public void setFilter(PersonDeliveryReportFilter filter)
    {
        this.filter = filter;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public long getEventId()
    {
        return eventId;
    }

    public GwtFriendlyUuid getEventUuid()
    {
        return eventUuid;
    }

    public void setEventUuid(GwtFriendlyUuid eventUuid)
    {
        this.eventUuid = eventUuid;
    }

    public EventStatus getEventStatus()
    {
        return eventStatus;
    }

    public void setEventStatus(EventStatus eventStatus)
    {
        this.eventStatus = eventStatus;
    }

    public ReportPage getPage()
    {
        return page;
    }

    public void setPage(ReportPage page)
    {
        this.page = page;
    }

    public SortingInfo getSorting()
    {
        return sorting;
    }

    public void setSorting(SortingInfo sorting)
    {
        this.sorting = sorting;
    }
}
