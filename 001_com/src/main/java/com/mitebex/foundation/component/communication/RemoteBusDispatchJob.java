/*
 * Runnable that hands one remote message to the remote dispatcher, addressed to the message bus
 * service's vm endpoint; a failed dispatch is not reported onward from here.
 */
package com.mitebex.foundation.component.communication;

import java.util.List;

import org.mule.umo.UMOException;

public class RemoteBusDispatchJob extends RemoteDispatchJob {
    private RemoteMessageBusMessage remoteMessage;

    public RemoteBusDispatchJob(RemoteMessageBusMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    public void run() {
        try {
            getRemoteDispatcher().dispatchRemote("vm://" + MessageBus.MESSAGE_BUS_SERVICE, remoteMessage, null);
        }
        catch (UMOException e) {
            // logged by the exception logging aspect
        }
    }

    @Override
    public List<Object> registerMyEquates() {
        // Equality rests on the wrapped remote message alone.
        return createEquatesList(remoteMessage);
    }
}
