/*
 * Tests the person queries and the services built on them against one node context and database
 * shared by the whole class. The class-level setup saves the organizations, roles, persons and
 * e-mail device in a single transaction, then writes target names by SQL. Generated ids go into
 * the static ids map, keyed mostly by target name. Each test does its work through inTransaction,
 * so every step commits on its own. Data a test adds is never rolled back and stays visible to
 * tests that run after it.
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.PermissionImpl;
import com.mitebex.apex.access.RoleImpl;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.CustomFieldImpl;
import com.mitebex.apex.model.CustomValueImpl;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.NativeCredentialImpl;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.RecipientResponseStat;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.AccessService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.PerformanceReportSortableField;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.UserAttribute;
import com.quabelor.reb.client.user.UserSortableField;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The person queries of PersonDAOImpl (bean personDAO, and personService over it) on the node's context and PostgreSQL,
 * over one organization (the membership and credential tests keep to a second one):
 * John supervises Ann; the Supervisors role may use and view the Responders role, whose function grants "Respond";
 * Ann and Carol are responders (Carol inactive, with an untested e-mail device), Bob is in another role, Dan is
 * deleted. Target names are written by SQL (PersonImpl.setTargetName rejects every name).
 */
public class PersonDAOImplTest {

	/**
	 * Holds the node's working files for the whole class and is deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Opened in start and closed in stop. It stays null if setup fails before the context is
	 * created, which is why stop checks it.
	 */
	private static ClassPathXmlApplicationContext context;

	private static TransactionTemplate transaction;

	private static SessionFactory sessionFactory;

	private static PersonDAO persons;

	private static PersonService personService;

	/**
	 * Maps target names to person ids, and "org", "otherOrg", "responders", "email" and the two
	 * permission names to their ids. It is filled by start and person() and read by load and
	 * nameTargets.
	 */
	private static final Map<String, Long> ids = new HashMap<>();

	@BeforeClass
	public static void start() throws Exception {
		context = NodeTestContext.start(folder.getRoot());
		transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
		sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
		persons = context.getBean("personDAO", PersonDAO.class);
		personService = context.getBean("personService", PersonService.class);
		// All fixture entities are saved in this one transaction. Changes made to saved entities
		// afterwards (site, supervisor, status, deleted id) are flushed when it commits.
		transaction.execute(status -> {
			Session session = sessionFactory.getCurrentSession();
			Organization organization = organization(session, "Acme");
			ids.put("org", organization.getId());
			// The second organization gets no roles or persons here. The membership and credential
			// tests add their own persons to it.
			ids.put("otherOrg", organization(session, "Other").getId());
			Site site = new Site();
			site.setName("Head office");
			site.setOrganization(organization);
			session.save(site);

			PermissionImpl respond = new PermissionImpl();
			respond.setName("Respond");
			session.save(respond);
			RoleImpl function = new RoleImpl();
			function.setName("Responder");
			function.addPermission(respond);
			session.save(function);
			DefaultAdministrativeGroupImpl responders = role(session, organization, "Responders");
			// Linking the Responder function role, with its "Respond" permission, is what lets a
			// search filtered by "Respond" keep asmith and cjones and drop jdoe.
			responders.addRole(function);
			ids.put("responders", responders.getId());
			DefaultAdministrativeGroupImpl others = role(session, organization, "Others");
			DefaultAdministrativeGroupImpl supervisors = role(session, organization, "Supervisors");
			// The Supervisors role receives a grant over the Responders role for each permission
			// name, and each permission's id is kept under its name.
			for (String name : Arrays.asList("Use Person", "View Person")) {
				AdministrativeGroupPermission permission = new AdministrativeGroupPermission(name);
				session.save(permission);
				ids.put(name, permission.getId());
				supervisors.addPermissionGrant(new AdministrativeGroupPermissionGrant(responders, permission));
			}

			PersonImpl john = person(session, organization, "jdoe", "John", "Doe", supervisors);
			john.setCurrentSite(site);
			PersonImpl ann = person(session, organization, "asmith", "Ann", "Smith", responders);
			ann.setCurrentSite(site);
			ann.addSupervisor(john);
			// The phone login and password are set after person() has saved Ann. Her phone
			// credential then gets the organization and is saved explicitly, as person() does for
			// the web credential.
			ann.setPhoneLogin("5551234");
			ann.setPhonePassword("1234");
			ann.getPhoneCredential().setOrganization(organization);
			session.save(ann.getPhoneCredential());
			person(session, organization, "bsmith", "Bob", "Smith", others);
			PersonImpl carol = person(session, organization, "cjones", "Carol", "Jones", responders);
			carol.setStatus(Status.INACTIVE);
			// A non-null deleted id marks Dan as deleted, so he drops out of every search and
			// count below.
			person(session, organization, "dold", "Dan", "Old", responders).setDeletedId(-2L);

			OrgDeviceName workEmail = new OrgDeviceName(organization);
			workEmail.setName("Work Email");
			workEmail.setType(DeviceType.EMAIL);
			session.save(workEmail);
			EmailDevice email = new EmailDevice();
			email.setOrganization(organization);
			email.setDeviceName(workEmail);
			email.setOwner(carol);
			email.setAddress("carol@example.com");
			email.setTestStatus(DeviceTestStatus.UNTESTED);
			session.save(email);
			ids.put("email", email.getId());
			return null;
		});
		// Runs after the fixture transaction has committed, so the rows exist. Each name must
		// already be in ids, because it is the key that finds the row to update.
		nameTargets("jdoe", "asmith", "bsmith", "cjones", "dold");
	}

