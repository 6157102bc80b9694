package com.mitebex.foundation.component.communication.mule;

import org.mule.umo.UMOEventContext;
import org.mule.umo.UMOException;
import org.mule.umo.lifecycle.InitialisationException;
import org.mule.umo.lifecycle.RecoverableException;

/**
 * Implements an asynchronous transfer between two components by
 * dispatching the received payload onward.
 * 
 */
public class AsynchronousTransferComponent {

    public Object onCall(UMOEventContext context) throws Exception {
        // The payload is sent on to the outbound endpoint without waiting. Returning null means no
        // synchronous reply goes back to the caller.
        context.dispatchEvent(context.getMessage().getPayload());
        return null;
    }

    public void initialise() throws InitialisationException, RecoverableException {
        // no impl
    }

    public void start() throws UMOException {
        // no impl
    }

    public void stop() throws UMOException {
    	// no impl
    }
    
    public void dispose() {
    	// no impl
    }
}
