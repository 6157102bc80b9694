package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.OrgRoleImpl;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.ResourceDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.dao.SiteDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.exceptions.AlarmPointCompanyInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointCompanyNotSpecifiedException;
import com.mitebex.apex.exceptions.AlarmPointCompanyUnrecognizedException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.Address;
import com.mitebex.apex.model.location.Cluster;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgCluster;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgPasswordPolicy;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgProductTier;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Region;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;
import com.mitebex.apex.model.messaging.CustomMessagingPanelImpl;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.MessageDomainPredicateImpl;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.apex.model.search.HolidaySearchType;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CustomHoliday;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.messaging.MessageDomainService;
import com.mitebex.apex.services.view.AccessService;
import com.mitebex.apex.services.view.BusinessScriptService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.HolidayService;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExpiryJobDO;
import com.quabelor.userupload.UploadPathing;
import com.quabelor.userupload.UploadPathingFactory;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

/**
 * Every instance field is a collaborator set through a setter, so the class holds no state of its
 * own between calls beyond those references and the static constants.
 */
public class OrganizationServiceImpl extends AlarmPointObject implements OrganizationService {
	// Display name prefixes for dependency messages
	private static final String SUBSCRIPTION;
	private static final String GROUP;
	private static final String SITE;
	private static final String USER;
	/**
	 * Nearly every method reaches the database through this DAO; the other DAOs serve narrower
	 * tasks, such as holiday lookup, device names and event domain removal.
	 */
	private OrganizationDAO organizationDAO;
	private PersonDAO personDAO;
	private DateRuleDAO dateRuleDAO;
	private DeviceDAO deviceDao;
	private RoleDAO roleDAO;
	private SubscriptionDAO subscriptionDAO;
	private AdministrativeGroupDAO administrativeGroupDAO;
	/**
	 * Attaches the administrative groups copied for a new organization and supplies the filtered
	 * role names that getVisibleRolesInOrg hides.
	 */
	private AccessService accessService;
	private CustomDAO customDAO;
	private ResourceDAO resourceDAO;
	
	/**
	 * Saves holidays in saveOrUpdateOrgHolidays and searches a country's standard holidays in
	 * addStandardHolidaysFromSite.
	 */
	private HolidayService holidayService;
    private ServiceProviderService serviceProviderService;
    /**
     * removeEventDomains uses it to find and delete the integration services bound to each event
     * domain it handles.
     */
    private IntegrationManagementService integrationManagementService;
    /**
     * Supplies the template's script packages, which copied event domains are linked to by name.
     */
    private BusinessScriptService businessScriptService;
    
    /**
     * Source of the license component registry behind the multi-tenant check, the one-organization
     * check and the quota checks.
     */
    private LicenseService licenseService;
    private MessageDomainService messageDomainService;
    /**
     * Reads and writes per-company constants: web server URL, product tier, trial expiry and
     * deletion days, idle duration and the group-revision flag.
     */
    private CompanyConstantService companyConstantService;
    /**
     * Whether a registration trial record exists for an organization decides isTrial;
     * promoteTrialToProd deletes that record.
     */
    private RegistrationTrialDAO registrationTrialDAO;
    private UploadPathingFactory uploadPathingFactory;
    /**
     * Receives the one-time trial expiry jobs built in scheduleTrialExpiryJob.
     */
    private SchedulingServiceSdk schedulingServiceSdk;

	private static final Logger logger;
	/**
	 * Name prefix that marks service-provider roles and groups; they are hidden when the license
	 * allows only one organization.
	 */
	private static final String SERVICE_PROVIDER_ROLES_PREFIX;
	/**
	 * Message and name texts: index 0 starts the error for an LDAP server outside the
	 * organization, index 1 is the null company name message, and index 2 is a group name that
	 * getViewableAdministrativeGroupsInOrg removes in some cases.
	 */
	private static final String[] STRINGS;

	static {
		// Each constant is decoded once, when the class loads, and decode interns its result, so
		// equal texts share one String instance.
		GROUP = decode("");
		USER = decode("");
		SITE = decode("");
		SERVICE_PROVIDER_ROLES_PREFIX = decode("");
		SUBSCRIPTION = decode("");
		STRINGS = new String[] { decode(""), decode(""), decode("") };
		logger = Logger.getLogger(OrganizationServiceImpl.class);
	}

		/**
		 * String constants are stored XOR-encoded with a five-character key.
		 */
		private static String decode(String encoded) {
			// The key cycles with the position modulo 5, so characters at positions 2, 7 and 12
			// all use the case for remainder 2; XOR is its own inverse, so applying the same
			// routine twice gives back the input.
			char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 109;
						break;
					case 1:
						key = 70;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 50;
						break;
					default:
						key = 91;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// A new String is built from the changed array and then interned before being
			// returned.
			return new String(chars).intern();
		}

		public int getNumberOfOrganizations() {
			return this.getOrganizationDAO().getNumberOfOrganizations();
		}

		public List<String> getAllOrganizationNames() {
			return this.getOrganizationDAO().getAllOrganizationNames();
		}

		/**
		 * True when the license registry reports a multi-tenant license; validateCompany uses this
		 * to choose between looking a company up by name and accepting only the default company.
		 */
		public boolean isMSPInstalled() {
			return this.getLicenseComponentRegistry().isMultiTenantLicense();
		}

		/**
		 * Callers such as saveOrUpdateCountries and purgeOrganization go on working with the
		 * instance returned here, not with the argument.
		 */
		public Organization attachOrganization(Organization organization) {
			return this.getOrganizationDAO().attachOrganization(organization);
		}

		public void persistOrganization(Organization organization) {
			this.getOrganizationDAO().persistOrganization(organization);
		}

		public SortedSet<Organization> getAllOrganizations() {
			// The DAO result goes into a TreeSet, so the order follows Organization's natural
			// ordering, and organizations that compare as equal collapse into one.
			List<Organization> organizations = new ArrayList<Organization>(this.getOrganizationDAO().getAllOrganizations());
			return new TreeSet<Organization>(organizations);
		}

		public SortedSet<Organization> getAllTenantOrganizations() {
			// Holds every organization from getAllOrganizations except the default company, in the
			// same sorted order.
			TreeSet<Organization> tenantOrgs = new TreeSet<Organization>();
			for (Organization organization : this.getAllOrganizations()) {
				if (!organization.isDefaultCompany()) {
					tenantOrgs.add(organization);
				}
			}
			return tenantOrgs;
		}

		public Organization getOrganization(long id) {
			return this.getOrganizationDAO().getOrganizationById(id);
		}

		public Organization getOrganizationByName(String name) {
			return this.getOrganizationDAO().getOrganizationByName(name);
		}

		public Organization getOrganizationByIdPEntityId(String entityId) {

			return getOrganizationDAO().getOrganizationByIdPEntityId(entityId);

		}

		public long getOrgIdByName(String name) {
			return this.getOrganizationDAO().getOrgIdByName(name);
		}

		public Organization getDefaultOrganization() {
			return this.getOrganizationDAO().getDefaultOrganization();
		}

		public boolean isDefaultOrganization(Organization organization) {
			// A null organization is rejected with an exception instead of being reported as not
			// the default.
			if (organization == null) {
				throw new AlarmPointInvalidArgumentException(logString(
						LogMessages.INVALID_CMP_ORG));
			}

			return organization.isDefaultCompany();
		}

		public Organization mergeOrganization(Organization organization) {
			// The caller gets the merged instance returned by the DAO, not the object it passed
			// in.
			Organization result = this.getOrganizationDAO().mergeOrganization(organization);
			// Touch the device names so they are loaded with the merged organization.
			result.getOrgDeviceNames();
			return result;
		}

		public Organization createOrganization() {
			// Builds only an in-memory Organization; the template copying happens later, when
			// saveOrUpdateOrganization sees it as new.
			return new Organization();
		}

		private void setEventDomains(Organization source, Organization target) {
			// Copied domains are linked by name to the script packages of the source organization,
			// loaded by its id.
			List<ScriptPackage> packages = this.getBusinessScriptService().getScriptPackages(source.getId());
			setEventDomains(source, target, packages);
		}

		/**
		 * @return the serviceProviderService
		 */
		public ServiceProviderService getServiceProviderService() {
			return serviceProviderService;
		}

		/**
		 * @param serviceProviderService the serviceProviderService to set
		 */
		public void setServiceProviderService(ServiceProviderService serviceProviderService) {
			this.serviceProviderService = serviceProviderService;
		}

		/**
		 * Builds each new domain from the target and the source domain, then rebuilds its response
		 * configurations from their text, digit and contribution, so the copies belong to the new
		 * domain and none are shared with the source.
		 */
		private void setEventDomains(Organization source, Organization target, List<ScriptPackage> packages) {
			for (EventDomain eventDomain : source.getEventDomains()) {
				EventDomainImpl newDomain = new EventDomainImpl(target, eventDomain);
				Set<ResponseConfiguration> configurations = eventDomain.getResponseConfigurations();
				Set<ResponseConfiguration> configCopies = new HashSet<ResponseConfiguration>();
				for (ResponseConfiguration configuration : configurations) {
					// The first constructor argument is null and the second is the new domain, so
					// each copy is tied to the new domain rather than to the source configuration.
					configCopies.add(new ResponseConfiguration(null, 
							newDomain, configuration.getFullText(), configuration.getShortText(), configuration.getDigit(), configuration.getContribution()));
				}
				newDomain.setResponseConfigurations(configCopies);
				this.setScriptPackage(newDomain, packages);
				target.addEventDomain(newDomain);
			}
		}

		/**
		 * For each message domain of the template, creates a new domain and binds it to the event
		 * domain that has the same name in the target. The target must therefore already hold
		 * copied event domains, which saveOrUpdateOrganization ensures by calling setEventDomains
		 * first.
		 */
		private void copyMessageDomains(Organization organization) {
			Organization defaultCompany = this.getCompanyTemplate();
			for (MessageDomain defaultDomain : this.getMessageDomainService().getMessageDomainsByOrganization(defaultCompany)){
				MessageDomain messageDomain = this.getMessageDomainService().createMessageDomain();
				messageDomain.setName(defaultDomain.getName());
				messageDomain.setDescription(defaultDomain.getDescription());
				messageDomain.setOrganization(organization);
				messageDomain.setEventDomain(organization.getEventDomainByName(defaultDomain.getEventDomain().getName()));
				Collection predicates = new HashSet();
				// The predicates come from the target's event domain, not the template message
				// domain, and each one is wrapped with the new message domain as its owner.
				for(Predicate source : messageDomain.getEventDomain().getPredicates()) {
					predicates.add(new MessageDomainPredicateImpl (source, messageDomain));
				}
				messageDomain.setModifiedPredicates(predicates);
				// Each message domain is saved as soon as it is built, inside the loop.
				this.getMessageDomainService().saveOrUpdateMessageDomain(messageDomain);
			}	
		}

		private void setScriptPackage(EventDomain domain, List<ScriptPackage> packages) {
			// The first package whose name equals the domain's script package name is set, and the
			// loop stops there; when no name matches, the domain keeps whatever package it had.
			for (ScriptPackage sp : packages) {
				if (sp.getName().equals(domain.getScriptPackageName())) {
					domain.setScriptPackage(sp);
					break;
				}
			}
		}

		/**
		 * Creates one DefaultAdministrativeGroupImpl per template group, copying only the name and
		 * description; permission grants are not copied here, because copyPermissionsGrant handles
		 * them as a separate call.
		 */
		public void copyTemplateCompanyRoles(Organization organization) {
			AdministrativeGroup roleCopy = null;
			Organization templateCompany = this.getCompanyTemplate();
			for(AdministrativeGroup templateCompanyRole : templateCompany.getAdminGroups()) {
				roleCopy = new DefaultAdministrativeGroupImpl();
				roleCopy.setName(templateCompanyRole.getName());
				roleCopy.setDescription(templateCompanyRole.getDescription());
				roleCopy.setOrganization(organization);
				organization.addAdminGroup(roleCopy);		
				// This runs inside the loop, so each pass links functions for every group added so
				// far, and the last pass covers them all; functions are found by name, so
				// copyFunctions must already have run.
				copyTemplateCompanyRoleFunctions(organization);
				this.getAccessService().attachAdministrativeGroup(roleCopy);
			}	
		}

		/**
		 * For each template group that has a same-named group in the organization, rebuilds each
		 * grant, pointing it at the organization's group that has the grant target's name. It
		 * depends on copyTemplateCompanyRoles having created groups with the template's names.
		 */
		public void copyPermissionsGrant(Organization organization) {
			Organization templateCompany = getCompanyTemplate();
			for(AdministrativeGroup templateRole : templateCompany.getAdminGroups()) {
				AdministrativeGroup roleCopy = organization.getRoleByName(templateRole.getName());
				if(roleCopy != null) {
					for(AdministrativeGroupPermissionGrant grant : templateRole.getPermissionGrants()) {

						AdministrativeGroup roleTarget = organization.getRoleByName(grant.getTargetAdminGroup().getName());
						AdministrativeGroupPermissionGrant permissionGrant = new AdministrativeGroupPermissionGrant(roleTarget, grant.getPermission());
						roleCopy.addPermissionGrant(permissionGrant);
					}
				}
			}	
		}
		
		private void copyTemplateCompanyRoleFunctions(Organization organization) {

			Organization templateCompany = this.getCompanyTemplate();
			for(AdministrativeGroup templateCompanyRole : templateCompany.getAdminGroups()) {

				// Template groups without a same-named group in the organization are skipped.
				AdministrativeGroup roleCopy = organization.getRoleByName(templateCompanyRole.getName());
				if(roleCopy != null) {

					for(Role copyFunction : templateCompanyRole.getRoles()) {
						// Only functions the organization already holds under the same name are
						// linked; others are left out with no error.
						Role functionCopy =organization.getFunctionByName(copyFunction.getName());
						if(functionCopy != null) {		
							roleCopy.addRole(functionCopy);
						}	
					}
				}	
			}
		}

		private void copyFunctions(Organization source, Organization target) {
			// Each source function is wrapped in a new OrgRoleImpl bound to the target, so the
			// target gets its own role objects.
			for (Role role : source.getFunctions()) {
				target.addFunction(new OrgRoleImpl(target, role));
			}
		}