	private static void nameTargets(String... targetNames) {
		transaction.execute(status -> {
			for (String targetName : targetNames) {
				// Both the name and its lower-case column get the same value, which works only
				// because every target name used is already lower case. A name missing from ids
				// binds a null id and updates no row.
				sessionFactory.getCurrentSession()
						.createSQLQuery("update RECIPIENTS set TARGET_NAME = :name, TARGET_NAME_LOWER = :name where RECIPIENT_ID = :id")
						.setParameter("name", targetName).setParameter("id", ids.get(targetName)).executeUpdate();
			}
			return null;
		});
	}

	private static Organization organization(Session session, String name) {
		// The password policy is saved before the organization that refers to it.
		OrgPasswordPolicyImpl policy = new OrgPasswordPolicyImpl();
		session.save(policy);
		Organization organization = new Organization();
		organization.setName(name);
		organization.setPasswordPolicy(policy);
		session.save(organization);
		return organization;
	}

	private static DefaultAdministrativeGroupImpl role(Session session, Organization organization, String name) {
		DefaultAdministrativeGroupImpl role = new DefaultAdministrativeGroupImpl();
		role.setName(name);
		role.setOrganization(organization);
		session.save(role);
		return role;
	}

	/**
	 * Gives the person a native web credential whose login is the target name. The credential is
	 * saved before the person, and the new id is recorded under the target name. A null role
	 * leaves the person in no administrative group.
	 */
	private static PersonImpl person(Session session, Organization organization, String targetName, String firstName, String lastName,
			DefaultAdministrativeGroupImpl role) {
		PersonImpl person = new PersonImpl();
		person.setOrganization(organization);
		person.setFirstName(firstName);
		person.setLastName(lastName);
		if (role != null) {
			person.addAdministrativeGroup(role);
		}
		person.setWebCredentialType(CredentialType.NATIVE);
		person.setWebLogin(targetName);
		person.setWebPassword("s3cret");
		person.getWebCredential().setOrganization(organization);
		session.save(person.getWebCredential());
		session.save(person);
		ids.put(targetName, person.getId());
		return person;
	}

	@AfterClass
	public static void stop() {
		if (context != null) {
			context.close();
		}
	}

	/**
	 * Each call is its own TransactionTemplate transaction on the current session. The work's
	 * result is returned after commit, and a RuntimeException or Error, such as a failed
	 * assertion, rolls it back.
	 */
	private static <T> T inTransaction(Function<Session, T> work) {
		return transaction.execute(status -> work.apply(sessionFactory.getCurrentSession()));
	}

