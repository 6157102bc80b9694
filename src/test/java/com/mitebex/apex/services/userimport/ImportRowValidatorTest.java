/*
 * Feeds single rows through ImportRowValidator.validateRow and compares the error texts it records
 * with messages formatted by the same LogProxy. The constructor builds the headers and the
 * validator, and JUnit builds a new instance for each test method, so every test starts with empty
 * collections. The validate helper places its values on the headers in order, clears the error
 * list and advances the row number. The usernames, definedUsers and supervisors sets are passed to
 * every call and build up across calls in one test, which is how the duplicate and supervisor
 * checks see earlier rows.
 */
package com.mitebex.apex.services.userimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.StandardAdministrativeGroupImpl;
import com.mitebex.apex.model.CustomFieldImpl;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.userimport.FormatValidator.RowUserSupervisor;
import com.mitebex.apex.services.userimport.ImportHeader.HeaderType;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The per-row check of the user import: a file of version 1.6 with the fixed columns, language, supervisor, role,
 * an email device and an integer custom field; "bob" exists with the role "Auditor".
 */
public class ImportRowValidatorTest {

	/**
	 * Both the error collection and message() format through this logger, so expected and recorded
	 * texts come out the same way.
	 */
	private static final LogProxy LOGGER = new LogProxy(ImportRowValidatorTest.class);

	/**
	 * The order of this list fixes each column's position, so the values given to validate follow
	 * it.
	 */
	private final List<ImportHeader> headers = new ArrayList<>();
	private final Map<String, Person> persons = new HashMap<>();
	private final List<ImportError> errorList = new ArrayList<>();
	/**
	 * These three sets build up across validateRow calls within one test.
	 */
	private final Set<String> usernames = new TreeSet<>();
	private final Set<String> definedUsers = new TreeSet<>();
	private final Set<RowUserSupervisor> supervisors = new HashSet<>();
	private ImportRowValidator validator;
	/**
	 * Incremented before each call, so the first row validated is row 1.
	 */
	private long row;

	public ImportRowValidatorTest() {
		// The eight fixed columns come first, so in validate's values index 8 is the email device
		// and index 9 is the Age field.
		for (HeaderType type : new HeaderType[] {HeaderType.OPERATION, HeaderType.USER_ID, HeaderType.FIRST_NAME,
				HeaderType.LAST_NAME, HeaderType.SITE, HeaderType.LANGUAGE, HeaderType.SUPERVISOR, HeaderType.ROLE}) {
			headers.add(new ImportHeader(type));
		}
		OrgDeviceName email = new OrgDeviceName();
		email.setId(1);
		email.setName("Work Email");
		email.setType(DeviceType.EMAIL);
		headers.add(new ImportHeader(email));
		CustomFieldImpl age = new CustomFieldImpl();
		age.setId(2);
		age.setName("Age");
		age.setEnumType(CustomType.INTEGER);
		// The test expecting an out-of-range error for "7" relies on the bounds 18 and 99.
		age.setMin("18");
		age.setMax("99");
		headers.add(new ImportHeader(age));

		PersonImpl bob = new PersonImpl();
		// Bob holds only Auditor, a role the creator may neither assign nor remove.
		bob.setAdministrativeGroups(new HashSet<>(Collections.singleton(group("Auditor"))));
		persons.put("bob", bob);
		// The validator and the device validator share this collection, so the errors of both land
		// in errorList.
		ImportErrorCollection errors = new ImportErrorCollection(new ImportJob(), errorList, LOGGER);
		// "Taken" is an existing web login, "ops team" an existing group, "Head Office" a site and
		// "English" a language; the tests show that the site matches ignoring case ("head office"
		// passes) but the language does not ("english" is reported).
		validator = new ImportRowValidator(ImportFileReader.VersionNumber.VERSION_1_6, headers, errors,
				new ImportPersonDAOImpl(persons, Collections.singleton("Taken")), new Roles(),
				new ImportDeviceValidator(errors, Collections.singleton(DeviceType.EMAIL), Collections.emptySet(), Collections.emptySet()),
				Collections.singleton("ops team"), Collections.singleton("Head Office"), Collections.emptySet(),
				Collections.singleton("English"), new PersonImpl(), FormatValidator.LIST_DELIMITER);
	}