		private void copyUserLevelProviders(Organization source, Organization target) {
			// Copy UserLevelProviderTypes
			for (OrgUserServiceProvider ulpType : this.getUserLevelProvidersInOrg(source)) {
				OrgUserServiceProvider copy = new OrgUserServiceProvider(ulpType);
				copy.setOrganization(target);
				target.addDeviceType(copy.getDeviceType());
				// This loop sits inside the provider loop, so every source device name is copied
				// once for each provider; with two providers, each name is copied twice, and how
				// repeats are handled is left to addDeviceName.
				for (OrgDeviceName name : source.getOrgDeviceNames()) {
					StandardDeviceName stdDeviceName = name.getStandardDeviceName();
					OrgDeviceName nameCopy = null;
					// Names tied to a standard device name keep that link; the others are built
					// from the target alone.
					if (stdDeviceName != null) {
						nameCopy = new OrgDeviceName(stdDeviceName, target);
					} else {
						nameCopy = new OrgDeviceName(target);
					}
					nameCopy.setDescription(name.getDescription());
					nameCopy.setName(name.getName());
					nameCopy.setLowerName(name.getLowerName());
					nameCopy.setType(name.getType());
					target.addDeviceName(nameCopy);
				}
				target.addUserLevelProvider(copy);
			}
		}

		private List<ScriptPackage> copyScriptPackages(Organization source, Organization target) {
			List<ScriptPackage> clonedScripts = new ArrayList<ScriptPackage>();
			List<ScriptPackage> packages = this.getBusinessScriptService().getScriptPackages(source.getId());
			for (ScriptPackage sp : packages) {
				ScriptPackage newSp = new ScriptPackageImpl();
				newSp.setName(sp.getName());
				newSp.setDescription(sp.getDescription());
				newSp.setOrganization(target);
				newSp.setType(sp.getType());
				this.getBusinessScriptService().saveOrUpdate(newSp);
				for(ScriptPackageVersion version : sp.getVersions()) {
					if (version.getStatus() == ScriptPackageVersionStatus.PRODUCTION) {
						ScriptPackageVersionImpl copy = new ScriptPackageVersionImpl();
						copy.setNotes(version.getNotes());
						copy.setRevision(version.getRevision());
						copy.setScriptPackageName(version.getScriptPackageName());
						copy.setStatus(version.getStatus());
						copy.setVersion(version.getVersion());
						copy.setScriptPackage(newSp);
						this.getBusinessScriptService().saveOrUpdate(copy);
						for (Script script : version.getScripts()) {
							ScriptImpl scriptCopy = new ScriptImpl();
							scriptCopy.setCode(script.getCode());
							scriptCopy.setName(script.getName());
							scriptCopy.setNotes(script.getNotes());
							scriptCopy.setType(script.getType());
							scriptCopy.setScriptPackageVersion(copy);
							this.getBusinessScriptService().saveOrUpdate(scriptCopy);
						}
					}
					
				}
				clonedScripts.add(newSp);
			}
			return clonedScripts;
		}

		private void copyPasswordPolices(Organization source, Organization target) {
			// Every copied field is read from the source policy, so the source must have a
			// password policy.
			OrgPasswordPolicy sourceOrgPasswordPolicy = source.getPasswordPolicy();
			OrgPasswordPolicy targetOrgPasswordPolicy = new OrgPasswordPolicyImpl();
			targetOrgPasswordPolicy.setMinimumSize(sourceOrgPasswordPolicy.getMinimumSize());
			targetOrgPasswordPolicy.setHistorySize(sourceOrgPasswordPolicy.getHistorySize());
			targetOrgPasswordPolicy.setExpiryPeriod(sourceOrgPasswordPolicy.getExpiryPeriod());
			targetOrgPasswordPolicy.setPasswordComplexity(sourceOrgPasswordPolicy.getPasswordComplexity());
			targetOrgPasswordPolicy.setMinimumPasswordAge(sourceOrgPasswordPolicy.getMinimumPasswordAge());
			targetOrgPasswordPolicy.setLockoutThreshold(sourceOrgPasswordPolicy.getLockoutThreshold());
			targetOrgPasswordPolicy.setLockoutDuration(sourceOrgPasswordPolicy.getLockoutDuration());
			targetOrgPasswordPolicy.setLockoutReset(sourceOrgPasswordPolicy.getLockoutReset());
			targetOrgPasswordPolicy.setDisplayLastLogin(sourceOrgPasswordPolicy.isDisplayLastLogin());
			targetOrgPasswordPolicy.setEmailPasswordReset(sourceOrgPasswordPolicy.isEmailPasswordReset());
			target.setPasswordPolicy(targetOrgPasswordPolicy);
		}

		private void copyLDAPServer(Organization source, Organization target) {
			// The LDAP servers are copied only when the source has at least one; otherwise the
			// target's set is left as it was.
			SortedSet<OrgLDAP> sourceOrgLDAPSet = source.getLdaps();
			if (sourceOrgLDAPSet != null && sourceOrgLDAPSet.size() > 0) {
				SortedSet<OrgLDAP> targetOrgLDAPSet = new TreeSet<OrgLDAP>();
				for (OrgLDAP sourceOrgLDAP : sourceOrgLDAPSet) {
					OrgLDAP targetOrgLDAP = new OrgLDAPImpl();
					targetOrgLDAP.setOrganization(target);
					targetOrgLDAP.setName(sourceOrgLDAP.getName());
					targetOrgLDAP.setDescription(sourceOrgLDAP.getDescription());
					targetOrgLDAP.setRankingNumber(sourceOrgLDAP.getRankingNumber());
					targetOrgLDAP.setPrimaryHost(sourceOrgLDAP.getPrimaryHost());
					targetOrgLDAP.setSecondaryHost(sourceOrgLDAP.getSecondaryHost());
					targetOrgLDAP.setPrimaryPort(sourceOrgLDAP.getPrimaryPort());
					targetOrgLDAP.setSecondaryPort(sourceOrgLDAP.getSecondaryPort());
					targetOrgLDAP.setPrimarySecure(sourceOrgLDAP.isPrimarySecure());
					targetOrgLDAP.setSecondarySecure(sourceOrgLDAP.isSecondarySecure());
					targetOrgLDAP.setType(sourceOrgLDAP.getType());
					targetOrgLDAP.setBaseDn(sourceOrgLDAP.getBaseDn());
					targetOrgLDAP.setBindDn(sourceOrgLDAP.getBindDn());
					// The bind credentials are copied along with the connection settings, so the
					// new organization can bind with the same account as the template.
					targetOrgLDAP.setBindPassword(sourceOrgLDAP.getBindPassword());
					targetOrgLDAP.setSearchFilter(sourceOrgLDAP.getSearchFilter());
					targetOrgLDAPSet.add(targetOrgLDAP);
				}
				target.setLdaps(targetOrgLDAPSet);
			}
		}

		private void copyCountries(Organization source, Organization target) {
			// Country objects are shared by reference, whereas languages and time zones get new
			// per-organization join objects.
			for(Country country : source.getCountries()) {
				target.addCountry(country);
			}
		}

		private void copyLanguages(Organization source, Organization target) {
			// Each copy is a new OrgLanguage that points at the same Language object and belongs
			// to the target.
			for(OrgLanguage orgLang : source.getOrgLanguages()) {
				OrgLanguage copyOrgLang = new OrgLanguage();
				copyOrgLang.setOrganization(target);
				copyOrgLang.setLanguage(orgLang.getLanguage());
				target.addOrgLanguage(copyOrgLang);
			}
		}

		private void copyTimezone(Organization source, Organization target) {
			// Each copy is a new OrgTimeZone that points at the same TimeZone object and belongs
			// to the target.
			for(OrgTimeZone orgTimeZone : source.getOrgTimeZones()) {
				OrgTimeZone copyOrgTimeZone = new OrgTimeZone();
				copyOrgTimeZone.setOrganization(target);
				copyOrgTimeZone.setTimeZone(orgTimeZone.getTimeZone());
				target.addOrgTimeZones(copyOrgTimeZone);
			}
		}

		/**
		 * Copies the sites of the source organization into the target organization.
		 * @param source
		 * @param target
		 */
		private void copySite(Organization source, Organization target) {
			for(Site site : source.getSites()) {
				// Each site is rebuilt for the target with a copied address.
				Site copySite = new Site();
				copySite.setName(site.getName());
				copySite.setStatus(site.getStatus());
				copySite.setOrganization(target);
				copySite.setAddress(copyAddress(site.getAddress()));
				// The language and time zone are looked up in the target by name, so copyLanguages
				// and copyTimezone must already have run. saveOrUpdateOrganization also calls this
				// only after the second save.
				copySite.setLanguage(target.getLanguageByName(site.getLanguage().getName()));
				copySite.setTimezone(target.getTimeZoneByName(site.getTimezone().getName()));
				target.addSite(copySite);
			}  
		}

		private Address copyAddress(Address address) {
			// Only the listed fields are copied into a new Address; the country reference is
			// shared, not copied.
			Address copyAddress = new Address();
			copyAddress.setLineOne(address.getLineOne());
			copyAddress.setLineTwo(address.getLineTwo());
			copyAddress.setCityName(address.getCityName());
			copyAddress.setCountry(address.getCountry());
			copyAddress.setRegionName(address.getRegionName());
			copyAddress.setMailCode(address.getMailCode());
			return copyAddress;
		}

		public OrgLanguage getOrgLanguage(long id) {
			return this.getOrganizationDAO().getOrgLanguageById(id);
		}

		/**
		 * @param organization
		 * @return list of OrgLanguage
		 */
		public List<OrgLanguage> getLanguagesInOrg(Organization organization) {
			// The list returned by the DAO is sorted in place with OrgLanguage's default
			// comparator before it is returned.
			List<OrgLanguage> languages = this.getOrganizationDAO().getLanguagesInOrg(organization);
			Collections.sort(languages, OrgLanguage.getDefaultComparator());
			return languages;
		}

		/**
		 * {@inheritDoc}
		 */
		public Map<String, String> getLanguageCodes(Organization organization) {
			// Maps each language code to its name; if two languages share a code, the later one in
			// sorted order wins.
			Map<String, String> languageCodesAndNames = new HashMap<String, String>();
			for (OrgLanguage language : this.getLanguagesInOrg(organization)) {
				languageCodesAndNames.put(language.getCode(), language.getName());
			}
			return languageCodesAndNames;
		}

		/**
		 * {@inheritDoc}
		 */
		public Map<String, Long> getOrgLanguageIds(Organization organization) {
			// Maps each language code to the OrgLanguage id, in the same sorted order as
			// getLanguagesInOrg.
			Map<String, Long> languageCodesAndIds = new HashMap<String, Long>();
			for (OrgLanguage language : this.getLanguagesInOrg(organization)) {
				languageCodesAndIds.put(language.getCode(), language.getId());
			}
			return languageCodesAndIds;
		}

		/**
		 * {@inheritDoc}
		 */
		public Set<OrgLanguage> getLanguagesInAllOrg() {
			return this.getOrganizationDAO().getLanguagesInAllOrg();
		}

		/**
		 * {@inheritDoc}
		 */
		public SortedSet<OrgLanguage> getOrgLanguagesFromLanguages(Set<Language> languages, Organization organization) {
			// Each Language is turned into an OrgLanguage, and languages the organization lacks
			// become unsaved objects. The TreeSet drops entries that compare as equal.
			SortedSet<OrgLanguage> orgLangs = new TreeSet<OrgLanguage>();
			for (Language language : languages) {
				orgLangs.add(getOrgLanguageByLanguage(language, organization));
			}
			return orgLangs;
		}

		private OrgLanguage getOrgLanguageByLanguage(Language language, Organization organization) {
			// When the organization has no OrgLanguage for this language, a new one is built and
			// returned but not saved.
			OrgLanguage orgLang = this.getOrganizationDAO().getOrgLanguageByLanguage(language, organization);
			if(orgLang == null)	{
				orgLang = new OrgLanguage();
				orgLang.setLanguage(language);
				orgLang.setOrganization(organization);
				return orgLang;
			} else {
				return orgLang;
			}	
		}

		/**
		 * {@inheritDoc}
		 */
		public void purgeOrganization(long id) {
			// Loads the organization by id and hands it to the object-based purge.
			Organization organization = this.getOrganization(id);
			purgeOrganization(organization);
		}

		public void purgeOrganization(Organization organization) {
			// The order is: attach, delete the messaging panels, delete the organization, then
			// delete its storage folder by id. A failure to remove the folder is only logged.
			Organization attachedOrganization = this.attachOrganization(organization);
			deleteMessagingPanels(organization);
			this.getOrganizationDAO().deleteOrganization(attachedOrganization);
			deleteEPICFileStorage(organization.getId());
		}

		private void deleteMessagingPanels(Organization organization) {
			// Each panel of the organization is deleted one by one through the custom DAO.
			Collection<CustomMessagingPanel> panels = this.getCustomDAO().getCustomMessagingPanels(organization);
			for (CustomMessagingPanel panel : panels) {
				this.getCustomDAO().deleteCustomMessagingPanel(panel);
			}
		}

		/**
		 * @param id
		 * @param timeZones
		 * @return OrgTimeZone
		 */
		public OrgTimeZone getOrgTimeZoneWithId(String id, SortedSet<OrgTimeZone> timeZones) {
			OrgTimeZone selectOrgTimeZone = null;
			// An empty id or a null set is rejected; a non-numeric id throws NumberFormatException
			// when it is parsed inside the loop.
			if(StringUtility.isEmptyString(id) || timeZones == null) {
				throw new AlarmPointInvalidArgumentException(logString(LogMessages
						.INVALID_SEAR_TIMEZONE));
			}

			for(OrgTimeZone orgTimeZone : timeZones) {
				// For example, id "42" selects the time zone whose id is 42; when no time zone
				// matches, null is returned.
				if(orgTimeZone.getId() == Long.parseLong(id)) {
					selectOrgTimeZone = orgTimeZone;
					break;
				}
			}
			return selectOrgTimeZone;    	
		}

		/**
		 * @param id
		 * @param languages
		 * @return OrgLanguage
		 */
		public OrgLanguage getOrgLanguageWithId(String id, SortedSet<OrgLanguage> languages) {
			OrgLanguage selectOrgLanguage = null;

			// The same rules apply as in getOrgTimeZoneWithId: an empty id or null set throws, a
			// non-numeric id fails when parsed, and a missing match gives null.
			if(StringUtility.isEmptyString(id) || languages == null) {
				throw new AlarmPointInvalidArgumentException(logString(LogMessages
						.INVALID_SEAR_LAN));
			}

			for(OrgLanguage orgLanguage : languages) {
				if(orgLanguage.getId() == Long.parseLong(id)) {
					selectOrgLanguage = orgLanguage;
					break;
				}
			}
			return selectOrgLanguage;    	
		}

