/*
 * Contract for a message exposing the protocol provider currently assigned to it.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;

public interface ServiceProviderMessage extends MessageBase {
	public ProtocolServiceProvider getServiceProvider();
}
