/*
 * Base class for protocol service providers, holding the settings every protocol shares: id, name,
 * description, protocol category, retry count and interval, session size, and a soft-delete
 * marker. Setters check each value against a length or range limit before storing it. checkData
 * hands all validation to the subclass's checkProtocolData. Deletion is a marker, not a flag:
 * deletedId stays -1 until setIsDeleted(true) copies in the id. The capability queries answer
 * false, empty or NONE, and getShortCode throws; subclasses override whichever of these apply to
 * their transport.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.services.view.ShortCodeCompliance;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic implementation of the Protocol Service Provider
 */
public abstract class ProtocolServiceProviderImpl extends AlarmPointAuditableModelObject implements ProtocolServiceProvider
{
    private static final long serialVersionUID = 6443845203140577065L;
    /**
     * Default for retryTimes; setRetryTimes accepts only 0 through 10.
     */
    public static final int DEFAULT_RETRY_TIMES = 3;

    // Default minimum polling interval for all protocols
    protected static int DEFAULT_MIN_POLL_INTERVAL = 5; // seconds

    // Default minimum polling period for all protocols
    protected static int DEFAULT_MIN_POLL_PERIOD = 0;

    /**
     * Default for retryInterval; setRetryInterval passes a lower bound of 5 and no upper bound.
     */
    public static final int DEFAULT_RETRY_TIMEOUT = 10;

    private long id;
    private String description = "";
    private String name = "";
    /**
     * Stays null until a subclass constructor sets it; compareTo reads its name on both sides.
     */
    private MessageProtocol protocolCategory;
    // deleted will record the id if it is delete.
    private Long deletedId = -1L;

    private int retryTimes = DEFAULT_RETRY_TIMES;
    private int retryInterval = DEFAULT_RETRY_TIMEOUT;
    public static final int SESSION_MAX_SIZE = 20;
    /**
     * setSessionMaxSize accepts only 1 through 10, but this field initializer does not go through
     * that check.
     */
    private int sessionMaxSize = 20;

    public ProtocolServiceProviderImpl()
    {
        super();
    }

    @Override
    public String getDescription()
    {
        // A null is replaced with "" and stored, so the comparators and compareTo get a non-null
        // string from here.
        if (description == null)
        {
            description = "";
        }
        return description;
    }