	private static PersonImpl load(Session session, String targetName) {
		return session.get(PersonImpl.class, ids.get(targetName));
	}

	/**
	 * Keeps the order in which the DAO returned the persons, so assertions that do not sort also
	 * check that order.
	 */
	private static List<String> userIds(List<PersonDTO> found) {
		return found.stream().map(PersonDTO::getUserId).collect(Collectors.toList());
	}

	/**
	 * A role saved through accessService (its JDBC DAO: the role, then its grant, saved twice), read back and deleted.
	 */
	@Test
	public void accessServiceSavesReadsAndDeletesARole() {
		AccessService access = context.getBean("accessService", AccessService.class);
		long roleId = inTransaction(session -> {
			DefaultAdministrativeGroupImpl role = new DefaultAdministrativeGroupImpl();
			role.setName("Dispatchers");
			role.setOrganization(session.get(Organization.class, ids.get("org")));
			role.addPermissionGrant(new AdministrativeGroupPermissionGrant(session.get(DefaultAdministrativeGroupImpl.class, ids.get("responders")),
					session.get(AdministrativeGroupPermission.class, ids.get("View Person"))));
			// The role is saved twice in the same transaction. The single-grant assertion further
			// down shows the second save adds no second grant.
			access.saveOrUpdate(role);
			access.saveOrUpdate(role);
			return role.getId();
		});
		inTransaction(session -> {
			AdministrativeGroup role = access.getAdministrativeGroup(roleId);
			assertEquals("Dispatchers", role.getName());
			assertEquals(ids.get("org"), Long.valueOf(role.getOrganization().getId()));
			assertEquals(ids.get("responders"), role.getPermissionGrants().iterator().next().getTargetRoleId());
			assertEquals(1, role.getPermissionGrants().size());
			access.deleteAdministrativeGroup(role);
			return null;
		});
		// Once the role is deleted, looking it up by its id gives null.
		assertNull(inTransaction(session -> access.getAdministrativeGroup(roleId)));
	}

	/**
	 * A subscription domain saved through its event domain by subscriptionService, then found in that event domain.
	 */
	@Test
	public void subscriptionServiceSavesASubscriptionDomainThroughItsEventDomain() {
		SubscriptionService subscriptions = context.getBean("subscriptionService", SubscriptionService.class);
		// The id is returned as a String because subscriptionService addresses event domains by
		// string id.
		String eventDomainId = inTransaction(session -> {
			EventDomainImpl eventDomain = new EventDomainImpl();
			eventDomain.setName("Facilities");
			eventDomain.setOrganization(session.get(Organization.class, ids.get("org")));
			session.save(eventDomain);
			return String.valueOf(eventDomain.getId());
		});
		inTransaction(session -> {
			SubscriptionDomainImpl domain = new SubscriptionDomainImpl();
			domain.setName("Outages");
			domain.setOrganization(session.get(Organization.class, ids.get("org")));
			subscriptions.saveOrUpdateSubscriptionDomain(eventDomainId, domain);
			return null;
		});
		assertEquals(Arrays.asList("Outages"), inTransaction(session -> subscriptions.getEventDomain(eventDomainId).getSubscriptionDomains().stream()
				.map(SubscriptionDomain::getName).collect(Collectors.toList())));
	}

	@Test
	public void phoneAndPasswordResetLogIns() {
		long orgId = ids.get("org");
		inTransaction(session -> {
			// Ann can log in by phone with either her phone login or her web login, using the same
			// phone password. A wrong password gives null rather than an exception.
			assertEquals(ids.get("asmith"), Long.valueOf(persons.authenticatePhoneUser("5551234", "1234", orgId).getId()));
			assertEquals(ids.get("asmith"), Long.valueOf(persons.authenticatePhoneUser("asmith", "1234", orgId).getId()));
			assertNull(persons.authenticatePhoneUser("5551234", "4321", orgId));
			// The password-reset lookup reports SUCCESSFUL for a known web login and UNKNOW_USER
			// for one that does not exist.
			assertEquals(AuthenticationResultType.SUCCESSFUL, persons.authenticatePasswordResetUser("jdoe", orgId).getAuthenticationResult());
			assertEquals(AuthenticationResultType.UNKNOW_USER, persons.authenticatePasswordResetUser("nobody", orgId).getAuthenticationResult());
			return null;
		});
	}

