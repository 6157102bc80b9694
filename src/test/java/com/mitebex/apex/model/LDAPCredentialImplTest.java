package com.mitebex.apex.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.location.LdapType;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.Organization;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A person whose LDAP credential names no directory of its own is checked against the directories of the
 * organization (UnboundID's in-memory directory here, reached through jldap): a bind with the person's DN and
 * password, and a connection error raised only when no directory of the organization can be reached.
 */
public class LDAPCredentialImplTest {

    private InMemoryDirectoryServer directory;

    private final Organization organization = new Organization();

    private final PersonImpl person = new PersonImpl();

    @Before
    public void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: uid=jdoe,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe", "cn: Jane Doe",
                "sn: Doe", "userPassword: s3cret");
        directory.startListening();
        organization.setName("Acme");
        person.setOrganization(organization);
        person.setWebCredentialType(CredentialType.LDAP);
    }

    @After
    public void stopDirectory() {
        directory.shutDown(true);
    }

    private OrgLDAP ldap() {
        OrgLDAPImpl ldap = new OrgLDAPImpl();
        ldap.setPrimaryHost("127.0.0.1");
        ldap.setPrimaryPort(directory.getListenPort());
        ldap.setBaseDn("uid=%UID%,ou=people,dc=example,dc=com");
        ldap.setType(LdapType.SIMPLE);
        return ldap;
    }

    @Test
    public void fallsBackOnTheOrganizationsDirectories() {
        TreeSet<OrgLDAP> ldaps = new TreeSet<>();
        ldaps.add(ldap());
        organization.setLdaps(ldaps);
        assertTrue(person.validateLDAP("jdoe", "s3cret"));
        assertFalse(person.validateLDAP("jdoe", "wrong"));
        directory.shutDown(true);
        try {
            person.validateLDAP("jdoe", "s3cret");
            fail("no connection error");
        } catch (AlarmPointNetworkException expected) {
            // every directory of the organization failed to connect
        }
    }
}
