/*
 * Declares read-only accessors for environment name, type, data center, region and tenancy mode.
 */
package com.mitebex.apex.services.view;

public interface EnvironmentDetailsService
{
    public String getEnvName();
    public String getEnvType();
    public String getEnvDataCenter();
    public String getRegion();
    public boolean isMultiTenant();
}
