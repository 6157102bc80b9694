/*
 * Implements CompanyConstantService by reading and writing per-customer key/value pairs through a
 * CustomerConfigClient, keyed by the organization's customer id as a string. Reads fall back to an
 * in-memory defaultValues map when the client has no value, and a null organization is resolved to
 * organization id 1 before lookup. The read overloads funnel into getConstantValue(Organization,
 * String), and the integer and boolean variants parse that string. Most write, delete and
 * lifecycle calls check the organization for null and log RuntimeExceptions instead of throwing
 * them. The three collaborators are injected through setters and must be set before any call.
 */
package com.quabelor.customerconfig;

import com.google.common.base.Preconditions;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.CompanyConstantImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;

/**
 * Implements the APEX company constant service on top of customer config.
 */
public class CustomerConfigCompanyConstantService implements CompanyConstantService {
    private final static FormattedLogging LOGGER = FormattedLogging.getLogger(CustomerConfigCompanyConstantService.class);

    /**
     * Fallback values by key name. The map is filled only by setDefaultValues, which merges, so
     * repeated calls overwrite matching keys but never remove others.
     */
    private final Map<String, String> defaultValues = new HashMap<>();

    private OrganizationDAO organizationDAO;
    private EnvironmentDetailsService environmentDetailsService;
    private CustomerConfigClient customerConfigClient;

    public void setOrganizationDAO(OrganizationDAO organizationService) {
        this.organizationDAO = organizationService;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public void setCustomerConfigClient(CustomerConfigClient customerConfigClient) {
        this.customerConfigClient = customerConfigClient;
    }

    /**
     * A null organization stands for org id 1. If the DAO also returns null for id 1, the
     * getCustomerId call below throws NullPointerException.
     */
    private String getCustomerId(Organization org) {
        if (org == null) {
            org = getOrgById(1L);
        }

        return org.getCustomerId().toString();
    }

    private Organization getOrgById(long orgId) {
        return organizationDAO.getOrganizationById(orgId);
    }

    @Override
    public CompanyConstant getCompanyConstant(long orgId, ConstantKey key) {
        String value = getConstantValue(orgId, key);
        if (value != null) {
            CompanyConstantImpl retval = new CompanyConstantImpl();
            retval.setName(key.name());
            retval.setValue(value);

            return retval;
        } else {
            return null;
        }
    }

    @Override
    public List<CompanyConstant> getCompanyConstantsByOrg(Organization organization) {
        // Remote values come first; defaults are appended afterward only for names the remote map
        // lacks, so a remote value always wins over a default.
        Map<String, String> result = customerConfigClient.getAllValuesForCustomer(getCustomerId(organization));

        List<CompanyConstant> retval = new ArrayList<>(result.size());

        for (Map.Entry<String, String> e : result.entrySet()) {
            CompanyConstantImpl c = new CompanyConstantImpl();

            c.setName(e.getKey());
            c.setValue(e.getValue());

            retval.add(c);
        }

        // Add the defaults
        Collection<String> keys = retval.stream().map(CompanyConstant::getName).collect(Collectors.toSet());

        for (Map.Entry<String, String> e : defaultValues.entrySet()) {
            if (!keys.contains(e.getKey())) {
                CompanyConstant c = new CompanyConstantImpl();
                c.setName(e.getKey());
                c.setValue(e.getValue());
                retval.add(c);
            }
        }

        return retval;
    }

    @Override
    public int getIntegerValue(long orgId, ConstantKey key, int defaultValue) {
        String value = this.getConstantValue(orgId, key);
        // Falls back to defaultValue when the value is null, empty, or rejected by
        // ValidationHelper.isInteger. For example, "42" gives 42, while "4x" gives the supplied
        // default.
        return !StringUtility.isEmptyString(value) && ValidationHelper.isInteger(value) ? Integer.valueOf(value).intValue() : defaultValue;
    }

    @Override
    public Integer getIntegerValue(Organization company, ConstantKey key) {
        String value = this.getConstantValue(company, key);
        return !StringUtility.isEmptyString(value) && ValidationHelper.isInteger(value) ? Integer.valueOf(value) : null;
    }

    @Override
    public String getConstantValue(long orgId, ConstantKey key) {
        // If the DAO returns null for an unknown id, getCustomerId then treats the lookup as
        // organization 1.
        return getConstantValue(getOrgById(orgId), key);
    }

    @Override
    public String getConstantValue(Organization company, ConstantKey key) {
        return getConstantValue(company, key.name());
    }

    @Override
    public String getConstantValue(Organization company, String key) {
        Optional<String> optionalResult = customerConfigClient.getValueForCustomer(getCustomerId(company), key);

        // A value present at the client wins. Otherwise the configured default is used, and null
        // comes back when neither exists.
        return optionalResult.isPresent() ? optionalResult.get() : defaultValues.get(key);
    }

    @Override
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey key) {
        return getConstantBooleanValue(organization, key, false);
    }