	@Test
	public void termSearchesKeepToTheSearchersRolePermissions() {
		inTransaction(session -> {
			PersonImpl john = load(session, "jdoe");
			// "smith" matches asmith and bsmith. The result is sorted because NATURAL order is not
			// what is checked here.
			assertEquals(Arrays.asList("asmith", "bsmith"), sorted(userIds(persons.findWithMatchingTerm(john, "smith", 10, OrderByType.NATURAL))));
			assertEquals(2, persons.countWithMatchingTerm(john, "smith"));
			// With "Use Person" required, bsmith drops out because Supervisors holds no grant over
			// the Others role. The term "a smith" then leaves asmith alone.
			assertEquals(Arrays.asList("asmith"), userIds(persons.findWithMatchingTerm(john, "a smith", Arrays.asList("Use Person"), 10,
					OrderByType.NATURAL)));
			// An empty term lists everyone the searcher may use: the two Responders who are not
			// deleted (asmith, cjones) plus jdoe himself. The deleted dold is excluded even though
			// he is a Responder.
			assertEquals(Arrays.asList("asmith", "cjones", "jdoe"), sorted(userIds(persons.findWithMatchingTermAndPermissions(john, "",
					Arrays.asList("Use Person"), 10, null, OrderByType.NATURAL))));
			// Requiring the "Respond" function removes jdoe, whose Supervisors role carries no
			// function roles.
			assertEquals(Arrays.asList("asmith", "cjones"), sorted(userIds(persons.findWithMatchingTermAndPermissions(john, "",
					Arrays.asList("Use Person"), 10, Arrays.asList("Respond"), OrderByType.NATURAL))));
			// Self and supervisees: jdoe plus asmith, whom he supervises.
			assertEquals(Arrays.asList("asmith", "jdoe"), sorted(userIds(persons.findSelfAndSuperviseesWithMatchingTermAndPermission(john, "",
					10, null, OrderByType.NATURAL))));
			// Both jdoe and cjones contain "j", and RELEVANCY order puts jdoe first.
			assertEquals("jdoe", persons.findWithMatchingTerm(john, "j", 10, OrderByType.RELEVANCY).get(0).getUserId());
			return null;
		});
	}

	private static List<String> sorted(List<String> names) {
		// The copy leaves the caller's list in its original order.
		List<String> copy = new ArrayList<>(names);
		Collections.sort(copy);
		return copy;
	}

