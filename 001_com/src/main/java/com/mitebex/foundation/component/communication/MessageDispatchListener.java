/*
 * Callback told the target and message of a failed dispatch, and whether it was a consumer
 * dispatch.
 */
package com.mitebex.foundation.component.communication;

public interface MessageDispatchListener {

    void dispatchFailed(MessageBusComponentDescriptor deliveryTarget,
                        MessageBusMessage msg, boolean consumerDispatch);

}