    @Override
    public void setDescription(String description)
    {
        // Checked against a 250-character limit before it is stored.
        checkLength("Description", description, null, 250);
        this.description = description;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public void setId(long id)
    {
        this.id = id;
    }

    @Override
    public MessageProtocol getProtocolCategory()
    {
        return protocolCategory;
    }

    @Override
    public int getRetryTimes()
    {
        return retryTimes;
    }

    @Override
    public void setRetryTimes(int retryTimes)
    {
        // Inclusive range 0 to 10, matching the bounds the default of 3 lies within.
        checkRange("Retry Times", retryTimes, 0, 10);
        this.retryTimes = retryTimes;
    }

    @Override
    public int getRetryInterval()
    {
        return retryInterval;
    }

    @Override
    public void setRetryInterval(int retryInterval)
    {
        checkRange("Retry Interval", retryInterval, 5, null);
        this.retryInterval = retryInterval;
    }


    @Override
    public void setProtocolCategory(MessageProtocol protocolCategory)
    {
        this.protocolCategory = protocolCategory;
    }

    @Override
    public int getSessionMaxSize()
    {
        return sessionMaxSize;
    }

    @Override
    public void setSessionMaxSize(int sessionMaxSize)
    {
        // A subclass constructor that calls this, as SipServiceProvider does with 1, must stay
        // within 1 to 10.
        checkRange("Session Max Size", sessionMaxSize, 1, 10);
        this.sessionMaxSize = sessionMaxSize;
    }

    /**
     * This is the default comparison method for Protocol Service Providers.<br>
     * They are compared first by protocol transport, and then by description.
     */
    @Override
    public int compareTo(ProtocolServiceProvider psp)
    {
        // The argument's values are compared against this one's, so the order is reversed. For
        // example, if this provider is SMTP and psp is SNPP, the result is positive and SMTP sorts
        // after SNPP.
        int result =
            psp.getProtocolCategory().getName().compareTo(getProtocolCategory().getName());
        if (result == 0)
        {
            // Only reached for equal category names; getDescription never returns null, so this
            // cannot fail on a missing description.
            result = psp.getDescription().compareTo(getDescription());
        }
        return result;
    }

    /**
     * @see com.mitebex.apex.model.AlarmPointAuditableModelObject#getModelClass()
     */
    @Override
    protected Class< ? extends AlarmPointModelObject> getModelClass()
    {
        return ProtocolServiceProviderImpl.class;
    }

    /**
     * @see com.mitebex.apex.model.AlarmPointModelObject#checkData()
     */
    @Override
    public void checkData() throws AlarmPointInvalidDataException
    {
        checkProtocolData();
    }

    protected abstract void checkProtocolData();

    /**
     * Note: Use {@link ProtocolServiceProviderImpl.DefaultProtocolServiceProviderComparator}
     * 
     * @return a comparator that compares the names of each provider
     */
    public static Comparator<ProtocolServiceProvider> getDefaultComparator()
    {
        return new DefaultProtocolServiceProviderComparator();
    }

    /**
     * Simple comparator to compare ProtocolServiceProviders by name.
     * 
     */
    public static class DefaultProtocolServiceProviderComparator implements
        Comparator<ProtocolServiceProvider>
    {

        /**
         * Compares two ProtocolServiceProviders by comparing their names
         * 
         * @param provider1 One protocol service provider
         * @param provider2 Another protocol service provider
         * @return <0 if p1 comes before p2; >0 if p1 comes after p2; 0 if p1 and p2 are the same
         *         name
         */
        @Override
        public int compare(ProtocolServiceProvider provider1, ProtocolServiceProvider provider2)
        {
            // Ignores case, so "alpha" sorts before "Beta" even though a plain compareTo would put
            // "B" first.
            return provider1.getName().compareToIgnoreCase(provider2.getName());
        }

    }

    /**
     * Use {@link ProtocolServiceProviderImpl.DescriptionProtocolServiceProviderComparator}
     * 
     * @return a comparator that compares the descriptions of each provider
     */
    public static Comparator<ProtocolServiceProvider> getDescriptionComparator()
    {
        return new DescriptionProtocolServiceProviderComparator();
    }

    public static class DescriptionProtocolServiceProviderComparator implements
        Comparator<ProtocolServiceProvider>
    {
        @Override
        public int compare(ProtocolServiceProvider provider1, ProtocolServiceProvider provider2)
        {
            // A null argument is reported as ClassCastException rather than NullPointerException.
            if (provider1 == null || provider2 == null)
                throw new ClassCastException("Cannot compare to NULL ProtocolServiceProvider.");

            if (StringUtility.isEmptyString(provider1.getDescription())
                && StringUtility.isEmptyString(provider2.getDescription()))
            {
                return 0;
            }
            // Providers with an empty description sort ahead of every described one. For example,
            // "" against "Pager" returns -1 and "Pager" against "" returns 1.
            if (StringUtility.isEmptyString(provider1.getDescription()))
            {
                return -1;
            }
            else if (StringUtility.isEmptyString(provider2.getDescription()))
            {
                return 1;
            }

            return provider1.getDescription().compareToIgnoreCase(provider2.getDescription());
        }
    }

    @Override
    public boolean getIsDeleted()
    {
        // Unboxes deletedId, so a null set through setDeletedId throws NullPointerException here.
        return getDeletedId().longValue() != -1L;
    }

    @Override
    public void setIsDeleted(boolean isDeleted)
    {
        if (isDeleted)
        {
            // Copies the current id, so the id should be assigned before marking the provider
            // deleted. Any id other than -1, including the default 0, reads back as deleted.
            setDeletedId(this.id);
        }
        else
        {
            setDeletedId(-1L);
        }
    }

    public Long getDeletedId()
    {
        return deletedId;
    }

    public void setDeletedId(Long deletedId)
    {
        this.deletedId = deletedId;
    }

    public void accept(ProviderVisitor visitor)
    {
        // `this` has the static type ProtocolServiceProviderImpl, so this calls
        // visit(ProtocolServiceProviderImpl) unless a subclass overrides accept.
        visitor.visit(this);
    }

    @Override
    public boolean getDestPrependPlus()
    {
        return false;
    }

    @Override
    public boolean isSimpleSMSApplicable()
    {
        return false;
    }

    @Override
    public boolean isConferenceApplicable()
    {
        return false;
    }

    @Override
    public boolean shouldDeactivateDevice(String errorCode)
    {
        return false;
    }

    /**
     * Empty implementation for non-http based implementation
     */
    @Override
    public Map<String, String> generateNotificationContent(Device d, NotificationEventContext context)
    {
        // Returns a new empty map on every call, so callers can add to it without affecting later
        // calls.
        return new HashMap<String, String>();
    }

    @Override
    public boolean ndaProcessable()
    {
        return false;
    }

    @Override
    public String getShortCode(String countryCode)
    {
        // The base class reports isSimpleSMSApplicable as false, so callers must check that first.
        // Only subclasses that override both methods return a short code.
        throw new UnsupportedOperationException(
            "Use isSimpleSMSApplicable to check before calling getShortCode()");
    }

    @Override
    public String getShortCode()
    {
        throw new UnsupportedOperationException(
            "Use isSimpleSMSApplicable to check before calling getShortCode()");
    }
    
    /**
     * Not applicable to non-http based implementation
     */
    @Override
    public ShortCodeCompliance getShortCodeCompliance(String countryCode)
    {
        // NONE is returned for every country code, null included.
        return ShortCodeCompliance.NONE;
    }

}
