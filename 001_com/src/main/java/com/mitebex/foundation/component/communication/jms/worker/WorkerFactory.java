package com.mitebex.foundation.component.communication.jms.worker;

//-----------------------------------------------------------------------------

public interface WorkerFactory {

    /**
     * Called to create a new worker.
     * 
     * @param supervisor
     *     The supervisor to use by the worker.
     *     
     * @return
     *     A new worker.
     */
    Worker createWorker(Supervisor supervisor);
}

//-----------------------------------------------------------------------------
