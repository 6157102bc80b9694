/*
 * Moves a trial organization to production or paid status, or turns a trial into the FREE tier
 * with voice and SMS switched off and an idle-expiry job scheduled. Promotion runs in a fixed
 * order: look up the registration trial record, stop the pending deletion, replace voice, SMS and
 * email protocol providers with those named in company config, copy administrative groups with
 * their functions and grants from the promotion template organization, mark the trial record
 * promoted, promote the org, then delete tier and trial-only config. The provider steps read
 * TRIAL_PROMOTION_PP_* config keys, so config deletion has to stay last. All collaborators are
 * injected through setters and must be set before any public method runs.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.OrgRoleImpl;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.PermissionDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.exceptions.TrialException;
import com.mitebex.apex.exceptions.TrialPromotionException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.location.OrgProductTier;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;
import com.quabelor.reb.services.registration.RegistrationTrialStage;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExpiryJobDO;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Checked failures reach callers as TrialPromotionException; the tier checks in the two paid
 * promotions instead fail with IllegalArgumentException from Spring Assert.
 */
public class TrialPromotionServiceImpl implements TrialPromotionService {

    private static final Log LOGGER = LogFactory.getLog(TrialPromotionService.class);
    /**
     * Separator for the provider-name lists in company config; "A,B" splits into A then B, and
     * that order is the order in which providers are installed.
     */
    private static final String PROVIDER_SEPERATOR = ",";
    /**
     * Formatted with the device type's name when a configured provider name has no match in the
     * provider catalog.
     */
    private static final String ERROR_FINDING_PP = "Unable to find list of %s protocol providers in Customer Config.";
    private static final String ERROR_COMPANY_NOT_TRIAL = "Company %s is not a trial company.";
    private static final String ERROR_DELETE_CONFIG = "Unable to delete all trial config for org %s-%s";
    private static final String ERROR_FINDING_PROVIDER_CONFIG = "Variable %s is not configured correctly in Customer Config for org %s";
    private static final String INFO_COMPANY_USES_PRODUCTION_PP = "Company %s already uses production protocol provider for device type %s";

    /**
     * Keys that only matter while trialing, removed as one set by name at the end of each
     * promotion path; the list holds the voice and SMS TRIAL_PROMOTION_PP keys, which is why
     * removal runs after the provider conversion has read them.
     */
    static final List<ConstantKey> TRIAL_ONLY_CONFIG_KEYS = Arrays.asList(
            ConstantKey.ALLOW_GUEST_REGISTRATION,
            ConstantKey.S3_ACCESS_KEY,
            ConstantKey.S3_SECRET_KEY,
            ConstantKey.S3_LOGO_CDN_PATH,
            ConstantKey.S3_LOGO_DIRECTORY,
            ConstantKey.S3_LOGO_NAME,
            ConstantKey.S3_IMAGES_NAME,
            ConstantKey.S3_IMAGES_DIRECTORY,
            ConstantKey.S3_LOGO_PROTOCOL,
            ConstantKey.S3_SAML_NAME,
            ConstantKey.VIRAL_TRIAL_TWILIO_SMS_CNS_API_KEY,
            ConstantKey.VIRAL_TRIAL_TWILIO_SMS_CNS_CLIENT_ID,
            ConstantKey.VIRAL_TRIAL_TWILIO_SMS_PROT_PROV_NAME,
            ConstantKey.VIRAL_TRIAL_TWILIO_SUBACCOUNT_INITIAL_BALANCE,
            ConstantKey.VIRAL_TRIAL_TWILIO_CALLER_ID_COUNTRY_CODE,
            ConstantKey.VIRAL_TRIAL_TWILIO_USE_TOLL_FREE,
            ConstantKey.VIRAL_TRIAL_DURATION_IN_DAYS,
            ConstantKey.VIRAL_TRIAL_COUNTDOWN_WARNING_TEXT,
            ConstantKey.VIRAL_TRIAL_DELETION_IN_DAYS,
            ConstantKey.VIRAL_TRIAL_TWILIO_USERNAME,
            ConstantKey.VIRAL_TRIAL_TWILIO_PASSWORD,
            ConstantKey.VIRAL_TRIAL_APPLY_LIMITS,
            ConstantKey.VIRAL_TRIAL_SMS_LIMIT,
            ConstantKey.VIRAL_TRIAL_VOICE_LIMIT_IN_MINUTES,
            ConstantKey.VIRAL_TRIAL_CONFERENCE_LIMIT_IN_MINUTES,
            ConstantKey.TWILIOACCOUNTTOKEN,
            ConstantKey.TWILIOACCOUNTSID,
            ConstantKey.TRIAL_PROMOTION_PP_SMS,
            ConstantKey.TRIAL_PROMOTION_PP_VOICE,
            ConstantKey.CAPI_ORG,
            ConstantKey.CAPI_RATE_LIMIT,
            ConstantKey.CAPI_URL,
            ConstantKey.CAPI_USER,
            ConstantKey.CAPI_PASSWORD);

