/*
 * Read-only view of a user service provider with its name, device type, PIN mask, client id, API
 * key, enabled protocol providers and a system-use flag.
 */
package com.quabelor.model.content;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;

import java.util.List;

public interface ContentUserServiceProvider
{

    /**
     * Boxed Integer, so the mask can be null and callers must not unbox it blindly.
     */
    Integer getPinMask();

    DeviceType getDeviceType();

    List<ProtocolServiceProvider> getEnabledProtocolProviders();

    String getClientId();

    String getApiKey();

    boolean isForSystemUse();

    String getName();
}
