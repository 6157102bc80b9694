/*
 * An unchecked error for failed Consul DNS lookups; ConsulDnsServerLookup's retryer retries only
 * this type.
 */
package com.mitebex.apex.dao.datasource;

public class ConsulDnsServerLookupException extends RuntimeException {
    private static final long serialVersionUID=1L;

    public ConsulDnsServerLookupException(String message, Exception reason) {
        super(message, reason);
    }
}
