/*
 * Pushes trial-organization data into Marketo leads and computes a checksum over the same data.
 * updateLeads loads credentials for the default organization, looks up leads by the trials' email
 * addresses, and overwrites each found lead's customer ID, trial expiry date, trial URL, free
 * deletion date and product tier from the organization's constants. It then sends the changed
 * leads back and sorts the trials into successful, failed and not-found lists from the returned
 * audits. Configuration comes from the company constant service and REST traffic goes through the
 * Marketo client, so both setters must be called before use.
 */
package com.quabelor.reb.services.analytics;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.utility.EnumUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.CollectionUtils;

public class MarketoServiceImpl implements MarketoService {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(MarketoServiceImpl.class);
    /**
     * Both collaborators are injected through setters and stay null until then.
     */
    private CompanyConstantService companyConstantService;
    private MarketoRestClient      marketoRestClient;

    public void setCompanyConstantService(final CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setMarketoRestClient(final MarketoRestClient marketoRestClient) {
        this.marketoRestClient = marketoRestClient;
    }

    /**
     * Never throws for runtime failures: a null or empty list, missing default-org credentials, or
     * any RuntimeException from the lookup, merge or update all yield an empty result, so callers
     * cannot tell "nothing to do" from "failed".
     */
    @Override
    public MarketoUpdateResult updateLeads(final List<RegistrationTrial> registrationTrials) {
        if (CollectionUtils.isEmpty(registrationTrials)) {
            return MarketoUpdateResult.empty();
        }
        // Credentials must be loaded on the client before findLeadByEmail or updateLeads is
        // called.
        if (!marketoRestClient.initCredentials(Organization.DEFAULT_ORG_ID)) {
            LOGGER.warn("Failed to update leads - marketo account settings not found for default org");
            return MarketoUpdateResult.empty();
        }

        MarketoUpdateResult result = MarketoUpdateResult.empty();
        try {
            result = doUpdateLeads(registrationTrials);
        } catch (final RuntimeException e) {
            LOGGER.warn("Failed to update leads in Marketo due to unexpected exception : ", e);
        }
        return result;
    }

    /**
     * Leads are matched to trials by the exact email string, so case differences between a trial
     * and its lead count as a mismatch here.
     */
    protected MarketoUpdateResult doUpdateLeads(final List<RegistrationTrial> registrationTrials) {

        // Collectors.toMap throws IllegalStateException when two trials share an email address;
        // updateLeads catches it and returns an empty result.
        final Map<String, RegistrationTrial> trialByEmail =
                registrationTrials.stream().collect(Collectors.toMap(RegistrationTrial::getEmailAddress, Function.identity()));
        final MarketoRestClient.QueryLeadResult queryResult = marketoRestClient.findLeadByEmail(new ArrayList<>(trialByEmail.keySet()));
        if (!queryResult.isSuccess()) {
            return MarketoUpdateResult.empty();
        }
        final List<MarketoLead> leadsToUpdate = queryResult.getResult();
        final List<String> missingEmails = queryResult.getMismatches();
        // Audits report only a lead ID, so this index maps each audit back to its lead, then to
        // the lead's email, then to the trial.
        final Map<Long, MarketoLead> leadsById = leadsToUpdate.stream().collect(Collectors.toMap(MarketoLead::getId, Function.identity()));

        // Mutates the lead objects in place, so it must run before the update call that sends
        // those same objects.
        mergeInLeadUpdates(trialByEmail, leadsToUpdate);

        final List<MarketoRestClient.Audit> updateResults = marketoRestClient.updateLeads(leadsToUpdate);
        final List<RegistrationTrial> successfulUpdates = new ArrayList<>();
        final List<RegistrationTrial> failedUpdates = new ArrayList<>();
        final List<RegistrationTrial> notFoundUpdates = new ArrayList<>();

        populateUpdateLists(updateResults, leadsById, trialByEmail, successfulUpdates, failedUpdates);
        // Emails the query reported as mismatches become the not-found list; successful and failed
        // come only from audits.
        populateMissingList(missingEmails, trialByEmail, notFoundUpdates);

        return new MarketoUpdateResult(successfulUpdates, failedUpdates, notFoundUpdates);
    }

    /**
     * Mismatched emails with no trial under that exact key are skipped, so the not-found list can
     * be shorter than the mismatch list.
     */
    private void populateMissingList(final List<String> missingLeads, final Map<String, RegistrationTrial> trialByEmail, final List<RegistrationTrial> missingUpdates) {

        for (final String email : missingLeads) {

            final RegistrationTrial trial = trialByEmail.get(email);
            if (trial == null) {
                continue;
            }
            missingUpdates.add(trial);
        }
    }

    /**
     * Only an audit status of exactly "updated" counts as success; any other status, such as
     * "skipped", puts the trial in the failed list.
     */
    private void populateUpdateLists(final List<MarketoRestClient.Audit> upateAudits, final Map<Long, MarketoLead> leadsById, final Map<String, RegistrationTrial> trialsByEmail,
            final List<RegistrationTrial> successfulUpdates, final List<RegistrationTrial> failedUpates) {

        for (final MarketoRestClient.Audit audit : upateAudits) {
            final MarketoLead lead = leadsById.get(audit.getId());
            final RegistrationTrial trial = lead == null ? null : trialsByEmail.get(lead.getEmail());
            if (audit.getStatus().equals("updated")) {
                successfulUpdates.add(trial);
            } else {
                failedUpates.add(trial);
            }
        }
    }

    private List<Pair<RegistrationTrial, Boolean>> processUpdateAudits(final List<MarketoRestClient.Audit> updateResults, final List<MarketoLead> shouldUpdateList,
            final Map<String, RegistrationTrial> trialByEmail) {
        final List<Pair<RegistrationTrial, Boolean>> result = new ArrayList<>();
        final Map<Long, MarketoLead> leadMapById = shouldUpdateList.stream().collect(Collectors.toMap(MarketoLead::getId, Function.identity()));
        for (final MarketoRestClient.Audit audit : updateResults) {
            final MarketoLead lead = leadMapById.get(audit.getId());
            if (lead != null) {
                final RegistrationTrial found = lead.getEmail() == null ? null : trialByEmail.get(lead.getEmail().toLowerCase());
                if (found != null) {
                    result.add(Pair.of(found, "updated".equals(audit.getStatus())));
                }
            }
        }
        return result;
    }

    /**
     * Reads the per-organization ALLOW_MARKETO constant; it does not check credentials.
     */
    @Override
    public boolean isEnabled(final long orgId) {
        return companyConstantService.getConstantBooleanValue(orgId, ConstantKey.ALLOW_MARKETO);
    }

    /**
     * Returns null when the organization, its status, its customer ID or the trial is missing;
     * otherwise it gathers the same expiry date, URL and tier that mergeInLeadUpdates writes to
     * the lead.
     */
    @Override
    public Long generateExportChecksum(final Organization organization, final RegistrationTrial registrationTrial) {
        if (organization == null || organization.getStatus() == null || organization.getCustomerId() == null || registrationTrial == null) {
            return null;
        }
        final LocalDate expiryDate = getExpiryDateForTrial(organization);
        final String webserverURL = getWebServerURLForTrial(organization);
        final ProductTier productTier = getProductTierForTrial(organization);
        return generateExportChecksum(registrationTrial, organization.getCustomerId().toString(), expiryDate, webserverURL, productTier);
    }

    /**
     * Field order and padding define the checksum, so reordering fields or changing the width
     * changes every value produced.
     */
    @VisibleForTesting
    protected static long generateExportChecksum(final RegistrationTrial trial, final String customerId, final LocalDate expiryDate, final String webserverURL, final ProductTier productTier) {
        // The status is read from the trial's own organization, not from the organization passed
        // to the instance overload.
        final String exportContent = Stream.<Serializable> of(//
                trial.getOrganization().getStatus(), //
                customerId, //
                expiryDate == null ? "" : expiryDate.toString(), //
                webserverURL, //
                trial.getFreeDeletionDate(), //
                productTier)//
                // replace null values with an X
                .map(s -> s != null ? s : "X") //
                // pad each value out to 100 characters
                .map(s -> String.format("%-100s", s)).collect(Collectors.joining());

        // CRC32 yields an unsigned 32-bit value, so the long result lies in 0 to 4294967295. Each
        // field is left-justified to at least 100 characters and longer values are not cut. For
        // example, customer ID "abc" becomes "abc" followed by 97 spaces. A null expiry date
        // becomes "" and so 100 spaces, while other nulls become "X" padded the same way.
        final CRC32 checksum = new CRC32();
        checksum.update(exportContent.getBytes(Charset.forName("UTF-8")));
        return checksum.getValue();
    }

    /**
     * Leads whose email matches no trial are left unchanged but are still sent in the later update
     * call.
     */
    private void mergeInLeadUpdates(final Map<String, RegistrationTrial> trialByEmail, final List<MarketoLead> leads) {
        for (final MarketoLead lead : leads) {
            final RegistrationTrial trial = trialByEmail.get(lead.getEmail());
            if (trial != null) {
                final Organization organization = trial.getOrganization();
                final UUID customerId = organization.getCustomerId();
                final LocalDate expiryDate = getExpiryDateForTrial(organization);
                final String trialUrl = getWebServerURLForTrial(organization);
                final LocalDate freeDeletionDate = trial.getFreeDeletionDate();
                final ProductTier productTier = getProductTierForTrial(organization);

                final List<UpdateLog> updates = doUpdateMerge(customerId, expiryDate, trialUrl, freeDeletionDate, productTier, lead);
                final String updateSummary = updates.isEmpty() ? "all fields up to date"
                        : updates.stream().map(log -> log.toString()).collect(Collectors.joining(", "));

                LOGGER.info("Updating Trial company [ id=" + trial.getOrganization().getCustomerId() + ", name=" + trial.getOrganization().getName() + " ] " + updateSummary);
            }
        }
    }

    /**
     * A changed customer ID marks the lead as a new customer. Otherwise a null incoming value
     * never clears an existing lead field; for a new customer it does. For example, with an
     * unchanged customer ID, an incoming null expiry date and a lead date of 2030-01-01, the date
     * is kept. With a different customer ID the date is cleared to null and logged.
     */
    @VisibleForTesting
    protected static List<UpdateLog> doUpdateMerge(final UUID customerId, final LocalDate expiryDate, final String trialUrl, final LocalDate freeDeletionDate, final ProductTier productTier,
            final MarketoLead lead) {
        final List<UpdateLog> updateLog = new ArrayList<>();

        boolean newCustomer = false;
        // Compares by string form because the lead stores the customer ID as a string; a null
        // customerId is never treated as a change.
        if (customerId != null && !customerId.toString().equals(lead.getCustomerInstanceUUID())) {
            newCustomer = true;
            updateLog.add(new UpdateLog("customerId", lead.getCustomerInstanceUUID(), customerId));
            lead.setCustomerInstanceUUID(customerId.toString());
        }

        if ((newCustomer || expiryDate != null) && !Objects.equals(expiryDate, lead.getTrialExpiryDate())) {
            updateLog.add(new UpdateLog("trialExpiryDate", lead.getTrialExpiryDate(), expiryDate));
            lead.setTrialExpiryDate(expiryDate);
        }

        if ((newCustomer || trialUrl != null) && !Objects.equals(trialUrl, lead.getTrialURL())) {
            updateLog.add(new UpdateLog("trialURL", lead.getTrialURL(), trialUrl));
            lead.setTrialURL(trialUrl);
        }

        if ((newCustomer || freeDeletionDate != null) && !Objects.equals(freeDeletionDate, lead.getFreeDeletionDate())) {
            updateLog.add(new UpdateLog("freeDeletionDate", lead.getFreeDeletionDate(), freeDeletionDate));
            lead.setFreeDeletionDate(freeDeletionDate);
        }

        // The enum is compared by identity, which works because each constant has a single
        // instance.
        if ((newCustomer || productTier != null) && productTier != lead.getProductTier()) {
            updateLog.add(new UpdateLog("productTier", lead.getProductTier(), productTier));
            lead.setProductTier(productTier);
        }

        return updateLog;
    }

    /**
     * One changed field with both values captured as strings before the lead is overwritten, for
     * the info log line.
     */
    public static class UpdateLog {
        public final String field;
        public final String oldValue;
        public final String newValue;

        public UpdateLog(final String field, final Object oldValue, final Object newValue) {
            this.field = field;
            // Nulls are kept as the literal text "null" so the log shows a cleared or newly set
            // field.
            this.oldValue = oldValue == null ? "null" : oldValue.toString();
            this.newValue = newValue == null ? "null" : newValue.toString();
        }

        @Override
        public String toString() {
            return field + ": '" + oldValue + "' -> '" + newValue + "'";
        }
    }

    /**
     * Returns null when the constant is missing or is not an ISO date such as 2030-01-31, and logs
     * a warning.
     */
    protected LocalDate getExpiryDateForTrial(final Organization org) {
        LocalDate trialExpiryDate = null;
        try {
            // LocalDate.parse throws NullPointerException for a null input, which is why that
            // exception is caught next to the parse error.
            trialExpiryDate = LocalDate.parse(companyConstantService.getConstantValue(org, ConstantKey.VIRAL_TRIAL_EXPIRY_DATE), DateTimeFormatter.ISO_DATE);
        } catch (DateTimeParseException | NullPointerException e) {
            LOGGER.warn("Config value " + ConstantKey.VIRAL_TRIAL_EXPIRY_DATE + ": " + trialExpiryDate + " for org id "
                    + org.getId() + "(\"" + org.getName() + "\") can not be parsed to a LocalDate");
        }
        return trialExpiryDate;
    }

    protected String getWebServerURLForTrial(final Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.WEBSERVERURL);
    }

    /**
     * Organizations that are not ACTIVE are always Disabled. Active ones use the PRODUCT_TIER
     * constant, with Disabled passed as the default for a value that does not name a constant.
     */
    private ProductTier getProductTierForTrial(final Organization org) {
        if (org.getStatus() == OrganizationStatus.ACTIVE) {
            return EnumUtils.getEnum(ProductTier.class, companyConstantService.getConstantValue(org, ConstantKey.PRODUCT_TIER), ProductTier.Disabled);
        }
        return ProductTier.Disabled;
    }
}