	@Test
	public void userListFiltersSortsAndExports() {
		inTransaction(session -> {
			PersonImpl john = load(session, "jdoe");
			UsersFilter all = new UsersFilter();
			// Ascending by person name sorts by last name, then first name: Doe, Jones, Smith Ann,
			// Smith Bob. Dan Old is absent because he is deleted.
			assertEquals(Arrays.asList("jdoe", "cjones", "asmith", "bsmith"),
					userIds(persons.findUsers(0, 10, UserSortableField.PERSON_NAME, true, john, all, true).getResults()));
			assertEquals(4, persons.countUsers(john, all, false));
			UsersFilter smiths = new UsersFilter();
			// "SMI" in upper case still matches "Smith", so the last-name term ignores case. The
			// unsupervised-users filter then removes asmith, leaving bsmith.
			smiths.getUserSearchTerms().put(UserAttribute.LAST_NAME, "SMI");
			smiths.setUnsupervisedUsers(true);
			assertEquals(Arrays.asList("bsmith"), userIds(persons.findUsers(0, 10, UserSortableField.USER_ID, true, john, smiths, false).getResults()));
			UsersFilter untested = new UsersFilter();
			// Combining untested devices with inactive users leaves only cjones, whose one e-mail
			// device is UNTESTED. A null sort field is accepted.
			untested.setUsersWithUntestedDevices(true);
			untested.setInactiveUsers(true);
			assertEquals(Arrays.asList("cjones"), userIds(persons.findUsers(0, 10, null, true, john, untested, false).getResults()));
			UsersFilter supervisedByJohn = new UsersFilter();
			supervisedByJohn.setSupervisorId(john.getId());
			// asmith is the only person with jdoe as supervisor.
			assertEquals(1, persons.countUsers(john, supervisedByJohn, false));
			UsersFilter defaultDevices = new UsersFilter();
			defaultDevices.setUsersWithUntestedDefaultDevices(true);
			try {
				persons.countUsers(john, defaultDevices, false);
				fail("the default device filter ran");
			} catch (UnsupportedOperationException expected) {
				// the tree does not tell which device is the default one
			}

			UsersExportDTO export = new UsersExportDTO(Arrays.asList("Work Email"), Collections.emptyList());
			// Each found user is turned into the column map findUsersForExport takes, and the DAO
			// fills the export's rows from them.
			List<Map<String, String>> rows = persons.findUsers(0, 10, UserSortableField.USER_ID, true, john, all, true).getResults().stream()
					.map(export::pesronDtoToMap).collect(Collectors.toList());
			persons.findUsersForExport(export, rows, john, false);
			// Rows are keyed by value 1, the user id. Collectors.toMap would throw if a user were
			// exported twice.
			Map<String, List<String>> exported = export.getRows().stream().collect(Collectors.toMap(row -> row.getValues().get(1),
					UsersExportDTO.Row::getValues));
			List<String> headers = export.getHeaders();
			assertEquals("jdoe", exported.get("asmith").get(headers.indexOf(UsersExportDTO.COL_SUPERVISORS)));
			assertEquals("Responders", exported.get("cjones").get(headers.indexOf(UsersExportDTO.COL_ROLES)));
			// A device column's header is its device name followed by the VALID suffix, and
			// cjones's e-mail device shows "Untested" there.
			assertEquals("Untested", exported.get("cjones").get(headers.indexOf("Work Email" + UsersExportDTO.VALID)));

			// jdoe is asmith's supervisor. He has neither view nor edit permission on bsmith,
			// whose role he holds no grant over.
			assertTrue(persons.fetchPersonListPermissionDetails(john, Arrays.asList(ids.get("asmith"))).get(ids.get("asmith")).isSupervisor());
			assertFalse(persons.fetchPersonListPermissionDetails(john, Arrays.asList(ids.get("bsmith"))).get(ids.get("bsmith"))
					.isHasViewOrEditPermission());
			return null;
		});
	}

	@Test
	public void userPerformanceReportSumsTheLatestResponsesOfEachUser() {
		long now = System.currentTimeMillis();
		inTransaction(session -> {
			// Ann has three events. Event 1 is latest and answered after 600000 ms, positive.
			// Event 2 is latest, unanswered, with peer escalation. Event 3 answered negatively but
			// is not latest. Bob has one latest event, answered after 1200000 ms.
			stat(session, "asmith", 1, now, now + 600000L, Contribution.POSITIVE, true, false);
			stat(session, "asmith", 2, now, null, null, true, true);
			stat(session, "asmith", 3, now, now + 60000L, Contribution.NEGATIVE, false, false);
			stat(session, "bsmith", 1, now, now + 1200000L, Contribution.NEGATIVE, true, false);
			return null;
		});
		inTransaction(session -> {
			PersonImpl john = load(session, "jdoe");
			UserPerformanceReportFilter filter = new UserPerformanceReportFilter();
			// EVENT_COUNT descending puts asmith (2 latest events) before bsmith (1). Only persons
			// with stats appear, hence a total size of 2.
			BufferedResults<PerformanceReportDTO> report = persons.generateUserPerformanceReport(0, 10, PerformanceReportSortableField.EVENT_COUNT,
					false, john, filter);
			assertEquals(2, report.getTotalSize());
			List<PerformanceReportDTO> rows = report.getResults();
			PerformanceReportDTO ann = rows.get(0);
			assertEquals("asmith", ann.getPersonDTO().getUserId());
			// Only latest rows count. That gives 2 events, 1 response (50%), 1 positive and 0
			// negative, since event 3's negative is ignored. The average time is 600000 ms, which
			// is 10 minutes.
			assertEquals(Long.valueOf(2), ann.getEventCount());
			assertEquals(Long.valueOf(1), ann.getResponseCount());
			assertEquals(50.0, ann.getPercentageResponses(), 0.001);
			assertEquals(Long.valueOf(1), ann.getPositiveResponseCount());
			assertEquals(Long.valueOf(0), ann.getNegativeResponseCount());
			assertEquals(10.0, ann.getAverageTimeToRespondMinutes(), 0.01);
			assertEquals(Long.valueOf(1), ann.getPeerEscalationCount());
			// bsmith's single response took 1200000 ms, which is 20 minutes.
			assertEquals(20.0, rows.get(1).getMaxTimeToRespondMinutes(), 0.01);
			return null;
		});
	}

