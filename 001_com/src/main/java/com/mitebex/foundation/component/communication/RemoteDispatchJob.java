package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

import org.mule.extras.client.RemoteDispatcher;

/**
 * The RemoteDispatchJob is a Runnable object that will be submitted
 * to the service executor, which will handle the details
 */

public abstract class RemoteDispatchJob extends FoundationObject implements Runnable {

    private RemoteDispatcher remoteDispatcher;
    
    protected RemoteDispatcher getRemoteDispatcher() {
        // This is null until setRemoteDispatcher is called. Subclasses that dispatch in run() need
        // it set before the job executes.
        return remoteDispatcher;
    }
    
    public void setRemoteDispatcher(RemoteDispatcher remoteDispatcher) {
        this.remoteDispatcher = remoteDispatcher;
    }

}
