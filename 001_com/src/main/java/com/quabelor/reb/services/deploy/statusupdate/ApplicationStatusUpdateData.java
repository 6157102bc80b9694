/*
 * Bundles the three parts of a status update: event details, engine and form names, and the
 * delivery summary. Each part is set on its own through a setter, and any of them may be null.
 */
package com.quabelor.reb.services.deploy.statusupdate;

public class ApplicationStatusUpdateData
{
    ApplicationStatusUpdateEventData eventData;

    ApplicationStatusUpdateEngineFormData engineFormData;

    ApplicationStatusUpdateSummaryData summaryData;

    @Override
    public String toString()
    {
        // The header always appears; each part adds its text only when it has been set, so an
        // empty holder prints just the header.
        StringBuilder result = new StringBuilder("\nApplicationStatusUpdateData: \n");

        if (eventData != null)
        {
            result.append(eventData.toString());
        }
        if (engineFormData != null)
        {
            result.append(engineFormData.toString());
        }
        if (summaryData != null)
        {
            result.append(summaryData.toString());
        }

        return result.toString();
    }

    /**
     * Setters store the given reference without copying it, so later changes to that object show
     * through the getters.
     */
    public void setEventData(ApplicationStatusUpdateEventData eventData)
    {
        this.eventData = eventData;
    }

    public void setEngineFormData(ApplicationStatusUpdateEngineFormData engineFormData)
    {
        this.engineFormData = engineFormData;
    }

    public void setSummaryData(ApplicationStatusUpdateSummaryData summaryData)
    {
        this.summaryData = summaryData;
    }

    public ApplicationStatusUpdateEventData getEventData()
    {
        return eventData;
    }

    public ApplicationStatusUpdateEngineFormData getEngineFormData()
    {
        return engineFormData;
    }

    public ApplicationStatusUpdateSummaryData getSummaryData()
    {
        return summaryData;
    }
}
