/*
 * Carries one protocol provider id on the bus.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

public class ProtocolProviderNotificationMessage extends MessageBusMessageImpl {
    private long protocolProviderId;

    public ProtocolProviderNotificationMessage() {
    }

    public ProtocolProviderNotificationMessage(long protocolProviderId) {
        super();
        // Only this constructor marks the message transient; the no-argument form keeps the
        // inherited setting.
        setTransient(true);
        this.protocolProviderId = protocolProviderId;
    }

    public long getProtocolProviderId() {
        return protocolProviderId;
    }

    public void setProtocolProviderId(long protocolProviderId) {
        this.protocolProviderId = protocolProviderId;
    }
}
