package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PhoneCredential;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.RecipientImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.ReportDateRange;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UserAttribute;
import com.quabelor.reb.client.user.UserSortableField;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;
import com.quabelor.reb.services.report.PerformanceReportSortingUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;

/**
 * Data access for people over Hibernate: lookups, log-ins, memberships, supervision, favourites, counts, searches by
 * criteria and by term, the user list, report and export, fill counts, place settings and absences. Members whose rules
 * the tree does not tell (the mobile gateway and SSO log-ins, the page of persons with eleven arguments, two
 * subscription lookups, the untested default devices filter) throw, saying what is missing.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {

	private static final String NO_WEB_LOG_IN_ARGUMENT = "the tree does not tell what the int argument is: the mobile gateway"
			+ " log-in passes an e-mail log-in flag, PersonDAO names it a person id";
	private static final String NO_SSO_RULE = "the tree does not tell what the persistent id and the uid are checked against";
	private static final String NO_PAGE_RULE = "PersonDAO, PersonService and PersonServiceImpl give five of its arguments"
			+ " three different meanings";
	private static final String NO_UNDELETABLE_RULE = "the tree does not tell which subscriptions are undeletable";
	private static final String NO_SUBSCRIPTION_KEY = "the tree does not tell the key the subscription names are grouped by";
	private static final String NO_DEFAULT_DEVICE = "the tree does not tell which of a user's devices is the default device";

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
			"select distinct team from com.mitebex.apex.model.TeamImpl team join team.members membership where membership.recipient.id in (:ids)";
	private static final String QUERY_GROUPS_WITH_MEMBER = "select distinct team.owner.id from com.mitebex.apex.model.TeamImpl team"
			+ " join team.members membership where membership.recipient.id in (:ids)";
	private static final String QUERY_MEMBER_GROUPS = "select distinct g " + PERSONS + ", com.mitebex.apex.model.time.GroupImpl g"
			+ " join g.ownedTeams team join team.members membership where p.id = :personId and membership.recipient = p and g.deletedId = -1"
			+ " order by g.targetName";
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
	private static final String QUERY_BY_CUSTOM_ATTRIBUTE_ID =
			"select p " + PERSONS + "join p.customAttributes attribute where attribute.id = :attributeId";
	private static final String QUERY_BY_ANY_UUID = PERSONS + "where p.uuid = :uuid";
	private static final String QUERY_FOR_PHONE_AUTHENTICATION = PERSONS + "where p.organization.id = :orgId and"
			+ " (p.phoneCredential.name = :name or p.lowerTargetName = lower(:name)) and" + LIVE
			+ "order by case when p.phoneCredential.name = :name then 0 else 1 end";
	private static final String QUERY_IN_ORG = PERSONS + "where p.organization = :org and" + LIVE;
	private static final String QUERY_CUSTOM_FIELD_VALUES = "select p, value.value " + PERSONS
			+ "join p.customValueMap value where p.organization = :org and value.customField.name = :field and" + LIVE;
	private static final String QUERY_AVAILABLE_FOR_MAPPING = PERSONS + "where" + LIVE + "and p.id <> :self"
			+ " and p.webCredential is not null and size(p.ownedDevices) = 0 and size(p.proxyUsers) = 0"
			+ " and p.organization not in (select mapped.organization from com.mitebex.apex.model.PersonImpl proxy"
			+ " join proxy.mappedUsers mapped where proxy.id = :self) ";
	private static final String QUERY_PERFORMANCE_REPORT_NAMES = "select p.id, p.firstName, p.lastName " + PERSONS + "where p.id in (:ids)";
	private static final String QUERY_RECIPIENTS_FOR_FILL_COUNT =
			"select r.id, r.targetName, r.category from com.mitebex.apex.model.RecipientImpl r where r.id in (:ids)";
	private static final String QUERY_EXPORT_SUPERVISORS = "select p.id, supervisor.targetName " + PERSONS
			+ "join p.supervisors supervisor where p.id in (:ids) and supervisor.deletedId = -1 order by supervisor.targetName";
	private static final String QUERY_EXPORT_ROLES = "select p.id, role.name " + PERSONS
			+ "join p.administrativeGroups role where p.id in (:ids) order by role.name";
	private static final String QUERY_EXPORT_CUSTOM_FIELDS = "select p.id, value.customField.name, value.value " + PERSONS
			+ "join p.customValueMap value where p.id in (:ids)";
	private static final String QUERY_EXPORT_DEVICES =
			"from com.mitebex.apex.model.DeviceImpl d where d.owner.id in (:ids) and d.deletedId = -1 order by d.sequence";
	private static final String QUERY_PROPERTY_VALUES = "from com.quabelor.reb.client.properties.value.PersonPropertyValue v"
			+ " where v.propertyValue.property.id = :propertyId";

	/**
	 * The user list and the user performance report (the report's person is "pn", as PerformanceReportSortingUtil
	 * names it).
	 */
	private static final String USERS = " from com.mitebex.apex.model.PersonImpl pn left join pn.currentSite site"
			+ " left join pn.preferredTimezone orgTimeZone left join orgTimeZone.timeZone timeZone";
	private static final String USERS_WITH_RESPONSE_STATS = " from com.mitebex.apex.model.RecipientResponseStat rrs,"
			+ " com.mitebex.apex.model.PersonImpl pn left join pn.currentSite site";
	private static final String COUNT_USERS = "select count(pn)" + USERS;
	private static final String COUNT_REPORT_USERS = "select count(distinct pn.id)" + USERS_WITH_RESPONSE_STATS;
	private static final String USER_DEVICES_WITH_TEST_STATUS = " and exists (select d.id from com.mitebex.apex.model.DeviceImpl d"
			+ " where d.owner = pn and d.deletedId = -1 and d.testStatus = :";

	/**
	 * The response statistics columns of a performance report row after its recipient's columns, under the aliases
	 * PerformanceReportSortingUtil sorts by: events, responses, the share of responses, positive, negative and neutral
	 * responses, the average and longest minutes to respond and to respond first (seconds between the
	 * schedule and the response, through the dialect's secondsbetween), peer and manager escalations.
	 */
	private static final String PERFORMANCE_REPORT_COLUMNS = ", count(distinct rrs.event) as eventCount,"
			+ " count(rrs.responseReceived) as responseCount,"
			+ " (count(rrs.responseReceived) * 100.0 / count(rrs.id)) as responsePercentage,"
			+ " sum(case when rrs.contribution = 'POSITIVE' then 1 else 0 end) as positiveCount,"
			+ " sum(case when rrs.contribution = 'NEGATIVE' then 1 else 0 end) as negativeCount,"
			+ " sum(case when rrs.contribution = 'NEUTRAL' then 1 else 0 end) as neutralCount,"
			+ " (avg(secondsbetween(rrs.firstScheduled) - secondsbetween(rrs.responseReceived)) / 60.0) as avgTTR,"
			+ " (max(secondsbetween(rrs.firstScheduled) - secondsbetween(rrs.responseReceived)) / 60.0) as maxTTR,"
			+ " (avg(secondsbetween(rrs.firstResponseScheduled) - secondsbetween(rrs.firstResponseReceived)) / 60.0) as avgFirstTTR,"
			+ " (max(secondsbetween(rrs.firstResponseScheduled) - secondsbetween(rrs.firstResponseReceived)) / 60.0) as maxFirstTTR,"
			+ " sum(case when rrs.hasPeerEscalation = true then 1 else 0 end) as peerEscCount,"
			+ " sum(case when rrs.hasManagerEscalation = true then 1 else 0 end) as mgrEscCount ";

	/**
	 * The tokens of the person's log-in (the user name is the target name, as UserDetailsAdapter gives it) issued to
	 * the clients of the person's organization, as OrganizationDAOImpl deletes an organization's.
	 */
	private static final String SQL_DELETE_OAUTH_TOKENS = "delete from oauth_access_token where user_name = :userName"
			+ " and client_id in (select client_id from oauth_clients where org_id = :orgId)";

	/**
	 * A person recipient is purged when deleted, last updated before the date and nothing refers to it: the tables
	 * the device and group purges look at, its devices and the subscriptions it owns.
	 */
	private static final String SQL_PURGE_DELETED_PERSONS = "DELETE FROM RECIPIENTS WHERE RECIPIENT_ID IN ("
			+ "SELECT r.RECIPIENT_ID FROM RECIPIENTS r "
			+ "LEFT JOIN AUDIT_EVS_ALL AEA1 ON (r.RECIPIENT_ID = AEA1.RECIPIENT_ID) "
			+ "LEFT JOIN DVC ON (r.RECIPIENT_ID = DVC.PERSON_ID) "
			+ "LEFT JOIN ENH_MSG_RECIPIENTS ON (r.RECIPIENT_ID = ENH_MSG_RECIPIENTS.RECIPIENT_ID) "
			+ "LEFT JOIN EV_RECIPIENT_SO ON (r.RECIPIENT_ID = EV_RECIPIENT_SO.RECIPIENT_ID) "
			+ "LEFT JOIN EVS_TML ON (r.RECIPIENT_ID = EVS_TML.OWNER) "
			+ "LEFT JOIN IMPORTED_RECIPIENT ON (r.RECIPIENT_ID = IMPORTED_RECIPIENT.RECIPIENT_ID) "
			+ "LEFT JOIN RECIP_RESP_STATS ON (r.RECIPIENT_ID = RECIP_RESP_STATS.RECIP_ID) "
			+ "LEFT JOIN RECIPIENT_NTFN ON (r.RECIPIENT_ID = RECIPIENT_NTFN.RECIPIENT_ID) "
			+ "LEFT JOIN SNS ON (r.RECIPIENT_ID = SNS.LAST_UPDATE_RECIPIENT_ID) "
			+ "LEFT JOIN SNS_RECIPIENTS ON (r.RECIPIENT_ID = SNS_RECIPIENTS.RECIPIENT_ID) "
			+ "LEFT JOIN SUBS ON (r.RECIPIENT_ID = SUBS.OWNER_ID) "
			+ "WHERE r.DELETED_ID != :deletedId AND r.RECIPIENT_CAT = 'PERSON' AND r.WHEN_UPDATED <= :date "
			+ "AND AEA1.RECIPIENT_ID IS NULL AND DVC.DVC_ID IS NULL AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL "
			+ "AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL "
			+ "AND RECIP_RESP_STATS.RECIP_ID IS NULL AND RECIPIENT_NTFN.RECIPIENT_ID IS NULL "
			+ "AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL AND SUBS.SUB_ID IS NULL)";

	/**
	 * The columns the user list sorts by (a person's name is sorted by last name, then first name).
	 */
	private static final Map<SortableField, List<SortableColumn>> USER_SORT_COLUMNS = new HashMap<>();
	static {
		USER_SORT_COLUMNS.put(UserSortableField.PERSON_NAME,
				Arrays.asList(new SortableColumn("pn", "lastName", null, false), new SortableColumn("pn", "firstName", null, false)));
		USER_SORT_COLUMNS.put(UserSortableField.USER_ID, Collections.singletonList(new SortableColumn("pn", "lowerTargetName")));
		USER_SORT_COLUMNS.put(UserSortableField.SITE, Collections.singletonList(new SortableColumn("site", "name", null, false)));
		USER_SORT_COLUMNS.put(UserSortableField.TIME_ZONE,
				Collections.singletonList(new SortableColumn("timeZone", "name", null, false)));
	}

	/**
	 * The user search terms, each matched anywhere in the field, ignoring case (the time zone is not searchable).
	 */
	private static final Map<UserAttribute, String> USER_SEARCH_FIELDS = new EnumMap<>(UserAttribute.class);
	static {
		USER_SEARCH_FIELDS.put(UserAttribute.USERNAME, "pn.lowerTargetName");
		USER_SEARCH_FIELDS.put(UserAttribute.FIRST_NAME, "lower(pn.firstName)");
		USER_SEARCH_FIELDS.put(UserAttribute.LAST_NAME, "lower(pn.lastName)");
		USER_SEARCH_FIELDS.put(UserAttribute.SITE, "lower(site.name)");
	}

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
		return merge(webCredential);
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

	/**
	 * The persons whose custom attributes hold the attribute of that id.
	 */
	@Override
	public Collection<Person> findPersonWithCustomAttributeId(String attributeId) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_CUSTOM_ATTRIBUTE_ID).setParameter("attributeId", Long.valueOf(attributeId)));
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

	/**
	 * A web log-in in the default organization.
	 */
	@Override
	public Authentication authenticateWebUser(String targetName, String pw) {
		return authenticateWebUser(targetName, pw, Organization.DEFAULT_ORG_ID);
	}

	/**
	 * A log-in without a password (after a password reset): the person of the organization whose web log-in (else target
	 * name) is the user name, refused when locked out; nothing is counted or stamped.
	 */
	@Override
	public Authentication authenticatePasswordResetUser(String targetName, Long orgId) {
		Authentication authentication = new AuthenticationImpl();
		authentication.setAttemptedUsername(targetName);
		Person person = orgId == null ? null : getPersonByTargetNameInOrgForWebAuthentication(orgId, targetName);
		if (person == null) {
			authentication.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
		} else if (person.isLockedOut()) {
			authentication.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
		} else {
			authentication.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
			authentication.setAuthenticatedPerson(person);
			authentication.setAuthenticatedPersonId(person.getId());
		}
		return authentication;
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
		throw new UnsupportedOperationException(NO_WEB_LOG_IN_ARGUMENT);
	}

	@Override
	public Authentication authenticateSSOWebUser(String targetName, String persistentId, String uid, long orgId) {
		throw new UnsupportedOperationException(NO_SSO_RULE);
	}

	/**
	 * A phone log-in in the default organization.
	 */
	@Override
	public Person authenticatePhoneUser(String targetName, String pin) {
		return authenticatePhoneUser(targetName, pin, Organization.DEFAULT_ORG_ID);
	}

	/**
	 * A phone log-in in the organization: the person whose phone log-in (else target name) is the given name, when the
	 * PIN matches the phone credential's bcrypt hash or its stored PIN (salted and hashed when it is up to ten digits,
	 * else as given, as PhoneCredentialImpl.setCredential keeps it); null otherwise.
	 */
	@Override
	public Person authenticatePhoneUser(String targetName, String pin, long orgId) {
		Person person = findFirstBy(QUERY_FOR_PHONE_AUTHENTICATION, "orgId", orgId, "name", targetName);
		if (person == null || pin == null) {
			return null;
		}
		PhoneCredential credential = person.getPhoneCredential();
		String stored = pin.length() <= 10 && pin.matches("[0-9]+") ? StringUtility.encrypt(pin, credential.getSaltBytes()) : pin;
		return PasswordUtil.checkBCryptPassword(pin, credential.getBcryptCred()) || stored.equals(credential.getCredential()) ? person : null;
	}

	/**
	 * The teams the person is a member of.
	 */
	@Override
	public List<Team> getMemberGroups(Person person) {
		return teamsWithMembers(Collections.singletonList(person.getId()));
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
		Person found = getPerson(person);
		if (found == null) {
			return 0;
		}
		return getSession().createSQLQuery(SQL_DELETE_OAUTH_TOKENS).setParameter("userName", found.getTargetName())
				.setParameter("orgId", found.getOrganization().getId()).executeUpdate();
	}

	@Override
	public List<Person> findPersonsByRole(OrgRole role) {
		return HibernateCastUtil.list(getSession().createQuery(QUERY_BY_ROLE).setParameter("roleId", role.getId()));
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
		addCustomAttributes(personUuid, Collections.singletonList(attributeValue));
	}

	/**
	 * Adds the attributes of those ids to the person of that uuid (those it holds already and unknown ids are left).
	 */
	@Override
	public void addCustomAttributes(String personUuid, Collection<String> attributesValue) {
		Person person = findFirstBy(QUERY_BY_ANY_UUID, "uuid", personUuid);
		if (person == null) {
			return;
		}
		for (String attributeId : attributesValue) {
			Attribute attribute = get(AttributeImpl.class, Long.valueOf(attributeId));
			if (attribute != null && !person.getCustomAttributes().contains(attribute)) {
				person.addCustomAttribute(attribute);
			}
		}
		saveOrUpdate(person);
	}

	@Override
	public void removeCustomAttribute(String personUuid, String attributeValue) {
		removeCustomAttributes(personUuid, Collections.singletonList(attributeValue));
	}

	/**
	 * Removes the attributes of those ids from the person of that uuid.
	 */
	@Override
	public void removeCustomAttributes(String personUuid, Collection<String> attributesValue) {
		Person person = findFirstBy(QUERY_BY_ANY_UUID, "uuid", personUuid);
		if (person == null) {
			return;
		}
		for (String attributeId : attributesValue) {
			person.removeCustomAttribute(get(AttributeImpl.class, Long.valueOf(attributeId)));
		}
		saveOrUpdate(person);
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
		throw new UnsupportedOperationException(NO_PAGE_RULE);
	}

	@Override
	public Person getPersonByTargetName(Organization org, String targetName) {
		return findFirstBy(QUERY_BY_TARGET_NAME, "org", org, "name", targetName);
	}

	/**
	 * The persons of the organization whose value of the named custom field matches the value by the operator
	 * (PredicateOperatorType.eval); null when none does.
	 */
	@Override
	public Collection<Person> findPersonWithMatchingCustomField(String customFieldName, Organization org, String fieldValue,
			PredicateOperatorType operator) {
		List<Object[]> rows = HibernateCastUtil.list(getSession().createQuery(QUERY_CUSTOM_FIELD_VALUES).setParameter("org", org)
				.setParameter("field", customFieldName));
		Set<Person> found = new LinkedHashSet<>();
		for (Object[] row : rows) {
			if (row[1] != null && operator.eval((String) row[1], fieldValue)) {
				found.add((Person) row[0]);
			}
		}
		return found.isEmpty() ? null : found;
	}

	/**
	 * The persons of the organization whose field (first or last name, user id, site, language or time zone name)
	 * matches the value by the operator (PredicateOperatorType.eval); null when none does.
	 */
	@Override
	public Collection<Person> findPersonWithMatchingField(PersonFieldType personField, Organization org, String fieldValue,
			PredicateOperatorType operator) {
		List<Person> persons = HibernateCastUtil.list(getSession().createQuery(QUERY_IN_ORG).setParameter("org", org));
		List<Person> found = new ArrayList<>();
		for (Person person : persons) {
			String value = fieldOf(person, personField);
			if (value != null && operator.eval(value, fieldValue)) {
				found.add(person);
			}
		}
		return found.isEmpty() ? null : found;
	}

	/**
	 * As many as findWithMatchingTerm finds with no limit.
	 */
	@Override
	public int countWithMatchingTerm(Person person, String term) {
		return count(matchingTerm("select count(p) ", person, term, null, null, false, null));
	}

	/**
	 * The persons of the context's organization whose user id, first or last name holds each word of the term, and over
	 * whose roles the context's roles hold each of the permissions (see matchingTerm).
	 */
	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, List<String> searchFilter, int maxResults, OrderByType order) {
		return personDTOs(matchingTerm("select p ", context, term, searchFilter, null, false, order), maxResults);
	}

	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults, OrderByType order) {
		return personDTOs(matchingTerm("select p ", context, term, null, null, false, order), maxResults);
	}

	@Override
	public List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults) {
		return findWithMatchingTerm(context, term, maxResults, OrderByType.NATURAL);
	}

	/**
	 * As findWithMatchingTerm with the inter-role permissions (searchFilters), of the persons who hold each of the team
	 * permissions themselves (through their roles' functions).
	 */
	@Override
	public List<PersonDTO> findWithMatchingTermAndPermissions(Person context, String term, List<String> searchFilters, int maxResults,
			List<String> teamPermissions, OrderByType order) {
		return personDTOs(matchingTerm("select p ", context, term, searchFilters, teamPermissions, false, order), maxResults);
	}

	/**
	 * The person and those they supervise, of them those matching the term and holding the permission.
	 */
	@Override
	public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person self, String term, int maxResults, String key,
			OrderByType order) {
		return personDTOs(matchingTerm("select p ", self, term, null, key == null ? null : Collections.singletonList(key), true, order),
				maxResults);
	}

	/**
	 * As many users as findUsers pages through.
	 */
	@Override
	public int countUsers(Person context, UsersFilter filterConfiguration, boolean includeInactive) {
		Map<String, Object> parameters = new HashMap<>();
		return count(bind(getSession().createQuery(COUNT_USERS + usersWhere(context, filterConfiguration, parameters)), parameters));
	}

	/**
	 * A page of the users of the context's organization that pass the filter (see usersWhere), sorted by the field; the
	 * last argument fills in each user's language (the user export and the user list pass it, the count has none).
	 */
	@Override
	public BufferedResults<PersonDTO> findUsers(int startIndex, int pageSize, SortableField sort, boolean ascending, Person context,
			UsersFilter filterConfiguration, boolean includeInactive) {
		Map<String, Object> parameters = new HashMap<>();
		String where = usersWhere(context, filterConfiguration, parameters);
		BufferedResults<PersonDTO> results = bufferedResults(startIndex, pageSize,
				count(bind(getSession().createQuery(COUNT_USERS + where), parameters)));
		if (results.getTotalSize() > 0) {
			Query query = bind(getSession().createQuery("select pn" + USERS + where
					+ SortingUtil.buildOrderByClause(USER_SORT_COLUMNS, sort, ascending)), parameters);
			List<Person> persons = HibernateCastUtil.list(page(query, startIndex, pageSize));
			for (Person person : persons) {
				results.getResults().add(toPersonDTO(person, includeInactive));
			}
		}
		return results;
	}

	/**
	 * Adds the users of the rows (the user list's columns by UsersExportDTO, keyed by person id) to the export with
	 * their supervisors and roles (target and role names joined by the export's delimiter), devices and custom fields;
	 * the last argument keeps phone extensions. The password and externally owned status columns stay empty: the
	 * tree does not tell their values.
	 */
	@Override
	public UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String, String>> customFields, Person context,
			boolean includeInactive) {
		List<Long> personIds = new ArrayList<>();
		for (Map<String, String> row : customFields) {
			personIds.add(Long.valueOf(row.get(UsersExportDTO.COL_PERSON_ID)));
		}
		Map<String, String> supervisors = loadExportUserSupervisorData(personIds);
		Map<String, String> roles = joinedByPerson(QUERY_EXPORT_ROLES, personIds);
		Map<String, Map<String, String>> devices = loadExportUserDeviceData(personIds);
		Map<String, Map<String, String>> fields = loadExportUserCustomFieldsData(personIds);
		for (Map<String, String> row : customFields) {
			String personId = row.get(UsersExportDTO.COL_PERSON_ID);
			row.put(UsersExportDTO.COL_SUPERVISORS, supervisors.get(personId));
			row.put(UsersExportDTO.COL_ROLES, roles.get(personId));
			dto.addUser(row, devices.get(personId), fields.get(personId), includeInactive);
		}
		return dto;
	}

	/**
	 * A page of the users of the person's organization that pass the filter, each with the statistics of its latest
	 * responses (of events created within the filter's dates): see PERFORMANCE_REPORT_COLUMNS.
	 */
	@Override
	public BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(int startIndex, int pageSize, SortableField sort,
			boolean ascending, Person person, UserPerformanceReportFilter filter) {
		Map<String, Object> parameters = new HashMap<>();
		String where = performanceReportWhere(person, filter, parameters);
		BufferedResults<PerformanceReportDTO> results = bufferedResults(startIndex, pageSize,
				count(bind(getSession().createQuery(COUNT_REPORT_USERS + where), parameters)));
		if (results.getTotalSize() > 0) {
			Query query = bind(getSession().createQuery("select pn.id, pn.firstName, pn.lastName, pn.targetName, site.name"
					+ buildPerformanceReportHqlQuery() + USERS_WITH_RESPONSE_STATS + where
					+ " group by pn.id, pn.firstName, pn.lastName, pn.targetName, pn.lowerTargetName, site.name"
					+ PerformanceReportSortingUtil.buildOrderByClause(sort, ascending)), parameters);
			List<Object[]> rows = HibernateCastUtil.list(page(query, startIndex, pageSize));
			for (Object[] row : rows) {
				results.getResults().add(new PerformanceReportDTO(toLong(row[0]), (String) row[1], (String) row[2], (String) row[3],
						(String) row[4], toLong(row[5]), toLong(row[6]), toDouble(row[7]), toLong(row[8]), toLong(row[9]),
						toLong(row[10]), toDouble(row[11]), toDouble(row[12]), toDouble(row[13]), toDouble(row[14]), toLong(row[15]),
						toLong(row[16])));
			}
		}
		return results;
	}

	/**
	 * The statistics columns that follow a report row's recipient columns (GroupDAOImpl's group report and the user
	 * report), over the response statistics "rrs".
	 */
	@Override
	public String buildPerformanceReportHqlQuery() {
		return PERFORMANCE_REPORT_COLUMNS;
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

	/**
	 * The acting user's web log-in in the organization, by the rules of the web log-in; the caller passes the target
	 * organization's id as the fourth argument and looks both organizations up itself.
	 */
	@Override
	public Authentication authenticateSudoLogin(String targetName, String password, long orgId, long sudoUserId) {
		return authenticateWebUser(targetName, password, orgId);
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

	/**
	 * Persons the searching person may map (PersonServiceImpl.createUserMapping's rules): live, with a web log-in, no
	 * devices and no proxy yet, not the searching person and not of an organization one of theirs is mapped in, whose
	 * user id, first or last name holds each word of the filter; by name.
	 */
	@Override
	public List<RecipientDescription> filterPersonsAvailableForMapping(Person searchingPerson, String filter, int maxResults) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("self", searchingPerson.getId());
		Query query = bind(getSession().createQuery(QUERY_AVAILABLE_FOR_MAPPING + termWords(filter, parameters)
				+ "order by p.lastName, p.firstName"), parameters);
		List<Person> persons = HibernateCastUtil.list(page(query, 0, maxResults));
		List<RecipientDescription> found = new ArrayList<>(persons.size());
		for (Person person : persons) {
			RecipientDescription description = new RecipientDescription(person.getId(), person.getTargetName(), person.getFullName());
			description.setSearchableName(person.getFullName() + " " + person.getTargetName());
			found.add(description);
		}
		return found;
	}

	/**
	 * Purges the deleted persons last updated more than the retention period (milliseconds, as DatabaseManagementServiceImpl
	 * passes it, like the device and group purges) ago that nothing refers to; returns how many.
	 */
	@Override
	public long purgeDeletedPersons(long retentionPeriod) {
		return getSession().createSQLQuery(SQL_PURGE_DELETED_PERSONS).setParameter("deletedId", -1L)
				.setParameter("date", new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod)).executeUpdate();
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
		saveOrUpdate(settings);
	}

	@Override
	public void removePlaceSetting(PersonPlaceSettings settings) {
		delete(settings);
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

	/**
	 * How many persons the recipient of that id reaches (see personsOf); the caller passes a recipient id.
	 */
	@Override
	public Integer countNumberOfPersons(long recipientId) {
		return personsOf(recipientId, new LinkedHashSet<>()).size();
	}

	/**
	 * Whether the recipient of that id (the caller passes a group, team or dynamic team) reaches a person of that
	 * target name.
	 */
	@Override
	public boolean containsRecipientName(long recipientId, String targetName) {
		for (Person person : personsOf(recipientId, new LinkedHashSet<>())) {
			if (person.getTargetName() != null && person.getTargetName().equalsIgnoreCase(targetName)) {
				return true;
			}
		}
		return false;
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
		throw new UnsupportedOperationException(NO_SUBSCRIPTION_KEY);
	}

	@Override
	public List<String> getUndeletableSubscriptionNamesByOwnerId(Long id) {
		throw new UnsupportedOperationException(NO_UNDELETABLE_RULE);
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

	/**
	 * Each person's supervisors' target names joined by the export's delimiter, keyed by person id.
	 */
	@Override
	public Map<String, String> loadExportUserSupervisorData(List<Long> userids) {
		return joinedByPerson(QUERY_EXPORT_SUPERVISORS, userids);
	}

	/**
	 * Each person's custom field values by field name, keyed by person id.
	 */
	@Override
	public Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userids) {
		Map<String, Map<String, String>> byPerson = new HashMap<>();
		if (userids != null && !userids.isEmpty()) {
			List<Object[]> rows = HibernateCastUtil.list(getSession().createQuery(QUERY_EXPORT_CUSTOM_FIELDS).setParameterList("ids", userids));
			for (Object[] row : rows) {
				byPerson.computeIfAbsent(String.valueOf(row[0]), id -> new HashMap<>()).put((String) row[1], (String) row[2]);
			}
		}
		return byPerson;
	}

	/**
	 * Each person's live devices, keyed by person id: under the device's name its details, under the name with the
	 * export's status and valid suffixes its status and test status (as GroupDAOImpl's export writes them).
	 */
	@Override
	public Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userids) {
		Map<String, Map<String, String>> byPerson = new HashMap<>();
		if (userids != null && !userids.isEmpty()) {
			List<Device> devices = HibernateCastUtil.list(getSession().createQuery(QUERY_EXPORT_DEVICES).setParameterList("ids", userids));
			for (Device device : devices) {
				Map<String, String> data = byPerson.computeIfAbsent(String.valueOf(device.getOwner().getId()), id -> new HashMap<>());
				data.put(device.getName(), device.getDetails());
				data.put(device.getName() + UsersExportDTO.STATUS, initialCapital(device.getStatus()));
				data.put(device.getName() + UsersExportDTO.VALID, initialCapital(device.getTestStatus()));
			}
		}
		return byPerson;
	}

	/**
	 * The recipients of those ids with their target name and category.
	 */
	@Override
	public List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds) {
		List<FillCountRecipient> recipients = new ArrayList<>();
		if (recipientIds != null && !recipientIds.isEmpty()) {
			List<Object[]> rows = HibernateCastUtil.list(getSession().createQuery(QUERY_RECIPIENTS_FOR_FILL_COUNT).setParameterList("ids", recipientIds));
			for (Object[] row : rows) {
				FillCountRecipient recipient = new FillCountRecipient();
				recipient.setRecipientId((Long) row[0]);
				recipient.setTargetName((String) row[1]);
				recipient.setRecipientCategory((RecipientCategory) row[2]);
				recipients.add(recipient);
			}
		}
		return recipients;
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

	/**
	 * The ids of the persons the recipient reaches (see personsOf) and of the recipients on the way (itself, devices,
	 * teams, groups, dynamic teams).
	 */
	@Override
	public List<Long> getPersonIdsForRecipient(long recipientId) {
		Set<Long> linked = new LinkedHashSet<>();
		for (Person person : personsOf(recipientId, linked)) {
			linked.add(person.getId());
		}
		return new ArrayList<>(linked);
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

	/**
	 * For each listed person: whether the person's roles may view or edit theirs, may delete theirs, and whether the
	 * person supervises them.
	 */
	@Override
	public Map<Long, PersonPermissionDetailsDTO> fetchPersonListPermissionDetails(Person person, List<Long> personIds) {
		Map<Long, PersonPermissionDetailsDTO> details = new HashMap<>();
		for (Person listed : getPersonsByIds(personIds)) {
			PersonPermissionDetailsDTO detail = new PersonPermissionDetailsDTO();
			detail.setHasViewOrEditPermission(person.hasViewAdminGroupPermission(listed) || person.hasEditAdminGroupPermission(listed));
			detail.setHasDeletePermission(person.hasDeleteAdminGroupPermission(listed));
			detail.setSupervisor(listed.hasSupervisor(person));
			details.put(listed.getId(), detail);
		}
		return details;
	}

	/**
	 * Id, first and last name of those of the ids that are persons.
	 */
	@Override
	public List<Object[]> getPerformanceReportNames(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(getSession().createQuery(QUERY_PERFORMANCE_REPORT_NAMES).setParameterList("ids", ids));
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

	/**
	 * The live persons of the context's organization whose user id, first or last name holds each word of the term.
	 * With inter-role permissions, of them those whose roles the context's roles hold each permission over (as
	 * PersonImpl.getTargetAdminGroupsForPermission gives them), and the context itself; company and super
	 * administrators need none. With person permissions, those whose roles' functions grant each. With
	 * selfAndSupervisees, the context and those they supervise. By relevance (the term as a whole: the same name
	 * first, then names starting with it) or in the database's order.
	 */
	private Query matchingTerm(String select, Person context, String term, Collection<String> interRolePermissions,
			Collection<String> personPermissions, boolean selfAndSupervisees, OrderByType order) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("org", context.getOrganization());
		StringBuilder hql = new StringBuilder(select).append(PERSONS).append("where p.organization = :org and").append(LIVE)
				.append(termWords(term, parameters));
		if (interRolePermissions != null && !context.isCompanyAdmin() && !context.isSuperAdmin()) {
			int i = 0;
			for (String permission : interRolePermissions) {
				Set<AdministrativeGroup> roles = context.getTargetAdminGroupsForPermission(permission);
				hql.append("and (p.id = :self");
				if (!roles.isEmpty()) {
					hql.append(" or exists (select role.id from com.mitebex.apex.model.PersonImpl q join q.administrativeGroups role")
							.append(" where q = p and role in (:roles").append(i).append("))");
					parameters.put("roles" + i, roles);
				}
				hql.append(") ");
				i++;
			}
			parameters.put("self", context.getId());
		}
		if (personPermissions != null) {
			int i = 0;
			for (String permission : personPermissions) {
				hql.append("and exists (select function.id from com.mitebex.apex.model.PersonImpl q join q.administrativeGroups role")
						.append(" join role.roles function join function.permissions permission where q = p and permission.name = :permission")
						.append(i).append(") ");
				parameters.put("permission" + i, permission);
				i++;
			}
		}
		if (selfAndSupervisees) {
			hql.append("and (p.id = :self or exists (select supervisor.id from com.mitebex.apex.model.PersonImpl q")
					.append(" join q.supervisors supervisor where q = p and supervisor.id = :self)) ");
			parameters.put("self", context.getId());
		}
		if (order == OrderByType.RELEVANCY) {
			String whole = HibernateQueryUtil.escapeDBWildcardCharacters(term == null ? "" : term.trim().toLowerCase());
			hql.append("order by case when p.lowerTargetName = :whole or lower(p.firstName) = :whole or lower(p.lastName) = :whole then 0")
					.append(" when p.lowerTargetName like :start escape '\\' or lower(p.firstName) like :start escape '\\'")
					.append(" or lower(p.lastName) like :start escape '\\' then 1 else 2 end, p.lastName, p.firstName");
			parameters.put("whole", term == null ? "" : term.trim().toLowerCase());
			parameters.put("start", whole + "%");
		}
		return bind(getSession().createQuery(hql.toString()), parameters);
	}

	/**
	 * A clause per word of the term (words split at spaces, wildcards escaped): the user id, first or last name holds it.
	 */
	private static String termWords(String term, Map<String, Object> parameters) {
		String[] words = HibernateQueryUtil.escapeDBWildcardCharacters(term == null ? "" : term.toLowerCase()).split(" ");
		StringBuilder hql = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			hql.append("and (p.lowerTargetName like :term").append(i).append(" escape '\\' or lower(p.firstName) like :term").append(i)
					.append(" escape '\\' or lower(p.lastName) like :term").append(i).append(" escape '\\') ");
			parameters.put("term" + i, "%" + words[i] + "%");
		}
		return hql.toString();
	}

	/**
	 * The where clause of the user list: the live users of the context's organization, of the supervisor's when
	 * given, only supervisors, only those whose fields hold the search terms and whose property values hold the
	 * searched text (password values are never searched: PersonServiceImpl masks them), only inactive ones, unsupervised
	 * ones, those without live devices, those with replacements, with untested or invalid (tested so) live devices.
	 */
	private String usersWhere(Person context, UsersFilter filter, Map<String, Object> parameters) {
		StringBuilder hql = new StringBuilder(" where pn.organization = :org and pn.deletedId = -1");
		parameters.put("org", context.getOrganization());
		if (filter.getSupervisorId() != null) {
			hql.append(" and exists (select supervisor.id from com.mitebex.apex.model.PersonImpl q join q.supervisors supervisor")
					.append(" where q = pn and supervisor.id = :supervisorId)");
			parameters.put("supervisorId", filter.getSupervisorId());
		}
		if (filter.isUserSupervisors()) {
			hql.append(" and exists (select q.id from com.mitebex.apex.model.PersonImpl q join q.supervisors supervisor")
					.append(" where supervisor = pn and q.deletedId = -1)");
		}
		int i = 0;
		for (Map.Entry<UserAttribute, String> term : filter.getUserSearchTerms().entrySet()) {
			String field = USER_SEARCH_FIELDS.get(term.getKey());
			if (field != null && !StringUtils.isEmpty(term.getValue())) {
				hql.append(" and ").append(field).append(" like :searchTerm").append(i).append(" escape '\\'");
				parameters.put("searchTerm" + i, "%" + HibernateQueryUtil.escapeDBWildcardCharacters(term.getValue().toLowerCase()) + "%");
				i++;
			}
		}
		if (!filter.getProperties().isEmpty()) {
			Set<Long> matching = personsWithPropertyValues(filter.getProperties());
			if (matching.isEmpty()) {
				hql.append(" and 1 = 0");
			} else {
				hql.append(" and pn.id in (:propertyMatches)");
				parameters.put("propertyMatches", matching);
			}
		}
		if (filter.isInactiveUsers()) {
			hql.append(" and pn.status = :inactive");
			parameters.put("inactive", Status.INACTIVE);
		}
		if (filter.isUnsupervisedUsers()) {
			hql.append(" and size(pn.supervisors) = 0");
		}
		if (filter.isUsersWithoutDevices()) {
			hql.append(" and not exists (select d.id from com.mitebex.apex.model.DeviceImpl d where d.owner = pn and d.deletedId = -1)");
		}
		if (filter.isUsersWithAssignedReplacements()) {
			hql.append(" and exists (select v.id from com.mitebex.apex.model.vacationReplacements.VacationReplacementImpl v")
					.append(" where v.vacationer = pn)");
		}
		if (filter.isUsersWithUntestedDevices()) {
			hql.append(USER_DEVICES_WITH_TEST_STATUS).append("untested)");
			parameters.put("untested", DeviceTestStatus.UNTESTED);
		}
		if (filter.isUsersWithUntestedDefaultDevices()) {
			throw new UnsupportedOperationException(NO_DEFAULT_DEVICE);
		}
		if (filter.isUsersWithInvalidDevices()) {
			hql.append(USER_DEVICES_WITH_TEST_STATUS).append("invalid)");
			parameters.put("invalid", DeviceTestStatus.INVALID);
		}
		return hql.toString();
	}

	/**
	 * The users' where clause with their latest response statistics ("rrs") of events created within the filter's
	 * dates.
	 */
	private String performanceReportWhere(Person person, UserPerformanceReportFilter filter, Map<String, Object> parameters) {
		StringBuilder hql = new StringBuilder(usersWhere(person, filter, parameters)).append(" and rrs.recipient.id = pn.id and rrs.latest = true");
		ReportDateRange dates = filter.getReportDateRange();
		if (dates != null && dates.getStartDate() != null) {
			hql.append(" and rrs.eventCreated >= :startDate");
			parameters.put("startDate", dates.getStartDate());
		}
		if (dates != null && dates.getEndDate() != null) {
			hql.append(" and rrs.eventCreated <= :endDate");
			parameters.put("endDate", dates.getEndDate());
		}
		return hql.toString();
	}

	/**
	 * The ids of the persons with a value of each property holding the searched text, ignoring case.
	 */
	private Set<Long> personsWithPropertyValues(Map<Long, String> properties) {
		Set<Long> found = null;
		for (Map.Entry<Long, String> property : properties.entrySet()) {
			Set<Long> matching = new HashSet<>();
			List<PersonPropertyValue> values = HibernateCastUtil.list(getSession().createQuery(QUERY_PROPERTY_VALUES)
					.setParameter("propertyId", property.getKey()));
			for (PersonPropertyValue value : values) {
				PropertyValue propertyValue = value.getPropertyValue();
				if (propertyValue != null && !(propertyValue instanceof PasswordPropertyValue) && propertyValue.getValueAsString() != null
						&& propertyValue.getValueAsString().toLowerCase().contains(String.valueOf(property.getValue()).toLowerCase())) {
					matching.add(value.getPersonId());
				}
			}
			if (found == null) {
				found = matching;
			} else {
				found.retainAll(matching);
			}
		}
		return found;
	}

	/**
	 * The persons a recipient reaches: a person itself, a device's owner, the members of a team, the members of the
	 * teams a group owns, the active persons of a dynamic team, through nested teams and groups, deleted persons left
	 * out; the ids of the recipients on the way go into linked.
	 */
	private Set<Person> personsOf(long recipientId, Set<Long> linked) {
		Set<Person> persons = new LinkedHashSet<>();
		collectPersons((Recipient) get(RecipientImpl.class, recipientId), persons, linked);
		return persons;
	}

	private void collectPersons(Recipient recipient, Set<Person> persons, Set<Long> linked) {
		if (recipient == null || linked.contains(recipient.getId())) {
			return;
		}
		if (recipient instanceof Person) {
			if (!recipient.getIsDeleted()) {
				persons.add((Person) recipient);
			}
			return;
		}
		linked.add(recipient.getId());
		if (recipient instanceof Device) {
			collectPersons(((Device) recipient).getOwner(), persons, linked);
		} else if (recipient instanceof Team) {
			for (TeamMembership membership : ((Team) recipient).getMembers()) {
				collectPersons(membership.getRecipient(), persons, linked);
			}
		} else if (recipient instanceof Group) {
			for (Team team : ((Group) recipient).getOwnedTeams()) {
				collectPersons(team, persons, linked);
			}
		} else if (recipient instanceof DynamicTeam) {
			for (GroupableRecipient member : getActivePersonsInDynamicTeam(recipient.getId())) {
				collectPersons(member, persons, linked);
			}
		}
	}

	/**
	 * Each person's names from the query's rows (person id, name) joined by the export's delimiter, keyed by person id.
	 */
	private Map<String, String> joinedByPerson(String hql, List<Long> personIds) {
		Map<String, String> joined = new HashMap<>();
		if (personIds != null && !personIds.isEmpty()) {
			List<Object[]> rows = HibernateCastUtil.list(getSession().createQuery(hql).setParameterList("ids", personIds));
			for (Object[] row : rows) {
				joined.merge(String.valueOf(row[0]), (String) row[1], (first, next) -> first + UsersExportDTO.AGGREGATED_STRING_DELIMITER + next);
			}
		}
		return joined;
	}

	private List<PersonDTO> personDTOs(Query query, int maxResults) {
		List<Person> persons = HibernateCastUtil.list(page(query, 0, maxResults));
		List<PersonDTO> found = new ArrayList<>(persons.size());
		for (Person person : persons) {
			found.add(toPersonDTO(person, false));
		}
		return found;
	}

	private static PersonDTO toPersonDTO(Person person, boolean withLanguage) {
		PersonDTO.Builder builder = new PersonDTO.Builder().withId(person.getId()).withUserId(person.getTargetName())
				.withWebLogin(person.getWebLogin()).withSamlNameIdentifier(person.getSamlNameIdentifier()).withUuid(person.getUuid())
				.withFirstName(person.getFirstName()).withLastName(person.getLastName())
				.withStatus(person.getStatus() == null ? null : person.getStatus().name())
				.withLastLogin(person.getLastLogin() == null ? null : String.valueOf(person.getLastLogin()))
				.isExternallyOwned(person.isExternallyOwned());
		if (person.getCurrentSite() != null) {
			builder.withSite(person.getCurrentSite().getName()).withSiteId(person.getCurrentSite().getId());
		}
		if (person.getPreferredTimezone() != null) {
			builder.withTimeZoneName(person.getPreferredTimezone().getName());
		}
		if (withLanguage && person.getPreferredLanguage() != null) {
			builder.withLanguageName(person.getPreferredLanguage().getName());
		}
		return builder.build();
	}

	private static String fieldOf(Person person, PersonFieldType field) {
		switch (field) {
		case FIRSTNAME:
			return person.getFirstName();
		case LASTNAME:
			return person.getLastName();
		case USERID:
			return person.getTargetName();
		case SITE:
			return person.getCurrentSite() == null ? null : person.getCurrentSite().getName();
		case LANGUAGE:
			return person.getPreferredLanguage() == null ? null : person.getPreferredLanguage().getName();
		default:
			return person.getPreferredTimezone() == null ? null : person.getPreferredTimezone().getName();
		}
	}

	/**
	 * Binds the parameters, collections as lists and dates as UTC timestamps (as GroupDAOImpl binds its report's).
	 */
	private static Query bind(Query query, Map<String, Object> parameters) {
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			if (parameter.getValue() instanceof Collection) {
				query.setParameterList(parameter.getKey(), (Collection<?>) parameter.getValue());
			} else if (parameter.getValue() instanceof Date) {
				query.setParameter(parameter.getKey(), parameter.getValue(), TimestampUTCUserType.INSTANCE);
			} else {
				query.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
		return query;
	}

	private static Query page(Query query, int startIndex, int pageSize) {
		if (startIndex > 0) {
			query.setFirstResult(startIndex);
		}
		if (pageSize > 0) {
			query.setMaxResults(pageSize);
		}
		return query;
	}

	private static <T> BufferedResults<T> bufferedResults(int startIndex, int pageSize, int total) {
		BufferedResults<T> results = new BufferedResults<>();
		results.setStartIndex(startIndex);
		results.setBufferSize(pageSize);
		results.setTotalSize(total);
		return results;
	}

	/**
	 * An enumeration's name with only its first letter capital ("Active"), as the export shows statuses.
	 */
	private static String initialCapital(Enum<?> value) {
		return value == null ? null : value.name().charAt(0) + value.name().substring(1).toLowerCase();
	}

	private static Long toLong(Object value) {
		return value == null ? null : ((Number) value).longValue();
	}

	private static Double toDouble(Object value) {
		return value == null ? null : ((Number) value).doubleValue();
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