		/**
		 * @param organization
		 * @return List of OrgTimeZone
		 */
		public List<OrgTimeZone> getTimeZonesInOrg(Organization organization) {
			List<OrgTimeZone> timezones = this.getOrganizationDAO().getTimeZonesInOrg(organization);
			// The DAO's list is sorted in place with OrgTimeZone's default comparator.
			Collections.sort(timezones, OrgTimeZone.getDefaultComparator());
			return timezones;
		}

		/**
		 * @param organization
		 * @return List of Site
		 */
		public List<Site> getSitesInOrg(Organization organization) {
			return this.getOrganizationDAO().getSitesInOrg(organization);
		}

		public List<Country> getCountriesInOrg(Organization organization) {
			// Reads the countries from the organization object, not the DAO, and sorts a copy so
			// the organization's own set is not reordered.
			List<Country> lists = new ArrayList<Country>(organization.getCountries());
			Collections.sort(lists, Country.getDefaultComparator());
			return lists;
		}

		public Country getCountriesInOrgByCountryCode(Organization organization, String countryCode) {
			return this.getOrganizationDAO().getCountriesInOrgByCountryCode(organization, countryCode);
		}

		public SortedSet<Region> getRegionsInOrg(Organization organization) {
			// The regions end up in a TreeSet, so they follow Region's own ordering; sorting the
			// countries first does not affect the order of the result.
			List<Country> sortedCountries = this.getCountriesInOrg(organization);
			SortedSet<Region> regionsBySortedCountries = new TreeSet<Region>();
			for (Country country : sortedCountries) {
				regionsBySortedCountries.addAll(country.getRegions());
			}
			return regionsBySortedCountries;
		}

		/**
		 * @param organization
		 * @return List of Person
		 */
		public List<Person> getPersonsInOrg(Organization organization, Person person) {
			// The list is filtered in place by what the given person may see, using
			// filterPersonsForView.
			List<Person> persons = this.getOrganizationDAO().getPersonsInOrg(organization);
			this.filterPersonsForView(persons, person);
			return persons;
		}

		/**
		 * @param organization
		 * @return List of Person Ids
		 */
		public List<Long> getPersonIDsInOrg(Organization organization) {
			return this.getOrganizationDAO().getPersonIDsInOrg(organization);
		}

		public List<Person> getPersonsInOrgExcluding(Person person, Organization organization, Person creatingPerson) {
			// The DAO excludes the first person, and the rest is filtered for the creating person.
			List<Person> persons = this.getOrganizationDAO().getPersonsInOrgExcluding(person, organization);
			this.filterPersonsForView(persons, creatingPerson);
			return persons;
		}

		/**
		 * @param personId
		 * @param organization
		 * @return List of Person
		 */
		public List<Person> getPersonsInOrgExcluding(long personId, Organization organization) {
			Person personSrc;        

			try{
				// When no person has this id, the DAO throws, and the catch returns every person
				// in the organization; neither branch filters for a viewer.
				personSrc = getPersonDAO().getPerson(personId);
				return this.getOrganizationDAO().getPersonsInOrgExcluding(personSrc, organization);
			}catch(AlarmPointUserDoesNotExistException ae) {
				return this.getOrganizationDAO().getPersonsInOrg(organization);
			}
		}

		public List<GroupableRecipient> getAvailableGroupsPersonsInOrg(Organization organization, Team group) {
			List<GroupableRecipient> listRecipient = new ArrayList<GroupableRecipient>();

			// Persons and groups of the organization are merged, and then everyone already a
			// member of the given group is removed.
			List<Person> listPerson = this.getOrganizationDAO().getPersonsInOrg(organization);
			List<Team> listGroup = this.getOrganizationDAO().getGroupsInOrg(organization);

			listRecipient.addAll(listPerson);
			listRecipient.addAll(listGroup);
			listRecipient.removeAll(TeamMembership.getFromTeamMembership(group.getMembers()));

			return listRecipient;
		}

		/**
		 * @param organization
		 * @return List of OrgDeviceName
		 */
		public List<OrgDeviceName> getOrgDeviceNames(Organization  organization) {
			return this.getOrganizationDAO().getOrgDeviceNames(organization);  
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getValidOrgDeviceNames(com.mitebex.apex.model.location.Organization)
		 */
		public List<OrgDeviceName> getValidOrgDeviceNames(Organization organization) {
			// Keeps only the device names whose type is among the organization's valid device
			// types, in DAO order.
			final Set<DeviceType> validDeviceTypes = organization.getValidDeviceTypes();
			List<OrgDeviceName> validOrgDeviceNames = new ArrayList<OrgDeviceName>();
			for (OrgDeviceName orgDeviceName : this.getOrgDeviceNames(organization)) {
				if (validDeviceTypes.contains(orgDeviceName.getType())) {
					validOrgDeviceNames.add(orgDeviceName);
				}
			}
			return validOrgDeviceNames;
		}

		/**
		 * @param organization
		 * @param deviceName
		 * @return OrgDeviceName
		 */ 
		public OrgDeviceName getOrgDeviceNameByName(Organization organization, String deviceName) {
			return this.getOrganizationDAO().getOrgDeviceNameByName(organization, deviceName);
		}

		/**
		 * @param organization
		 * @param id
		 * @return OrgDeviceName
		 */
		public OrgDeviceName getOrgDeviceName(Organization organization, Long id) {
			return this.getOrganizationDAO().getOrgDeviceName(organization, id);
		}

		/**
		 * @param organization
		 * @param type
		 * @return List of Org Device Names (filtered)
		 */
		public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization organization, DeviceType type) {
			return this.getOrganizationDAO().getOrgDeviceNamesForDeviceType(organization, type);
		}

