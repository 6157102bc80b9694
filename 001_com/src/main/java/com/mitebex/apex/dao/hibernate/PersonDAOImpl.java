package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableField;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;

/**
 * Data access for people over Hibernate: lookups, credentials checks, memberships, supervision, favourites, counts,
 * searches by criteria, place settings and absences. Members that no caller in the tree uses, and those whose rules
 * the tree does not tell (log-ins other than the web log-in, the user list and report pages, exports, fill counts), are
 * not written: they throw.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {

	private static final String NOT_CALLED = "no caller in the tree";
	private static final String NOT_TOLD = "its rules are not in the tree";

	private static final String PERSONS = "from com.mitebex.apex.model.PersonImpl p ";
	private static final String LIVE = " p.deletedId = -1 ";
	private static final String ACTIVE = LIVE + "and p.status = :active ";

	private static final String DISABLE_MOBILE_ACCESS = "update PersonImpl set hasMobileAccess = :access";
	private static final String QUERY_BY_EXTERNAL_KEY = PERSONS + "where p.organization.id = :orgId and p.externalKey = :key";
	private static final String QUERY_BY_UUID = PERSONS + "where p.organization.id = :orgId and p.uuid = :uuid";
	private static final String QUERY_BY_CUSTOM_VALUE =
			"select p " + PERSONS + "join p.customValueMap value where value.id = :id";
	private static final String QUERY_BY_CUSTOM_ATTRIBUTE = "select p " + PERSONS + "where :attribute in elements(p.customAttributes)";
	private static final String QUERY_BY_TARGET_NAMES = PERSONS + "where p.targetName in (:names) and" + LIVE;
	private static final String QUERY_IN_SITE = PERSONS + "where p.currentSite = :site and" + LIVE;
	private static final String QUERY_BY_TARGET_NAME = PERSONS + "where p.organization = :org and p.lowerTargetName = lower(:name) and" + LIVE;
	private static final String QUERY_BY_TARGET_NAME_IN_ORG =
			PERSONS + "where p.organization.id = :orgId and p.lowerTargetName = lower(:name) and" + LIVE;
	private static final String QUERY_BY_TARGET_NAME_IN_ORG_CS =
			PERSONS + "where p.organization.id = :orgId and p.targetName = :name and" + LIVE;
	private static final String QUERY_BY_WEB_LOGIN =
			PERSONS + "where p.organization = :org and p.webCredential.nameLower = lower(:login) and" + LIVE;
	private static final String QUERY_FOR_WEB_AUTHENTICATION = PERSONS + "where p.organization.id = :orgId and"
			+ " (p.webCredential.nameLower = lower(:name) or p.lowerTargetName = lower(:name)) and" + LIVE
			+ "order by case when p.webCredential.nameLower = lower(:name) then 0 else 1 end";

	private static final String QUERY_TEAMS_WITH_MEMBER =
			"select distinct team from com.mitebex.apex.model.TeamImpl team join team.members member where member.recipient.id in (:ids)";
	private static final String QUERY_GROUPS_WITH_MEMBER = "select distinct team.owner.id from com.mitebex.apex.model.TeamImpl team"
			+ " join team.members member where member.recipient.id in (:ids)";
	private static final String QUERY_MEMBER_GROUPS = "select distinct group " + PERSONS + ", com.mitebex.apex.model.time.GroupImpl group"
			+ " join group.ownedTeams team join team.members member where p.id = :personId and member.recipient = p and group.deletedId = -1"
			+ " order by group.targetName";
	private static final String QUERY_SUPERVISED_COVERAGES =
			"from com.mitebex.apex.model.time.GroupImpl g where :person in elements(g.supervisors) and g.deletedId = -1 order by g.targetName";
	private static final String QUERY_SUPERVISED_DYNAMIC_TEAMS =
			"from com.mitebex.apex.model.DynamicTeamImpl t where :person in elements(t.supervisors) and t.deletedId = -1 order by t.targetName";
	private static final String QUERY_SUPERVISED_PERSONS =
			PERSONS + "where :person in elements(p.supervisors) and" + LIVE + "order by p.lastName, p.firstName";
	private static final String QUERY_OWNED_DEVICES =
			"from com.mitebex.apex.model.DeviceImpl d where d.owner = :person and d.deletedId = -1 order by d.sequence";
	private static final String QUERY_BY_ROLE = "select distinct p " + PERSONS + "join p.administrativeGroups role where role.id = :roleId and" + LIVE;
	private static final String QUERY_FAVOURITE_PERSONS =
			"select favourite.person " + PERSONS + "join p.actualFavouritePersons favourite where p.uuid = :uuid";
	private static final String QUERY_FAVOURITE_COVERAGES =
			"select favourite.coverage " + PERSONS + "join p.actualFavouriteCoverages favourite where p.uuid = :uuid";
	private static final String COUNT_PHONE_LOGIN = "select count(p) " + PERSONS
			+ "where p.organization = :org and p.phoneCredential.name = :login and p.id <> :excluded and" + LIVE;
	private static final String COUNT_WEB_LOGIN = "select count(p) " + PERSONS
			+ "where p.organization.id = :orgId and p.webCredential.nameLower = lower(:login) and p.id <> :excluded and" + LIVE;
	private static final String QUERY_WEB_LOGINS = "select p.webCredential.name " + PERSONS
			+ "where p.organization.id = :orgId and p.webCredential.nameLower in (:logins) and" + LIVE;
	private static final String COUNT_TARGET_NAME = "select count(r) from com.mitebex.apex.model.RecipientImpl r"
			+ " where r.organization.id = :orgId and r.lowerTargetName = lower(:name) and r.id <> :excluded and r.deletedId = -1";
	private static final String COUNT_ACTIVE = "select count(p) " + PERSONS + "where" + ACTIVE;
	private static final String COUNT_ACTIVE_IN_ORG = COUNT_ACTIVE + "and p.organization = :org";
	private static final String COUNT_ACTIVE_BY_ORG = "select p.organization.id, count(p) " + PERSONS + "where" + ACTIVE + "group by p.organization.id";
	private static final String COUNT_MOBILE_GATEWAY_USERS = COUNT_ACTIVE_IN_ORG + " and p.hasMobileAccess = true and p.id <> :excluded";
	private static final String QUERY_TARGET_NAMES_IN_LIST = "select p.targetName " + PERSONS
			+ "where p.organization = :org and p.lowerTargetName in (:names) and" + LIVE;
	private static final String QUERY_IN_LIST = PERSONS + "where p.organization = :org and p.lowerTargetName in (:names) and" + LIVE;
	private static final String QUERY_IN_LIST_WITH_ROLES_AND_DEVICES = "select distinct p " + PERSONS
			+ "left join fetch p.administrativeGroups left join fetch p.ownedDevices"
			+ " where p.organization = :org and p.lowerTargetName in (:names) and" + LIVE;
	private static final String QUERY_ID_BY_TARGET_NAME = "select p.id " + PERSONS + "where p.organization = :org and p.lowerTargetName = lower(:name) and" + LIVE;
	private static final String QUERY_IN_ADMIN_GROUPS = "select distinct p " + PERSONS
			+ "join p.administrativeGroups role where role.id in (:ids) and" + LIVE;
	private static final String QUERY_BY_PERMISSION = "select distinct p " + PERSONS + "join p.administrativeGroups role join role.roles function"
			+ " join function.permissions permission where p.organization = :org and permission.name = :permission and" + LIVE;
	private static final String COUNT_PERMISSION = "select count(permission) " + PERSONS + "join p.administrativeGroups role join role.roles function"
			+ " join function.permissions permission where p.organization.id = :orgId and p.lowerTargetName = lower(:name)"
			+ " and permission.name = :permission and" + LIVE;
	private static final String COUNT_ACTIVE_ADMINS = "select count(distinct p) " + PERSONS + "join p.administrativeGroups role"
			+ " where role.id = :roleId and p.id <> :excluded and" + ACTIVE;
	private static final String COUNT_SINGLE_ROLE_USERS = "select count(p) " + PERSONS + "where p.organization.id = :orgId and" + LIVE
			+ "and size(p.administrativeGroups) = 1 and exists (select role.id from com.mitebex.apex.model.PersonImpl q"
			+ " join q.administrativeGroups role where q = p and role.id = :roleId)";
	private static final String COUNT_MERGED_ACCOUNT_USERS = "select count(p) " + PERSONS + "where size(p.mappedUsers) > 0 and" + LIVE;
	private static final String QUERY_BY_LAST_NAME = PERSONS + "where p.organization = :org and lower(p.lastName) like lower(:name) escape '\\' and"
			+ LIVE + "order by p.lastName, p.firstName";
	private static final String QUERY_ALL = PERSONS + "order by p.id";
	private static final String QUERY_TARGET_NAMES_BY_SITES = "select p.targetName " + PERSONS + "where p.currentSite.id in (:ids) and" + LIVE
			+ "order by p.targetName";
	private static final String COUNT_BY_SITES = "select p.currentSite.id, count(p) " + PERSONS + "where p.currentSite.id in (:ids) and" + LIVE
			+ "group by p.currentSite.id";
	private static final String QUERY_BY_SITES = PERSONS + "where p.currentSite.id in (:ids) and" + LIVE;
	private static final String QUERY_BY_IDS = PERSONS + "where p.id in (:ids)";
	private static final String QUERY_PLACE_SETTINGS = "from com.mitebex.apex.model.PersonPlaceSettings s where s.personId = :personId";
	private static final String QUERY_PLACE_SETTING = QUERY_PLACE_SETTINGS + " and s.place = :place";
	private static final String QUERY_SUBSCRIPTION_NAMES = "select s.name from com.mitebex.apex.model.SubscriptionImpl s"
			+ " where s.owner.id = :personId and s.deletedId = -1 order by s.name";
	private static final String COUNT_SUPERVISION = "select count(p) " + PERSONS + "join p.supervisors supervisor where p.id = :id and supervisor.id = :supervisorId";
	private static final String QUERY_GROUPS_ONLY_SUPERVISED_BY = "select g.targetName from com.mitebex.apex.model.time.GroupImpl g"
			+ " where :person in elements(g.supervisors) and size(g.supervisors) = 1 and g.deletedId = -1 order by g.targetName";
	private static final String QUERY_TRIAL_REGISTRATION = "select count(trial) from com.quabelor.reb.services.registration.RegistrationTrial trial"
			+ " where trial.person = :person";
	private static final String QUERY_PREFERRED_LANGUAGE = "select p.preferredLanguage.language.name " + PERSONS + "where p.id = :id";
	private static final String COUNT_GLOBAL_ABSENCE = "select count(v) from com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl v"
			+ " where v.vacationer.id = :personId and v.replacementPeriod.startDate <= :when and v.replacementPeriod.endDate > :when";
	private static final String COUNT_GROUP_ABSENCE = "select count(v) from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl v"
			+ " where v.vacationer.id = :personId and v.coverage.id = :groupId and v.replacementPeriod.startDate <= :when"
			+ " and v.replacementPeriod.endDate > :when";

	@Override
	public Person getPerson(long id) {
		return get(PersonImpl.class, id);
	}

	@Override
	public Person getPersonByExternalKey(long orgId, String externalKey) {
		return findFirstBy(QUERY_BY_EXTERNAL_KEY, "orgId", orgId, "key", externalKey);
	}

	@Override
	public Person getPersonByUuid(long orgId, String uuid) {
		return findFirstBy(QUERY_BY_UUID, "orgId", orgId, "uuid", uuid);
	}

	@Override
	public Person mergePerson(Person person) {
		return merge(person);
	}

	@Override
	public WebCredential mergeWebCredential(WebCredential webCredential) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void deleteWebCredentialFromPerson(Person person) {
		WebCredential credential = person.getWebCredential();
		if (credential != null) {
			person.setWebCredential(null);
			saveOrUpdate(person);
			delete(credential);
		}
	}

	@Override
	public Person findPersonWithCustomValueId(long id) {
		return findFirstBy(QUERY_BY_CUSTOM_VALUE, "id", id);
	}

	@Override
	public Collection<Person> findPersonWithCustomAttribute(Attribute attribute) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_CUSTOM_ATTRIBUTE).setParameter("attribute", attribute));
	}

	@Override
	public Collection<Person> findPersonWithCustomAttributeId(String attributeId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Collection<Person> getPersons(Collection<String> targetNames) {
		if (targetNames == null || targetNames.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_TARGET_NAMES).setParameterList("names", targetNames));
	}

	@Override
	public Collection<Person> getPersonsInSite(Site site) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_IN_SITE).setParameter("site", site));
	}

	@Override
	public void saveOrUpdatePerson(Person person) {
		saveOrUpdate(person);
	}

	@Override
	public Person attachPerson(Person person) {
		try {
			getSession().saveOrUpdate(person);
			return person;
		} catch (RuntimeException e) {
			return merge(person);
		}
	}

	/**
	 * Writes the pending changes and detaches what the session holds, as the other DAOs' persist methods do.
	 */
	@Override
	public void persistPerson(Person person) {
		flush();
		clear();
	}

	@Override
	public void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement rep) {
		saveOrUpdate(rep);
	}

	@Override
	public Authentication authenticateWebUser(String targetName, String pw) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Authentication authenticatePasswordResetUser(String targetName, Long orgId) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	/**
	 * A web log-in in the organization: the person whose web log-in (else target name) is the user name; one locked out
	 * is refused; an LDAP credential is checked on its directory (or the organization's), any other against the bcrypt
	 * hash, else the salted hash, of the web credential. A refused password counts towards the lock-out threshold of the
	 * organization's password policy and locks the person out when it reaches it; a right one resets the count and
	 * stamps the last log-in. Only a successful log-in carries the person.
	 */
	@Override
	public Authentication authenticateWebUser(String targetName, String pw, long orgId) {
		Authentication authentication = new AuthenticationImpl();
		authentication.setAttemptedUsername(targetName);
		Person person = getPersonByTargetNameInOrgForWebAuthentication(orgId, targetName);
		if (person == null || person.getWebCredential() == null) {
			authentication.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
			return authentication;
		}
		if (person.isLockedOut()) {
			authentication.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
			return authentication;
		}
		boolean valid;
		if (person.getWebCredentialType() == CredentialType.LDAP) {
			try {
				valid = person.validateLDAP(person.getWebLogin(), pw);
			} catch (AlarmPointNetworkException e) {
				authentication.setAuthenticationResult(AuthenticationResultType.LDAP_CONNECTION_ERROR);
				return authentication;
			}
		} else {
			WebCredential credential = person.getWebCredential();
			valid = PasswordUtil.checkBCryptPassword(pw, credential.getBcryptCred())
					|| (pw != null && StringUtils.equals(credential.getCredential(), StringUtility.encrypt(pw, credential.getSaltBytes())));
		}
		if (valid) {
			person.resetLockedOut();
			person.updateLastLogin();
			authentication.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
			authentication.setAuthenticatedPerson(person);
			authentication.setAuthenticatedPersonId(person.getId());
		} else {
			int threshold = person.getOrganization().getPasswordPolicy().getLockoutThreshold();
			if (threshold > 0) {
				person.setLockOutCounter(person.getLockOutCounter() + 1);
				if (person.getLockOutCounter() >= threshold) {
					person.updateLockOutTime();
				}
			}
			authentication.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
		}
		saveOrUpdate(person);
		return authentication;
	}

	@Override
	public Authentication authenticateWebUser(String targetName, String pw, long orgId, int userId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Authentication authenticateSSOWebUser(String targetName, String persistentId, String uid, long orgId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Person authenticatePhoneUser(String targetName, String pin) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Person authenticatePhoneUser(String targetName, String pin, long orgId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	/**
	 * The teams the person is a member of.
	 */
	@Override
	public List<Team> getMemberGroups(Person person) {
		return teamsWithMembers(Collections.singletonList(person.getId()));
	}

	@Override
	public List<Long> getNestedMemberGroupIds(Person person) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	/**
	 * The groups with a team the person is in, and the groups with a team holding one of those groups, and so on.
	 */
	@Override
	public List<Long> getDirectAndNestedMemberGroupIds(Person person) {
		Set<Long> groupIds = new LinkedHashSet<>();
		List<Long> next = Collections.singletonList(person.getId());
		while (!next.isEmpty()) {
			List<Long> found = HibernateCastUtil.list(getSession().createQuery(QUERY_GROUPS_WITH_MEMBER).setParameterList("ids", next));
			next = new ArrayList<>();
			for (Long id : found) {
				if (groupIds.add(id)) {
					next.add(id);
				}
			}
		}
		return new ArrayList<>(groupIds);
	}

	/**
	 * The teams holding one of the person's devices, and the teams holding a group that owns one of those teams, and
	 * so on.
	 */
	@Override
	public List<Team> getMemberGroupsByDevice(Person person) {
		List<Long> deviceIds = new ArrayList<>();
		for (Device device : getOwnedDevices(person)) {
			deviceIds.add(device.getId());
		}
		Set<Team> teams = new LinkedHashSet<>();
		Set<Long> groupIds = new HashSet<>();
		List<Long> next = deviceIds;
		while (!next.isEmpty()) {
			List<Team> found = teamsWithMembers(next);
			next = new ArrayList<>();
			for (Team team : found) {
				if (teams.add(team) && team.getOwner() != null && groupIds.add(team.getOwner().getId())) {
					next.add(team.getOwner().getId());
				}
			}
		}
		return new ArrayList<>(teams);
	}

	@Override
	public List<Group> getSupervisedCoverages(Person person) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_SUPERVISED_COVERAGES).setParameter("person", person));
	}

	@Override
	public List<DynamicTeam> getSupervisedDynamicTeams(Person person) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_SUPERVISED_DYNAMIC_TEAMS).setParameter("person", person));
	}

	@Override
	public List<PersonView> getSupervisedPersons(Person person) {
		List<Person> persons = HibernateCastUtil.list(getSession().createQuery(QUERY_SUPERVISED_PERSONS).setParameter("person", person));
		List<PersonView> views = new ArrayList<>(persons.size());
		for (Person supervised : persons) {
			views.add(new PersonView(supervised.getId(), supervised.getTargetName(), supervised.getFirstName(), supervised.getLastName(),
					supervised.getCurrentSite() == null ? null : supervised.getCurrentSite().getName(),
					supervised.getPreferredTimezone() == null ? null : supervised.getPreferredTimezone().getTimeZone()));
		}
		return views;
	}

	@Override
	public List<Device> getOwnedDevices(Person person) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_OWNED_DEVICES).setParameter("person", person));
	}

	/**
	 * Marks the person deleted; the row goes when deleted persons are purged.
	 */
	@Override
	public void deletePerson(Person person) {
		person.setIsDeleted(true);
		saveOrUpdate(person);
	}

	@Override
	public int deleteOauthTokens(long person) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<Person> findPersonsByRole(OrgRole role) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_ROLE).setParameter("roleId", role.getId()));
	}

	@Override
	public void addFavouritePersons(String personUuid, Collection<String> favouriteUuids) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void addFavouritePerson(String personUuid, String favouriteUuid) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void addFavouriteCoverage(String personUuid, String favouriteUuid) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public Collection<Group> getFavouriteCoverages(String personUuid) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_FAVOURITE_COVERAGES).setParameter("uuid", personUuid));
	}

	@Override
	public Collection<Person> getFavouritePersons(String personUuid) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_FAVOURITE_PERSONS).setParameter("uuid", personUuid));
	}

	@Override
	public void addCustomAttribute(String personUuid, String attributeValue) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public void addCustomAttributes(String personUuid, Collection<String> attributesValue) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public void removeCustomAttribute(String personUuid, String attributeValue) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public void removeCustomAttributes(String personUuid, Collection<String> attributesValue) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public boolean checkIfPhoneLoginExistsForOrg(String phoneLoginId, Organization org, Long excludedPersonId) {
		return count(getSession().createQuery(COUNT_PHONE_LOGIN).setParameter("org", org).setParameter("login", phoneLoginId)
				.setParameter("excluded", excludedPersonId == null ? 0L : excludedPersonId)) > 0;
	}

	@Override
	public boolean checkIfWebLoginExistsForOrg(String webLoginId, Long orgId, Long excludedPersonId) {
		return count(getSession().createQuery(COUNT_WEB_LOGIN).setParameter("orgId", orgId).setParameter("login", webLoginId)
				.setParameter("excluded", excludedPersonId == null ? 0L : excludedPersonId)) > 0;
	}

	/**
	 * The given names that are web log-ins of persons of the organization.
	 */
	@Override
	public Set<String> checkIfWebLoginsExistForOrg(Set<String> targetNames, Long organizationId) {
		if (targetNames == null || targetNames.isEmpty()) {
			return new HashSet<>();
		}
		List<String> found = HibernateCastUtil.list(getSession().createQuery(QUERY_WEB_LOGINS).setParameter("orgId", organizationId)
				.setParameterList("logins", lowerCase(targetNames)));
		return new HashSet<>(found);
	}

	@Override
	public boolean checkIfTargetNameExistsForOrg(String targetName, long organizationId, long excludedPersonId) {
		return count(getSession().createQuery(COUNT_TARGET_NAME).setParameter("orgId", organizationId).setParameter("name", targetName)
				.setParameter("excluded", excludedPersonId)) > 0;
	}

	@Override
	public int getSystemActivePersonCount() {
		return count(getSession().createQuery(COUNT_ACTIVE).setParameter("active", Status.ACTIVE));
	}

	@Override
	public Set<String> getPersonTargetNamesInList(Organization tenantOrg, Set<String> targetNames) {
		if (targetNames == null || targetNames.isEmpty()) {
			return new HashSet<>();
		}
		List<String> found = HibernateCastUtil.list(getSession().createQuery(QUERY_TARGET_NAMES_IN_LIST).setParameter("org", tenantOrg)
				.setParameterList("names", lowerCase(targetNames)));
		return new HashSet<>(found);
	}

	@Override
	public Set<Person> getPersonsInList(Organization tenantOrg, Set<String> targetNames) {
		return personsInList(QUERY_IN_LIST, tenantOrg, targetNames);
	}

	@Override
	public Set<Person> getPersonsWithRolesAndDevicesInList(Organization organization, Set<String> targetNames) {
		return personsInList(QUERY_IN_LIST_WITH_ROLES_AND_DEVICES, organization, targetNames);
	}

	@Override
	public String getPersonIdByTargetName(Organization org, String targetName) {
		Long id = findFirstBy(QUERY_ID_BY_TARGET_NAME, "org", org, "name", targetName);
		return id == null ? null : id.toString();
	}

	@Override
	public Person getPersonByWebLoginId(Organization org, String webLoginId) {
		return findFirstBy(QUERY_BY_WEB_LOGIN, "org", org, "login", webLoginId);
	}

	@Override
	public Collection<Person> findPersonsInAdminGroups(Collection<AdministrativeGroup> administrativeGroups) {
		List<Long> ids = new ArrayList<>();
		for (AdministrativeGroup group : administrativeGroups) {
			ids.add(group.getId());
		}
		return findPersonsInAdminGroupsByIds(ids);
	}

	@Override
	public Collection<Person> findPersonsInAdminGroupsByIds(Collection<Long> adminGroupIds) {
		if (adminGroupIds == null || adminGroupIds.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_IN_ADMIN_GROUPS).setParameterList("ids", adminGroupIds));
	}

	@Override
	public Collection<Person> findPersonsByPermission(Organization org, String permission) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_PERMISSION).setParameter("org", org).setParameter("permission", permission));
	}

	@Override
	public boolean personHasPermission(String targetName, String permission, long orgId) {
		return count(getSession().createQuery(COUNT_PERMISSION).setParameter("orgId", orgId).setParameter("name", targetName)
				.setParameter("permission", permission)) > 0;
	}

	/**
	 * A page of the persons of the organization that match the criteria and the custom field criteria (the searching
	 * person does not narrow it), by last and first name.
	 */
	@Override
	public PersonsPage getPageOfPersons(Person person, Organization organization, SearchCriteria searchCriteria,
			SearchCriteria filterCriteria, PaginationSettings pagination) {
		HibernateQueryUtil query = getHibernateUtil(organization, searchCriteria, null, filterCriteria);
		query.and(criterion("deletedId", -1L));
		query.setIncludeSelect(true);
		query.setSelectDistinct(true);
		int total = ((Number) query.getCountQuery().uniqueResult()).intValue();

		int pageSize = pagination.getDisplayListSize();
		int first = Math.max(0, Math.min(total, (pagination.getCurrentPageNumber() - 1) * pageSize));
		query.orderBy(Arrays.asList("lastName", "firstName"), !"REVERSE".equals(pagination.getSortDirectionLabel()), true);
		Query persons = query.getQuery();
		if (pageSize > 0) {
			persons.setMaxResults(pageSize);
		}
		if (first > 0) {
			persons.setFirstResult(first);
		}
		PersonsPageImpl page = new PersonsPageImpl();
		page.setPersons(firstColumn(HibernateCastUtil.list(persons)));
		page.setTotal(total);
		page.setNumberOfPages(pageSize > 0 ? (total + pageSize - 1) / pageSize : 1);
		return page;
	}

	@Override
	public PersonsPage getPageOfPersons(Person searchingPerson, Organization organization, SearchCriteria searchCriteria,
			SearchCriteria filterCriteria, SearchCriteria extraCriteria, Collection<String> emailGroupIds, String allSearchTerm,
			boolean searchAdminGroups, DefaultAdministrativeGroupImpl adminGroup, PaginationSettings pagination,
			boolean bypassPermissionCheck) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Person getPersonByTargetName(Organization org, String targetName) {
		return findFirstBy(QUERY_BY_TARGET_NAME, "org", org, "name", targetName);
	}

	@Override
	public Collection<Person> findPersonWithMatchingCustomField(String customFieldName, Organization org, String fieldValue,
			PredicateOperatorType operator) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Collection<Person> findPersonWithMatchingField(PersonFieldType personField, Organization org, String fieldValue,
			PredicateOperatorType operator) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public int countWithMatchingTerm(Person person, String term) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, List<String> searchFilter, int maxResults, OrderByType order) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults, OrderByType order) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public List<PersonDTO> findWithMatchingTermAndPermissions(Person context, String term, List<String> searchFilters, int maxResults,
			List<String> teamPermissions, OrderByType order) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person self, String term, int maxResults, String key,
			OrderByType order) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public int countUsers(Person context, UsersFilter filterConfiguration, boolean includeInactive) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public int findUserPerformanceReportCount(Person person, UserPerformanceReportFilter filter) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public BufferedResults<PersonDTO> findUsers(int startIndex, int pageSize, SortableField sort, boolean ascending, Person context,
			UsersFilter filterConfiguration, boolean includeInactive) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String, String>> customFields, Person context,
			boolean includeInactive) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(int startIndex, int pageSize, SortableField sort,
			boolean ascending, Person person, UserPerformanceReportFilter filter) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public String buildPerformanceReportHqlQuery() {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	/**
	 * Active persons other than the one given who hold the role.
	 */
	@Override
	public int getActiveAdminCount(OrgRole orgRole, long excludedPersonId) {
		return count(getSession().createQuery(COUNT_ACTIVE_ADMINS).setParameter("roleId", orgRole.getId())
				.setParameter("excluded", excludedPersonId).setParameter("active", Status.ACTIVE));
	}

	/**
	 * Whether a person of the organization holds this role and no other.
	 */
	@Override
	public boolean usedBySingleRoleUser(long id, long orgId) {
		return count(getSession().createQuery(COUNT_SINGLE_ROLE_USERS).setParameter("orgId", orgId).setParameter("roleId", id)) > 0;
	}

	@Override
	public boolean containsUserInSearch(Person person, Organization organization, SearchCriteria searchCriteria, SearchCriteria filterCriteria) {
		HibernateQueryUtil query = getHibernateUtil(organization, searchCriteria, null, filterCriteria);
		query.and(criterion("id", person.getId()));
		query.setIncludeSelect(true);
		query.setSelectDistinct(true);
		return ((Number) query.getCountQuery().uniqueResult()).intValue() > 0;
	}

	@Override
	public int getNumberOfMergedAccountUsers() {
		return count(getSession().createQuery(COUNT_MERGED_ACCOUNT_USERS));
	}

	@Override
	public int getNumberOfMobileGatewayUsersByOrg(Organization org) {
		return getNumberOfMobileGatewayUsersExcluseUserByOrg(0L, org);
	}

	@Override
	public void disableMobileAccessForAllPersons() {
		getSession().createQuery(DISABLE_MOBILE_ACCESS).setParameter("access", false).executeUpdate();
	}

	@Override
	public int getNumberOfMobileGatewayUsersExcluseUserByOrg(long personId, Organization org) {
		return count(getSession().createQuery(COUNT_MOBILE_GATEWAY_USERS).setParameter("active", Status.ACTIVE).setParameter("org", org)
				.setParameter("excluded", personId));
	}

	@Override
	public int getActivePersonCountByOrg(Organization org) {
		return count(getSession().createQuery(COUNT_ACTIVE_IN_ORG).setParameter("active", Status.ACTIVE).setParameter("org", org));
	}

	@Override
	public Map<Long, Long> getActivePersonCounts() {
		return countsById(getSession().createQuery(COUNT_ACTIVE_BY_ORG).setParameter("active", Status.ACTIVE));
	}

	@Override
	public Authentication authenticateSudoLogin(String targetName, String password, long orgId, long sudoUserId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Person getPersonByTargetNameInOrg(String targetName, long orgId) {
		return findFirstBy(QUERY_BY_TARGET_NAME_IN_ORG, "orgId", orgId, "name", targetName);
	}

	@Override
	public Person getPersonByTargetNameInOrgCS(String targetName, long orgId) {
		return findFirstBy(QUERY_BY_TARGET_NAME_IN_ORG_CS, "orgId", orgId, "name", targetName);
	}

	/**
	 * Persons of the organization whose last name starts with the given text.
	 */
	@Override
	public List<Person> filterPersonsByLastName(Organization org, String lastName) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_LAST_NAME).setParameter("org", org)
				.setParameter("name", HibernateQueryUtil.escapeDBWildcardCharacters(lastName) + "%"));
	}

	@Override
	public List<RecipientDescription> filterPersonsAvailableForMapping(Person searchingPerson, String filter, int maxResults) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public long purgeDeletedPersons(long orgId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<Person> getAllPersons() {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_ALL));
	}

	@Override
	public List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds) {
		if (siteIds == null || siteIds.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_TARGET_NAMES_BY_SITES).setParameterList("ids", siteIds));
	}

	@Override
	public Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds) {
		if (siteIds == null || siteIds.isEmpty()) {
			return new HashMap<>();
		}
		return countsById(getSession().createQuery(COUNT_BY_SITES).setParameterList("ids", siteIds));
	}

	/**
	 * The person whose web log-in is the user name, else the one with that target name.
	 */
	@Override
	public Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String username) {
		return findFirstBy(QUERY_FOR_WEB_AUTHENTICATION, "orgId", orgId, "name", username);
	}

	@Override
	public void savePlaceSetting(long personId, String componentKey, String key, String value) {
		PersonPlaceSettings settings = findFirstBy(QUERY_PLACE_SETTING, "personId", personId, "place", componentKey);
		if (settings == null) {
			settings = new PersonPlaceSettings();
			settings.setPersonId(personId);
			settings.setPlace(componentKey);
		}
		settings.getSettings().put(key, value);
		saveOrUpdate(settings);
	}

	@Override
	public void savePlaceSetting(PersonPlaceSettings settings) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void removePlaceSetting(PersonPlaceSettings settings) {
		throw new UnsupportedOperationException(NOT_CALLED);
	}

	@Override
	public void removePlaceSettingByPerson(long personId) {
		deleteAll(placeSettings(personId));
	}

	@Override
	public Map<String, PersonPlaceSettings> getPlaceSettings(long personId) {
		Map<String, PersonPlaceSettings> byPlace = new HashMap<>();
		for (PersonPlaceSettings settings : placeSettings(personId)) {
			byPlace.put(settings.getPlace(), settings);
		}
		return byPlace;
	}

	@Override
	public Integer countNumberOfPersons(long orgId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public boolean containsRecipientName(long orgId, String regionalIdentifier) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public boolean containsRecipientId(List<Long> recipientIds, Long id) {
		return recipientIds != null && recipientIds.contains(id);
	}

	/**
	 * The active persons of the dynamic team's organization that match its criteria and custom field criteria.
	 */
	@Override
	public Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamLevelId) {
		DynamicTeam team = (DynamicTeam) getSession().get(com.mitebex.apex.model.DynamicTeamImpl.class, dynamicTeamLevelId);
		if (team == null) {
			return new ArrayList<>();
		}
		HibernateQueryUtil query = getHibernateUtil(team.getOrganization(), team.getCriteria(), null, team.getCustomFieldCriteria());
		query.and(criterion("deletedId", -1L));
		query.and(criterion("status", Status.ACTIVE));
		query.setIncludeSelect(true);
		query.setSelectDistinct(true);
		return firstColumn(HibernateCastUtil.list(query.getQuery()));
	}

	@Override
	public List<String> getSubscriptionNamesByOwnerId(Long id) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_SUBSCRIPTION_NAMES).setParameter("personId", id));
	}

	@Override
	public Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<String> getUndeletableSubscriptionNamesByOwnerId(Long id) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public boolean isSupervisor(long supervisorId, long id) {
		return count(getSession().createQuery(COUNT_SUPERVISION).setParameter("id", id).setParameter("supervisorId", supervisorId)) > 0;
	}

	@Override
	public boolean isLastSupervisor(Person person) {
		return !getGroupNamesWhereOnlySupervisorIs(person).isEmpty();
	}

	@Override
	public List<String> getGroupNamesWhereOnlySupervisorIs(Person supervisor) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_GROUPS_ONLY_SUPERVISED_BY).setParameter("person", supervisor));
	}

	@Override
	public Map<String, String> loadExportUserSupervisorData(List<Long> userids) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userids) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userids) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<Person> getPersonsByIds(List<Long> personIds) {
		if (personIds == null || personIds.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_IDS).setParameterList("ids", personIds));
	}

	@Override
	public List<Person> getPersonsBySiteIds(List<Long> siteIds) {
		if (siteIds == null || siteIds.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_SITES).setParameterList("ids", siteIds));
	}

	@Override
	public List<Long> getPersonIdsForRecipient(long recipientId) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	/**
	 * The groups the person is a member of (through a team of theirs), each with its name and description.
	 */
	@Override
	public List<GroupSummary> getGroupMembershipDetails(Person person) {
		List<Group> groups = memberGroups(person);
		List<GroupSummary> summaries = new ArrayList<>(groups.size());
		for (Group group : groups) {
			summaries.add(new GroupSummary(new Id(String.valueOf(group.getId())), group.getTargetName(), group.getDescription()));
		}
		return summaries;
	}

	@Override
	public int getGroupMembershipCount(Person person) {
		return memberGroups(person).size();
	}

	@Override
	public boolean isPersonRegisteredForTrial(Person person) {
		return count(getSession().createQuery(QUERY_TRIAL_REGISTRATION).setParameter("person", person)) > 0;
	}

	@Override
	public String getPersonPreferrendLanguageName(long personId) {
		return findFirstBy(QUERY_PREFERRED_LANGUAGE, "id", personId);
	}

	@Override
	public Map<Long, PersonPermissionDetailsDTO> fetchPersonListPermissionDetails(Person person, List<Long> personIds) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	@Override
	public List<Object[]> getPerformanceReportNames(List<Long> ids) {
		throw new UnsupportedOperationException(NOT_TOLD);
	}

	/**
	 * The person's id and uuid and the customer id of the person's organization, or null for no such person.
	 */
	@Override
	public CurrentLoggedInUser getPersonLoginData(Long personId) {
		Person person = getPerson(personId);
		if (person == null) {
			return null;
		}
		return new CurrentLoggedInUser(person.getId(), java.util.UUID.fromString(person.getUuid()),
				person.getOrganization() == null ? null : person.getOrganization().getCustomerId());
	}

	/**
	 * Whether the person is on a vacation (replaced) at the time: one for all groups, or one for the given group.
	 */
	@Override
	public boolean isPersonAbsent(Long personId, Instant onDate, Long groupId) {
		Date when = Date.from(onDate);
		if (count(getSession().createQuery(COUNT_GLOBAL_ABSENCE).setParameter("personId", personId).setParameter("when", when)) > 0) {
			return true;
		}
		return groupId != null && count(getSession().createQuery(COUNT_GROUP_ABSENCE).setParameter("personId", personId)
				.setParameter("groupId", groupId).setParameter("when", when)) > 0;
	}

	private List<Team> teamsWithMembers(List<Long> recipientIds) {
		if (recipientIds.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_TEAMS_WITH_MEMBER).setParameterList("ids", recipientIds));
	}

	private List<Group> memberGroups(Person person) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_MEMBER_GROUPS).setParameter("personId", person.getId()));
	}

	private Set<Person> personsInList(String hql, Organization org, Set<String> targetNames) {
		if (targetNames == null || targetNames.isEmpty()) {
			return new HashSet<>();
		}
		List<Person> found = HibernateCastUtil.list(getSession().createQuery(hql).setParameter("org", org)
				.setParameterList("names", lowerCase(targetNames)));
		return new HashSet<>(found);
	}

	private List<PersonPlaceSettings> placeSettings(long personId) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_PLACE_SETTINGS).setParameter("personId", personId));
	}

	private static List<String> lowerCase(Collection<String> names) {
		List<String> lower = new ArrayList<>(names.size());
		for (String name : names) {
			lower.add(name.toLowerCase());
		}
		return lower;
	}

	private static SearchCriterion criterion(String field, Object value) {
		SearchCriterion criterion = new BasicSearchCriterionImpl();
		criterion.setSearchFieldName(field);
		criterion.setOperator(SearchType.EQUALS);
		criterion.setValue(value);
		return criterion;
	}

	/**
	 * The persons of a result whose rows may carry the ordering columns after the person.
	 */
	private static <T> List<T> firstColumn(List<?> rows) {
		List<T> first = new ArrayList<>(rows.size());
		for (Object row : rows) {
			first.add((T) (row instanceof Object[] ? ((Object[]) row)[0] : row));
		}
		return first;
	}

	private static int count(Query query) {
		Number count = (Number) query.uniqueResult();
		return count == null ? 0 : count.intValue();
	}

	private static Map<Long, Long> countsById(Query query) {
		Map<Long, Long> counts = new HashMap<>();
		List<Object[]> rows = HibernateCastUtil.list(query);
		for (Object[] row : rows) {
			counts.put(((Number) row[0]).longValue(), ((Number) row[1]).longValue());
		}
		return counts;
	}

	/**
	 * A page of persons with the number of pages and the total they are taken from.
	 */
	static class PersonsPageImpl implements PersonsPage {
		private List<Person> persons = new ArrayList<>();
		private int numberOfPages;
		private int total;
		private long totalBypassPermissionCheck;

		@Override
		public List<Person> getPersons() {
			return persons;
		}

		@Override
		public void setPersons(List<Person> persons) {
			this.persons = persons;
		}

		@Override
		public int getNumberOfPages() {
			return numberOfPages;
		}

		@Override
		public void setNumberOfPages(int numberOfPages) {
			this.numberOfPages = numberOfPages;
		}

		@Override
		public int getTotal() {
			return total;
		}

		@Override
		public void setTotal(int total) {
			this.total = total;
		}

		@Override
		public void setTotalBypassPermissionCheck(long totalBypassPermissionCheck) {
			this.totalBypassPermissionCheck = totalBypassPermissionCheck;
		}

		@Override
		public long getTotalBypassPermissionCheck() {
			return totalBypassPermissionCheck;
		}
	}
}