	@Test
	public void newUserRowIsDefinedWithItsSupervisors() {
		// A clean new-user row: "Ann" is recorded as "ann" in definedUsers, and "bob|carl" is
		// split on the delimiter into two supervisors.
		assertEquals(Collections.emptyList(), validate("process", "Ann", "Ann", "Lee", "head office", "English", "bob|carl", "Staff|Dispatch", "ann@example.com", "30"));
		assertEquals(Collections.singleton("ann"), definedUsers);
		RowUserSupervisor record = supervisors.iterator().next();
		assertTrue(record.isNewUser());
		assertEquals(new HashSet<>(Arrays.asList("bob", "carl")), record.getSupervisorSet());
		// The same user id in a later row is reported as a duplicate, quoting the id as written.
		assertEquals(Collections.singletonList(message(LogMessages.IMPORT_JOB_USERNAME_DUPLICATED, "Ann")),
				validate("process", "Ann", "Ann", "Lee", "Head Office", "English", "", "Staff", "ann@example.com", ""));
	}

	@Test
	public void operationAndUserAreChecked() {
		// A blank user id counts as missing.
		assertEquals(Collections.singletonList(message(LogMessages.IMPORT_JOB_NEED_OPERATION_AND_USERID)), validate("process", " "));
		// "add" is not an accepted operation.
		assertEquals(Collections.singletonList(message(LogMessages.IMPORT_JOB_INVALID_OPERATION)), validate("add", "Ann"));
		// Both errors are reported, so the checks go on after the reserved-character error.
		assertEquals(Arrays.asList(message(LogMessages.IMPORT_JOB_USERNAME_WITH_RESERVED_CHARACTER, "a|b"),
				message(LogMessages.IMPORT_JOB_DELETE_INEXISTENT_USER)), validate("remove", "a|b"));
		assertEquals(Arrays.asList(message(LogMessages.IMPORT_JOB_USERNAME_GROUP_DUPLICATED, "Ops Team"),
				message(LogMessages.IMPORT_JOB_DELETE_INEXISTENT_USER)), validate("remove", "Ops Team"));
		// The operation and the user id match ignoring case, so "Bob" finds bob; a removal adds
		// nothing to definedUsers.
		assertEquals(Collections.emptyList(), validate("REMOVE", "Bob"));
		assertEquals(Collections.emptySet(), definedUsers);
	}

	@Test
	public void newUserNeedsFieldsKnownValuesAndEmail() {
		// The errors appear in the order of the checks: login, mandatory fields, site, language,
		// role, email.
		assertEquals(Arrays.asList(message(LogMessages.IMPORT_JOB_WEB_LOGIN_DUPLICATED, "taken"),
				message(LogMessages.IMPORT_JOB_NEED_MANDATORY_FIELDS),
				message(LogMessages.IMPORT_JOB_SITE_DOES_NOT_EXIST, "Annex"),
				message(LogMessages.IMPORT_JOB_MISSING_LANGUAGE),
				message(LogMessages.IMPORT_JOB_MISSING_ROLE),
				message(LogMessages.IMPORT_JOB_MISSING_EMAIL)), validate("process", "taken", "", "Lee", "Annex"));
		assertEquals(Arrays.asList(message(LogMessages.IMPORT_JOB_INVALID_LANGUAGE, "english"),
				message(LogMessages.IMPORT_JOB_INVALID_EMAIL),
				message(LogMessages.IMPORT_JOB_OUT_OF_RANGE_INTEGER, "18", "99")),
				validate("process", "Cy", "Cy", "Lee", "Head Office", "english", "", "Staff", "not-an-address", "7"));
		// Rows that have errors add nothing to definedUsers or to supervisors.
		assertEquals(Collections.emptySet(), definedUsers);
		assertEquals(Collections.emptySet(), supervisors);
	}