	private static List<Long> sortedIds(Long... recipientIds) {
		// Sorted so the id lists compare regardless of the order the DAO returns them in.
		List<Long> sorted = new ArrayList<>(Arrays.asList(recipientIds));
		Collections.sort(sorted);
		return sorted;
	}

	private static void stat(Session session, String targetName, long event, long scheduled, Long responded, Contribution contribution,
			boolean latest, boolean peerEscalation) {
		RecipientResponseStat stat = new RecipientResponseStat();
		stat.setEventId(event);
		// The scheduled time serves as both the event creation time and the first schedule. A null
		// responded value leaves no response received.
		stat.setEventCreated(new Date(scheduled));
		stat.setRecipient(load(session, targetName));
		stat.setRecipientType("PERSON");
		stat.setFirstScheduled(new Date(scheduled));
		stat.setResponseReceived(responded == null ? null : new Date(responded));
		stat.setContribution(contribution);
		stat.setLatest(latest);
		stat.setHasPeerEscalation(peerEscalation);
		session.save(stat);
	}

	/**
	 * A group of the organization with one team of the members; the ids of both, under "group" and "team".
	 */
	private static Map<String, Long> groupWithTeam(Session session, Organization organization, GroupableRecipient... members) {
		GroupImpl group = new GroupImpl();
		group.setOrganization(organization);
		// The group is saved before the team that names it as owner.
		session.save(group);
		TeamImpl team = new TeamImpl();
		team.setOrganization(organization);
		team.setOwner(group);
		for (GroupableRecipient member : members) {
			team.addMember(member);
		}
		session.save(team);
		Map<String, Long> groupIds = new HashMap<>();
		groupIds.put("group", group.getId());
		groupIds.put("team", team.getId());
		return groupIds;
	}

	@Test
	public void recipientsReachTheirPersonsThroughTeamsGroupsAndDevices() {
		// The team holds asmith, cjones's e-mail device (not cjones herself), bsmith and the
		// deleted dold.
		Map<String, Long> saved = inTransaction(session -> groupWithTeam(session, load(session, "jdoe").getOrganization(),
				load(session, "asmith"), session.get(EmailDevice.class, ids.get("email")), load(session, "bsmith"), load(session, "dold")));
		inTransaction(session -> {
			long group = saved.get("group");
			// Three persons are reached: asmith, bsmith and, through her device, cjones. dold is
			// not counted.
			assertEquals(Integer.valueOf(3), persons.countNumberOfPersons(group));
			// The name check matches "CJONES" in upper case through the device owner. jdoe belongs
			// to no team of the group.
			assertTrue(persons.containsRecipientName(group, "CJONES"));
			assertFalse(persons.containsRecipientName(group, "jdoe"));
			// The recipient ids also include the group, the team and the device themselves, but
			// not dold.
			assertEquals(sortedIds(group, saved.get("team"), ids.get("asmith"), ids.get("email"), ids.get("bsmith"), ids.get("cjones")),
					sortedIds(persons.getPersonIdsForRecipient(group).toArray(new Long[0])));
			assertEquals("GROUP", persons.getRecipientsForFillCount(Arrays.asList(group)).get(0).getRecipientCategory().name());
			return null;
		});
	}

