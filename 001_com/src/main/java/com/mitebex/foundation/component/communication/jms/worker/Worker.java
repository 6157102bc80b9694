package com.mitebex.foundation.component.communication.jms.worker;

//-----------------------------------------------------------------------------

public interface Worker extends Runnable {

    /**
     * Called to stop the worker.
     */
    void stop();

}

//-----------------------------------------------------------------------------
