package com.mitebex.foundation.thread;

import com.mitebex.foundation.utility.ObservableList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The SEDA Queue implements the components required to support the SEDA pattern
 * The extended Observable List provides the queue functionality while the attached
 * {@link SEDAProcessor}s are responsible for creating threads to process
 * against the queue.  The {@link #createProcessor()} method should return the
 * created SEDA Processor
 *
 */
public abstract class SEDAQueue extends ObservableList
{
    /**
     * A synchronized list, but the iteration in interruptProcessorThreads happens without holding
     * its lock.
     */
    private List<SEDAProcessor> processors = Collections.synchronizedList(new LinkedList<>());
    private boolean active = false;

    protected List<SEDAProcessor> getProcessors()
    {
        return processors;
    }

    protected abstract SEDAProcessor createProcessor();

    private void addProcessor()
    {
        // Newly created processors are only added to the list; they are not started here.
        this.getProcessors().add(this.createProcessor());
    }

    private void removeProcessor()
    {
        if (!this.getProcessors().isEmpty())
        {
            // Oldest processor first; shutdown only signals it and does not join it.
            SEDAProcessor processor = (SEDAProcessor) this.getProcessors().remove(0);
            processor.shutdown();
        }
    }

    /**
     * A negative number never matches the count, so the loop would not end.
     */
    public synchronized void setProcessors(int number)
    {
        while (this.getProcessorCount() != number)
        {
            if (this.getProcessorCount() < number)
                this.addProcessor();
            else
                this.removeProcessor();
        }
    }

    protected int getProcessorCount()
    {
        return getProcessors().size();
    }

    protected void shutdown()
    {
        this.setActive(false);
        while(!this.getProcessors().isEmpty())
        {
            this.removeProcessor();
        }
    }

    protected boolean hasActiveMessage()
    {
        return (this.isActive() && !this.isEmpty());
    }

    protected  boolean isActive()
    {
        return active;
    }

    /**
     * Wakes the waiting processors so they check the new state again.
     */
    public void setActive(boolean active)
    {
        this.active = active;
        this.notifyMe();
    }

    protected void notifyMe()
    {
        ProcessorThread.interruptProcessorThreads(this.getProcessors());
    }
}
