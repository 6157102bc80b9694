/*
 * Derives a customer's hostname and webserver URL from an organization and registers them with
 * customer config. createCustomer reads a global DNS flag and builds a CustomerEndpointInfo from
 * the org's HOSTNAME_SUFFIX and WEBSERVERURL_TEMPLATE constants or from the global webserver URL.
 * It then stores that URL and a Kafka partition copied from the default company as company
 * constants, maps the customer to an instance, and creates the hostname.
 * deleteCustomerHostnameAndInstanceMapping undoes the hostname and mapping steps. updateCustomer
 * rewrites the hostname prefix both in customer config and in the stored WEBSERVERURL.
 * Collaborators are injected through setters.
 */
package com.quabelor.customerconfig;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.AuditDecomInstance;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * Provides complex domain-specific convenience utility methods for APEX (e.g. turns APEX data model into the minimum
 * data required to register in Customer-Config).
 */
public class CustomerConfigRegistrationService {
    static class WebserverUrlParts {
        private static final Pattern URL = Pattern.compile("^(https?)://([^:^/]+)/?$", Pattern.CASE_INSENSITIVE);
        private static final Pattern URL_W_PORT = Pattern.compile("^(https?)://([^:^/]+):(\\d+)/?$", Pattern.CASE_INSENSITIVE);

        public final String protocol;
        public final String hostname;
        public final int port;
        final boolean hasPort;

        WebserverUrlParts(String webserverUrl) {
            Matcher matcher;

            if ((matcher = URL.matcher(webserverUrl)).matches()) {
                this.protocol = matcher.group(1);
                this.hostname = matcher.group(2);
                // -1 fills the field when no port is given; callers check hasPort rather than this
                // value.
                this.port = -1;
                this.hasPort = false;
            } else if ((matcher = URL_W_PORT.matcher(webserverUrl)).matches()) {
                this.protocol = matcher.group(1);
                this.hostname = matcher.group(2);
                this.port = Integer.parseInt(matcher.group(3));
                this.hasPort = true;
            } else {
                // Any other shape, such as a URL with a path or query, is rejected here.
                throw new AlarmPointRuntimeException("Invalid webserverUrl: " + webserverUrl);
            }
        }
    }

    static class CustomerEndpointInfo {
        final String customerHostname; // e.g. foo.company.com
        final String customerWebserverUrl; // e.g. https://foo.company.com  or  https://foo.company.com:8000

        CustomerEndpointInfo(String customerHostname, String customerWebserverUrl) {
            this.customerHostname = customerHostname;
            this.customerWebserverUrl = customerWebserverUrl;
        }
    }

    private final static FormattedLogging logger = FormattedLogging.getLogger(CustomerConfigRegistrationService.class);
    // Use WebserverUrlParts class to process the webserverUrl, this contant is for building it back up
    private static final String SCHEME_SEPARATOR = "://";

    private CustomerConfigClient customerConfigClient;
    private EnvironmentDetailsService environmentDetailsService;
    private GlobalConstantsService globalConstantsService;
    private CompanyConstantService companyConstantService;

    public void setCustomerConfigClient(CustomerConfigClient customerConfigClient) {
        this.customerConfigClient = customerConfigClient;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public void setGlobalConstantsService(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    private boolean isDnsEnabled() {
        String dnsEnabledFeatureFlag =
                globalConstantsService.getGlobalConstantValue(ConstantKey.ENABLE_DNS_REGISTRATION.name());
        // BooleanUtils.toBoolean accepts words such as true, yes or on in any case. Null or
        // unrecognized text counts as false, which disables DNS.
        return BooleanUtils.toBoolean(dnsEnabledFeatureFlag);
    }

    private String getHostnameSuffix(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.HOSTNAME_SUFFIX);
    }

    // e.g.  https://%s/xm/   (no protocol)
    private String getWebServerUrlTemplate(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.WEBSERVERURL_TEMPLATE);
    }