	/**
	 * In the other organization: Gil, in a team of a group, then deleted with his place settings.
	 */
	@Test
	public void personServiceGivesTheGroupsOfAMember() {
		// Gil gets no role. His target name can be written only after this transaction commits.
		inTransaction(session -> person(session, session.get(Organization.class, ids.get("otherOrg")), "gmember", "Gil", "Member", null));
		nameTargets("gmember");
		Map<String, Long> saved = inTransaction(session -> groupWithTeam(session, session.get(Organization.class, ids.get("otherOrg")),
				load(session, "gmember")));
		inTransaction(session -> {
			PersonImpl member = load(session, "gmember");
			// getGroupsIBelongTo returns the team Gil is a member of, while getCoveragesIBelongTo
			// returns the group that owns it.
			assertEquals(Arrays.asList(saved.get("team")), personService.getGroupsIBelongTo(member).stream().map(team -> team.getId())
					.collect(Collectors.toList()));
			assertEquals(Arrays.asList(saved.get("group")), personService.getCoveragesIBelongTo(member).stream().map(group -> group.getId())
					.collect(Collectors.toList()));
			assertEquals(1, personService.getGroupMembershipCount(member));
			assertEquals(Arrays.asList(saved.get("group")), persons.getDirectAndNestedMemberGroupIds(member));
			// A place setting is saved so the deletion below can be shown to remove it.
			persons.savePlaceSetting(member.getId(), "reports", "columns", "name");
			return null;
		});
		inTransaction(session -> {
			try {
				personService.deletePerson(ids.get("gmember"));
			} catch (SubscriptionOwnerException e) {
				// The checked exception is rethrown as an AssertionError so the lambda compiles
				// and the transaction rolls back.
				throw new AssertionError(e);
			}
			return null;
		});
		inTransaction(session -> {
			// Deletion keeps the person row but marks it deleted, empties the team's members and
			// removes the place settings.
			assertTrue(load(session, "gmember").getIsDeleted());
			assertEquals(0, session.get(TeamImpl.class, saved.get("team")).getMembers().size());
			assertTrue(persons.getPlaceSettings(ids.get("gmember")).isEmpty());
			return null;
		});
	}

	/**
	 * In the other organization: Nina, saved with the credentials she was built with, then given a new web credential.
	 */
	@Test
	public void personServiceSavesAPersonWithItsCredentialAndANewCredential() {
		long newcomerId = inTransaction(session -> {
			PersonImpl newcomer = new PersonImpl();
			newcomer.setOrganization(session.get(Organization.class, ids.get("otherOrg")));
			newcomer.setFirstName("Nina");
			newcomer.setLastName("Newcomer");
			// The credential is attached before the login and password are set. The phone login is
			// given without a phone password.
			newcomer.setWebCredential(new NativeCredentialImpl(newcomer));
			newcomer.setWebLogin("nnew");
			newcomer.setWebPassword("s3cret");
			newcomer.setPhoneLogin("5550001");
			return personService.saveOrUpdatePerson(newcomer).getId();
		});
		// The first web credential's id is read in its own transaction so it can be looked up
		// after the replacement.
		long firstCredentialId = inTransaction(session -> session.get(PersonImpl.class, newcomerId).getWebCredential().getId());
		inTransaction(session -> {
			PersonImpl stored = session.get(PersonImpl.class, newcomerId);
			// A new native credential is built for the stored person and passed in place of the
			// current one, with null for the second argument.
			NativeCredentialImpl credential = new NativeCredentialImpl(stored);
			credential.setName("nina.new");
			credential.setCredential("s3cret");
			return personService.saveOrUpdatePerson(stored, null, credential);
		});
		inTransaction(session -> {
			// The new web login replaces the old one, the phone login survives the update, and the
			// first credential row is gone.
			assertEquals("nina.new", session.get(PersonImpl.class, newcomerId).getWebLogin());
			assertEquals("5550001", session.get(PersonImpl.class, newcomerId).getPhoneLogin());
			assertNull(session.get(NativeCredentialImpl.class, firstCredentialId));
			return null;
		});
	}

