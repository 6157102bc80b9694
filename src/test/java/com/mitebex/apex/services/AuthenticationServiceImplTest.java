/*
 * Each test starts an in-memory LDAP directory on a free port, then the node context in a
 * temporary folder, and saves its fixtures in one transaction: a password policy, an organization
 * using it, LDAP settings pointing at the directory, and two persons, one with a native password
 * and one with an LDAP credential. Log-ins then go either through the authenticationService bean,
 * where each is expected to fail at bean creation, or straight to personDAO.authenticateWebUser
 * inside the transaction template, where the returned result type is checked. orgId links the
 * fixtures to every log-in call, and stop closes the context before it shuts the directory down.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mitebex.apex.AreaContextTest;
import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.LDAPCredential;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.LdapType;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.AuthenticationService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.util.function.Consumer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Web log-ins through the node's context on PostgreSQL and an LDAP directory (UnboundID's in-memory server). A log-in
 * through authenticationService stops at its first step, the organization's lookup (a sudo log-in runs the acting user's
 * web log-in before it), where OrganizationDAOImpl's class throws on its blanked queries; the log-in rules it then
 * hands to PersonDAO (bean personDAO) run on their own: the right password, a wrong or empty one, the lock-out of the
 * organization's password policy, an LDAP credential and the connection error of its directory.
 */
public class AuthenticationServiceImplTest {

    /**
     * JUnit gives each test a fresh folder, which becomes the root of the node context, and
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ldapPasswordAndConnectionError shuts this server down partway through; stop shuts it down
     * again at the end.
     */
    private InMemoryDirectoryServer directory;

    private ClassPathXmlApplicationContext context;

    private TransactionTemplate transaction;

    /**
     * Set by start from the saved organization's generated id, and passed as the organization of
     * every log-in.
     */
    private long orgId;

    @Before
    public void start() throws Exception {
        // Every entry added below has to lie under this base DN, and each parent has to be added
        // before its child.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system pick a free port; getListenPort later returns the port actually
        // bound, which goes into the LDAP settings.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        // d1rectory is the password that ldapPasswordAndConnectionError expects to be accepted for
        // asmith.
        directory.add("dn: uid=asmith,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: asmith", "cn: Ann Smith",
                "sn: Smith", "userPassword: d1rectory");
        // This must run before the transaction below calls getListenPort, which needs a listening
        // server.
        directory.startListening();
        context = NodeTestContext.start(folder.getRoot());
        transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
        SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
        // One transaction saves every fixture in a single session, and its commit makes them
        // visible to the log-ins that each test runs in later transactions.
        orgId = transaction.execute(status -> {
            Session session = sessionFactory.getCurrentSession();
            OrgPasswordPolicyImpl policy = new OrgPasswordPolicyImpl();
            // nativePasswordAndLockOut relies on this threshold: the second refused password in a
            // row locks the person out.
            policy.setLockoutThreshold(2);
            policy.setLockoutDuration(30);
            // The policy is saved before the organization that refers to it, and the organization
            // before the LDAP settings and persons that refer to it.
            session.save(policy);
            Organization organization = new Organization();
            organization.setName("Acme");
            organization.setPasswordPolicy(policy);
            session.save(organization);
            OrgLDAPImpl ldap = new OrgLDAPImpl();
            ldap.setPrimaryHost("127.0.0.1");
            ldap.setPrimaryPort(directory.getListenPort());
            // The fixed part of this pattern matches the DN of the asmith entry added to the
            // directory above.
            ldap.setBaseDn("uid=%UID%,ou=people,dc=example,dc=com");
            ldap.setType(LdapType.SIMPLE);
            ldap.setOrganization(organization);
            session.save(ldap);

            PersonImpl jdoe = person(organization, "jdoe", CredentialType.NATIVE);
            jdoe.setWebPassword("s3cret");
            save(session, jdoe);
            // asmith is given no web password here, so its log-in can only succeed against the
            // directory.
            PersonImpl asmith = person(organization, "asmith", CredentialType.LDAP);
            ((LDAPCredential) asmith.getWebCredential()).setOrgLDAP(ldap);
            save(session, asmith);
            return organization.getId();
        });
    }

    /**
     * Builds an unsaved person; the credential type is set here because save and the LDAP cast
     * above both read getWebCredential.
     */
    private static PersonImpl person(Organization organization, String login, CredentialType credentialType) {
        PersonImpl person = new PersonImpl();
        person.setOrganization(organization);
        person.setWebCredentialType(credentialType);
        person.setWebLogin(login);
        return person;
    }

    /**
     * The credential takes the person's organization and is saved before the person, so the person
     * refers to a credential that is already persistent.
     */
    private static void save(Session session, PersonImpl person) {
        person.getWebCredential().setOrganization(person.getOrganization());
        session.save(person.getWebCredential());
        session.save(person);
    }

    @After
    public void stop() {
        // context is still null if start threw before NodeTestContext.start returned; the
        // directory is shut down either way.
        if (context != null) {
            context.close();
        }
        directory.shutDown(true);
    }

    /**
     * The bean is looked up on each call, and each attempt runs and commits in its own transaction
     * before the next attempt starts.
     */
    private Authentication logIn(String login, String password) {
        PersonDAO persons = context.getBean("personDAO", PersonDAO.class);
        return transaction.execute(status -> persons.authenticateWebUser(login, password, orgId));
    }