    // e.g.  abc-%s-na.example.com
    private String getDnsAnswer(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.DNS_ANSWER);
    }

    CustomerEndpointInfo toCustomerEndpointInfo(Organization org, String hostnamePrefix, boolean dnsEnabled) {
        String customerHostname;
        String customerWebserverUrl;
        String hostnameSuffix = getHostnameSuffix(org);
        String webserverUrlTemplate = getWebServerUrlTemplate(org);

        // The DNS-based path needs all three conditions: the flag is on and both constants are
        // non-blank. Otherwise the hostname is derived from the global URL.
        if (dnsEnabled && StringUtils.isNotBlank(hostnameSuffix) && StringUtils.isNotBlank(webserverUrlTemplate)) {
            // Greenfield. Example:  foo.greenfield-na.company.com
            customerHostname = hostnamePrefix + "." + hostnameSuffix;
            customerWebserverUrl = String.format(webserverUrlTemplate, customerHostname);
        } else {
            if (dnsEnabled) {
                logger.error("DNS usage is enabled, but the required HOSTNAME_SUFFIX or WEBSERVERURL_TEMPLATE customer" +
                        " config settings are missing!");
            }

            // Brownfield. Example:  foo.servername.example
            String globalWebserverUrl = globalConstantsService.getWebserverURL();
            // Trimming is needed because both patterns are anchored and reject surrounding
            // whitespace. A null global URL would throw NullPointerException here.
            WebserverUrlParts globalWebserverUrlParts = new WebserverUrlParts(globalWebserverUrl.trim());
            customerHostname = hostnamePrefix + "." + globalWebserverUrlParts.hostname;
            customerWebserverUrl = globalWebserverUrlParts.protocol + SCHEME_SEPARATOR + customerHostname;
            if (globalWebserverUrlParts.hasPort) {
                customerWebserverUrl = customerWebserverUrl + ":" + globalWebserverUrlParts.port;
            }
        }

        return new CustomerEndpointInfo(customerHostname, customerWebserverUrl);
    }

    /**
     * Creates a new customer using their hostname prefix and env type.
     * <ul>
     *     <li>Registers the customer-to-instance mapping with Customer-Config</li>
     *     <li>Writes the hostname to Customer-Config</li>
     *     <li>Write the customer's webserver-url environment constant</li>
     *     <li>Copy the Default Company Kafka Partition value to the new customer</li>
     * </ul>
     */
    public void createCustomer(final Organization org, String envType) {
        // The flag is read once and passed along, so endpoint derivation and the later hostname
        // registration agree even if the global setting changes meanwhile.
        boolean dnsEnabled = isDnsEnabled();

        CustomerEndpointInfo customerEndpointInfo = toCustomerEndpointInfo(org, org.getHostnamePrefix(), dnsEnabled);

        companyConstantService.setConstantValue(org, ConstantKey.WEBSERVERURL.name(),
                customerEndpointInfo.customerWebserverUrl);

        // Copy from Default Company
        int defaultCompanyPartition = companyConstantService.getIntegerValue(Organization.DEFAULT_ORG_ID.longValue(),
                ConstantKey.KAFKA_PARTITION, -1);
        if (defaultCompanyPartition >= 0) {
            companyConstantService.setConstantValue(org, ConstantKey.KAFKA_PARTITION.name(),
                    String.valueOf(defaultCompanyPartition));
        } else {
            logger.warn(String.format("Failed to set KAFKA_PARTITION in Customer Config " +
                    "for new customer=%s, as the value is not set for Default Company (orgId %d)",
                    org.getCustomerId().toString(), Organization.DEFAULT_ORG_ID));
        }

        // Both constants are written before the mapping and hostname calls, so a failure there
        // throws with WEBSERVERURL and KAFKA_PARTITION already stored.
        createCustomer(org, customerEndpointInfo.customerHostname,
                dnsEnabled,
                envType,
                environmentDetailsService.getEnvName(),
                environmentDetailsService.getEnvDataCenter());
    }

    private void createCustomer(Organization org, String customerHostname,
                                boolean dnsEnabled,
                                String envType,
                                String instance,
                                String envDataCenter) {
        String customerIdString = org.getCustomerId().toString();

        String dnsAnswer = getDnsAnswer(org);

        // register a new customer-to-instance mapping
        if (!customerConfigClient.mapCustomerToInstance(customerIdString, envType, instance)) {
            throw new AlarmPointRuntimeException("Error mapping customer to instance");
        }

        String targetHostname = null;
        if (dnsEnabled) {
            if (StringUtils.isNotBlank(dnsAnswer)) {
                // Greenfield with DNS usage enabled:  Reg answer is something like abc-%s-na.example.com
                targetHostname = String.format(dnsAnswer, envDataCenter);
            } else {
                logger.error("DNS usage is enabled, but the required DNS_ANSWER customer config setting is missing!");
            }
        }
        // else Brownfield disables dnsEnabled, and leaves targetHostname null.

        if (!customerConfigClient.createHostname(customerIdString, customerHostname, targetHostname, null)) {
            throw new AlarmPointRuntimeException("Error creating hostname");
        }
    }

    /**
     * Delete the customer's DNS registrations
     *
     * @param customerId       the uuid of the customer
     * @param customerHostname the hostname
     */
    public void deleteCustomerHostnameAndInstanceMapping(
            UUID customerId,
            String customerHostname,
            AuditDecomInstance auditDecomInstance) {
        // The customer summary is found by comparing string customer ids. With no match, nothing
        // is deleted and no error is raised.
        Optional<CustomerSummary> summary =
                customerConfigClient.getCustomerSummaries().stream().filter(t -> t.getCustomerId().equals(customerId.toString())).findAny();

        if (summary.isPresent()) {
            for (String hostname : summary.get().getHostnames()) {
                // The loop stops at the first failed deletion, leaving later hostnames and the
                // instance mapping in place.
                if (!customerConfigClient.deleteHostname(hostname)) {
                    throw new AlarmPointRuntimeException(String.format(
                            "Error deleting hostname. customerId=%s hostname=%s", customerId, hostname));
                }

                logger.info(String.format("Removed hostname customerId=%s hostname=%s", customerId, hostname));
            }

            // The audit entry is recorded after the hostnames are gone but before the mapping is
            // deleted, so it is written even if that deletion then fails.
            auditDecomInstance.audit("deletedCustomerHostnameAndInstanceMapping");

            // customerHostname is used only in this error message.
            if (!customerConfigClient.deleteCustomerToInstanceMapping(customerId.toString())) {
                throw new AlarmPointRuntimeException(
                        String.format("Error deleting customer instance mapping. customerId=%s hostname=%s",
                                customerId, customerHostname));
            }
        }
    }

    /**
     * Updates the webserverurl for a company.
     *
     * @param updatedOrg                 the organization whose hostname prefix changed.
     * @param oldCustomerHostname        old customer hostname
     * @param oldHostnamePrefix          old hostname prefix
     * @param newHostnamePrefix          new hostname prefix
     * @param orgService                 organization service layer
     */
    public void updateCustomer(final Organization updatedOrg,
                               String oldCustomerHostname,
                               String oldHostnamePrefix,
                               String newHostnamePrefix,
                               OrganizationService orgService) {

        //DNS is supposed to be case insensitive, so values only ever stored lowercase
        oldCustomerHostname = oldCustomerHostname.toLowerCase();
        // A null argument throws NullPointerException here, before anything is changed.
        oldHostnamePrefix = oldHostnamePrefix.toLowerCase();
        newHostnamePrefix = newHostnamePrefix.toLowerCase();

        // notify customer config service that the hostname changed
        if (!customerConfigClient.updateHostnamePrefix(oldCustomerHostname, newHostnamePrefix)) {
            throw new AlarmPointRuntimeException("Error updating hostname prefix");
        }

        // update shared database entry for company constants
        orgService.moveCompanyConstants(updatedOrg, newHostnamePrefix, oldHostnamePrefix);

        // update company constant (WEBSERVERURL) for new hostname prefix
        String existingWebserverUrl = companyConstantService.getConstantValue(updatedOrg, ConstantKey.WEBSERVERURL);
        if (existingWebserverUrl == null) {
            String errorMsg = "Unable to construct new WEBSERVERURL value" +
                    " newHostnamePrefix=" + newHostnamePrefix +
                    " oldHostnamePrefix=" + oldHostnamePrefix +
                    " existingWebserverUrl=" + existingWebserverUrl +
                    " org.hostnamePrefix=" + updatedOrg.getHostnamePrefix();
            throw new AlarmPointRuntimeException(errorMsg);
        }

        existingWebserverUrl = existingWebserverUrl.toLowerCase();

        String newCompanyWebserverUrl;
        if (existingWebserverUrl.matches("^http[s]{0,1}://" + oldHostnamePrefix + "[.].*$")) {
            // replace the hostname prefix in the company constant value
            newCompanyWebserverUrl = existingWebserverUrl.replaceFirst(oldHostnamePrefix, newHostnamePrefix);
        } else if (existingWebserverUrl.matches("^http[s]{0,1}://" + newHostnamePrefix + "[.].*$")) {
            // nothing to do, company constant is already updated
            newCompanyWebserverUrl = existingWebserverUrl;
        } else {
            // prepend hostname prefix
            newCompanyWebserverUrl = existingWebserverUrl.replaceFirst("(?<=https?)://",
                    SCHEME_SEPARATOR + newHostnamePrefix + ".");
        }

        companyConstantService.setConstantValue(updatedOrg, ConstantKey.WEBSERVERURL.name(), newCompanyWebserverUrl);
    }

    /**
     * Throws AlarmPointRuntimeException for anything that matches neither URL pattern in
     * WebserverUrlParts.
     */
    public static String getHostnamePart(final String webserverUrl) {
        return new WebserverUrlParts(webserverUrl).hostname;
    }

}
