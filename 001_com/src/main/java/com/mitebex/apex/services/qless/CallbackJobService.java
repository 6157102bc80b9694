/*
 * Adds callback-message queuing and a callback queue counter to the common job service contract.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.quabelor.qless.system.Client;

public interface CallbackJobService extends JobService {
    void queue(NotificationCallbackMessage callbackMessage);
    Client.QueueCounter getCallbackQueueCounter();
}