    /**
     * For any result other than SUCCESSFUL, the check also requires that no person is attached to
     * the result.
     */
    private static void assertResult(AuthenticationResultType expected, Authentication authentication) {
        assertEquals(expected, authentication.getAuthenticationResult());
        if (expected != AuthenticationResultType.SUCCESSFUL) {
            assertNull(authentication.getAuthenticatedPerson());
        }
    }

    @Test
    public void logInThroughTheServiceStopsAtTheOrganizationLookup() throws Exception {
        // Even jdoe's correct password is expected to stop at the organization lookup.
        assertStopsAtTheOrganizationLookup(service -> service.authenticateWebLogin("jdoe", "s3cret", orgId));
    }

    @Test
    public void sudoLogInStopsAtTheOrganizationLookup() throws Exception {
        // the acting user's web log-in (PersonDAO, in the caller's transaction) comes first: a refused one goes on to the
        // organizations' lookup, a right one stops before it, at the licence registry's blanked bean name
        assertStopsAtTheOrganizationLookup(service -> transaction.execute(
                status -> service.authenticateSudoLogin("jdoe", "wrong", orgId, orgId)));
        // With the right password the sudo log-in is expected to fail differently, with a missing
        // bean instead of a bean creation error.
        AuthenticationService service = context.getBean("authenticationService", AuthenticationService.class);
        try {
            transaction.execute(status -> service.authenticateSudoLogin("jdoe", "s3cret", orgId, orgId));
            fail("the sudo log-in went through");
        } catch (NoSuchBeanDefinitionException e) {
            assertEquals("", e.getBeanName());
        }
    }

    /**
     * Writes a key store on the class path first, runs the attempt, and expects a
     * BeanCreationException for organizationDAOTarget with a LinkageError somewhere in its cause
     * chain; the finally block deletes the key store whether the attempt passed or failed.
     */
    private void assertStopsAtTheOrganizationLookup(Consumer<AuthenticationService> attempt) throws Exception {
        File keyStore = AreaContextTest.writeKeyStoreOnClassPath();
        try {
            attempt.accept(context.getBean("authenticationService", AuthenticationService.class));
            fail("the log-in went through");
        } catch (BeanCreationException e) {
            // the lazy organization DAO's class fails to load: ExceptionInInitializerError, or NoClassDefFoundError later
            assertEquals("organizationDAOTarget", e.getBeanName());
            // Follows getCause until it reaches a LinkageError (ExceptionInInitializerError and
            // NoClassDefFoundError are both LinkageErrors) or runs out; on failure, the message is
            // the outer exception's text.
            Throwable cause = e;
            while (cause != null && !(cause instanceof LinkageError)) {
                cause = cause.getCause();
            }
            assertNotNull(e.toString(), cause);
        } finally {
            keyStore.delete();
        }
    }

    @Test
    public void nativePasswordAndLockOut() {
        // The upper-case login JDOE is accepted, and the person it returns has login jdoe, so the
        // login match ignores case.
        Authentication right = logIn("JDOE", "s3cret");
        assertResult(AuthenticationResultType.SUCCESSFUL, right);
        assertEquals("jdoe", right.getAuthenticatedPerson().getWebLogin());
        assertResult(AuthenticationResultType.UNSUCCESSFUL, logIn("jdoe", "wrong"));
        // This success has to clear the earlier refusal: otherwise the empty password below would
        // already be the second refusal in a row and would lock jdoe out one step early.
        assertResult(AuthenticationResultType.SUCCESSFUL, logIn("jdoe", "s3cret"));
        assertResult(AuthenticationResultType.UNKNOW_USER, logIn("nobody", "s3cret"));
        // the policy locks the person out at its second refused password in a row
        assertResult(AuthenticationResultType.UNSUCCESSFUL, logIn("jdoe", ""));
        assertResult(AuthenticationResultType.UNSUCCESSFUL, logIn("jdoe", "wrong"));
        // Once jdoe is locked out, even the right password is refused, with USER_LOCKED_OUT rather
        // than UNSUCCESSFUL.
        assertResult(AuthenticationResultType.USER_LOCKED_OUT, logIn("jdoe", "s3cret"));
    }

    @Test
    public void ldapPasswordAndConnectionError() {
        assertResult(AuthenticationResultType.SUCCESSFUL, logIn("asmith", "d1rectory"));
        // s3cret is jdoe's native password; for asmith only the directory's password is accepted.
        assertResult(AuthenticationResultType.UNSUCCESSFUL, logIn("asmith", "s3cret"));
        // With the directory down, the same correct password gives LDAP_CONNECTION_ERROR instead
        // of a refusal.
        directory.shutDown(true);
        assertResult(AuthenticationResultType.LDAP_CONNECTION_ERROR, logIn("asmith", "d1rectory"));
    }

    @Test
    public void oauthCredentialsAreCreatedThenRead() {
        SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
        // Reads the organization's customer id in its own transaction, so it serves as the
        // expected value for both calls below.
        String customerId = transaction.execute(status ->
                sessionFactory.getCurrentSession().get(Organization.class, orgId).getCustomerId().toString());
        com.mitebex.apex.services.authentication.OauthCredentialsService credentials =
                context.getBean("oauthCredentialsService", com.mitebex.apex.services.authentication.OauthCredentialsService.class);
        // Each call runs in its own transaction, and the calls differ only in their second
        // argument; both are expected to return the customer id as a string.
        assertEquals(customerId, transaction.execute(status -> credentials.getOrCreateCredentials(orgId, 1L)));
        assertEquals(customerId, transaction.execute(status -> credentials.getOrCreateCredentials(orgId, 2L)));
    }
}
