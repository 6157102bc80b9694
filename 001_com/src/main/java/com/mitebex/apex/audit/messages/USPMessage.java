/*
 * Adds a protocol provider value to the device notification message. The value is written and read
 * under the token name held in PROTOCOL_PROVIDER.
 */
package com.mitebex.apex.audit.messages;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class USPMessage extends NotifyDeviceMessage {

    /**
     * This constant is the token key; the provider value itself is kept in the protocolProvider
     * field.
     */
    private static final String PROTOCOL_PROVIDER = "USP";

    private static final Collection<String> validTokens = Arrays.asList(
                    "personId", "deviceId", PROTOCOL_PROVIDER);

    private String protocolProvider;

    public USPMessage(long personId, long deviceId, String protocolProvider) {
        super(personId, deviceId);

        this.protocolProvider = protocolProvider;
    }

    public USPMessage(String tokenMessage) throws AlarmPointInvalidDataException {
        super(tokenMessage);

        Map<String, String> tokens = parseMessage(tokenMessage, validTokens);
        // The provider is read from the token whose name is the PROTOCOL_PROVIDER constant.
        setProtocolProvider(tokens.get(PROTOCOL_PROVIDER));
    }

    @Override
    protected Map<String, String> getTokens() {
        Map<String, String> tokens = new LinkedHashMap<String, String>();

        // The parent's tokens are placed before the provider token.
        tokens.putAll(super.getTokens());
        tokens.put(PROTOCOL_PROVIDER, getProtocolProvider());
        return tokens;
    }

    public String getProtocolProvider() {
        return protocolProvider;
    }

    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }

}
