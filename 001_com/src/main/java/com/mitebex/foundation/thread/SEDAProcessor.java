package com.mitebex.foundation.thread;

import java.util.Observable;
import java.util.Observer;

/**
 * The SEDA Processor is an abstract class implementing the basic threading
 * mechanism for the SEDA Architecture Pattern.
 * You should implement this class to do your processing within the process() method.
 * The processor waits while its queue is inactive or process() returns false,
 * and is woken when the observed queue changes.
 *
 */
public abstract class SEDAProcessor extends ProcessorThread implements Observer
{
    /**
     * Unsynchronized fields; shutdown writes exit from another thread, and the wake-up is what
     * makes the loop see the new value.
     */
    private SEDAQueue queue;
    private boolean exit = false;

    protected SEDAQueue getQueue()
    {
        return queue;
    }

    /**
     * Called by the queue on change; it wakes this thread only if the thread is inside waitMe.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        this.notifyMe();
    }

    /**
     * A null queue is ignored and any earlier queue is kept.
     */
    protected void setQueue(SEDAQueue queue)
    {
        if (queue != null)
        {
            this.queue = queue;
            queue.addObserver(this);
        }
    }

    protected boolean isActive()
    {
        boolean result = false;
        if (this.getQueue() != null)
            result = this.getQueue().isActive();
        return result;
    }

    public void shutdown()
    {
        this.setExit(true);
        // Throws NullPointerException if no queue was ever set.
        this.getQueue().deleteObserver(this);
        this.notifyMe();
    }

    protected boolean isExit()
    {
        return exit;
    }

    protected void setExit(boolean exit)
    {
        this.exit = exit;
    }

    protected Object getQueueMessage()
    {
        Object result = null;
        // Locks the queue so the check and the removal happen together; the queue is also used as
        // the lock by other code.
        synchronized(getQueue())
        {
            if (getQueue().hasActiveMessage())
            {
                // Returns null when the queue is inactive or empty.
                result = getQueue().remove(0);
            }
        }
        return result;
    }

    public abstract boolean process();

    @Override
    public void run()
    {
        while(!this.isExit())
        {
            // Waits without a timeout, so progress depends on a notify or interrupt from the
            // queue.
            if (this.isExit() || !this.isActive())
                this.waitMe(0);
            else
            {
                // A false result means there was no work, so the thread sleeps until woken.
                if (!this.process())
                    this.waitMe(0);
            }

        }
    }

}