    /**
     * Milliseconds per event, stored as text under XM_NUMBER_OF_MILLISECONDS_PER_EVENT when an org
     * becomes FREE; unthrottleEvents deletes the key again on promotion to paid.
     */
    private static final String EVENT_INTERVAL_FOR_TEAMS = "20000";

    private OrganizationService orgService;
    private TrialService trialService;
    private ServiceProviderService providerService;
    private RegistrationTrialDAO registrationTrialDAO;
    private CompanyConstantService companyConstantService;
    private AdministrativeGroupDAO administrativeGroupDAO;
    private PermissionDAO permissionDAO;
    private RoleDAO roleDAO;
    /**
     * Only scheduleFreeInstanceExpiry uses this client; its setter sits at the end of the class.
     */
    private SchedulingServiceSdk schedulingServiceSdk;

    public void setOrganizationService(OrganizationService orgService) {
        this.orgService = orgService;
    }

    public void setTrialService(TrialService trialService) {
        this.trialService = trialService;
    }

    public void setProviderService(ServiceProviderService providerService) {
        this.providerService = providerService;
    }

    public void setRegistrationTrialDAO(RegistrationTrialDAO registrationTrialDAO) {
        this.registrationTrialDAO = registrationTrialDAO;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setAdministrativeGroupDAO(AdministrativeGroupDAO administrativeGroupDAO) {
        this.administrativeGroupDAO = administrativeGroupDAO;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    public void setPermissionDAO(PermissionDAO permissionDAO) {
        this.permissionDAO = permissionDAO;
    }

    /**
     * Returns the orgService.
     *
     * @return OrganizationService
     */
    public OrganizationService getOrganizationService() {
        return orgService;
    }

    @Override
    public void promoteTrialCompany(Organization org) throws TrialPromotionException {
        // A non-trial org is rejected before anything is read or changed.
        if (!orgService.isTrial(org)) {
            throw new TrialPromotionException(String.format(ERROR_COMPANY_NOT_TRIAL, org.getName()));
        }

        // find the record for this company
        RegistrationTrial registrationTrial = registrationTrialDAO.findByOrganization(org);

        // cancel company deletion
        cancelCompanyDeletion(org);

        // update protocol providers to be the ones from prod.
        convertVoiceProtocolProviders(registrationTrial);
        // Voice takes the org from the registration trial record, while SMS and email use the org
        // passed in; each step throws if its config key is empty or a named provider is missing
        // from the catalog, which stops promotion before roles and trial state change.
        convertSmsProtocolProviders(org);
        convertEmailProtocolProviders(org);

        // copy the admin groups from prod trial template
        updateCompanyRoles(org);

        // set trial as promoted
        updateTrialAsPromoted(org, registrationTrial);

        // promote from trial to prod.
        orgService.promoteTrialToProd(org);

        // delete trial product tier
        companyConstantService.deleteConstantValue(org, OrgProductTier.PAID.name());

        // delete trial-specific config keys
        deleteTrialOnlyConfigKeys(org);
    }

    @Override
    public void promoteTrialToPaid(Organization org) throws TrialPromotionException {
        // Both checks must hold: the org is a trial and its tier constant is TRIAL; Assert.isTrue
        // throws IllegalArgumentException otherwise.
        OrgProductTier currentTier = orgService.getConstantOrgProductTier(org.getId());
        Assert.isTrue(orgService.isTrial(org), "Should not be called for non-trial company");
        Assert.isTrue(currentTier == OrgProductTier.TRIAL, "Should not be called for non TRIAL company");
        promoteToPaid(currentTier, org);
    }

    @Override
    public void promoteFreeToPaid(Organization org) throws TrialPromotionException {
        // Same guard as promoteTrialToPaid but for FREE, the tier that
        // convertTrialToQuabelorForTeams sets.
        OrgProductTier currentTier = orgService.getConstantOrgProductTier(org.getId());
        Assert.isTrue(orgService.isTrial(org), "Should not be called for non-trial company");
        Assert.isTrue(currentTier == OrgProductTier.FREE,"Should not be called for non FREE company");

        String orgName = org.getName();
        // First enable SMS and Voice for the FREE Org
        this.toggleProtocolProviders(orgName, DeviceType.VOICE, true);
        this.toggleProtocolProviders(orgName, DeviceType.TEXT_PHONE, true);

        // This re-enables what convertTrialToQuabelorForTeams disabled, so the provider comparison
        // and replacement inside promoteToPaid see the providers switched on.
        this.promoteToPaid(currentTier, org);
    }

    /**
     * Shared body of both paid promotions; fromTier only feeds the log line. Unlike
     * promoteTrialCompany it also deletes PRODUCT_TIER and ALLOW_MARKETO and removes the event
     * throttle.
     */
    void promoteToPaid(OrgProductTier fromTier, Organization org) throws TrialPromotionException {
        String orgName = org.getName();
        LOGGER.info("Promoting org=" + orgName + " from " + fromTier + " to PAID");

        // find the record for this company
        RegistrationTrial registrationTrial = registrationTrialDAO.findByOrganization(org);

        // cancel company deletion
        cancelCompanyDeletion(org);

        // update protocol providers to be the ones from prod.
        convertVoiceProtocolProviders(registrationTrial);
        convertSmsProtocolProviders(org);
        convertEmailProtocolProviders(org);

        // copy the admin groups from prod trial template
        updateCompanyRoles(org);

        // set trial as promoted
        updateTrialAsPromoted(org, registrationTrial);

        // promote from trial to prod.
        orgService.promoteTrialToProd(org);

        // delete product tier
        companyConstantService.deleteConstantValue(org, ConstantKey.PRODUCT_TIER.name());
        // delete feature flag for marketo
        companyConstantService.deleteConstantValue(org, ConstantKey.ALLOW_MARKETO.name());

        // remove throttle of events to Quabelor happening for teams
        this.unthrottleEvents(org);

        // delete trial-specific config keys
        deleteTrialOnlyConfigKeys(org);
    }

    /**
     * Acts only when the org is a trial with tier TRIAL; any other combination, including an org
     * already FREE, is logged as a warning and left unchanged.
     */
    @Override
    public void convertTrialToQuabelorForTeams(Organization org) {
        String orgName = org.getName();
        OrgProductTier productTier = orgService.getConstantOrgProductTier(org.getId());
        if (orgService.isTrial(org) && productTier == OrgProductTier.TRIAL) {
            LOGGER.info("Converting org=" + orgName + " to Quabelor for Teams");
            // This org now will be set to FREE.
            // Disable SMS and voice protocol providers
            this.toggleProtocolProviders(orgName, DeviceType.VOICE, false);
            this.toggleProtocolProviders(orgName, DeviceType.TEXT_PHONE, false);
            // The org stays a trial; only the tier constant moves to FREE, which is the state
            // promoteFreeToPaid later asserts.
            orgService.setConstantOrgProductTier(org, OrgProductTier.FREE);
            orgService.removeTrialExpiryDate(org);

            // Throttle events to one every 20 seconds
            this.throttleEventsForTeams(org);

            // Idle period in days from company config, 30 when unset; with the default, a
            // conversion done now schedules the expiry job 30 days ahead.
            int idleDays = companyConstantService.getIntegerValue(org.getId(), ConstantKey.DELETE_FREE_INSTANCE_IDLE_DURATION, 30);
            this.scheduleFreeInstanceExpiry(org, Instant.now().plus(Duration.ofDays(idleDays)));
        } else {
            LOGGER.warn("org=" + orgName + " has productTier=" + productTier + " should not be converted");
        }
    }

    /**
     * Submits a one-time job firing at start, keyed to the org's customer id; every call builds a
     * job with its own new random id.
     */
    @Override
    public void scheduleFreeInstanceExpiry(Organization org, Instant start) {
        ScheduledJob job = TrialExpiryJobDO.newBuilder()
                .id(UUID.randomUUID())
                .trigger(ScheduleTriggerDO.newOneTimeTrigger(start))
                .organization(new OrganizationReferenceDO(org.getCustomerId()))
                .build();
        schedulingServiceSdk.submit(job, org.getCustomerId());
    }

    private void throttleEventsForTeams(Organization org) {
        companyConstantService.setConstantValue(org,ConstantKey.XM_NUMBER_OF_MILLISECONDS_PER_EVENT.toString(), EVENT_INTERVAL_FOR_TEAMS);
    }

    /**
     * Deleting the key, rather than writing another value, drops the interval set by
     * throttleEventsForTeams.
     */
    void unthrottleEvents(Organization org) {
        companyConstantService.deleteConstantValue(org, ConstantKey.XM_NUMBER_OF_MILLISECONDS_PER_EVENT.name());
    }

    /**
     * Visits every user service provider of the org for the device type and every protocol
     * provider on each, enabling or disabling each in place; nothing is saved through the provider
     * service here.
     */
    void toggleProtocolProviders(String orgName,DeviceType type, boolean isEnabled) {
        List<OrgUserServiceProvider> userServiceProviders = providerService.getOrgUserServiceProviderByOrgNameDeviceType(orgName, type);
        for (OrgUserServiceProvider userServiceProvider : userServiceProviders) {
            List<ProtocolServiceProvider> protocolProviders = userServiceProvider.getProtocolProviders();
            for (ProtocolServiceProvider protocolProvider : protocolProviders) {
                if (isEnabled) {
                    userServiceProvider.enableProtocolProvider(protocolProvider);
                } else {
                    userServiceProvider.disableProtocolProvider(protocolProvider);
                }
            }
        }
    }

    /**
     * Reactivates the org and clears its trial expiry date; both promotion paths run this before
     * any provider change.
     */
    void cancelCompanyDeletion(Organization org) {
        orgService.activateTrialOrg(org);
        orgService.removeTrialExpiryDate(org);
    }

    /**
     * All trial-only keys go in one call by name; a false result is logged with the org id and
     * name and promotion still completes, so leftover keys never fail it.
     */
    void deleteTrialOnlyConfigKeys(Organization org) {
        boolean result = companyConstantService.deleteConstantValues(org, TRIAL_ONLY_CONFIG_KEYS.stream().map(ConstantKey::name).collect(Collectors.toSet()));
        if (!result) {
            LOGGER.error(String.format(ERROR_DELETE_CONFIG, org.getId(), org.getName()));
        }
    }

    /**
     * The record is set to TRIAL_PROMOTED_TO_PROD and persisted before the organization service
     * deletes the org's registration trial; the record passed in must be the one found for this
     * org.
     */
    void updateTrialAsPromoted(Organization org, RegistrationTrial registrationTrial) {
        registrationTrial.setStage(RegistrationTrialStage.TRIAL_PROMOTED_TO_PROD);
        registrationTrialDAO.update(registrationTrial);
        orgService.deleteRegistrationTrial(org);
    }

    /**
     * If the voice user service provider already carries every configured name, nothing changes;
     * otherwise all voice protocol providers are removed and the configured ones set in config
     * order.
     */
    void convertVoiceProtocolProviders(RegistrationTrial registrationTrial) throws TrialPromotionException {
        List<String> voiceProviders = getProviderNames(registrationTrial.getOrganization(), ConstantKey.TRIAL_PROMOTION_PP_VOICE);
        if (isUSPUsingProductionProtocolProviders(registrationTrial.getOrganization(), voiceProviders, DeviceType.VOICE)) {
            LOGGER.info(String.format(INFO_COMPANY_USES_PRODUCTION_PP, registrationTrial.getOrganization().getName(), DeviceType.VOICE.toString()));
        } else {
            deleteVoiceProviders(registrationTrial);
            addProtocolProvidersByName(registrationTrial.getOrganization(), DeviceType.VOICE, voiceProviders);
        }
    }

    /**
     * Same check-then-replace as voice, plus a new CNS API key when the providers change; a
     * TrialException from key generation is rethrown as TrialPromotionException carrying only its
     * message, not the cause.
     */
    void convertSmsProtocolProviders(Organization org) throws TrialPromotionException {
        List<String> smsProviders = getProviderNames(org, ConstantKey.TRIAL_PROMOTION_PP_SMS);
        if (isUSPUsingProductionProtocolProviders(org, smsProviders, DeviceType.TEXT_PHONE)) {
            LOGGER.info(String.format(INFO_COMPANY_USES_PRODUCTION_PP, org.getName(), DeviceType.TEXT_PHONE.toString()));
        } else {
            deleteSMSProtocolProviders(org.getName());
            addProtocolProvidersByName(org, DeviceType.TEXT_PHONE, smsProviders);
            try {
                trialService.generateCNSApiKeyForOrganization(org);
            } catch (TrialException e) {
                throw new TrialPromotionException(e.getMessage());
            }
        }
    }

    /**
     * Email follows the voice pattern with TRIAL_PROMOTION_PP_EMAIL and generates no API key.
     */
    void convertEmailProtocolProviders(Organization org) throws TrialPromotionException {
        List<String> emailProviders = getProviderNames(org, ConstantKey.TRIAL_PROMOTION_PP_EMAIL);
        if (isUSPUsingProductionProtocolProviders(org, emailProviders, DeviceType.EMAIL)) {
            LOGGER.info(String.format(INFO_COMPANY_USES_PRODUCTION_PP, org.getName(), DeviceType.EMAIL.toString()));
        } else {
            deleteEmailProtocolProviders(org.getName());
            addProtocolProvidersByName(org, DeviceType.EMAIL, emailProviders);
        }
    }

    /**
     * StringUtils.split drops empty tokens and does not trim, so "A,,B" gives [A, B] and "A, B"
     * gives [A, " B"]; a null or empty value throws, while a value of only commas yields an empty
     * list.
     */
    List<String> getProviderNames(Organization org, ConstantKey providerKey) throws TrialPromotionException {
        String providersConcatenatedList = companyConstantService.getConstantValue(org, providerKey);
        if (StringUtils.isNotEmpty(providersConcatenatedList)) {
            // The list wraps the split array, so it is fixed-size.
            return Arrays.asList(StringUtils.split(providersConcatenatedList, PROVIDER_SEPERATOR));
        } else {
            throw new TrialPromotionException(String.format(ERROR_FINDING_PROVIDER_CONFIG, providerKey, org.getName()));
        }
    }

    /**
     * Names are compared exactly, case included, and extra providers are allowed: attached [A, B,
     * C] with configured [A, C] gives true, configured [A, D] gives false, and an empty configured
     * list gives true.
     */
    boolean isUSPUsingProductionProtocolProviders(Organization org, List<String> productionProviders,
            DeviceType deviceType) throws TrialPromotionException {
        OrgUserServiceProvider usp = getOrgUserServiceProviderByDeviceType(org, deviceType);
        return usp.getProtocolProviders().stream().map(p -> p.getName()).collect(Collectors.toList())
                .containsAll(productionProviders);
    }

    void deleteVoiceProviders(RegistrationTrial registrationTrial) {
        providerService.deleteVoiceProtocolProviders(registrationTrial.getOrganization(), false);
    }

    /**
     * Removes each protocol provider by id from every SMS user service provider of the org; the
     * email variant below does the same for EMAIL.
     */
    void deleteSMSProtocolProviders(String orgName) {
        List<OrgUserServiceProvider> smsUsps = providerService.getOrgUserServiceProviderByOrgNameDeviceType(orgName,
                DeviceType.TEXT_PHONE);
        for (OrgUserServiceProvider usp : smsUsps) {
            for (ProtocolServiceProvider pp : usp.getProtocolProviders()) {
                usp.removeProtocolProvider(pp.getId());
            }
        }
    }

    void deleteEmailProtocolProviders(String orgName) {
        List<OrgUserServiceProvider> emailUsps = providerService.getOrgUserServiceProviderByOrgNameDeviceType(orgName,
                DeviceType.EMAIL);
        for (OrgUserServiceProvider usp : emailUsps) {
            for (ProtocolServiceProvider pp : usp.getProtocolProviders()) {
                usp.removeProtocolProvider(pp.getId());
            }
        }
    }

    /*
     * Helper to add protocol providers from a list of provider names.
     */
    void addProtocolProvidersByName(Organization org, DeviceType deviceType, List<String> providers)
            throws TrialPromotionException {
        // get the user service provider for this company and device type.
        OrgUserServiceProvider orgServiceProvider = getOrgUserServiceProviderByDeviceType(org, deviceType);

        // get all the available service providers.
        Collection<ProtocolServiceProvider> protocolProviders = providerService.getProtocolServiceProviders();

        // Filled in config order, so the first configured name becomes the first provider on the
        // user service provider.
        List<ProtocolServiceProvider> orderedProviders = new ArrayList<ProtocolServiceProvider>();
        // look for the ones that match what was configured in Customer Config.
        for (String provider : providers) {
            for (ProtocolServiceProvider pp : protocolProviders) {
                // Matching ignores case here, unlike the exact check in
                // isUSPUsingProductionProtocolProviders; a name matching two catalog entries adds
                // both, which then fails the count check.
                if (StringUtils.equalsIgnoreCase(pp.getName(), provider)) {
                    orderedProviders.add(pp);
                }
            }
        }

        // verify we found protocol providers. this also verifies provider strings was valid.
        // also verify we found every configured PP.
        if (CollectionUtils.isNotEmpty(orderedProviders) && orderedProviders.size() == providers.size()) {
            // The whole provider list is replaced, then the user service provider is saved through
            // the provider service.
            orgServiceProvider.setProtocolProviders(orderedProviders);
            providerService.saveOrUpdate(orgServiceProvider);
        } else {
            throw new TrialPromotionException(String.format(ERROR_FINDING_PP, deviceType.getName()));
        }
    }

    /**
     * Rewraps TrialException as TrialPromotionException, keeping only the message.
     */
    OrgUserServiceProvider getOrgUserServiceProviderByDeviceType(Organization org, DeviceType deviceType)
            throws TrialPromotionException {
        try {
            return trialService.getOrgUserServiceProviderByDeviceType(org, deviceType);
        } catch (TrialException e) {
            throw new TrialPromotionException(e.getMessage());
        }
    }

    /**
     * Copies each template administrative group into the org by name, creating it when absent and
     * overwriting it otherwise. Two passes are needed because grant targets are looked up by name
     * in this org, and a target may be a group the first pass has not reached yet.
     */
    void updateCompanyRoles(Organization org) throws TrialPromotionException {
        Organization prodTemplate = orgService.getCompanyTrialPromotionTemplate();
        try {
            // Filters stay off for the whole copy so template and org groups can both be read; the
            // finally block turns them back on even when a lookup or save throws.
            administrativeGroupDAO.disableFilters();
            // get the roles for the template (CRIT: without organization filtering)
            List<DefaultAdministrativeGroupImpl> prodRoles = administrativeGroupDAO
                    .getAdministrativeGroupByOrg(prodTemplate);
    
            // first loop to save/update all roles
            for (DefaultAdministrativeGroupImpl prodRole : prodRoles) {
    
                // get the role for the company (CRIT: without organization filtering)
                DefaultAdministrativeGroupImpl orgRole =
                        administrativeGroupDAO.getAdministrativeGroupByOrgName(org.getId(), prodRole.getName());
    
                // if there is no role for this company, create one.
                if (orgRole == null) {
                    createRole(prodRole, org);
                } else {
                    updateRole(prodRole, orgRole);
                }
            }
    
            // second loop to add/update all permission grants
            for (DefaultAdministrativeGroupImpl prodRole : prodRoles) {
    
                // get the role for the company (CRIT: without organization filtering)
                DefaultAdministrativeGroupImpl orgRole =
                        administrativeGroupDAO.getAdministrativeGroupByOrgName(org.getId(), prodRole.getName());
    
                // just delete the grants that were here before
                orgRole.getPermissionGrants().clear();
    
                // create new grants
                for (AdministrativeGroupPermissionGrant prodPermGrant : prodRole.getPermissionGrants()) {
    
                    AdministrativeGroupPermissionGrant permissionGrant = new AdministrativeGroupPermissionGrant();
                    permissionGrant.setPermission(prodPermGrant.getPermission());
    
                    // get the target from prod, then find the target for this company
                    DefaultAdministrativeGroupImpl targetRole =
                        administrativeGroupDAO.getAdministrativeGroupByOrgName(
                                org.getId(), prodPermGrant.getTargetAdminGroup().getName());
                    // A target whose name is among the template groups resolves to this org's
                    // copy, which exists once the first pass is done.
                    permissionGrant.setTargetAdminGroup(targetRole);
    
                    // The new grant is added to the loaded group's collection; no explicit save
                    // follows in this method.
                    orgRole.getPermissionGrants().add(permissionGrant);
                }
            }
        } finally {
            administrativeGroupDAO.enableFilters();
        }
    }

    /**
     * Builds the org's group from the template's name, description and license tie-in, with
     * functions cloned for the org, and saves it; updateCompanyRoles ignores the returned group.
     */
    private DefaultAdministrativeGroupImpl createRole(
            DefaultAdministrativeGroupImpl prodRole, Organization org) {

        DefaultAdministrativeGroupImpl orgRole = new DefaultAdministrativeGroupImpl();
        orgRole.setOrganization(org);
        orgRole.setName(prodRole.getName());
        orgRole.setDescription(prodRole.getDescription());
        orgRole.setLicenseTieInId(prodRole.getLicenseTieInId());

        // clone the template's functions for this company
        orgRole.setRoles(cloneFunctions(prodRole.getRoles(), org));

        administrativeGroupDAO.saveOrUpdate(orgRole);

        return orgRole;
    }

    /**
     * Overwrites the fields from the template, then clears the function set and refills it with
     * functions cloned for the group's own organization before saving.
     */
    private DefaultAdministrativeGroupImpl updateRole(
            DefaultAdministrativeGroupImpl prodRole, DefaultAdministrativeGroupImpl orgRole) {

        orgRole.setName(prodRole.getName());
        orgRole.setDescription(prodRole.getDescription());
        orgRole.setLicenseTieInId(prodRole.getLicenseTieInId());

        // need to delete previous functions
        orgRole.getRoles().clear();
        orgRole.getRoles().addAll(cloneFunctions(prodRole.getRoles(), orgRole.getOrganization()));

        administrativeGroupDAO.saveOrUpdate(orgRole);

        return orgRole;
    }

    /**
     * Each template function is matched by name to the org's function and updated, or created when
     * missing; every template function must be an OrgRole or the cast fails, and the HashSet
     * collapses Roles that are equal.
     */
    private Collection<Role> cloneFunctions(Collection<Role> prodFunctions, Organization org) {

        Set<Role> result = new HashSet<Role>();

        for (Role prodFunction : prodFunctions) {

            // see if this company already has such function
            OrgRole orgFunction = roleDAO
                    .getOrgRoleWithName(org, prodFunction.getName());

            if (orgFunction == null) {
                result.add(createFunction((OrgRole) prodFunction, org));
            } else {
                result.add(updateFunction((OrgRole) prodFunction, orgFunction));
            }
        }
        return result;
    }

    /**
     * The permission set is new but holds the template's own permission objects, so changing this
     * org's set leaves the template's set alone.
     */
    private Role createFunction(OrgRole prodFunction, Organization org) {

        OrgRoleImpl orgFunction = new OrgRoleImpl();

        orgFunction.setOrganization(org);
        orgFunction.setName(prodFunction.getName());
        orgFunction.setDescription(prodFunction.getDescription());
        orgFunction.setLicenseTieInId(prodFunction.getLicenseTieInId());

        // reuse the template's permissions rather than creating new ones
        orgFunction.setPermissions(new HashSet<>(prodFunction.getPermissions()));

        roleDAO.saveOrUpdate(orgFunction);

        return orgFunction;
    }

    /**
     * Overwrites name, description and license tie-in, then replaces the permission contents with
     * the template's before saving.
     */
    private Role updateFunction(OrgRole prodFunction, OrgRole orgFunction) {
        // copy values from prod template
        orgFunction.setName(prodFunction.getName());
        orgFunction.setDescription(prodFunction.getDescription());
        orgFunction.setLicenseTieInId(prodFunction.getLicenseTieInId());

        // need to delete previous permissions
        orgFunction.getPermissions().clear();
        orgFunction.getPermissions().addAll(prodFunction.getPermissions());

        roleDAO.saveOrUpdate(orgFunction);

        return orgFunction;
    }

    /**
     * Must be set before scheduleFreeInstanceExpiry or convertTrialToQuabelorForTeams runs, since
     * both submit through this client.
     */
    public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
        this.schedulingServiceSdk = schedulingServiceSdk;
    }
}