	@Test
	public void purgeRemovesTheDeletedPersonsNothingRefersTo() {
		inTransaction(session -> {
			Organization organization = load(session, "jdoe").getOrganization();
			for (String targetName : Arrays.asList("eold", "fold")) {
				// eold and fold are created as deleted. fold also gets an e-mail device that still
				// refers to him.
				person(session, organization, targetName, "Old", "Timer", null).setDeletedId(-3L);
			}
			EmailDevice device = new EmailDevice();
			device.setOrganization(organization);
			device.setOwner(load(session, "fold"));
			device.setAddress("fold@example.com");
			session.save(device);
			return null;
		});
		// WHEN_UPDATED is moved back three days (3 × 86400000 ms) by SQL for these two rows only.
		inTransaction(session -> session.createSQLQuery("update RECIPIENTS set WHEN_UPDATED = :then where RECIPIENT_ID in (:ids)")
				.setParameter("then", new Date(System.currentTimeMillis() - 3 * 86400000L))
				.setParameterList("ids", Arrays.asList(ids.get("eold"), ids.get("fold"))).executeUpdate());
		// Purging with a one-day age (86400000 ms) removes one person, eold. fold survives because
		// his device still refers to him. dold, whose WHEN_UPDATED was not moved back, also stays.
		assertEquals(Long.valueOf(1), inTransaction(session -> persons.purgeDeletedPersons(86400000L)));
		inTransaction(session -> {
			assertNull(session.get(PersonImpl.class, ids.get("eold")));
			assertEquals("Old", load(session, "fold").getFirstName());
			assertEquals("Dan", load(session, "dold").getFirstName());
			return null;
		});
	}

	@Test
	public void customAttributesFieldsAndMappingCandidates() {
		long attributeId = inTransaction(session -> {
			AttributeImpl attribute = new AttributeImpl();
			attribute.setName("First aid");
			session.save(attribute);
			CustomFieldImpl badge = new CustomFieldImpl();
			badge.setName("Badge");
			session.save(badge);
			CustomValueImpl value = new CustomValueImpl();
			value.setCustomField(badge);
			value.setValue("B-17");
			// The badge value is added to the managed bsmith and is flushed when this transaction
			// commits.
			load(session, "bsmith").addCustomValue(value);
			return attribute.getId();
		});
		String annUuid = inTransaction(session -> load(session, "asmith").getUuid());
		inTransaction(session -> {
			// The attribute is attached by the person's UUID and the attribute id as a string, in
			// its own transaction.
			persons.addCustomAttribute(annUuid, String.valueOf(attributeId));
			return null;
		});
		inTransaction(session -> {
			Organization organization = load(session, "jdoe").getOrganization();
			assertEquals(Arrays.asList(ids.get("asmith")), persons.findPersonWithCustomAttributeId(String.valueOf(attributeId)).stream()
					.map(PersonImpl.class::cast).map(PersonImpl::getId).collect(Collectors.toList()));
			persons.removeCustomAttribute(annUuid, String.valueOf(attributeId));
			// STARTS_WITH "B-1" matches bsmith's "B-17".
			assertEquals("bsmith", persons.findPersonWithMatchingCustomField("Badge", organization, "B-1", PredicateOperatorType.STARTS_WITH)
					.iterator().next().getTargetName());
			// "17" occurs in the value but not at its start. No match gives null rather than an
			// empty collection.
			assertNull(persons.findPersonWithMatchingCustomField("Badge", organization, "17", PredicateOperatorType.STARTS_WITH));
			// The prefix "Smi" matches asmith and bsmith by last name.
			assertEquals(2, persons.findPersonWithMatchingField(PersonFieldType.LASTNAME, organization, "Smi", PredicateOperatorType.STARTS_WITH)
					.size());
			// The term "s" yields asmith then bsmith, in that order.
			assertEquals(Arrays.asList("asmith", "bsmith"), persons.filterPersonsAvailableForMapping(load(session, "jdoe"), "s", 10).stream()
					.map(description -> description.getTargetName()).collect(Collectors.toList()));
			return null;
		});
		// After the removal, searching by the attribute id finds nobody.
		assertTrue(inTransaction(session -> persons.findPersonWithCustomAttributeId(String.valueOf(attributeId)).isEmpty()));
	}
}