		public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType type) {
			return this.getOrganizationDAO().getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(person, type);
		}

		/**
		 * @return the personDAO
		 */
		public PersonDAO getPersonDAO() {
			return personDAO;
		}

		/**
		 * @param personDAO the personDAO to set
		 */
		public void setPersonDAO(PersonDAO personDAO) {
			this.personDAO = personDAO;
		}

		/**
		 * @param organizationDAO the organizationDAO to set
		 */
		public void setOrganizationDAO(OrganizationDAO organizationDAO) {
			this.organizationDAO = organizationDAO;
		}

		/**
		 * @return the organizationDAO
		 */
		public OrganizationDAO getOrganizationDAO() {
			return organizationDAO;
		}

		/**
		 * @return the dateRuleDAO
		 */
		public DateRuleDAO getDateRuleDAO() {
			return dateRuleDAO;
		}

		/**
		 * @param dateRuleDAO the dateRuleDAO to set
		 */
		public void setDateRuleDAO(DateRuleDAO dateRuleDAO) {
			this.dateRuleDAO = dateRuleDAO;
		}

		/**
		 * @return the roleDAO
		 */
		public RoleDAO getRoleDAO() {
			return roleDAO;
		}

		/**
		 * @param roleDAO the roleDAO to set
		 */
		public void setRoleDAO(RoleDAO roleDAO) {
			this.roleDAO = roleDAO;
		}

		/**
		 * @return the holidayService
		 */
		public HolidayService getHolidayService() {
			return holidayService;
		}

		/**
		 * @param holidayService the holidayService to set
		 */
		public void setHolidayService(HolidayService holidayService) {
			this.holidayService = holidayService;
		}

		/**
		 * Return service provider Types in a given organization.
		 * @param organization
		 * @return
		 */
		public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization organization) {
			return this.getOrganizationDAO().getUserLevelProvidersInOrg(organization);
		}

		/**
		 * Return UserLevelProviders in an organization for a given DeviceType
		 * @param organization
		 * @param type
		 * @return Return service provider Types in a given organization.
		 */
		public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization organization, DeviceType type) {
			return this.getOrganizationDAO().getUserLevelProvidersInOrgForDeviceType(organization, type);
		}

		/**
		 * @param organization
		 * @return SortedSet of Coverage
		 */
		public SortedSet<Group> getCoveragesInOrg(Organization organization) {
			return new TreeSet<Group>(this.getOrganizationDAO().getCoveragesInOrg(organization));
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#checkIfLDAPNameExists(Long, java.lang.String, Long)
		 */
		public boolean checkIfLDAPNameExists(Long orgId, String name, Long id) {
			return this.getOrganizationDAO().checkIfLDAPNameExists(orgId, name, id);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#hasLDAPUsers(Long, Long)
		 */
		public boolean hasLDAPUsers(Long orgId, Long id) {
			return this.getOrganizationDAO().hasLDAPUsers(orgId, id);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getPersonsByOrgLDAP(com.mitebex.apex.model.location.OrgLDAP)
		 */
		public Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLdap) {
			return this.getOrganizationDAO().getPersonsByOrgLDAP(orgLdap);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getOrgLDAPByNameInOrg(long, java.lang.String)
		 */
		public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String orgLDAPName) {
			return this.getOrganizationDAO().getOrgLDAPByNameInOrg(orgId, orgLDAPName);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#saveOrUpdateOrgLDAP(OrgLDAP)
		 */
		public void saveOrUpdateOrgLDAP(OrgLDAP orgLDAP){
			this.getOrganizationDAO().saveOrUpdate(orgLDAP);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getOrgLDAP(Organization, long)
		 */
		public OrgLDAP getOrgLDAP(Organization organization, long id) {
			// This never returns null: a missing LDAP server, or one that belongs to another
			// organization, raises AlarmPointRuntimeException with the organization id appended.
			OrgLDAP ldap = this.getOrganizationDAO().getOrgLDAP(id);
			if(ldap != null && ldap.getOrganization().getId() == organization.getId()) {
				return ldap;
			}
			// If no ldap with the given id belongs to the organization
			// throw an AlarmPointRuntimeException.
			throw new AlarmPointRuntimeException(STRINGS[0]+organization.getId());
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#deleteOrgLDAP(com.mitebex.apex.model.location.OrgLDAP) 
		 */
		public void deleteOrgLDAP(OrgLDAP orgLDAP) {
			this.getOrganizationDAO().deleteOrgLDAP(orgLDAP);
		}

		public void deleteAllOrgLDAPById(Organization organization, Collection<Long> checkedItems)  {
			OrgLDAP ldap = null;                
			// Each id goes through getOrgLDAP, so an id from another organization throws and stops
			// the loop; the servers deleted before it stay deleted.
			for(Long  id : checkedItems){
				ldap = this.getOrgLDAP(organization, id);
				if(ldap != null){                               
					getOrganizationDAO().deleteOrgLDAP(ldap);
				}
			}
			// Re-set the ranking order of the list after deleteing the ldaps.
			reorderOrgLDAPList(organization);
		}

		/**
		 * Renumbers the servers 0 to n-1 in their current ranking order; for example ranks 2, 5
		 * and 9 become 0, 1 and 2. Nothing is saved explicitly here.
		 */
		private void reorderOrgLDAPList(Organization organization) {
			int index = 0;  
			List<OrgLDAP> ldapList = this.getOrderedOrgLDAPList(organization);
			for(int i= 0; i<ldapList.size(); i++) {
				OrgLDAP ldap = ldapList.get(i);
				ldap.setRankingNumber(index);
				index++;
			}
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#moveUpOrgLDAP(com.mitebex.apex.model.location.Organization, int)
		 */
		public void moveUpOrgLDAP(Organization organization, int index) {
			// Swaps the ranks of the server at the given position and the one before it, using the
			// positions themselves as rank values. For example, index 2 gets rank 1 and the server
			// at 1 gets rank 2; index 0 or one past the end changes nothing.
			List<OrgLDAP> ldapList = this.getOrderedOrgLDAPList(organization);
			if(index > 0 && index < ldapList.size()) {
				OrgLDAP ldap1 = ldapList.get(index-1);
				OrgLDAP ldap2 = ldapList.get(index);                
				ldap2.setRankingNumber(index-1);
				ldap1.setRankingNumber(index);
			}
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#moveDownOrgLDAP(Organization, int)
		 */
		public void moveDownOrgLDAP(Organization organization , int ldapID) {
			// The parameter is a position in the ordered list, not a server id. The test size -
			// position > 1 allows positions up to size - 2; with 3 servers, position 1 moves down
			// and position 2 does nothing.
			List<OrgLDAP> ldapList = this.getOrderedOrgLDAPList(organization);
			if(ldapID > -1 && ldapList.size() -ldapID > 1) {
				OrgLDAP ldap1 = ldapList.get(ldapID);
				OrgLDAP ldap2 = ldapList.get(ldapID+1);
				ldap1.setRankingNumber(ldapID+1);
				ldap2.setRankingNumber(ldapID);
			}
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#createOrgLDAP(com.mitebex.apex.model.Person)
		 */
		public OrgLDAP createOrgLDAP(Person Person) {
			// A new server gets one more than the highest rank, so the first server of an
			// organization gets -1 + 1 = 0. It is not saved here.
			OrgLDAP orgLdap = new OrgLDAPImpl();
			orgLdap.setOrganization(Person.getOrganization());
			orgLdap.setRankingNumber(this.getHighestLDAPRankingNumber(Person.getOrganization()) +1);
			return orgLdap;
		}

		private int getHighestLDAPRankingNumber(Organization organization){
			List<OrgLDAP> ldapList =  this.getOrderedOrgLDAPList(organization);
			// Starts at -1 so that an organization with no servers yields -1.
			int result = -1;
			for(OrgLDAP ldap:ldapList){
				if(ldap.getRankingNumber() >= result){
					result = ldap.getRankingNumber();
				}
			}
			return result;
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getOrderedOrgLDAPList(com.mitebex.apex.model.location.Organization)
		 */
		public List<OrgLDAP> getOrderedOrgLDAPList(Organization organization) {
			List<OrgLDAP> ldapList = this.getOrgLDAPList(organization.getId());
			// The DAO list is copied before sorting so that the list it returned is not reordered;
			// the sort uses OrgLDAP's natural ordering.
			List<OrgLDAP> ldapListCopy = new ArrayList<OrgLDAP>(ldapList);
			Collections.sort(ldapListCopy);
			return ldapListCopy;
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getOrgLDAPList(long)
		 */
		public List<OrgLDAP> getOrgLDAPList(long organizationId) {
			return this.getOrganizationDAO().getOrgLDAPByOrg(organizationId);
		}

		/**
		 * Each entry of order is a 1-based position in the current ordered list, and entry i gives
		 * that server rank i+1 and saves it. With order {"3","1","2"}, the third server gets rank
		 * 1, the first rank 2 and the second rank 3; a position out of range throws.
		 */
		public void setOrderForOrgLDAP(Organization organization, String[] order){
			List<OrgLDAP> orgLDAPList = this.getOrderedOrgLDAPList(organization);
			for(int i=0; i < order.length; i++) {
				OrgLDAP ldap = orgLDAPList.get(Integer.valueOf(order[i]).intValue() - 1);
				ldap.setRankingNumber(i+1);
				this.saveOrUpdateOrgLDAP(ldap);
			}
		}

		/**
		 * @param organization
		 */
		public void saveOrUpdateOrganization(Organization organization) {
			// The flag is read once and used by both blocks, so the second block runs in the same
			// call that did the copying, even though a save happens in between.
			boolean isNew = organization.isNew();
			/**
			 * A new organization receives copies of the template company's configuration.
			 */
			if (isNew) {
				Organization templateOrganization = this.getCompanyTemplate();
				// The event domains, providers and functions are copied before the first save; the
				// administrative groups come after it because they are attached through the access
				// service and linked to the functions by name.
				setEventDomains(templateOrganization, organization);
				copyUserLevelProviders(templateOrganization, organization);
				copyFunctions(templateOrganization, organization);
				this.getOrganizationDAO().saveOrUpdate(organization);
				copyTemplateCompanyRoles(organization);
				// Message domains and messaging panels look up event domains by name, so they must
				// follow setEventDomains; the panels also read the groups just created.
				copyMessageDomains(organization);
				copyMessagingPanels(organization);
				copyPasswordPolices(templateOrganization, organization);
				copyLDAPServer(templateOrganization, organization);
				copyCountries(templateOrganization, organization);
				copyLanguages(templateOrganization, organization);
				copyTimezone(templateOrganization, organization);
			}
			// Every call saves the organization here, and a new one is saved a second time after
			// its first save above.
			this.getOrganizationDAO().saveOrUpdate(organization);
			if (isNew) {
				Organization defaultOrganization = this.getCompanyTemplate();
				// Sites come after the second save because they look up the copied languages and
				// time zones by name. The storage folder is created last because it is named after
				// the organization id.
				copySite(defaultOrganization, organization);
				createEPICFileStorage(organization.getId());
			}
		}

		private void copyMessagingPanels(Organization organization) {
			Organization defaultCompany = this.getCompanyTemplate();
			Collection<CustomMessagingPanel> panels = this.getCustomDAO().getCustomMessagingPanels(defaultCompany);
			// Every cloned panel is given all the viewable groups of the new organization, not the
			// group set the template panel had.
			Collection<AdministrativeGroup> permissionRoles = getViewableAdministrativeGroupsInOrg(organization);
			for (CustomMessagingPanel panel : panels){
				CustomMessagingPanel clonedPanel = new CustomMessagingPanelImpl();
				clonedPanel.setOrganization(organization);
				// The event domain is matched by name among the organization's copied domains.
				clonedPanel.setEventDomain(organization.getEventDomainByName(panel.getEventDomain().getName()));
				clonedPanel.setRankingNumber(panel.getRankingNumber());
				clonedPanel.setName(panel.getName());
				clonedPanel.setDescription(panel.getDescription());
				clonedPanel.setURI(panel.getURI());
				for (AdministrativeGroup role : permissionRoles) {
					clonedPanel.addRole(role);
				}
				this.getCustomDAO().attachCustomMessagingPanel(clonedPanel);
			}	
		}

		public Map<String, List<OrgDeviceName>> removeDeviceTypes (Collection<DeviceType> deviceTypes, Organization organization) {
			Map<String, List<OrgDeviceName>> dependentDeviceNames = new HashMap<String, List<OrgDeviceName>>();
			// Collects, per type name, every device name of the organization whose type is being
			// removed.
			for(DeviceName orgDeviceName : getDeviceDao().getOrgDeviceNameList(organization)) {
				OrgDeviceName dn = (OrgDeviceName) orgDeviceName;
				if(deviceTypes.contains(dn.getType())) {
					addMapEntry(dependentDeviceNames, dn.getTypeName(), dn);
				}
			}
			// Nothing is removed while any device name still uses one of the types; a null return
			// means the types were taken out of the organization's valid set, and a map lists the
			// names that blocked the removal.
			if(dependentDeviceNames.size() == 0) { 
				organization.getValidDeviceTypes().removeAll(deviceTypes);  
				return null; 
			}
			return dependentDeviceNames;
		}

		private void addMapEntry(Map<String, List<OrgDeviceName>> map, String key, OrgDeviceName orgDeviceName) {
			// A LinkedList is created the first time a key is seen, and later names with the same
			// key are appended to it.
			if (!map.containsKey(key)) {
				List<OrgDeviceName> values= new LinkedList<OrgDeviceName>();
				values.add(orgDeviceName);
				map.put(key, values);
			} else {
				(map.get(key)).add(orgDeviceName);
			}
		}

		public Map<String, List<OrgDeviceName>> removeDeviceType (DeviceType deviceType, Organization organization) {
			// Wraps the single type in a set so the shared removal logic handles it.
			SortedSet<DeviceType> deviceTypeSet = new TreeSet<DeviceType>();
			deviceTypeSet.add(deviceType);
			return removeDeviceTypes(deviceTypeSet, organization);
		}

		public Map<String, List<OrgDeviceName>> removeDeviceTypes (Set<DeviceType> deviceTypeSet, Organization organization)  {
			// The cast makes Java pick the Collection overload; without it the call would resolve
			// to this Set overload again and recurse without end.
			return removeDeviceTypes((Collection<DeviceType>)deviceTypeSet, organization);
		}

		/**
		 * Countries to remove are matched by name and countries to add by id. The method returns a
		 * map from country name to site display names when any removed country is still used by a
		 * site, and then changes nothing. It returns null after saving, or without any change when
		 * either set is null.
		 */
		public Map<String,List> saveOrUpdateCountries(Organization organization, SortedSet<Country> countries){
			Organization attachedOrganization = this.attachOrganization(organization);
			Map<String,List> cannotDelete = new HashMap<String,List>();
			SortedSet<Country> existingCountries = attachedOrganization.getCountries();
			SortedSet<Country> countriesToBeDeleted = new TreeSet<Country>();
			boolean found = false;

			if(existingCountries != null && countries != null) { 
				for(Country country : existingCountries) {
					for(Country newCountry : countries) {
						if(country.getName().equals(newCountry.getName())) {
							// The inner loop only sets the flag, and the else branch below clears
							// it for the next country.
							found = true;
						}
					}
					if(!found) {
						List<String> dependentSites = new ArrayList<String>();
						List<Site> sitesWithCountry = this.getOrganizationDAO().getSitesWithCountry(attachedOrganization, country);
						if (sitesWithCountry != null) {
							for (Site site : sitesWithCountry) {
								dependentSites.add(createSiteDisplayName(site));
							}
						}
						if (!dependentSites.isEmpty()) {
							cannotDelete.put(country.getName(), dependentSites);                                               
						}
						// Every unmatched country is queued, blocked or not, but the queue is used
						// only when no country was blocked.
						countriesToBeDeleted.add(country);
					}else{
						found = false;
					}
				}

				// Checks to see if any country needs to be deleted (removed),
				// but is referenced by site.
				if(!cannotDelete.isEmpty()) {
					return cannotDelete;
				}

				// if no country is referenced by a site, 
				// iterate through all countries that needs to be deleted, and delete them  
				for(Country country : countriesToBeDeleted){
					// Removals are applied to the attached organization before the new countries
					// are added, and one save at the end stores both.
					attachedOrganization.removeCountry(country);
				}

				// Countries selected by the user that are not yet
				// associated with the organization are added to it.
				found = false;
				for(Country newCountry : countries) {
					for(Country existingCoutnry : existingCountries){
						if(newCountry.getId() == existingCoutnry.getId()) {
							found = true;
						}
					}
					if(!found) {
						attachedOrganization.addCountry(newCountry);
					}else{
						found = false;
					}
				}
				this.getOrganizationDAO().saveOrUpdate(attachedOrganization);
			}
			return null;

		}

		/**
		 * Follows the same pattern as the countries, with languages matched by name both ways. A
		 * removed language is blocked by sites or users that use it, and when both exist, the site
		 * names come first in the list with the user names after them. Removed OrgLanguages are
		 * also deleted through the DAO.
		 */
		public Map<String,List> saveOrUpdateOrgLanguages(Organization organization, Set<Language> languages){
			Organization attachedOrganization = this.attachOrganization(organization);
			Map<String,List> cannotDelete = new HashMap<String,List>();
			SortedSet<OrgLanguage> existingOrgLanguages = attachedOrganization.getOrgLanguages();
			SortedSet<OrgLanguage> orgLanguagesToBeDeleted = new TreeSet<OrgLanguage>();
			boolean found = false;

			if(existingOrgLanguages != null && languages != null) {
				for(OrgLanguage existingOrgLanguage : existingOrgLanguages) {
					for(Language newLanguage : languages) {
						if(existingOrgLanguage.getLanguage().getName().equals(newLanguage.getName())) {
							found = true;
						}
					}
					if(!found) {
						List<String> dependentSites = new ArrayList<String>();
						List<String> dependentUsers = new ArrayList<String>();
						List<Site> sitesWithLanguage = this.getOrganizationDAO().getSitesWithOrgLanguage(attachedOrganization, existingOrgLanguage);
						// Users are found by the OrgLanguage alone, while sites are found within
						// the attached organization.
						List<Person> usersWithLanguage = this.getOrganizationDAO().getPersonsWithOrgLanguage(existingOrgLanguage);
						if (sitesWithLanguage != null) {
							for (Site site : sitesWithLanguage) {
								dependentSites.add(createSiteDisplayName(site));
							}
						}
						if (usersWithLanguage != null) {
							for (Person user : usersWithLanguage) {
								dependentUsers.add(createPersonDisplayName(user));
							}
						}
						if (!dependentSites.isEmpty()) {
							dependentSites.addAll(dependentUsers);
							cannotDelete.put(existingOrgLanguage.getLanguage().getName(), dependentSites);
						} else if (!dependentUsers.isEmpty()) {
							cannotDelete.put(existingOrgLanguage.getLanguage().getName(), dependentUsers);
						}
						orgLanguagesToBeDeleted.add(existingOrgLanguage);
					}else{
						found = false;
					}
				}

				// Checks to see if any language needs to be deleted (removed),
				// but is referenced by site or person.
				if(!cannotDelete.isEmpty()) {
					return cannotDelete;
				}

				// if no language is referenced by site or user, 
				// iterate through all languages that needs to be deleted, and delete them
				for(OrgLanguage language : orgLanguagesToBeDeleted){
					attachedOrganization.removeOrgLanguage(language);
					this.getOrganizationDAO().deleteOrgLanguage(language);
				}

				// Languages selected by the user that are not yet
				// associated with the organization are added to it.
				found = false;
				for(Language newLanguage : languages){
					for(OrgLanguage existingOrgLanguage : existingOrgLanguages){
						if(newLanguage.getName().equals(existingOrgLanguage.getLanguage().getName())){
							found = true;
						}
					}
					if(!found) {
						OrgLanguage orgLanguageToAdd = new OrgLanguage();
						orgLanguageToAdd.setOrganization(attachedOrganization);
						orgLanguageToAdd.setLanguage(newLanguage);
						// A new OrgLanguage is saved before it is added to the organization.
						this.getOrganizationDAO().saveOrUpdate(orgLanguageToAdd);
						attachedOrganization.addOrgLanguage(orgLanguageToAdd);
					}else{
						found = false;
					}
				}
			}
			return null;
		}

		/**
		 * Follows the same pattern, with time zones matched by ID both ways and the map keyed by
		 * time zone ID. A removed time zone is blocked by sites, users, coverages or subscriptions
		 * that use it.
		 */
		public Map<String, List> saveOrUpdateOrgTimeZones(Organization organization, Set<TimeZone> timeZones) {
			Organization attachedOrganization = this.attachOrganization(organization);
			Map<String,List> cannotDelete = new HashMap<String, List>();
			SortedSet<OrgTimeZone> existingOrgTimeZones = attachedOrganization.getOrgTimeZones();
			SortedSet<OrgTimeZone> orgTimeZonesToBeDeleted = new TreeSet<OrgTimeZone>();
			boolean found = false;

			if(existingOrgTimeZones != null && timeZones != null) {
				for(OrgTimeZone existingOrgTimeZone : existingOrgTimeZones) {
					for(TimeZone newTimeZone : timeZones) {
						if(existingOrgTimeZone.getTimeZone().getID().equals(newTimeZone.getID())) {
							found = true;
						}
					}
					if(!found) {
						List<String> dependentSites = new ArrayList<String>();
						List<String> dependentUsers = new ArrayList<String>();
						List<String> dependentCoverages = new ArrayList<String>();
						List<String> dependentSubscriptions = new ArrayList<String>();
						List<Site> sitesWithTimeZone = this.getOrganizationDAO().getSitesWithOrgTimeZone(attachedOrganization, existingOrgTimeZone);
						List<Person> usersWithTimeZone = this.getOrganizationDAO().getPersonsWithOrgTimeZone(existingOrgTimeZone);
						List<Group> coveragesWithTimeZone = this.getOrganizationDAO().getCoveragesWithOrgTimeZone(existingOrgTimeZone);
						List<Subscription> subscriptionsWithTimeZone = this.getOrganizationDAO().getSubscriptionsWithOrgTimeZone(existingOrgTimeZone);
						if (sitesWithTimeZone != null) {
							for (Site site : sitesWithTimeZone) {
								dependentSites.add(createSiteDisplayName(site));
							}
						}
						if (usersWithTimeZone != null) {
							for (Person user : usersWithTimeZone) {
								dependentUsers.add(createPersonDisplayName(user));
							}
						}
						if (coveragesWithTimeZone != null) {
							for (Group coverage : coveragesWithTimeZone) {
								dependentCoverages.add(createGroupDisplayName(coverage));
							}
						}
						if (subscriptionsWithTimeZone != null) {
							for (Subscription subscription : subscriptionsWithTimeZone) {
								dependentSubscriptions.add(createSubscriptionDisplayName(subscription));
							}
						}
						// The first non-empty list, in the order sites, users, coverages,
						// subscriptions, collects the later lists. For example, with no sites but
						// users and subscriptions, the map gets the user names followed by the
						// subscription names.
						if (!dependentSites.isEmpty()) {
							dependentSites.addAll(dependentUsers);
							dependentSites.addAll(dependentCoverages);
							dependentSites.addAll(dependentSubscriptions);
							cannotDelete.put(existingOrgTimeZone.getTimeZone().getID(), dependentSites);
						} else if (!dependentUsers.isEmpty()) {
							dependentUsers.addAll(dependentCoverages);
							dependentUsers.addAll(dependentSubscriptions);
							cannotDelete.put(existingOrgTimeZone.getTimeZone().getID(), dependentUsers);
						} else if (!dependentCoverages.isEmpty()) {
							dependentCoverages.addAll(dependentSubscriptions);
							cannotDelete.put(existingOrgTimeZone.getTimeZone().getID(), dependentCoverages);
						} else if (!dependentSubscriptions.isEmpty()) {
							cannotDelete.put(existingOrgTimeZone.getTimeZone().getID(), dependentSubscriptions);
						}
						orgTimeZonesToBeDeleted.add(existingOrgTimeZone);
					}else{
						found = false;
					}
				}

				// Checks to see if any timezone needs to be deleted (removed),
				// but is referenced by site, person, coverage or subscription.
				if(!cannotDelete.isEmpty()) {
					return cannotDelete;
				}

				// if no timezone is referenced,
				// iterate through all timezones that needs to be deleted, and delete them
				for(OrgTimeZone timezone : orgTimeZonesToBeDeleted){
					attachedOrganization.removeOrgTimeZones(timezone);
					this.getOrganizationDAO().deleteOrgTimeZone(timezone);
				}

				// Timezones selected by the user that are not yet
				// associated with the organization are added to it.
				found = false;
				for(TimeZone newTimeZone : timeZones){
					for(OrgTimeZone existingOrgTimeZone : existingOrgTimeZones){
						if(newTimeZone.getID().equals(existingOrgTimeZone.getTimeZone().getID())){
							found = true;
						}
					}
					if(!found) {
						OrgTimeZone orgTimeZoneToAdd = new OrgTimeZone();
						orgTimeZoneToAdd.setOrganization(attachedOrganization);
						orgTimeZoneToAdd.setTimeZone(newTimeZone);
						attachedOrganization.addOrgTimeZones(orgTimeZoneToAdd);
						this.getOrganizationDAO().saveOrUpdate(orgTimeZoneToAdd);
					}else{
						found = false;
					}
				}
			}
			return null;

		}

		/**
		 * Standard holidays, and holidays not yet in the organization, are saved through the
		 * holiday service and wrapped in a new OrgHoliday; any other holiday is taken to be one of
		 * the organization's OrgHolidays and is cast. Old holidays missing from the new set are
		 * then removed and the new set is added. The return value is null in every case.
		 */
		public Map<String, List> saveOrUpdateOrgHolidays(Organization organization, Collection<Holiday> holidays) {
			ensureValidParameter(organization);
			ensureValidParameter(holidays);
			Organization attachedOrg = this.attachOrganization(organization);
			SortedSet<OrgHoliday> oldOrgHolidays = attachedOrg.getHolidays();
			Set<OrgHoliday> savedOrgHolidays = new HashSet<OrgHoliday>(holidays.size());
			for(Holiday newHoliday: holidays) {
				// Both the contains check here and the one below rely on how OrgHoliday compares
				// and tests equality.
				if(newHoliday.isTypeStandardHoliday() || oldOrgHolidays.contains(newHoliday) == false) {
					getHolidayService().saveOrUpdateHoliday(newHoliday);
					OrgHoliday orgHoliday = new OrgHoliday(newHoliday);
					orgHoliday.setOrganization(attachedOrg);
					savedOrgHolidays.add(orgHoliday);
				} else {
					savedOrgHolidays.add((OrgHoliday)newHoliday);
				}
			}
			if(oldOrgHolidays.size() > 0) {
				// Removing through the iterator lets entries come out of the organization's own
				// sorted set while it is being walked.
				for(Iterator<OrgHoliday> it=oldOrgHolidays.iterator(); it.hasNext(); ) {
					if(savedOrgHolidays.contains((OrgHoliday)it.next()) == false) {
						it.remove();
					}
				}
			}
			for(OrgHoliday orgHoliday : savedOrgHolidays) {
				attachedOrg.addHoliday(orgHoliday);
			}
			return null;
		}

		/**
		 * Follows the same pattern as the countries, with clusters matched by name both ways. A
		 * removed cluster is blocked only by sites that use it, and the map is keyed by cluster
		 * name.
		 */
		public Map<String, List> saveOrUpdateOrgClusters(Organization organization, Set<Cluster> clusters) {
			Organization attachedOrganization = this.attachOrganization(organization);
			Map<String,List> cannotDelete = new HashMap<String,List>();
			Set<OrgCluster> existingOrgClusters = attachedOrganization.getOrgClusters();
			Set<OrgCluster> orgClustersToBeDeleted = new HashSet<OrgCluster>();
			boolean found = false;

			if(existingOrgClusters != null && clusters != null) {
				for(OrgCluster existingOrgCluster : existingOrgClusters) {
					for(Cluster newCluster : clusters) {
						if(existingOrgCluster.getCluster().getName().equals(newCluster.getName())) {
							found = true;
						}
					}
					if(!found) {
						List<String> dependentSites = new ArrayList<String>();
						List<Site> sitesWithCluster = this.getOrganizationDAO().getSitesWithOrgCluster(attachedOrganization, existingOrgCluster);
						if (sitesWithCluster != null) {
							for (Site site : sitesWithCluster) {
								dependentSites.add(createSiteDisplayName(site));
							}
						}
						if (!dependentSites.isEmpty()) {
							cannotDelete.put(existingOrgCluster.getCluster().getName(), dependentSites);
						}
						orgClustersToBeDeleted.add(existingOrgCluster);
					}else{
						found = false;
					}
				}

				// Checks to see if any cluster needs to be deleted (removed),
				// but is referenced by site.
				if(!cannotDelete.isEmpty()) {
					return cannotDelete;
				}

				// if no cluster is referenced by site,
				// iterate through all clusters that needs to be deleted, and delete them
				for(OrgCluster cluster : orgClustersToBeDeleted){
					attachedOrganization.removeOrgClusters(cluster);
					this.getOrganizationDAO().deleteOrgCluster(cluster);
				}

				// Clusters selected by the user that are not yet
				// associated with the organization are added to it.
				found = false;
				for(Cluster newCluster : clusters){
					for(OrgCluster existingOrgCluster : existingOrgClusters){
						if(newCluster.getName().equals(existingOrgCluster.getCluster().getName())){
							found = true;
						}
					}
					if(!found) {
						OrgCluster orgClusterToAdd = new OrgCluster();
						orgClusterToAdd.setOrganization(attachedOrganization);
						orgClusterToAdd.setCluster(newCluster);
						attachedOrganization.addOrgClusters(orgClusterToAdd);
						this.getOrganizationDAO().saveOrUpdate(orgClusterToAdd);
					}else{
						found = false;
					}
				}
			}
			return null;

		}

		/**
		 * The result is the site prefix constant followed by the site name; the user, group and
		 * subscription helpers below build their names the same way from their own prefixes.
		 */
		private String createSiteDisplayName(Site site){
			StringBuilder builder = new StringBuilder();
			builder.append(SITE).append(site.getName());
			return builder.toString();
		}

		private String createPersonDisplayName(Person person){
			StringBuilder builder = new StringBuilder();
			builder.append(USER).append(person.getDisplayName());
			return builder.toString();
		}

		private String createGroupDisplayName(Group group){
			StringBuilder builder = new StringBuilder();
			builder.append(GROUP).append(group.getDisplayName());
			return builder.toString();
		}

		private String createSubscriptionDisplayName(Subscription subscription){
			StringBuilder builder = new StringBuilder();
			builder.append(SUBSCRIPTION).append(subscription.getName());
			return builder.toString();
		}

		public List<OrgRole> getRolesInOrg(Organization organization){
			return this.getOrganizationDAO().getRolesInOrg(organization);
		}

		/**
		 * Returns all roles in the organization not included in the getAccessService().getFilteredRoles() list.
		 * 
		 * @param organization
		 * @return All roles except filtered roles in organization template.
		 */
		public List<OrgRole> getVisibleRolesInOrg(Organization organization) {
			// Hides any role whose name is in the access service's filtered list. When the license
			// allows only one organization, it also hides roles whose names start with the
			// service-provider prefix.
			List<OrgRole> visibleRoles = new ArrayList<OrgRole>(getRolesInOrg(organization).size());
			boolean isOnlyOneORG = isOnlyOneOrg();
			for (OrgRole oneOrgRole : getRolesInOrg(organization)) {
                if (!getAccessService().getFilteredRoles().contains(oneOrgRole.getName())) {
                	if (!(oneOrgRole.getName().startsWith(SERVICE_PROVIDER_ROLES_PREFIX) && isOnlyOneORG)) {
                		visibleRoles.add(oneOrgRole);
                	}
                }
            }
			return visibleRoles;
		}

		public Collection<AdministrativeGroup> getFilteredAdministrativeGroupsInOrg(Collection<AdministrativeGroup> targetAdministrativeGroups, 
				String permission, Organization organization) {
			// A null or empty input gives a new empty list.
			if (targetAdministrativeGroups == null || targetAdministrativeGroups.isEmpty()) {
				return new ArrayList<AdministrativeGroup>();
			}

			Collection<AdministrativeGroup> roles = getViewableAdministrativeGroupsInOrg(organization);
			Collection<AdministrativeGroup> returnRoles = new ArrayList<AdministrativeGroup>();

			// Collects, from the organization's viewable groups, those that some target group
			// holds the given permission over; each group appears once, in the order it is first
			// found.
			for (AdministrativeGroup role : targetAdministrativeGroups) { 
				for (AdministrativeGroup allowedRole : role.getAdminGroupsWithPermission(roles, permission)) {
					if (!returnRoles.contains(allowedRole)) {
						returnRoles.add(allowedRole);
					}
				}
			}

			return returnRoles;
		}

		public Collection<AdministrativeGroup> getViewableAdministrativeGroupsInOrg(Organization organization) {
			// Entries are removed in place from the collection the DAO returned.
			Collection<AdministrativeGroup> rolesInOrg = getAllAdministrativeGroupsInOrg(organization);
			// Remove those groups that are disallowed for administrative assignment.
			for (Iterator<AdministrativeGroup> it = rolesInOrg.iterator(); it.hasNext(); ){
				AdministrativeGroup group = (AdministrativeGroup) it.next();
				// Super-admin and company-admin groups are always dropped. The group named by
				// STRINGS[2] stays only when the license is multi-tenant and the organization is
				// the default company. Service-provider groups are dropped under a
				// one-organization license.
				if (group.isSuperAdmin() || 
						group.isCompanyAdmin() || 
						(group.getName().equals(STRINGS[2]) && 
								(!this.licenseService.getLicenseComponentRegistry().isMultiTenantLicense() || !organization.isDefaultCompany()))
								|| isServiceProviderRoleWithOneOrgLicense(group)) {
					it.remove();
				}
			}
			return rolesInOrg;
		}

		private boolean isOnlyOneOrg() {
			// True when the NUMBER_OF_ORGS license has the value 1.
			return this.getLicenseComponentRegistry().getLicense(LicensedComponent.NUMBER_OF_ORGS).getValue() == 1;
		}

		private boolean isServiceProviderRoleWithOneOrgLicense(AdministrativeGroup group) {
			return (group.getName().startsWith(SERVICE_PROVIDER_ROLES_PREFIX) && isOnlyOneOrg()) ? true : false;
		}

		public Collection<AdministrativeGroup> getAllAdministrativeGroupsInOrg(Organization organization) {
			return this.getOrganizationDAO().getAdministrativeGroupsInOrg(organization);
		}

		public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization organization, Collection<String> roleIds) {
			Collection<AdministrativeGroup> returnRoles = new HashSet<AdministrativeGroup>();
			// The ids are parsed to Long, so a non-numeric id throws; matching is done against the
			// organization object's groups, not the DAO.
			Collection<Long> longIds = getLongIds(roleIds);
			for (AdministrativeGroup role : organization.getAdminGroups()) {
				if (longIds.contains(role.getId())) {
					returnRoles.add(role);
				}
			}
			return returnRoles;
		}

		/**
		 * {@inheritDoc}
		 */
		public List<RecipientDescription> findWithMatchingTerm(Person person, String match, int numResults) {
			return this.getOrganizationDAO().findWithMatchingTerm(person, match, numResults);
		}

		/**
		 * @param role
		 * @param organization
		 */
		public Collection<AdministrativeGroup> getOtherAdministrativeGroupsInOrg(AdministrativeGroup role, Organization organization) {
			Collection<AdministrativeGroup> roles = getViewableAdministrativeGroupsInOrg(organization);
			// Every group with the same name as the given one is removed, not just that one
			// instance.
			removeByName(roles, role);
			return roles;
		}

		/**
		 * Removes every group with the same name as the given role.
		 * @param roles
		 * @param role
		 */
		private void removeByName(Collection<AdministrativeGroup> roles, AdministrativeGroup role) {
			if (roles != null) {
				Iterator<AdministrativeGroup> roleIter = roles.iterator();
				while (roleIter.hasNext()) {
					AdministrativeGroup next = roleIter.next();
					if (next.getName().equals(role.getName())) {
						roleIter.remove();
					}
				}   
			}
		}

		/**
		 * @param organization
		 */
		public List<Holiday> getHolidaysInOrg(Organization organization) {
			return this.getOrganizationDAO().getHolidaysInOrg(organization);
		}
		
		public List<Holiday> getHolidaysInOrgWithCountry(Organization organization, Country country) {
			return this.getOrganizationDAO().getHolidaysInOrgWithCountry(organization, country);
		}

		public void addStandardHolidaysToOrg(Organization organization, List<String> ids) {
			// Each id is handled on its own. A bad number or a DAO error is printed and skipped,
			// so with ids "5", "x" and "7", holidays 5 and 7 are added. The organization is saved
			// once, after the loop.
			for(String id : ids) {
				try {
					long holidayId = Long.parseLong(id);
					Holiday holiday = dateRuleDAO.getStandardHoliday(holidayId);
					if(holiday != null) {
						organization.addHoliday(holiday);
					}
				} catch(DataAccessException dae) {
					dae.printStackTrace();
				} catch(NumberFormatException nfe) {
					nfe.printStackTrace();
				}

			}
			getOrganizationDAO().saveOrUpdate(organization);
		}

		public void removeHolidaysFromOrg(Organization organization, List<String> ids) {
			// Follows the same per-id pattern as the add: errors are printed and skipped, unknown
			// ids are ignored, and there is one save at the end.
			for(String id : ids) {
				try {
					long orgHolidayId = Long.parseLong(id);
					OrgHoliday oh = (OrgHoliday) organizationDAO.getOrgHoliday(orgHolidayId);
					if(oh != null) {
						organization.removeHoliday(oh);
					}
				} catch(DataAccessException dae) {
					dae.printStackTrace();
				} catch(NumberFormatException nfe) {
					nfe.printStackTrace();
				}

			}
			getOrganizationDAO().saveOrUpdate(organization);
		}

		/**
		 * @param organization
		 */
		public List<Holiday> getCustomHolidaysInOrg(Organization organization) {
			return this.getOrganizationDAO().getCustomHolidaysInOrg(organization);
		}

		public void addCustomHolidaysToOrg(Organization organization, List<String> ids) {
			// Follows the same pattern for custom holidays, which are added as Holiday objects.
			for(String id : ids) {
				try {
					long holidayId = Long.parseLong(id);
					CustomHoliday holiday = dateRuleDAO.getCustomHoliday(holidayId);
					if(holiday != null) {
						organization.addHoliday((Holiday) holiday);
					}
				} catch(DataAccessException dae) {
					dae.printStackTrace();
				} catch(NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
			getOrganizationDAO().saveOrUpdate(organization);
		}


		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#getAvailableSchedulePersons(com.mitebex.apex.model.location.Organization, com.mitebex.apex.model.time.CoverageTimeframe, com.mitebex.apex.model.Person)
		 */
		public List<Person> getAvailableSchedulePersons(Organization organization, CoverageTimeframe ct, Person currentUser) {
			List<Person> persons = getPersonsInOrg(organization, currentUser);
			if(ct == null || ct.getId() <= 0) { // Then this is a new schedule and therefore there are no scheduled users.
				return persons;
			}

			// Removes the current workers from the visible persons, leaving only those who can
			// still be scheduled.
			persons.removeAll(ct.getWorkers());
			return persons; //Now we have all the to-schedule users.
		}

		public List<Recipient> getAllRecipientsInOrg(Organization organization, Person person) {
			// Recipients that are not persons are kept; persons are dropped with the same test
			// filterPersonsForView uses.
			List<Recipient> recipients = this.getOrganizationDAO().getAllRecipientsInOrg(organization);
			for (Iterator<Recipient> iterator = recipients.iterator(); iterator.hasNext(); ) {
				Recipient recipient = (Recipient)iterator.next();
				if (recipient.getCategory().equals(RecipientCategory.PERSON)) {
					Person recipientPerson = (Person)recipient;
					// Since && binds tighter than ||, the test reads: (super admin and not company
					// admin) or (none of use, view and edit permission over that person). A plain
					// user over whom the viewer has only view permission is kept.
					if ((recipientPerson.isSuperAdmin() && !recipientPerson.isCompanyAdmin()
							|| !person.hasUseAdminGroupPermission(recipientPerson) 
							&& !person.hasViewAdminGroupPermission(recipientPerson) 
							&& !person.hasEditAdminGroupPermission(recipientPerson))) {
						iterator.remove();
					}
				}
			}
			return recipients;
		}

		/**
		 * @return the deviceDao
		 */
		public DeviceDAO getDeviceDao() {
			return deviceDao;
		}

		/**
		 * @param deviceDao the deviceDao to set
		 */
		public void setDeviceDao(DeviceDAO deviceDao) {
			this.deviceDao = deviceDao;
		}

		public void addCustomAttributeCategory(String organizationId, String name) {
			this.organizationDAO.addCustomAttributeCategory(organizationId, name);

		}

		public void removeCustomAttributeCategory(String organizationId, String name) {
			this.organizationDAO.removeCustomAttributeCategory(organizationId, name);
		}

		public void addCustomAttributeCategory(String organizationId, CustomAttributeCategory category) {
			this.organizationDAO.addCustomAttributeCategory(organizationId, category);
		}
		
		public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long organizationId, String category) {
			return getOrganizationDAO().getCustomAttributeCategoryByExternalKey(organizationId, category);
		}
		
		public Attribute getCustomAttributeByExternalKey(long organizationId, String customAtt) {
			return getOrganizationDAO().getCustomAttributeByExternalKey(organizationId, customAtt);
		}
		
		public CustomField getCustomFieldByExternalKey(long organizationId, String customField) {
			return getOrganizationDAO().getCustomFieldByExternalKey(organizationId, customField);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#removeCustomField(java.lang.String, java.lang.String)
		 */
		public void removeCustomField(String organizationId, String name) {
			this.organizationDAO.removeCustomField(organizationId, name);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#removeCustomFields(java.lang.String, java.util.Collection)
		 */
		public Map<String, String> removeCustomFields(String organizationId, Collection<String> names) {
			return this.organizationDAO.removeCustomFields(organizationId, names);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#addCustomField(java.lang.String, com.mitebex.apex.model.CustomField)
		 */
		public void addCustomField(String organizationId, CustomField customField) {
			this.organizationDAO.addCustomField(organizationId, customField);

		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#addCustomField(java.lang.String, com.mitebex.apex.model.CustomField, java.util.Collection)
		 */
		public void addCustomField(String organizationId, CustomField customField, Collection<String> transientData) {
			this.organizationDAO.addCustomField(organizationId, customField, transientData);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#getCustomField(java.lang.String, java.lang.String)
		 */
		public CustomField getCustomField(String organizationId, String name) {
			return this.organizationDAO.getCustomField(organizationId, name);
		}

		/**
		 * @param persons
		 * @param person
		 */
		private void filterPersonsForView(Collection<Person> persons, Person person) {
			// A null collection is left alone; the viewing person must not be null, and the list
			// is changed in place.
			if (persons == null) {
				return;
			}
			for (Iterator<Person> iterator = persons.iterator(); iterator.hasNext(); ) {
				Person recipientPerson = (Person)iterator.next();
				if ((recipientPerson.isSuperAdmin() && !recipientPerson.isCompanyAdmin()
						|| !person.hasUseAdminGroupPermission(recipientPerson) 
						&& !person.hasViewAdminGroupPermission(recipientPerson) 
						&& !person.hasEditAdminGroupPermission(recipientPerson))) {
					iterator.remove();
				}
			}
		}

		/**
		 * @return the subscriptionDAO
		 */
		public SubscriptionDAO getSubscriptionDAO() {
			return subscriptionDAO;
		}

		/**
		 * @param subscriptionDAO the subscriptionDAO to set
		 */
		public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
			this.subscriptionDAO = subscriptionDAO;
		}

		/**
		 * @return the administrativeGroupDAO
		 */
		public AdministrativeGroupDAO getAdministrativeGroupDAO() {
			return administrativeGroupDAO;
		}

		/**
		 * @param administrativeGroupDAO the administrativeGroupDAO to set
		 */
		public void setAdministrativeGroupDAO(AdministrativeGroupDAO administrativeGroupDAO) {
			this.administrativeGroupDAO = administrativeGroupDAO;
		}

		/**
		 * Resolves languages and time zones by name and countries by id for the lookups below.
		 */
		private LocaleDAO localeDAO;

		public LocaleDAO getLocaleDAO() {
			return localeDAO;
		}

		public void setLocaleDAO(LocaleDAO localeDAO) {
			this.localeDAO = localeDAO;
		}

		/**
		 * @return the accessService
		 */
		public AccessService getAccessService() {
			return accessService;
		}

		/**
		 * @param accessService the accessService to set
		 */
		public void setAccessService(AccessService accessService) {
			this.accessService = accessService;
		}        

		/**
		 * @return the customDAO
		 */
		public CustomDAO getCustomDAO() {
			return customDAO;
		}

		/**
		 * @param customDAO the customDAO to set
		 */
		public void setCustomDAO(CustomDAO customDAO) {
			this.customDAO = customDAO;
		}

		/**
		 * @return the resourceDAO
		 */
		public ResourceDAO getResourceDAO() {
			return resourceDAO;
		}

		/**
		 * @param resourceDAO the resourceDAO to set
		 */
		public void setResourceDAO(ResourceDAO resourceDAO) {
			this.resourceDAO = resourceDAO;
		}           

		public ArrayList<String> removeEventDomains(String organizationId, Collection<String> eventDomains) {
			// For each named domain, its integration services are deleted first and the checks
			// follow, so those services are removed even when the domain itself is kept. A domain
			// is removed only when no check matches; otherwise the first matching reason is added
			// to the returned list, which is empty when every domain was removed.
			ensureValid();

			Organization organization = this.getOrganization(Long.parseLong(organizationId));
			int procRefCnt;
			ArrayList<String> scriptPackageErrors = new ArrayList<String>();
			IntegrationManagementService managementService = this.getIntegrationManagementService();
			for (String eventDomain : eventDomains) {
				EventDomain domain = organization.getEventDomain(eventDomain);
				// This counts the resource items that refer to the domain; any count above zero
				// blocks the removal.
				procRefCnt = getResourceDAO().getResourceItemDetailCountByDomain(domain);
				Collection<String> serviceIds = new ArrayList<String>();
				for (IntegrationService service : managementService.getIntegrationServicesForDomain(domain)) {
					serviceIds.add(String.valueOf(service.getId()));
				}
				managementService.deleteIntegrationServices(serviceIds, organization.getId());
				if (domain.hasSubscriptionDomains()) {
					scriptPackageErrors.add(logString(LogMessages.INVALID_RMOV_ED, domain.getName()));
				} else if (domain.hasMessageDomains()) {
					scriptPackageErrors.add(logString(LogMessages.INVALID_RMOV_MD, domain.getName()));
				} else if (domain.hasCustomMessagingPanels()) {
					scriptPackageErrors.add(logString(LogMessages.INVALID_RMOV_CR, domain.getName()));
				} else if (procRefCnt > 0) {
					scriptPackageErrors.add(logString(LogMessages.INVALID_RMOV_PR, domain.getName()));
				} else if (this.subscriptionDAO.countActiveMessagesInDomain(domain.getId()) > 0) {
					scriptPackageErrors.add(logString(LogMessages.INVALID_RMOV_EV, domain.getName()));
				} else {
					getSubscriptionDAO().removeEventDomain(domain);
				}
			}
			return scriptPackageErrors;
		}

		public void setDefaultEventDomain(String organizationId, EventDomain eventDomain) {
			subscriptionDAO.setDefaultEventDomain(organizationId, eventDomain);

		}

		public void deleteOrgDeviceNames(String organizationId, Collection<String> deviceNames) {
			// Devices that use the names are deleted first, then the names themselves through the
			// DAO, and finally the names are removed from the loaded organization object.
			getDeviceDao().deleteDevicesForOrgDeviceName(organizationId, deviceNames);
			Organization organization = this.getOrganizationDAO().getOrganizationById(Long.parseLong(organizationId));
			this.getOrganizationDAO().cascadeRemoveOrgDeviceNames(deviceNames);
			organization.removeOrgDeviceNames(deviceNames);
		}

		public List<Object> registerRequired() {
			// These six DAOs are the ones listed as required; the services and other DAOs are not
			// in this list.
			return createRequiredList(new Object[] {this.getOrganizationDAO(),
					this.getDateRuleDAO(), this.getPersonDAO(), this.getDeviceDao(), this.getRoleDAO(), this.getSubscriptionDAO()});
		}

		public int getSystemOrganizationCount() {
			return this.getOrganizationDAO().getSystemOrganizationCount();
		}


		public boolean checkIfCompanyNameExists(String companyName, Long orgId){
			return this.getOrganizationDAO().checkIfCompanyNameExists(companyName, orgId);
		}

		public boolean checkIfOrgDeviceNameNameExists(String orgDeviceName, DeviceType deviceType, Long orgId){
			return this.getOrganizationDAO().checkIfOrgDeviceNameNameExists(orgDeviceName, deviceType, orgId);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#getDuplicateDeviceCustomFieldNames(java.lang.Long)
		 */
		@Override
		public List<String> getDuplicateDeviceCustomFieldNames(Long orgId) {
			return this.getOrganizationDAO().getDuplicateDeviceCustomFieldNames(orgId);
		}

		public OrgLanguage getOrgLanguageByOrgIdName(long organizationId, String orgLanguageName) {
			// A null name, or a name with no matching Language, gives null.
			if (orgLanguageName != null) {
				Language language = this.getLocaleDAO().getLanguageByName(orgLanguageName);
				if (language == null) {
					return null;
				}
				return (this.getOrganizationDAO().getOrgLanguageByLanguage(language, this.getOrganization(organizationId)));
			}
			return null;
		}

		public OrgTimeZone getOrgTimeZoneByOrgIdName(long organizationId, String orgTimeZoneName) {
			return getOrgTimeZoneByOrgIdName(organizationId, orgTimeZoneName, true);	
		}

		public OrgTimeZone getOrgTimeZoneByOrgIdNameIgnoreCase(long organizationId, String orgTimeZoneName) {
			return getOrgTimeZoneByOrgIdName(organizationId, orgTimeZoneName, true);
		}

		/**
		 * The flag picks between the case-insensitive and the exact locale DAO lookup; a null name
		 * or an unknown zone gives null.
		 */
		private OrgTimeZone getOrgTimeZoneByOrgIdName(long organizationId, String orgTimeZoneName, 
				boolean ignoreCase) {
			if (orgTimeZoneName != null) {
				TimeZone timezone = ignoreCase ? this.getLocaleDAO().getTimezoneByNameIgnoreCase(orgTimeZoneName) :
					this.getLocaleDAO().getTimezoneByName(orgTimeZoneName);
				if (timezone != null) {
					return (this.getOrganizationDAO().getOrgTimeZoneByTimeZone(timezone, this.getOrganization(organizationId)));

				}
			}
			return null;
		}

		/**
		 * The lookup matches the name exactly.
		 */
		public TimeZone getTimeZoneByName(String timeZoneName) {
			return getTimeZoneByName(timeZoneName, false);	
		}

		/**
		 * The lookup ignores case.
		 */
		public TimeZone getTimeZoneByNameIgnoreCase(String timeZoneName) {
			return getTimeZoneByName(timeZoneName, true);
		}

		private TimeZone getTimeZoneByName(String timeZoneName, 
				boolean ignoreCase) {
			if (timeZoneName != null) {
				TimeZone timezone = ignoreCase ? this.getLocaleDAO().getTimezoneByNameIgnoreCase(timeZoneName) :
					this.getLocaleDAO().getTimezoneByName(timeZoneName);
				if (timezone == null) {
					return null;
				}
				return timezone;
			}
			return null;
		}
                
       public void saveOrUpdateDomain(EventDomainImpl eventDomainImpl){
            this.getOrganizationDAO().saveOrUpdateDomain(eventDomainImpl);
        }

		public List<CustomPage> getCustomPagesInOrg(Organization organization) {
			return this.getOrganizationDAO().getCustomPagesInOrg(organization);
		}

		private Collection<Long> getLongIds(Collection<String> roleIds) {
			// Long.valueOf throws on a non-numeric id, and the HashSet drops repeated ids.
			Collection<Long> longIds = new HashSet<Long>();
			for (String roleId : roleIds) {
				longIds.add(Long.valueOf(roleId));
			}
			return longIds;
		}

		/**
		 * Adds the standard holidays of the site's country to the organization,
		 * unless another site of the organization already has that country.
		 * @param organization
		 * @param site
		 */
		@Override
		public void addStandardHolidaysFromSite(Organization organization, Site site) {
			/*  First, look for other Sites in the same Country. */
			boolean found = false;
			// Sites are compared by country id. The given site must not already be among the
			// organization's sites, or it would match itself and no holidays would be added.
			for (Site orgSite : organization.getSites()) {
				if (site.getCountryId() == orgSite.getCountryId()) {
					found = true;
					break;
				}
			}
			if (!found) {
				// The country is looked up by its id as a string, and the holiday search returns
				// only its standard holidays.
				Country country = this.getLocaleDAO().getCountryById(String.valueOf(site.getCountryId()));
				List<Holiday> sh = getHolidayService().searchHolidays(country, HolidaySearchType.STANDARD_ONLY.toString());
				for (Holiday hol : sh) {
					OrgHoliday ohol = new OrgHoliday(hol);
					// Each standard holiday is wrapped in an OrgHoliday that belongs to the
					// organization before being added.
					ohol.setOrganization(organization);
					organization.addHoliday(ohol);
				}
			}
		}

		public IntegrationManagementService getIntegrationManagementService() {
			return integrationManagementService;
		}

		public void setIntegrationManagementService(IntegrationManagementService integrationManagementService) {
			this.integrationManagementService = integrationManagementService;
		}

		public BusinessScriptService getBusinessScriptService() {
			return businessScriptService;
		}

		public void setBusinessScriptService(BusinessScriptService businessScriptService) {
			this.businessScriptService = businessScriptService;
		}

		/**
		 * This is the organization that saveOrUpdateOrganization and its copy helpers take every
		 * copied setting from.
		 */
		public Organization getCompanyTemplate() {
			return this.getOrganizationDAO().getCompanyTemplate();
		}


		/**
		 * @return the messageDomainService
		 */
		public MessageDomainService getMessageDomainService() {
			return messageDomainService;
		}

		/**
		 * @param messageDomainService the messageDomainService to set
		 */
		public void setMessageDomainService(MessageDomainService messageDomainService) {
			this.messageDomainService = messageDomainService;
		}

		private SiteDAO siteDAO;
		private ConfigurationDAO configurationDAO;

		/**
		 * @return the siteDAO
		 */
		public SiteDAO getSiteDAO() {
			return siteDAO;
		}

		/**
		 * @param siteDAO the siteDAO to set
		 */
		public void setSiteDAO(SiteDAO siteDAO) {
			this.siteDAO = siteDAO;
		}

		/**
		 * @return the configurationDAO
		 */
		public ConfigurationDAO getConfigurationDAO() {
			return configurationDAO;
		}

		/**
		 * @param configurationDAO the configurationDAO to set
		 */
		public void setConfigurationDAO(ConfigurationDAO configurationDAO) {
			this.configurationDAO = configurationDAO;
		}

		/**
		 * {@inheritDoc}
		 */
		public SortedSet<Organization> getOrganizationsByUser(Person person) {
			// A super admin gets every organization; anyone else gets a one-element set holding
			// their own organization.
			if (person.isSuperAdmin()) {
				return this.getAllOrganizations();
			}
			List<Organization> organizationList = new ArrayList<Organization>();
			organizationList.add(person.getOrganization());
			return new TreeSet<Organization>(organizationList);
		}

		public void saveOrUpdateOrgQuotas(Organization organization, Set<OrgQuota> quotas) {
			Organization attachedOrganization = this.attachOrganization(organization);
			// The given set replaces the organization's quotas completely, so an empty set removes
			// them all.
			attachedOrganization.getOrgQuotas().clear();
			attachedOrganization.getOrgQuotas().addAll(quotas);
			this.getOrganizationDAO().saveOrUpdate(attachedOrganization);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#getCompanyQuotaTotals(com.mitebex.apex.model.location.Organization)
		 */
		@Override
		public OrgQuotas getCompanyQuotaTotals(Organization organization) {
			return this.getOrganizationDAO().getOrgQuotaTotals(organization);
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#getAllCompanyQuotaTotals()
		 */
		@Override
		public List<OrgQuotas> getAllCompanyQuotaTotals() {
			return this.getOrganizationDAO().getAllOrgQuotaTotals();
		}

		/* (non-Javadoc)
		 * @see com.mitebex.apex.services.view.OrganizationService#validateCompany(java.lang.String)
		 */
		@Override
		public Organization validateCompany(String companyNameParam)
				throws AlarmPointCompanyNotSpecifiedException,
				AlarmPointCompanyUnrecognizedException,
				AlarmPointCompanyInvalidStateException {
			Organization organization;
			// A null name throws; any other name is trimmed before it is checked.
			if (companyNameParam == null) {
				throw new AlarmPointNullArgumentException(STRINGS[1]);
			}
			String companyName = companyNameParam.trim();
			if (isMSPInstalled()) {
				organization = this.validateMSPCompany(companyName);
			} else {
				organization = this.validateNonMSPCompany(companyName);
			}
			// An organization that is found is still rejected when its status is assigned,
			// maintenance, terminated or deleted.
			if (organization.getStatus().isAssigned() || organization.getStatus().isMaintenace()
					|| organization.getStatus().isTerminated() || organization.getStatus().isDeleted()) {
				throw new AlarmPointCompanyInvalidStateException(
						logString(LogMessages.COMPANY_INACTIVE, companyName, organization.getStatus().getFormattedName()),
						organization.getStatus());
			}
			return organization;
		}

		private Organization validateMSPCompany(String companyName)
				throws AlarmPointCompanyNotSpecifiedException,
				AlarmPointCompanyUnrecognizedException {
			// These asserts run only when assertions are enabled; validateCompany always passes a
			// trimmed, non-null name.
			assert companyName != null;
			assert companyName.length() == companyName.trim().length();
			// An empty name is rejected as not specified, and a not-found lookup is mapped to an
			// unrecognized company.
			if (companyName.length() == 0) {
				throw new AlarmPointCompanyNotSpecifiedException(logString(LogMessages.EMPTY_COMPANY_NAME));
			}
			try {
				return this.getOrganizationByName(companyName);
			} catch (AlarmPointNotFoundException exception) {
				throw new AlarmPointCompanyUnrecognizedException(logString(LogMessages.UNRECOGNIZED_COMPANY, companyName));
			}
		}

		private Organization validateNonMSPCompany(String companyName)
				throws AlarmPointCompanyUnrecognizedException {
			assert companyName != null;
			assert companyName.length() == companyName.trim().length();
			Organization organization = this.getDefaultOrganization();
			// An empty name is accepted and yields the default organization. Any other name must
			// equal its name ignoring case, so "x" matches a company named "X".
			if (companyName.length() > 0) {
				if (!companyName.equalsIgnoreCase(organization.getName())) {
					throw new AlarmPointCompanyUnrecognizedException(logString(LogMessages.NOT_DEFAULT_COMPANY, companyName));
				}
			}
			return organization;
		}

		/**
		 * This method builds the File object describing the folder for the Organization.
		 * It will return NULL if the global SAN location is not configured or is not
		 * a writable directory.
		 * @param organizationId
		 * @return
		 */
		private File getEPICFileStorage(long organizationId) {
			// This only builds the path and does not create it. The path is the SAN location, a
			// separator and the organization id, so location "/data" and id 12 give "/data/12" on
			// Unix. The method returns null, and logs an error, when the location is unset or is
			// not a writable directory.
			QualifiedConfigurationParameter sanLocation = getSANLocationConfigParameter();
			if (sanLocation == null) {
				logger.error(logString(LogMessages.EMPTY_SAN_LOCATION));
				return null;
			}
			String sanLocationFolderName = sanLocation.getValue();
			File sanLocationFolder = new File(sanLocationFolderName);
			if (!sanLocationFolder.isDirectory() || !sanLocationFolder.canWrite()) {
				logger.error(logString(LogMessages.NO_ACCESS_TO_SAN_FOLDER, sanLocationFolder.getAbsolutePath()));
				return null;
			}
			File storageFolder = new File(sanLocationFolderName + File.separator + organizationId);
			return storageFolder;
		}

		/**
		 * Called when an organization is created
		 * @param organizationId
		 */
		private void createEPICFileStorage(long organizationId) {
			File path = getEPICFileStorage(organizationId);
			if (path != null) {
				try {
					// forceMkdir also creates missing parent folders. A failure is logged and not
					// rethrown, so organization creation still completes.
					FileUtils.forceMkdir(path);
				} catch (IOException e) {
					String errorMessage = logString(LogMessages.UNABLE_CREATE_DIR, path.getAbsolutePath());
					logger.error(errorMessage, e);
				}
			}
		}

		/**
		 * Called when an organization is purged
		 * @param organizationId
		 */
		private void deleteEPICFileStorage(long organizationId) {
			File path = getEPICFileStorage(organizationId);
			if (path != null) {
				try {
					// The folder is deleted with its contents; a failure is only logged.
					FileUtils.deleteDirectory(path);
				} catch (IOException e) {
					String errorMessage = logString(LogMessages.UNABLE_DELETE_DIR, path.getAbsolutePath());
					logger.error(errorMessage, e);
				}
			}
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getTotalUserQuota()
		 */
		@Override
		public Integer getTotalUserQuota() {
			return this.getTotalQuotas(QuotaType.MAX_USERS);
		}

		/**
		 * @see com.mitebex.apex.services.view.OrganizationService#getTotalGroupQuota()
		 */
		@Override
		public Integer getTotalGroupQuota() {
			return getTotalQuotas(QuotaType.MAX_GROUPS);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Integer getTotalMobileUserQuota() {
			return this.getTotalQuotas(QuotaType.MAX_MOBILE_GATEWAY_USERS);
		}

		/**
		 * Common logic used to generate orgQuota totals; -1 means unlimited.
		 * @param quotaType QuotaType
		 * @return
		 */
		public Integer getTotalQuotas(QuotaType quotaType) {
			int total = 0;
			// Sums the quota across every company, counting a missing quota as 0, and returns -1
			// as soon as any company's quota is unlimited. For example, 10, missing and 5 give 15,
			// while 10 and unlimited give -1.
			for (OrgQuotas orgQuotas : this.getAllCompanyQuotaTotals()) {
				OrgQuota orgQuota = orgQuotas.getQuota(quotaType);
				if (orgQuota != null && orgQuota.isUnlimited()) {
					return -1;
				}
				total += (orgQuota != null) ? orgQuota.getQuotaValue() : 0;
			}
			return total;
		}

		public boolean hasAnyQuotaExceededLicense() {
			// Each component is checked in turn (groups, users, mobile gateway users, then voice
			// lines), and the first total that the license does not allow returns true.
			if (!licenseExceedsQuota(LicensedComponent.NUMBER_OF_GROUPS, 
					this.getTotalGroupQuota())) {
				return true;
			}
			if (!licenseExceedsQuota(LicensedComponent.NUMBER_OF_USERS, 
					this.getTotalUserQuota())) {
				return true;
			}
			if (!licenseExceedsQuota(LicensedComponent.NUMBER_OF_MOBILE_GATEWAY_USERS,
					this.getTotalMobileUserQuota())) {
				return true;
			}
			// Inbound and outbound voice-line totals are added together and checked against the
			// one SIP appearance license.
			Integer voiceLines = this.getTotalQuotas(QuotaType.MIN_VOICE_LINES_INBOUND) +
					this.getTotalQuotas(QuotaType.MIN_VOICE_LINES_OUTBOUND);
			if (!licenseExceedsQuota(LicensedComponent.NUMBER_OF_TOTAL_SIP_APPEARANCES,
					voiceLines)) {
				return true;
			}
			return false;
		}

		/**
		 * Without a license for the component, only a zero total fits.
		 * @param component LicensedComponent
		 * @param totalQuota Integer
		 * @return Boolean value indicating if this quota fits within the license.
		 */
		private boolean licenseExceedsQuota(LicensedComponent component, 
				Integer totalQuota) {
			// The method returns true when the total fits. Without a license for the component,
			// only a total of 0 fits; otherwise the license's allowsValue decides.
			License license = getLicenseComponentRegistry().getLicense(component);
			if (license == null) {
				return (totalQuota == 0);
			}
			return license.allowsValue(totalQuota);
		}

		public LicenseComponentRegistry getLicenseComponentRegistry() {
			return getLicenseService().getLicenseComponentRegistry();
		}

		/**
		 * @return the licenseService
		 */
		public LicenseService getLicenseService() {
			return licenseService;
		}

		/**
		 * @param licenseService the licenseService to set
		 */
		public void setLicenseService(LicenseService licenseService) {
			this.licenseService = licenseService;
		}

		@Override
		public String getOrgCallInScriptName(String orgName) {
			return this.getOrganizationDAO().getOrgCallInScriptName(orgName);
		}

		@Override
		public boolean isLanguageSupported(String organizationName, String language) {
			// The organization is looked up by name, and its own hasOrgLanaguage check decides the
			// result.
			return getOrganizationByName(organizationName).hasOrgLanaguage(language);
		}

		@Override
		public boolean isGlobalSANLocationExist() {
			// Runs the same checks as getEPICFileStorage, but reports false instead of logging.
			QualifiedConfigurationParameter sanLocation = getSANLocationConfigParameter();
			if (sanLocation == null) {
				return false;
			}
			String sanLocationFolderName = sanLocation.getValue();
			File sanLocationFolder = new File(sanLocationFolderName);
			if (!sanLocationFolder.isDirectory() || !sanLocationFolder.canWrite()) {
				return false;
			}
			return true;
		}

		@Override
		public String lookupCompanyName(String username) {
			return this.getOrganizationDAO().lookupCompanyName(username);
		}

		@Override
		public boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long id) {
			return this.getOrganizationDAO().checkIfHostnamePrefixInUse(hostnamePrefix, id);
		}

		@Override
		public boolean checkIfFormsDeployedAsWebservice(long organizationId) {
			return this.getOrganizationDAO().checkIfFormsDeployedAsWebservice(organizationId);
		}

		@Override
		public String getHostnamePrefix(long organizationId) {
			return this.getOrganizationDAO().getHostnamePrefix(organizationId);
		}

		@Override
		public String getSANLocation() {
			// Returns the configured value as stored, without checking that it is a directory.
			QualifiedConfigurationParameter sanLocation = getSANLocationConfigParameter();
			if (sanLocation == null) {
				return "";
			}
			return sanLocation.getValue();
		}

		private QualifiedConfigurationParameter getSANLocationConfigParameter() {
			// A new key for SAN_LOCATION is built to look up the global configuration map, so the
			// lookup depends on how the key class defines equality.
			QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
			key.setParameterKey(ConfigurationParameterKey.SAN_LOCATION);
			return this.configurationDAO.getGlobalConfiguration().get(key);
		}

		@Override
		public boolean isSAMLInUse() {
			return this.getOrganizationDAO().isSAMLInUse();
		}

		@Override
		public void cascadeRemoveDeviceTypes(Long organizationId, Collection<String> deviceTypes) {
			this.getOrganizationDAO().cascadeRemoveDeviceTypes(organizationId, deviceTypes);
		}

		public boolean isOrgLanguageUsedInRebResponse(Set<Long> rebResponseIds) {
			return this.getOrganizationDAO().isOrgLanguageUsedInRebResponse(rebResponseIds);
		}

		public Organization fetchOrganization(Long id) {
			Organization organization = this.getOrganizationDAO().getOrganizationById(id);
			// The address and country of each site are reached as well, so that they are loaded
			// along with the organization.
			for (Site site : organization.getSites()) {
				site.getAddress().getCountry().getCountryCode();
			}
			// Initialize the lazy collections before returning.
			organization.getCountries().size();
			organization.getOrgLanguages().size();
			organization.getOrgTimeZones().size();
			organization.getOrgDeviceNames().size();
			return organization;
		}

		@Override
		public int countDevicesUsingOrgDeviceName(long orgDeviceNameId) {
			return this.getOrganizationDAO().countDevicesUsingOrgDeviceName(orgDeviceNameId);
		}

		@Override
		public void markOrganizationDeleted(Organization organization) {
			// Only the status changes here; purgeMarkedOrganizations removes the organization
			// later.
			this.getOrganizationDAO().setOrganizationStatus(organization, OrganizationStatus.DELETE_SCHEDULED);
		}

		@Override
		public void purgeMarkedOrganizations() {
			// Every organization scheduled for deletion is purged in turn; an exception during one
			// purge stops the rest.
			for (Organization organization : getAllOrganizations()) {
				if (organization.getStatus().equals(OrganizationStatus.DELETE_SCHEDULED)) {
					this.purgeOrganization(organization);
				}
			}
		}

		@Override
		public Organization getOrganization(UUID customerId) {
			return this.getOrganizationDAO().getOrganizationByUuid(customerId);
		}

		@Override
		public String getCustomerIdFromOrgId(long orgId) {
			// Returns the organization's customer UUID in its string form.
			return getOrganization(orgId).getCustomerId().toString();
		}

		@Override
		public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> statuses) {
			return this.getOrganizationDAO().getAllOrganizationIdsWithStatus(statuses);
		}

		@Override
		public List<String> getAllActiveOrgUuids() {
			return this.getOrganizationDAO().getAllActiveOrgUuids();
		}

		@Override
		public void setOrganizationStatus(Organization organization, OrganizationStatus status) {
			this.getOrganizationDAO().setOrganizationStatus(organization, status);
		}

		@Override
		public Organization getCompanyTrialPromotionTemplate() {
			return this.getOrganizationDAO().getCompanyTrialPromotionTemplate();
		}

		@Override
		public List<Person> getPersonsInTemplateOrg() {
			return this.getOrganizationDAO().getPersonsInOrg(getCompanyTemplate());
		}

		@Override
		public List<Group> getGroupsInTemplateOrg() {
			return this.getOrganizationDAO().getCoveragesInOrg(getCompanyTemplate());
		}

		@Override
		public String getWebserverUrl(long orgId) {
			return companyConstantService.getConstantValue(orgId, ConstantKey.WEBSERVERURL);
		}

		@Override
		public String getEmailSenderDisplayName(long orgId) {
			return this.getOrganizationDAO().getEmailSenderDisplayNameForOrganization(orgId);
		}

		@Override
		public UploadPathing getUploadPathingForCustomer(String customerId) {
			return uploadPathingFactory.forCustomer(customerId);
		}

		@Override
		public UploadPathing getUploadPathingForOrg(long orgId) {
			return uploadPathingFactory.forOrg(orgId);
		}

		/**
		 * The company constants are kept under the hostname prefix, so they follow it when it changes.
		 */
		@Override
		public void moveCompanyConstants(Organization organization, String newHostnamePrefix, String oldHostnamePrefix) {
			// The service takes the old prefix before the new one, the reverse of this method's
			// parameter order.
			companyConstantService.renameOrganization(organization, oldHostnamePrefix, newHostnamePrefix);
		}

		@Override
		public boolean isWritingGroupRevisionsToKafka(Organization organization) {
			// Returns false when the constant is not set.
			return companyConstantService.getConstantBooleanValue(organization, ConstantKey.GROUP_REVISIONS_KAFKA, Boolean.FALSE);
		}

		/**
		 * An organization is a trial while it has a registration trial record; promotion deletes it.
		 */
		@Override
		public boolean isTrial(Organization organization) {
			// A null organization gives false without a DAO call.
			return organization != null && getRegistrationTrialForOrg(organization) != null;
		}

		@Override
		public boolean isTrial(long orgId) {
			return registrationTrialDAO.findByOrganizationId(orgId) != null;
		}

		@Override
		public boolean isNotTrial(Organization organization) {
			return !isTrial(organization);
		}

		@Override
		public boolean isNotTrial(long orgId) {
			return !isTrial(orgId);
		}

		@Override
		public RegistrationTrial getRegistrationTrialForOrg(Organization organization) {
			return registrationTrialDAO.findByOrganization(organization);
		}

		@Override
		public List<RegistrationTrial> getAllActiveTrials() {
			return registrationTrialDAO.getAllActive();
		}

		@Override
		public boolean isTrialUsingTwilioSubaccount(RegistrationTrial trial) {
			// True only for a trial with a non-empty sub-account SID.
			return trial != null && !StringUtility.isEmptyString(trial.getSubAccountSid());
		}

		@Override
		public void deleteRegistrationTrial(Organization organization) {
			// The trial record is found by the organization's hostname prefix.
			registrationTrialDAO.deleteRegistrationTrialByHostnamePrefix(organization.getHostnamePrefix());
		}

		@Override
		public void activateTrialOrg(Organization organization) {
			setOrganizationStatus(organization, OrganizationStatus.ACTIVE);
		}

		/**
		 * The company leaves the trial once its registration trial is gone; what is left is to make
		 * sure it is active and keeps no trial expiry.
		 */
		@Override
		public void promoteTrialToProd(Organization organization) {
			// The trial record is deleted first, then the status is set to active, then the expiry
			// constant is removed.
			deleteRegistrationTrial(organization);
			activateTrialOrg(organization);
			removeTrialExpiryDate(organization);
		}

		/**
		 * @return the tier kept in the PRODUCT_TIER constant, or null when none (or no known tier) is set
		 */
		@Override
		public OrgProductTier getConstantOrgProductTier(long orgId) {
			return EnumUtils.getEnumIgnoreCase(OrgProductTier.class,
					companyConstantService.getConstantValue(orgId, ConstantKey.PRODUCT_TIER));
		}

		@Override
		public void setConstantOrgProductTier(Organization organization, OrgProductTier productTier) {
			// The enum name is stored, and getConstantOrgProductTier reads it back ignoring case.
			companyConstantService.setConstantValue(organization, ConstantKey.PRODUCT_TIER.name(), productTier.name());
		}

		/**
		 * A free instance is a company on the FREE tier, the tier an expired trial is converted to.
		 */
		@Override
		public boolean isFreeInstance(long orgId) {
			return getConstantOrgProductTier(orgId) == OrgProductTier.FREE;
		}

		@Override
		public boolean isForTeams(long orgId) {
			// This gives the same result as isFreeInstance.
			return isFreeInstance(orgId);
		}

		@Override
		public List<Organization> getAllFreeInstance() {
			List<Organization> freeInstances = new ArrayList<Organization>();
			// One company constant is read per organization.
			for (Organization organization : getAllOrganizations()) {
				if (isFreeInstance(organization.getId())) {
					freeInstances.add(organization);
				}
			}
			return freeInstances;
		}

		/**
		 * A company is idle when it has not been active for the configured number of days (30 when
		 * unset). The instant is when that period ends, counted from the last activity; a company with
		 * no recorded activity is not idle and is checked again one period from now.
		 */
		@Override
		public Pair<Boolean, Instant> checkIdle(Organization organization) {
			// Suppose the default of 30 days applies and the last activity was 40 days ago:
			// idleFrom was then 10 days ago, and the result is (true, idleFrom). Had the last
			// activity been 10 days ago, the result would be (false, a point 20 days ahead).
			int idleDays = companyConstantService.getIntegerValue(organization.getId(), ConstantKey.DELETE_FREE_INSTANCE_IDLE_DURATION, 30);
			Date lastActive = this.getOrganizationDAO().getLastActiveTime(organization.getId());
			Instant now = Instant.now();
			if (lastActive == null) {
				return Pair.of(Boolean.FALSE, now.plus(Duration.ofDays(idleDays)));
			}
			Instant idleFrom = lastActive.toInstant().plus(Duration.ofDays(idleDays));
			return Pair.of(!now.isBefore(idleFrom), idleFrom);
		}

		/**
		 * @return the date in the VIRAL_TRIAL_EXPIRY_DATE constant (ISO date), or null when it is unset
		 *         or unreadable
		 */
		@Override
		public LocalDate getTrialExpiryLocalDate(Organization organization) {
			String expiryDate = companyConstantService.getConstantValue(organization, ConstantKey.VIRAL_TRIAL_EXPIRY_DATE);
			if (StringUtility.isEmptyString(expiryDate)) {
				return null;
			}
			try {
				// ISO_DATE also accepts an optional offset after the date; any other text is
				// logged and treated as no date.
				return LocalDate.parse(expiryDate, DateTimeFormatter.ISO_DATE);
			} catch (DateTimeParseException e) {
				logger.warn("Config value " + ConstantKey.VIRAL_TRIAL_EXPIRY_DATE + ": " + expiryDate + " for org id "
						+ organization.getId() + " is not a date");
				return null;
			}
		}

		/**
		 * @return the start (UTC) of the trial expiry date, or null when there is none
		 */
		@Override
		public Instant getTrialExpiryInstant(Organization organization) {
			LocalDate expiryDate = getTrialExpiryLocalDate(organization);
			// The expiry date is turned into the instant at 00:00 UTC on that day.
			return expiryDate == null ? null : expiryDate.atStartOfDay(ZoneOffset.UTC).toInstant();
		}

		@Override
		public Date getTrialExpiryDate(Organization organization) {
			Instant expiry = getTrialExpiryInstant(organization);
			return expiry == null ? null : Date.from(expiry);
		}

		@Override
		public boolean isTrialExpired(Organization organization) {
			Instant expiry = getTrialExpiryInstant(organization);
			// The trial counts as expired from the start of the expiry day in UTC onward; with no
			// expiry date it never counts as expired.
			return expiry != null && !Instant.now().isBefore(expiry);
		}

		@Override
		public void removeTrialExpiryDate(Organization organization) {
			companyConstantService.deleteConstantValue(organization, ConstantKey.VIRAL_TRIAL_EXPIRY_DATE.name());
		}

		/**
		 * @return the trial expiry plus VIRAL_TRIAL_DELETION_IN_DAYS, or null when either is unset
		 */
		@Override
		public Instant getTrialDeleteInstant(Organization organization) {
			Instant expiry = getTrialExpiryInstant(organization);
			// The deletion instant is the expiry plus that many whole days.
			Integer deletionDays = companyConstantService.getIntegerValue(organization, ConstantKey.VIRAL_TRIAL_DELETION_IN_DAYS);
			if (expiry == null || deletionDays == null) {
				return null;
			}
			return expiry.plus(Duration.ofDays(deletionDays));
		}

		@Override
		public void scheduleTrialExpiryJob(Organization organization, ZonedDateTime triggerTime) {
			// Builds a one-time job firing at the given time, with a random id, that refers to the
			// organization by its customer id; the job is submitted under that same customer id.
			ScheduledJob job = TrialExpiryJobDO.newBuilder()
					.id(UUID.randomUUID())
					.trigger(ScheduleTriggerDO.newOneTimeTrigger(triggerTime))
					.organization(new OrganizationReferenceDO(organization.getCustomerId()))
					.build();
			schedulingServiceSdk.submit(job, organization.getCustomerId());
		}

		public void setCompanyConstantService(CompanyConstantService companyConstantService) {
			this.companyConstantService = companyConstantService;
		}

		public void setRegistrationTrialDAO(RegistrationTrialDAO registrationTrialDAO) {
			this.registrationTrialDAO = registrationTrialDAO;
		}

		public void setUploadPathingFactory(UploadPathingFactory uploadPathingFactory) {
			this.uploadPathingFactory = uploadPathingFactory;
		}

		public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
			this.schedulingServiceSdk = schedulingServiceSdk;
		}

}
