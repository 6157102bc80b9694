/*
 * Holds system limits as plain int properties, mostly in pairs of a maximum and a used count for
 * event domains, subscription panels and integration services, plus a per-user device maximum and
 * a device total. Each getter returns its field and each setter overwrites it without checks, so
 * nothing keeps a used count at or below its maximum and negative values are stored as given.
 * Fields never set read as 0.
 */
package com.mitebex.apex.model;

public class SystemQuotas
{
    /**
     * A per-user limit stored beside a device total; the class never compares the two, so any
     * check that the total fits the limit happens elsewhere.
     */
    private int maxDevicePerUser;
    private int totalNumberDevice;
    private int maxEventDomains;
    private int usedEventDomains;
    private int maxSubscriptionPanels;
    private int usedSubscriptionPanels;
    private int maxIntegrationServices;
    private int usedIntegrationServices;

    public int getMaxDevicePerUser()
    {
        return maxDevicePerUser;
    }

    public void setMaxDevicePerUser(int maxDevicePerUser)
    {
        this.maxDevicePerUser = maxDevicePerUser;
    }

    public int getMaxEventDomains()
    {
        return maxEventDomains;
    }

    public void setMaxEventDomains(int maxEventDomains)
    {
        this.maxEventDomains = maxEventDomains;
    }

    public int getUsedEventDomains()
    {
        return usedEventDomains;
    }

    public void setUsedEventDomains(int usedEventDomains)
    {
        this.usedEventDomains = usedEventDomains;
    }

    public int getMaxSubscriptionPanels()
    {
        return maxSubscriptionPanels;
    }

    public void setMaxSubscriptionPanels(int maxSubscriptionPanels)
    {
        this.maxSubscriptionPanels = maxSubscriptionPanels;
    }

    public int getUsedSubscriptionPanels()
    {
        return usedSubscriptionPanels;
    }

    public void setUsedSubscriptionPanels(int usedSubscriptionPanels)
    {
        this.usedSubscriptionPanels = usedSubscriptionPanels;
    }

    public int getMaxIntegrationServices()
    {
        return maxIntegrationServices;
    }

    public void setMaxIntegrationServices(int maxIntegrationServices)
    {
        this.maxIntegrationServices = maxIntegrationServices;
    }

    public int getUsedIntegrationServices()
    {
        return usedIntegrationServices;
    }

    public void setUsedIntegrationServices(int usedIntegrationServices)
    {
        this.usedIntegrationServices = usedIntegrationServices;
    }

    public int getTotalNumberDevice()
    {
        return totalNumberDevice;
    }

    /**
     * Setting any value here leaves every other field unchanged, because no field is derived from
     * another.
     */
    public void setTotalNumberDevice(int totalNumberDevice)
    {
        this.totalNumberDevice = totalNumberDevice;
    }

}
