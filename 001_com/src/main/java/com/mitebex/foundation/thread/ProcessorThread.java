/*
 * Worker threads park in waitMe on their own monitor, flagged as waiting, until notifyMe or an
 * interrupt wakes them. The static helpers scan a thread list and interrupt waiting members to
 * hand out work.
 */
package com.mitebex.foundation.thread;

import java.util.Iterator;
import java.util.List;

/**
 * The ProcessorThread is a base class for worker threads that wait for work
 * and can be woken by notification or interruption.
 *
 */
public abstract class ProcessorThread extends Thread
{
    /**
     * Starts true, so a thread counts as idle before it first runs.
     */
    private volatile boolean _waiting = true;
    public synchronized boolean isWaiting()
    {
        return _waiting;
    }

    private void setWaiting(boolean waiting)
    {
        this._waiting = waiting;
    }

    protected synchronized void waiting()
    {
        setWaiting(true);
    }

    protected synchronized void processing()
    {
        setWaiting(false);
    }

    protected synchronized void waitMe(int timeout)
    {
        // A timeout of zero or less waits with no limit. An interrupt just ends the wait, and
        // every exit sets the flag back to processing.
        waiting();
        try {
            if (timeout <= 0)
                this.wait();
            else
                this.wait(timeout);
        } catch (InterruptedException ex){}
        processing();
    }
    
    protected void sleepMe(int milliseconds) {
    	try {
    		if (milliseconds > 0)
    			sleep (milliseconds);
    	} catch (InterruptedException ex){}
    }

    public synchronized void notifyMe()
    {
        this.notify();
    }

    public static void interruptProcessorThread(List<Thread> threadList, boolean rotate)
    {
        // Every element must be a ProcessorThread or the cast fails. With rotate, the woken thread
        // moves to the end so the next call picks another. The break keeps the iterator from being
        // used after the list changes.
        Iterator threads = threadList.listIterator(0);
        while (threads.hasNext())
        {
            ProcessorThread pt = (ProcessorThread) threads.next();
            if (pt.isWaiting())
            {
                if (rotate)
                {
                    threads.remove();
                    threadList.add(pt);
                }
                // Holding pt's monitor means the interrupt cannot land between waitMe setting the
                // flag and entering wait.
                synchronized (pt)
                {
                    pt.interrupt();
                }
                break;
            }
        }
    }

    public static void interruptProcessorThread(List<Thread> threadList)
    {
        interruptProcessorThread(threadList, false);
    }

    public static void interruptProcessorThreads(List threadList)
    {
        Iterator threads = threadList.listIterator(0);
        while (threads.hasNext())
        {
            ProcessorThread pt = (ProcessorThread) threads.next();
            if (pt.isWaiting())
                synchronized (pt)
                {
                    pt.interrupt();
                }
        }
    }

    public static boolean isAlive(List threadList)
    {
        boolean result = false;
        // Each pass overwrites result, so the loop ends only once the last listed thread is alive.
        // On an empty list it never returns.
        while (!result)
        {
            Iterator threads = threadList.listIterator(0);
            while (threads.hasNext())
            {
                ProcessorThread pt = (ProcessorThread) threads.next();
                result = pt.isAlive();
            }
        }
        return result;
    }
}
