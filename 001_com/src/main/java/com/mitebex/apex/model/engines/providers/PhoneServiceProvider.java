/*
 * Sets up a provider for the PSTN protocol category with a session max size of 1, and performs no
 * protocol-data check.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

/**
 * Service provider for PSTN phone delivery.
 */
public class PhoneServiceProvider extends ProtocolServiceProviderImpl {

    private static final long serialVersionUID = 290446381303694595L;

    private static final int DEFAULT_MAX_SESSION_SIZE = 1;

    public PhoneServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.PSTN);
        // set session max size to 1.
        setSessionMaxSize(DEFAULT_MAX_SESSION_SIZE);
    }

    /**
     * The empty override means this check does nothing for PSTN and can never reject data.
     */
    @Override
    public void checkProtocolData() {
    }
}
