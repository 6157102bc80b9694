/*
 * Carries the engine and form names for a status update, read from a query result row or left
 * empty.
 */
package com.quabelor.reb.services.deploy.statusupdate;

public class ApplicationStatusUpdateEngineFormData
{
    private static final int NUM_OF_QUERY_FIELDS = 2;

    private String engineName;
    private String formName;

    /**
     * The no-argument form gives empty strings, while in the array form any unmatched field stays
     * null.
     */
    public ApplicationStatusUpdateEngineFormData()
    {
        this.engineName = "";
        this.formName = "";
    }

    /**
     * Expects at least two columns, engine name first and form name second. A null or shorter
     * array, or a column that is not a String, leaves that name null, so {"Alerts", 7} gives
     * engineName "Alerts" and formName null.
     */
    public ApplicationStatusUpdateEngineFormData(final Object[] fields)
    {
        if (fields != null && fields.length >= NUM_OF_QUERY_FIELDS)
        {
            final Object engineNameObj = fields[0];
            final Object formNameObj = fields[1];
            if (engineNameObj instanceof String)
            {
                this.engineName = (String) engineNameObj;
            }
            if (formNameObj instanceof String)
            {
                this.formName = (String) formNameObj;
            }
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder("\nApplicationStatusUpdateEngineFormData: \n");
        result.append("engineName: ").append(engineName).append("\n");
        result.append("formName: ").append(formName).append("\n");
        return result.toString();
    }

    public String getEngineName()
    {
        return engineName;
    }

    public String getFormName()
    {
        return formName;
    }
}
