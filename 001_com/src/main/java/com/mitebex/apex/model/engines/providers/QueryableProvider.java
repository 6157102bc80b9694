package com.mitebex.apex.model.engines.providers;

/**
 * A provider that checks other systems for status.
 */
public interface QueryableProvider
{
    /**
     * The frequency to poll for the message status.
     */
    public int getPollFrequency();

    /**
     * Sets the frequency to poll for the message status.
     */
    public void setPollFrequency(int pollFrequency);

    /**
     * The default total time to continue polling for a status.
     */
    public int getDefaultPollPeriod();

    /**
     * Sets the default total time to continue polling for a status.
     */
    public void setDefaultPollPeriod(int defaultPollPeriod);
}
