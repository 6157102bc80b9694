/*
 * Holds an ordered list of protocol providers for one service provider, together with its name,
 * description, device type, PIN mask and credential fields; each provider is wrapped in an entry
 * that carries an enabled flag. Every list operation goes through getInternalProtocolProviders,
 * which creates the list on first use. Providers are located by their numeric id through indexOf,
 * not by equals. Reordering swaps neighbouring entries in place, while reorderProtocolProviders
 * and setInternalProtocolProviders replace the list outright. The id-based overloads resolve the
 * id with getProtocolServiceProvider, which throws for an unknown id, and then call the
 * object-based overloads.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.ServiceProvider;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.foundation.type.Cacheable;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Represents a grouping of provider end-points to provide telephony access.
 * 
 * The sequence of the children/ProtocolProviders defines the order with which
 * they will be tried.
 * 
 * The base implementation should be usable as is but be able to be extended as
 * well.
 */
public class UserServiceProvider extends AlarmPointAuditableModelObject
        implements ServiceProvider {
    private static final long serialVersionUID = -2107834754833034626L;

    private String name;
    private String description;
    // 1:1 mapping
    private DeviceType deviceType;
    private Integer pinMask;

    private String clientId;
    private String apiKey;

    private boolean forSystemUse;

    // 1:n mapping
    private List<ProtocolServiceProviderEntry> internalProtocolProviders;

    /**
     * Pairs a provider with an enabled flag; two entries are equal when their providers are equal,
     * so the flag plays no part in equals or hashCode.
     */
    public static class ProtocolServiceProviderEntry
            implements Cacheable {
        private static final long serialVersionUID = 1436533495404743911L;

        private ProtocolServiceProvider provider;
        // Might not be required, but intentionally defaulted as enabled
        private boolean enabled = true;

        public ProtocolServiceProviderEntry() {
        }

        public ProtocolServiceProviderEntry(ProtocolServiceProvider provider) {
            setProvider(provider);
        }

        public ProtocolServiceProviderEntry(ProtocolServiceProvider provider,
                boolean enabled) {
            setProvider(provider);
            setEnabled(enabled);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public ProtocolServiceProvider getProvider() {
            return provider;
        }

        public void setProvider(ProtocolServiceProvider provider) {
            this.provider = provider;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ProtocolServiceProviderEntry && provider.equals(
                    ((ProtocolServiceProviderEntry) o).getProvider());
        }

        @Override
        public int hashCode() {
            return Objects.hash(provider);
        }
    }

    public UserServiceProvider() {
    }

    /**
     * Copies name, description, device type and PIN mask, then re-adds each provider through
     * addProtocolProvider, so every copied entry starts enabled whatever its flag was in the
     * source; the new entries wrap the same provider objects.
     */
    public UserServiceProvider(UserServiceProvider serviceProvider) {
        setName(serviceProvider.getName());
        setDescription(serviceProvider.getDescription());
        setDeviceType(serviceProvider.getDeviceType());
        setPinMask(serviceProvider.getPinMask());

        if (serviceProvider.hasProtocolProviders()) {
            for (ProtocolServiceProvider protocolProvider : serviceProvider.getProtocolProviders()) {
                addProtocolProvider(protocolProvider);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // The length is checked by checkLength with null and 100 as its bounds before the field is
        // assigned; setDescription does the same with 250.
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        checkLength("Description", description, null, 250);
        this.description = description;
    }

    @Override
    public Integer getPinMask() {
        return pinMask;
    }

    @Override
    public void setPinMask(Integer pinMask) {
        this.pinMask = pinMask;
    }

    @Override
    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    @Override
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public List<ProtocolServiceProviderEntry> getInternalProtocolProviders() {
        // Created lazily, so callers never see null and the other methods can use the list without
        // their own null check.
        if (internalProtocolProviders == null) {
            internalProtocolProviders = new ArrayList<ProtocolServiceProviderEntry>();
        }
        return internalProtocolProviders;
    }

    public void setInternalProtocolProviders(
            List<ProtocolServiceProviderEntry> internalProtocolProviders) {
        // Sanity check... do not allow NULL children
        while (internalProtocolProviders.remove(null)) {
        }
        // The caller's list is kept by reference after its nulls are removed in place, so later
        // changes made to that list show up here.
        this.internalProtocolProviders = internalProtocolProviders;
    }

    /**
     * Appends at the end, which makes the new entry the last one tried.
     */
    public void addInternalProtocolProvider(ProtocolServiceProviderEntry entry) {
        getInternalProtocolProviders()
                .add(entry);
    }

    /**
     * Replaces the contents rather than the list object, and every provider is added as enabled,
     * so any earlier enabled flags are lost.
     */
    public void setProtocolProviders(List<ProtocolServiceProvider> psp) {
        getInternalProtocolProviders()
                .clear();
        for (ProtocolServiceProvider provider : psp) {
            addProtocolProvider(provider);
        }
    }

    /**
     * Looks only at enabled providers, so a disabled provider of category XCLOUD does not count.
     */
    public boolean hasCnsProvider() {
        for (ProtocolServiceProvider p : getProtocolProviders(true)) {
            if (p.getProtocolCategory() == MessageProtocol.XCLOUD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both clientId and apiKey must be non-blank; null, empty or whitespace-only values fail.
     */
    public boolean hasValidCnsData() {
        return StringUtils.isNotBlank(getClientId())
                && StringUtils.isNotBlank(getApiKey());
    }

    /**
     * Builds a fresh list on each call, so changing the result does not reorder or alter the
     * stored entries; null entries are skipped in both modes.
     */
    private List<ProtocolServiceProvider> getProtocolProviders(
            boolean filterDisabled) {
        ArrayList<ProtocolServiceProvider> protocolProviders = new ArrayList<ProtocolServiceProvider>();

        for (ProtocolServiceProviderEntry entry : getInternalProtocolProviders()) {
            if (entry != null
                    && (!filterDisabled || entry.isEnabled())) {
                protocolProviders.add(entry.getProvider());
            }
        }
        return protocolProviders;
    }

    @Override
    public List<ProtocolServiceProvider> getEnabledProtocolProviders() {
        return getProtocolProviders(true);
    }

    @Override
    public List<ProtocolServiceProvider> getProtocolProviders() {
        return getProtocolProviders(false);
    }

    /**
     * Returns the stored entry itself, so setting its flag affects this provider; returns null
     * when no entry has a matching id.
     */
    public ProtocolServiceProviderEntry getProtocolProviderEntry(
            ProtocolServiceProvider provider) {
        int index = indexOf(provider);
        if (index > -1) {
            return getInternalProtocolProviders().get(index);
        }

        return null;
    }

    private boolean contains(ProtocolServiceProvider protocolProvider) {
        return (-1 < indexOf(protocolProvider));
    }

    /**
     * Matching is by getId, not equals, so a different instance with the same id is found.
     */
    private int indexOf(ProtocolServiceProvider protocolProvider) {
        return indexOf(protocolProvider.getId());
    }

    /**
     * A linear scan that returns the first matching position, or -1. Example: stored ids [7, 3, 9]
     * with providerId 3 give 1; providerId 5 gives -1.
     */
    private int indexOf(long providerId) {
        List<ProtocolServiceProviderEntry> providers = getInternalProtocolProviders();
        for (int index = 0; index < providers.size(); index++) {
            if (providers.get(index).getProvider()
                    .getId() == providerId) {
                return index;
            }
        }
        return -1;
    }

    public boolean isNew() {
        return (getId() == 0);
    }

    @Override
    public void moveProtocolProviderUp(ProtocolServiceProvider protocolProvider) {
        // Null and unknown providers are rejected with an exception here, while the int overload
        // below ignores out-of-range positions.
        if (protocolProvider == null) {
            throw new AlarmPointInvalidDataException("Can't move a NULL Protocol Provider");
        }
        if (!contains(protocolProvider)) {
            throw new AlarmPointInvalidDataException("Given Protocol Provider does not exist in this Service Provider.");
        }

        this.moveProtocolProviderUp(indexOf(protocolProvider));
    }

    @Override
    public void moveProtocolProviderUp(int position) {
        List<ProtocolServiceProviderEntry> protocolProviders = getInternalProtocolProviders();

        // Position 0 is already first, and positions at or past the size are ignored, so the call
        // does nothing in those cases. Example: with size 3, position 2 swaps entries 2 and 1.
        if ((position > 0) && (position < protocolProviders.size())) {
            Collections.swap(protocolProviders, position, position - 1);
        }
    }

    @Override
    public void moveProtocolProviderUp(long protocolProviderId) {
        // For an unknown id, getProtocolServiceProvider throws before the null and contains checks
        // of the object overload are reached.
        this.moveProtocolProviderUp(
                this.getProtocolServiceProvider(protocolProviderId));
    }

    @Override
    public void moveProtocolProviderDown(
            ProtocolServiceProvider protocolProvider) {
        if (protocolProvider == null) {
            throw new AlarmPointInvalidDataException("Can't move a NULL Protocol Provider");
        }
        if (!contains(protocolProvider)) {
            throw new AlarmPointInvalidDataException("Given Protocol Provider does not exist in this Service Provider.");
        }

        this.moveProtocolProviderDown(indexOf(protocolProvider));
    }

    @Override
    public void moveProtocolProviderDown(int position) {
        List<ProtocolServiceProviderEntry> protocolProviders = getInternalProtocolProviders();

        // Valid positions run from 0 to size-2, since the last entry has nothing below it.
        // Example: with size 3, position 1 swaps entries 1 and 2, and position 2 is ignored.
        if ((position > -1) && (position < (protocolProviders.size() - 1))) {
            Collections.swap(protocolProviders, position, position + 1);
        }
    }

    @Override
    public void moveProtocolProviderDown(long providerId) {
        this.moveProtocolProviderDown(
                this.getProtocolServiceProvider(providerId));
    }

    @Override
    public void moveProtocolProviderDownFirst(long providerId) {
        ProtocolServiceProvider protocolProvider = this.getProtocolServiceProvider(
                providerId);

        if (protocolProvider == null) {
            throw new AlarmPointInvalidDataException("Can't move a NULL Protocol Provider");
        }
        if (!contains(protocolProvider)) {
            throw new AlarmPointInvalidDataException("Given Protocol Provider does not exist in this Service Provider.");
        }

        // Moves the entry to index 0 one swap at a time, so the other entries keep their relative
        // order. Example: in [A, B, C, D], moving C swaps 2 with 1 and then 1 with 0, giving [C,
        // A, B, D].
        for (int position = indexOf(protocolProvider); (position) > 0; position--) {
            Collections.swap(this.getInternalProtocolProviders(), position,
                    position - 1);
        }
    }

    @Override
    public void moveProtocolProviderDownLast(long providerId) {
        ProtocolServiceProvider protocolProvider = this.getProtocolServiceProvider(
                providerId);

        if (protocolProvider == null) {
            throw new AlarmPointInvalidDataException("Can't move a NULL Protocol Provider");
        }
        if (!contains(protocolProvider)) {
            throw new AlarmPointInvalidDataException("Given Protocol Provider does not exist in this Service Provider.");
        }

        // Moves the entry to the last index by swapping it down one place at a time. Example: in
        // [A, B, C, D], moving B swaps 1 with 2 and then 2 with 3, giving [A, C, D, B].
        for (int position = indexOf(protocolProvider); (position) < (this
                .getInternalProtocolProviders().size()
                - 1); position++) {
            Collections.swap(this.getInternalProtocolProviders(), position,
                    position + 1);
        }
    }

    @Override
    public void reorderProtocolProviders(List<ProtocolServiceProvider> psp) {
        // Builds a new list of the stored entries that match psp, in psp order. Stored entries
        // missing from psp are dropped, unknown providers in psp are skipped, and enabled flags
        // are kept because the entry objects are reused.
        List<ProtocolServiceProviderEntry> tempList = new ArrayList<ProtocolServiceProviderEntry>();

        for (ProtocolServiceProvider provider : psp) {
            ProtocolServiceProviderEntry protocolProviderEntry = this.getProtocolProviderEntry(
                    provider);

            if (protocolProviderEntry != null) {
                tempList.add(protocolProviderEntry);
            }
        }

        // Goes through setInternalProtocolProviders, which strips nulls; tempList holds none, so
        // it is adopted as is.
        this.setInternalProtocolProviders(tempList);
    }

    @Override
    public boolean hasProtocolProviders() {
        return !this.getInternalProtocolProviders()
                .isEmpty();
    }

    @Override
    public boolean isProtocolProviderEnabled(long providerId) {
        // For an unknown id, getProtocolServiceProvider throws, so the default of true below is
        // never reached from this overload.
        return this.isProtocolProviderEnabled(
                this.getProtocolServiceProvider(providerId));
    }

    @Override
    public boolean isProtocolProviderEnabled(ProtocolServiceProvider provider) {
        int position = indexOf(provider);

        if (position > -1) {
            return this.getInternalProtocolProviders()
                    .get(position).isEnabled();
        }

        // A provider with no entry is reported as enabled.
        return true;
    }

    @Override
    public void addProtocolProvider(ProtocolServiceProvider protocolProvider) {
        addProtocolProvider(protocolProvider, true);
    }

    @Override
    public void addProtocolProvider(ProtocolServiceProvider protocolProvider,
            boolean enable) {
        // Nothing checks for duplicates: adding a provider that is already present creates a
        // second entry, and the methods built on indexOf then act only on the first of the two.
        addInternalProtocolProvider(
                new ProtocolServiceProviderEntry(protocolProvider, enable));
    }

    public void removeProtocolProvider(ProtocolServiceProvider provider) {
        // Removes only the first entry with the provider's id; an absent provider is ignored.
        int position = indexOf(provider);
        if (position > -1) {
            this.getInternalProtocolProviders()
                    .remove(position);
        }
    }

    public void removeProtocolProvider(long providerId) {
        // An unknown id throws from getProtocolServiceProvider instead of being ignored.
        this.removeProtocolProvider(this.getProtocolServiceProvider(providerId));
    }

    public ProtocolServiceProvider getProtocolServiceProvider(long providerId) {

        int position = indexOf(providerId);

        if (position > -1) {
            return this.getInternalProtocolProviders()
                    .get(position).getProvider();
        }
        // An unknown id raises AlarmPointInvalidArgumentException instead of returning null.
        throw new AlarmPointInvalidArgumentException(
                "No such ProtocolServiceProvider with ID " + providerId);

    }

    @Override
    public void enableProtocolProvider(long providerId) {
        this.enableProtocolProvider(
                this.getProtocolServiceProvider(providerId));
    }

    @Override
    public void enableProtocolProvider(ProtocolServiceProvider provider) {
        int position = indexOf(provider);

        // Enabling a provider that has no entry does nothing.
        if (position > -1) {
            this.getInternalProtocolProviders()
                    .get(position).setEnabled(true);
        }
    }

    @Override
    public void disableProtocolProvider(long providerId) {
        this.disableProtocolProvider(
                this.getProtocolServiceProvider(providerId));
    }

    @Override
    public void disableProtocolProvider(ProtocolServiceProvider provider) {
        int position = indexOf(provider);

        // Disabling a provider that has no entry does nothing.
        if (position > -1) {
            this.getInternalProtocolProviders()
                    .get(position).setEnabled(false);
        }
    }

    /* Start AlarmPointModelObject functionality */

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return UserServiceProvider.class;
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelObject that) {
        if (!(that instanceof UserServiceProvider)) {
            return false;
        }

        UserServiceProvider other = (UserServiceProvider) that;

        // Only name and device type are compared, using the null-tolerant ObjectUtils.equals;
        // description, PIN mask and providers are ignored.
        return (ObjectUtils.equals(this.getName(), other.getName())
                && ObjectUtils.equals(this.getDeviceType(),
                other.getDeviceType()));
    }

    @Override
    protected int unsavedHashCode() {
        String name = this.getName();
        // Combines the same two fields as unsavedEquals, so equal objects hash equally, and a null
        // field adds 0. Example: a null name and a null device type give 31*0+0 = 0.
        int result = name == null ? 0 : name.hashCode();
        DeviceType deviceType = this.getDeviceType();
        result = 31 * result
                + ((deviceType != null) ? deviceType.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(ServiceProvider o) {
        // Case-sensitive, unlike the default comparator, and a null name on this object throws
        // NullPointerException.
        return this.getName()
                .compareTo(o.getName());
    }

    /* End AlarmPointModelObject functionality */

    public static Comparator<UserServiceProvider> getDefaultComparator() {
        return new DefaultUserServiceProviderComparator();
    }

    public static class DefaultUserServiceProviderComparator
            implements Comparator<UserServiceProvider> {

        @Override
        public int compare(UserServiceProvider provider1,
                UserServiceProvider provider2) {

            // compareToIgnoreCase so that names differing only in case are
            // grouped together
            return provider1.getName()
                    .compareToIgnoreCase(provider2.getName());
        }
    }

    public static Comparator<UserServiceProvider> getDescriptionComparator() {
        return new DescriptionUserServiceProviderComparator();
    }

    public static class DescriptionUserServiceProviderComparator
            implements Comparator<UserServiceProvider> {
        @Override
        public int compare(UserServiceProvider provider1,
                UserServiceProvider provider2) {
            // Descriptions for which StringUtility.isEmptyString holds sort first and tie with
            // each other; the rest compare ignoring case, so "apple" sorts before "Banana".
            if ((provider1 == null) || (provider2 == null)) {
                throw new ClassCastException("Cannot compare to NULL persons.");
            }

            // first special scenario where they're same because both are empty
            if (StringUtility.isEmptyString(provider1.getDescription())
                    && StringUtility.isEmptyString(provider2.getDescription())) {
                return 0;
            }

            // an empty description is considered less than the other, so
            // empty descriptions go to the top when sorting
            if (StringUtility.isEmptyString(provider1.getDescription())) {
                return -1;
            }

            // vice versa
            if (StringUtility.isEmptyString(provider2.getDescription())) {
                return 1;
            }

            // both are not empty, so we do compare
            return provider1.getDescription()
                    .compareToIgnoreCase(provider2.getDescription());
        }
    }

    public static Comparator<UserServiceProvider> getDeviceTypeComparator() {
        return new DeviceTypeUserServiceProviderComparator();
    }

    public static class DeviceTypeUserServiceProviderComparator
            implements Comparator<UserServiceProvider> {
        @Override
        public int compare(UserServiceProvider provider1,
                UserServiceProvider provider2) {
            if ((provider1 == null) || (provider2 == null)) {
                // Null device types sort first; the others are ordered by the device type's name
                // ignoring case, so a device type with a null name throws.
                throw new ClassCastException("Cannot compare to NULL providers.");
            }

            // first special scenario where they're same because both are null
            if (provider1.getDeviceType() == null
                    && provider2.getDeviceType() == null) {
                return 0;
            }

            // a null device type is considered less than the other, so
            // null device types go to the top when sorting
            if (provider1.getDeviceType() == null) {
                return -1;
            }

            // vice versa
            if (provider2.getDeviceType() == null) {
                return 1;
            }

            // both are not null, so we do compare
            return provider1.getDeviceType()
                    .getName()
                    .compareToIgnoreCase(provider2.getDeviceType()
                            .getName());
        }
    }

    public boolean hasProtocolServiceProvider(long providerId) {
        // True when some entry's provider has this id; unlike getProtocolServiceProvider, it does
        // not throw for an unknown id.
        return indexOf(providerId) > -1;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public boolean isForSystemUse() {
        return forSystemUse;
    }

    public void setForSystemUse(boolean forSystemUse) {
        this.forSystemUse = forSystemUse;
    }
}