    @Override
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey key, Boolean defaultValue) {
        String value = getConstantValue(organization, key);

        if (value != null) {
            // Boolean.valueOf is true only for "true" in any case. Any other non-null text, such
            // as "yes", yields false rather than the supplied default.
            return Boolean.valueOf(value);
        } else {
            return defaultValue;
        }
    }

    @Override
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key) {
        return getConstantBooleanValue(orgId, key, false);
    }

    @Override
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key, Boolean defaultValue) {
        String value = getConstantValue(orgId, key);

        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return defaultValue;
        }
    }

    @Override
    public void setConstantValue(Organization org, String key, String value) {
        try {
            // checkNotNull throws NullPointerException, which is a RuntimeException. A null org is
            // therefore logged below and the write is skipped without the caller seeing an error.
            Preconditions.checkNotNull(org, "Cannot set constant value for key = %s since no organization is selected", key);
            customerConfigClient.setValueForCustomer(org.getCustomerId().toString(), key, value);
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void setConstantValues(Organization org, Map<String, String> keyValuePairs) {
        try {
            Preconditions.checkNotNull(org, "Cannot set key-value pairs = %s since no organization is selected", keyValuePairs);
            customerConfigClient.setValuesForCustomer(org.getCustomerId().toString(), new ArrayList<>(keyValuePairs.entrySet()));
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public boolean deleteConstantValue(Organization org, String key) {
        try {
            Preconditions.checkNotNull(org, "Cannot delete key = %s since no organization is selected", key);
            return customerConfigClient.deleteKeyForCustomer(org.getCustomerId().toString(), key);
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }

        // Reached only after a caught RuntimeException, so a null org or a client failure both
        // return false.
        return false;
    }

    @Override
    public boolean deleteConstantValues(Organization org, Set<String> keys) {
        try {
            Preconditions.checkNotNull(org, "Cannot delete keys = %s since no organization is selected", keys);
            return customerConfigClient.deleteKeysForCustomer(org.getCustomerId().toString(), keys);
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }

        return false;
    }

    @Override
    public void initializeOrganizationConfig(Organization org) {
        initializeOrganizationConfig(org, null);
    }

    @Override
    public void initializeOrganizationConfig(Organization org, String envType) {
        try {
            Preconditions.checkNotNull(org, "Cannot initialize organization-config with envType = %s since no organization is selected", envType);
            // A null envType falls back to the environment's own type. Region and environment name
            // always come from environmentDetailsService, and the hostname prefix comes from the
            // org.
            if (!customerConfigClient.registerNewCustomer(getCustomerId(org), environmentDetailsService.getRegion(),
                    envType == null ? environmentDetailsService.getEnvType() : envType,
                    org.getHostnamePrefix(), environmentDetailsService.getEnvName())) {
                // This exception is caught by the handler below, so callers see only a log entry,
                // not a failure.
                throw new AlarmPointRuntimeException(String.format("Failed to  initialize organization-config with envType = %s", envType));
            }
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void deleteOrganizationConfig(Organization org) {
        // This check sits outside any try block, so a null org reaches the caller as a
        // NullPointerException instead of being logged.
        Preconditions.checkNotNull(org, "Cannot delete organization config since no organization is selected");
        deleteOrganizationConfig(org.getCustomerId());
    }

    @Override
    public void deleteOrganizationConfig(UUID customerId) {
        try {
            Preconditions.checkNotNull(customerId, "Cannot delete organization config since no organization is selected");
            if (!customerConfigClient.deleteCustomer(customerId.toString())) {
                throw new AlarmPointRuntimeException("Failed to delete organization with CustomerId: " + customerId);
            }
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void renameOrganization(Organization org, String newName, String oldName) {
        try {
            Preconditions.checkNotNull(org, "Cannot rename organization with old name = %s and new name = %s since no organization is selected", oldName, newName);
            // Only newName is sent to the client; oldName appears only in the messages.
            if (!customerConfigClient.updateInventory(org.getCustomerId().toString(), null, null, newName, null)) {
                throw new AlarmPointRuntimeException(String.format("Cannot rename organization with old name = %s and new name = %s", oldName, newName));
            }
        } catch (RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void moveOrganization(Organization org, String newEnv) {
        if (org == null) {
            // A null org is logged with a fresh Throwable to record the call stack, and the method
            // then returns. A failed update, unlike in the other mutators, propagates to the
            // caller as an exception.
            LOGGER.error("Cannot move organization to new env-type = " + newEnv + " since no organization is selected", new Throwable());
        } else if (!customerConfigClient.updateInventory(org.getCustomerId().toString(), null, newEnv, null, null)) {
            throw new AlarmPointRuntimeException("Failed to move organization to new env-type = " + newEnv);
        }
    }

    @Override
    public String getWebServerURLWithPrefix(Organization org) {
        // The base URL always comes from organization 1's WEBSERVERURL, whatever org is passed.
        // Only the hostname prefix comes from the given org.
        CompanyConstant constant = getCompanyConstant(getOrgById(1L).getId(), ConstantKey.WEBSERVERURL);

        if (constant != null) {
            String baseURL = constant.getValue();

            try {
                URI uri = new URI(baseURL);

                String prefix = org.getHostnamePrefix();
                String host = uri.getHost();

                // Only the scheme and host are copied into the builder, so any port, path or query
                // in the base URL is dropped.
                URIBuilder withPrefix = new URIBuilder();

                withPrefix.setScheme(uri.getScheme());

                String[] hostParts = host.split("\\.");

                if (hostParts.length > 0 && hostParts[0].equalsIgnoreCase(prefix)) {
                    // already prefixed
                } else {
                    // prefix the host
                    host = prefix + "." + host;
                }

                withPrefix.setHost(host);

                return withPrefix.toString();
            } catch (Exception ex) {
                // A malformed base URL, or one without a host (where split throws on null), ends
                // here, and the method returns null.
                LOGGER.error("Failed to get parse webserver url " + baseURL, ex);
            }
        }

        return null;
    }

    public void setDefaultValues(Map<String, String> defaultValues) {
        // Merges into the existing map rather than replacing it.
        this.defaultValues.putAll(defaultValues);
    }
}
