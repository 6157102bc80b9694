/*
 * Cacheable entry with a settable long id that returns an implementation for a requested
 * interface.
 */
package com.mitebex.foundation.type;

public interface DSCacheProxy extends Cacheable {
    public long getId();

    public void setId(long id);

    public <T> T getImplementation(Class<T> interfaceClass);

    public String getImplementationClassName();
}