	@Test
	public void rolesMustExistAndBeTheCreatorsToGiveOrTake() {
		// Pilot is unknown, company admin is restricted, Manager is not assignable, and leaving
		// out bob's Auditor role counts as removing it, which the creator may not do.
		assertEquals(Arrays.asList(message(LogMessages.IMPORT_JOB_ROLE_DOES_NOT_EXIST, "Pilot"),
				message(LogMessages.IMPORT_JOB_CANNOT_ADD_RESTRICTED_ROLE, "company admin"),
				message(LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE, "Manager"),
				message(LogMessages.IMPORT_JOB_UNAUTH_REMOVE_ROLE, "Auditor")),
				validate("process", "bob", "", "", "", "", "", "Pilot|company admin|Manager"));
		// "auditor|dispatch" keeps Auditor and adds the assignable Dispatch, with names compared
		// ignoring case; the empty supervisor column gives an empty supervisor set.
		assertEquals(Collections.emptyList(), validate("process", "BOB", "", "", "", "", "", "auditor|dispatch"));
		assertEquals(Collections.singleton("bob"), definedUsers);
		assertEquals(Collections.emptySet(), supervisors.iterator().next().getSupervisorSet());
	}

	@Test
	public void supervisorsAreCheckedAgainstTheFilesUsers() {
		// Bob is removed first so that naming him as a supervisor is reported as naming a deleted
		// user.
		validate("remove", "bob");
		validate("process", "Ann", "Ann", "Lee", "Head Office", "English", "BOB|dan|ann", "Staff", "ann@example.com");
		// Only validateSupervisorRow is called on this validator.
		FormatValidator formatValidator = new FormatValidator(null, null, null, null, null, null, null, null, null, null, null, null);
		formatValidator.validateSupervisorRow(new ImportJob(), supervisors.iterator().next(), errorList, definedUsers, usernames,
				Collections.singleton("dan"));
		// All three problems are joined into the first error's text, separated by spaces, in this
		// order.
		assertEquals(message(LogMessages.IMPORT_JOB_MISSING_SUPERVISOR, "dan") + " " + message(LogMessages.IMPORT_JOB_DELETED_SUPERVISOR, "bob")
				+ " " + message(LogMessages.IMPORT_JOB_SELF_SUPERVISE, "ann"), errorList.get(0).getError());
	}

	private List<String> validate(String... values) {
		ImportEntryMap entry = new ImportEntryMap();
		for (int column = 0; column < headers.size(); column++) {
			// Columns beyond the given values become null, so short calls leave the trailing
			// fields empty.
			entry.put(headers.get(column), column < values.length ? values[column] : null);
		}
		errorList.clear();
		validator.validateRow(entry, ++row, usernames, definedUsers, supervisors);
		List<String> messages = new ArrayList<>();
		for (ImportError error : errorList) {
			messages.add(error.getError());
		}
		return messages;
	}

	/**
	 * Formats the expected text with the same logger that the validator's errors use.
	 */
	private static String message(LogMessages message, Object... params) {
		return LOGGER.format(message, params);
	}

	private static AdministrativeGroup group(String name) {
		StandardAdministrativeGroupImpl group = new StandardAdministrativeGroupImpl();
		group.setName(name);
		return group;
	}

	/**
	 * The organization's roles, of which the job's creator may assign Staff and Dispatch.
	 */
	private static class Roles implements ImportRoleDAO {
		public int getSuperAdminCount() {
			return 1;
		}

		public int getCompanyAdminCount() {
			return 1;
		}

		/**
		 * The test expects "company admin" to be reported as a restricted role, so the row's role
		 * is compared with this name ignoring case.
		 */
		public String getCompanyAdminRoleName() {
			return "Company Admin";
		}

		public Set<String> getAdministrativeGroups() {
			return new HashSet<>(Arrays.asList("Staff", "Dispatch", "Auditor", "Manager", "Company Admin"));
		}

		/**
		 * The user argument is ignored: the creator may assign only Staff and Dispatch, so Manager
		 * and Auditor are refused.
		 */
		public Set<String> getAdministrativeGroupsUserCanAssign(Person user) {
			return new HashSet<>(Arrays.asList("Staff", "Dispatch"));
		}
	}
}
