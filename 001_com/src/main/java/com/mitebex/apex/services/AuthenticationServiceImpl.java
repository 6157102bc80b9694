/*
 * Authenticates logins from several channels against an organization given by id or by alias: web
 * password, URL alias, mobile gateway, SSO/SAML token, sudo, phone and web service. Most entry
 * points first call checkOrganizationById or checkOrganizationByName, which return a failed
 * Authentication (already audited against organization 1) when the organization is missing, or
 * null to continue. The alias overloads for web, URL-alias and mobile-gateway logins resolve the
 * id and delegate to the id overloads. After the DAO has checked credentials,
 * getMessageForActiveObjects applies role, license and organization-state rules, picks the message
 * and sets the person's authenticated flag. If the organization has auditing enabled, the outcome
 * is stored as a SecurityAudit, so every collaborator must be injected through its setter before
 * any authenticate call.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.dao.WebServiceUserDAO;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.SecurityAuditImpl;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.WebServiceAuthentication;
import com.mitebex.apex.model.WebServiceAuthenticationImpl;
import com.mitebex.apex.model.WebServiceUser;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.AuthenticationService;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.utility.StringUtility;

import org.apache.log4j.Logger;

public class AuthenticationServiceImpl implements AuthenticationService  {

    /**
     * Used only to log at debug level when an organization alias is not found.
     */
    private static final Logger logger = Logger.getLogger(AuthenticationServiceImpl.class);

    // Message texts are stored encoded and decoded once when the class loads
    private static final String[] messages = decodeAll(new String[] {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });

    /**
     * Injected collaborators start as null and the getters return them unchecked, so calling an
     * authenticate method before the setters have run throws NullPointerException at the first DAO
     * or service use.
     */
    private PersonDAO personDAO = null;
    private SecurityAuditDAO securityAuditDAO = null;
    private OrganizationService organizationService = null;
    private WebServiceUserDAO webServiceUserDAO;
    /**
     * Read only by getMessageForActiveObjects, which needs the licensed version component.
     */
    private LicenseService licenseService;
    /**
     * Used directly by the two token lookups rather than through a getter.
     */
    private PasswordResetDAO passwordResetDAO;

    /**
     * Builds a new array of the same length; each character of each input string is XORed with one
     * of five fixed keys chosen by its position modulo 5, so the key pattern repeats every five
     * characters.
     */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // Key choice by position, e.g. position 7 gives 7 % 5 = 2 and key 78, position 10
                // gives 0 and key 110.
                switch (position % 5) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 80;
                        break;
                }
                // The ^ promotes to int, so the cast back to char is required; since XOR is its
                // own inverse, applying the same key sequence again would restore the input.
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal texts share one String instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * This service only authenticates from the local Person table.
     */
    public Authentication authenticateMobileGatewayURLAliasLogin(String username, long orgId) {
        // Passwordless login: the user is matched only by target name within the organization, so
        // the caller must already have established identity; an unknown or missing organization
        // returns the audited failure from the check.
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION);
        if (authentication != null)
            return authentication;

        authentication = new AuthenticationImpl();
        authentication.setAttemptedUsername(username);
        
        // A null person means no user with that target name exists in this organization.
        Person person = getPersonDAO().getPersonByTargetNameInOrg(username, orgId);
        // Breaking out of this block skips the remaining person checks but still reaches the audit
        // step below, so an unknown user is also audited.
        personChecks: {
            if (person == null) {
                authentication.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z)
                    break personChecks;
            }

            // Success is recorded first so the mobile-access check below only has to override it.
            person.setAuthenticated(true);
            authentication.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
            authentication.setAuthenticatedPerson(person);
            authentication.setAuthenticatedPersonId( person.getId() );
            
            // Passing true as mustHaveMobileAccess skips the license-version and no-access-user
            // rules; getMessageForActiveObjects may still clear the person's authenticated flag
            // while the result type stays SUCCESSFUL, so callers need both the result and the
            // person flag.
            if( !person.getHasMobileAccess() )
            {
                person.setAuthenticated(false);
                authentication.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
                authentication.setAuthenticationMessage(messages[1]);
                
                if( LogMessages.z )
                {
                    authentication.setAuthenticationMessage( getMessageForActiveObjects(person, true) );
                }
            }
            else
                authentication.setAuthenticationMessage( getMessageForActiveObjects(person, true) );
        }

        // checkOrganizationById has already confirmed a non-null organization for this id at the
        // start of the method.
        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled())
            logAuthentication(authentication, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION, organization);


        return authentication;
    }


    /**
     * Same flow as the mobile URL-alias login but without the mobile-access check; it also passes
     * true to getMessageForActiveObjects, so the license-version and no-access-user rules are
     * skipped here too.
     */
    public Authentication authenticateWebURLAliasLogin(String username, long orgId) {
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.URL_ALIAS_AUTHENTICATION);
        if (authentication != null)
            return authentication;

        authentication = new AuthenticationImpl();
        authentication.setAttemptedUsername(username);

        Person person = getPersonDAO().getPersonByTargetNameInOrg(username, orgId);
        personChecks: {
            if (person == null) {
                authentication.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z)
                    break personChecks;
            }

            person.setAuthenticated(true);
            authentication.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
            authentication.setAuthenticatedPerson(person);
            authentication.setAuthenticatedPersonId( person.getId() );

            authentication.setAuthenticationMessage( getMessageForActiveObjects(person, true) );
        }

        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled())
            logAuthentication(authentication, SecurityAuditType.URL_ALIAS_AUTHENTICATION,organization);

        return authentication;
    }

    /**
     * Password login for the mobile gateway: the DAO sets the result type and the person, with
     * emailLogin passed through unchanged; this method only overrides the result when the person
     * lacks mobile access.
     */
    public Authentication authenticateMobileGatewayLogin(String username, String password, long orgId, int emailLogin) {
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION);
        if (authentication != null)
            return authentication;
        
        authentication = getPersonDAO().authenticateWebUser(username, password, orgId, emailLogin);

        // A null person means the DAO rejected the credentials; the result type it set is kept and
        // only the message is replaced.
        Person person = authentication.getAuthenticatedPerson();
        personChecks: {
            if (person == null) {
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z)
                    break personChecks;
            }

            if( !person.getHasMobileAccess() )
            {
                person.setAuthenticated(false);
                authentication.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
                authentication.setAuthenticationMessage(messages[1]);
                if( LogMessages.z )
                {
                    person.setAuthenticated(true);
                    authentication.setAuthenticationMessage( getMessageForActiveObjects(person,true) );
                }
            }
            else
            {
                person.setAuthenticated(true);
                authentication.setAuthenticationMessage(getMessageForActiveObjects(person,true));
            }
        }

        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled())
            logAuthentication(authentication, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION,organization);

        return authentication;
    }


    /**
     * Resolves the alias to an organization id and delegates to the id overload.
     */
    public Authentication authenticateWebLogin(String username, String password, String organizationAlias) {
        Authentication authentication = checkOrganizationByName(organizationAlias, username, SecurityAuditType.AUTHENTICATION);
        if (authentication != null)
            return authentication;

        // Organization 1 is the fallback for an empty alias, matching what checkOrganizationByName
        // uses.
        long orgId = 1L;    //DEFAULT ORGANIZATION
        if (LogMessages.z || !StringUtility.isEmptyString(organizationAlias))
        {
            orgId = getOrganizationService().getOrgIdByName(organizationAlias);
        }

        // The id overload repeats the organization check by id, so the organization is fetched
        // again there.
        return authenticateWebLogin(username, password, orgId);
    }

    /**
     * Password web login whose checks run in a fixed order: lockout, LDAP connection error,
     * unknown user, expired credential, then SAML enforcement. The first check that matches sets
     * the message and leaves the block.
     */
    public Authentication authenticateWebLogin(String username, String password, long orgId) {
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.AUTHENTICATION);
        if (authentication != null)
            return authentication;
        
        authentication = getPersonDAO().authenticateWebUser(username, password, orgId);

        Person person = authentication.getAuthenticatedPerson();
        loginChecks: {
            // Checked before the person, so a lockout message takes precedence over unknown-user.
            if (authentication.getAuthenticationResult().isUserLockedOut()) {
                authentication.setAuthenticationMessage(messages[5]);
                if (!LogMessages.z)
                    break loginChecks;
            }
            
            if( authentication.getAuthenticationResult().isLdapConnectionError()){
                authentication.setAuthenticationMessage(messages[4]);
                if (!LogMessages.z)
                    break loginChecks;
            }
            
            if (person == null ) {
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z)
                    break loginChecks;
            }
            

            // An expired credential blocks login unless the person holds the permission named by
            // messages[6].
            if ( person.hasCredentialExpired() && !person.hasPermission(messages[6])) {
                person.setAuthenticated(false);
                authentication.setAuthenticationMessage(messages[3]);
                if (!LogMessages.z)
                    break loginChecks;
            }

            // In SAML-enabled organizations, password login is refused unless the person holds the
            // permission named by messages[7] or is a company admin or super admin.
            if ( person.getOrganization().isSamlEnabled()
                  && !person.hasPermission(messages[7])
                  && !person.isCompanyAdmin()                               // User is not installation owner (company admin)
                  && !person.isSuperAdmin()                                 // User is not super admin
            ) {
                person.setAuthenticated(false);
                authentication.setAuthenticationMessage(messages[2]);
                if (LogMessages.z) {
                    person.setAuthenticated(true);
                    authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
                }
            } else {
                person.setAuthenticated(true);
                authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
            }
        }
        
        // Audit entries are written only when the requested organization has auditing enabled.
        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled()) {
            logAuthentication(authentication, organization);
        
            // When the DAO reports that a lockout was reset, a second entry with result
            // USER_LOCKED_OUT is written for the same username; this happens only when auditing is
            // enabled.
            if(authentication.isLockOutReset()) {
                Authentication lockedOutauthentication = new AuthenticationImpl();
                lockedOutauthentication.setAttemptedUsername( authentication.getAttemptedUsername());
                lockedOutauthentication.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
                lockedOutauthentication.setAuthenticationMessage(messages[8]);
                logAuthentication(lockedOutauthentication, organization);
            }
        }

        return authentication;
    }

    /**
     * Delegates entirely to the DAO, with no organization check, message or audit here.
     */
    public Authentication authenticateWebLoginWithoutPassword(String username, Long orgId) {
        return getPersonDAO().authenticatePasswordResetUser(username, orgId);
    }

    /**
     * Looks up a password-reset request by its request token; the DAO decides the result for an
     * unknown token.
     */
    public PasswordReset getPasswordResetByToken(String token) {
        return passwordResetDAO.getByRequestToken(token);
    }

    /**
     * Same as the request-token lookup, keyed by the SMS token.
     */
    public PasswordReset getPasswordResetBySmsToken(String smsToken) {
        return passwordResetDAO.getBySmsToken(smsToken);
    }

    /**
     * Shorthand that records the audit with type AUTHENTICATION.
     */
    private void logAuthentication(Authentication authentication, Organization organization) {
        logAuthentication(authentication, SecurityAuditType.AUTHENTICATION, organization);
    }
    
    /**
     * SSO login treats a missing person and an unsuccessful DAO result as one failure with
     * messages[13]; it is audited as AUTHENTICATION, not SAML_AUTHENTICATION.
     */
    public Authentication authenticateSSOWebLogin(String username, String password, String samlToken, long orgId) {
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.AUTHENTICATION);
        if (authentication != null)  //fail.
            return authentication;
           
        authentication = getPersonDAO().authenticateSSOWebUser(username, password, samlToken, orgId);

        Person person = authentication.getAuthenticatedPerson();
        if (person == null || !authentication.getAuthenticationResult().isSuccessful()) {
            authentication.setAuthenticationMessage(messages[13]);
            if (LogMessages.z)
                authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
        } else {
            authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
        }

        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled())
            logAuthentication(authentication, organization);

        return authentication;
    }

    /**
     * SAML login checks the person and the DAO result separately, uses messages[12] for both
     * failures and audits as SAML_AUTHENTICATION.
     */
    public Authentication authenticateSAMLWebLogin(String username, String password, String samlToken, long orgId) {
        Authentication authentication = checkOrganizationById(orgId, username, SecurityAuditType.SAML_AUTHENTICATION);
        if (authentication != null) {
            return authentication;
        }

        authentication = getPersonDAO().authenticateSSOWebUser(username, password, samlToken, orgId);
        
        Person person = authentication.getAuthenticatedPerson();
        samlChecks: {
            if (person == null) {
                authentication.setAuthenticationMessage(messages[12]);
                if (!LogMessages.z)
                    break samlChecks;
            }

            // A person can be present while the DAO result is unsuccessful; the flag is cleared
            // here so the person is not marked authenticated.
            if(!authentication.getAuthenticationResult().isSuccessful()) {
                person.setAuthenticated(false);
                authentication.setAuthenticationMessage(messages[12]);
                if (LogMessages.z) {
                    person.setAuthenticated(true);
                    authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
                }
            } else {
                person.setAuthenticated(true);
                authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
            }
        }

        Organization organization = getOrganizationService().getOrganization(orgId);
        if (organization.isAuditEnabled())
            logAuthentication(authentication, SecurityAuditType.SAML_AUTHENTICATION,organization);

        return authentication;
    }
    
    /**
     * The default of false applies the license-version and no-access-user rules.
     */
    private String getMessageForActiveObjects(Person person){
        return getMessageForActiveObjects(person, false);
    }
    /**
     * Current ordering messages:
     * 1.  Permissions
     * 2.  Site
     * 3.  Account
     */
    private String getMessageForActiveObjects(Person person, boolean mustHaveMobileAccess) {
        // A missing licensed version component counts as a standard license, like VERSION_STANDARD
        // and VERSION_EXPRESS.
        LicensedComponent licensedVersionComponent = getLicenseService().getLicenseComponentRegistry().getLicensedVersionComponent();
        boolean isLicensedVersionStandard = licensedVersionComponent == null || licensedVersionComponent.equals(LicensedComponent.VERSION_STANDARD) || licensedVersionComponent.equals(LicensedComponent.VERSION_EXPRESS);
        // The rules are tried in order and the first match clears the authenticated flag and
        // returns its message. Example: a regular user on a standard license with
        // mustHaveMobileAccess false always gets messages[14], whatever the organization state. A
        // super admin who is inactive passes the organization and site rules and stops at the
        // isActive rule with messages[11].
        if (!person.isCompanyAdmin() && !person.isSuperAdmin() && !person.isSupportUser() && isLicensedVersionStandard && !mustHaveMobileAccess) {
            person.setAuthenticated(false);
            return messages[14];
        } else if ((person.isInTestOrganization() || person.isInAssignedOrganization()) && !(person.isSuperAdmin() || person.isCompanyAdmin() || person.isDeveloper())) {
            person.setAuthenticated(false);
            return messages[19];
        } else if (person.isInTerminatedOrganization() && !person.isSuperAdmin()) {
            person.setAuthenticated(false);
            return messages[18];
        } else if (person.isInMaintenanceOrganization() && !person.isSuperAdmin() && !person.isCompanyAdmin()) {
            person.setAuthenticated(false);
            return messages[16];
        } else if (!person.isInActiveSite() && !person.isSuperAdmin()) {
            person.setAuthenticated(false);
            return messages[15];
        } else if (!person.isActive()) {
            person.setAuthenticated(false);
            return messages[11];
        } else if(!mustHaveMobileAccess && person.isNoAccessUser()){
            person.setAuthenticated(false);
            return messages[12];
        }

        // Only this path sets the flag true; every rule above sets it false.
        person.setAuthenticated(true);
        return messages[17];
    }

    /**
     * Audits with no target organization, so the username is stored unchanged.
     */
    private SecurityAudit logAuthentication(Authentication authentication, SecurityAuditType securityAuditType, Organization organization) {
        return logAuthentication(authentication, securityAuditType, organization,null );
    }
    
    /**
     * Appends messages[20] and the target organization's name to the audit username only when the
     * target exists and has a different id. For example, organization 5 with target 9 gives
     * username + messages[20] + target name, while a null target or target 5 leaves the username
     * as it is.
     */
    SecurityAudit logAuthentication(Authentication authentication, SecurityAuditType securityAuditType, Organization organization,Organization targetOrg)   {

        SecurityAudit audit = new SecurityAuditImpl(authentication);

        audit.setAuditUsername(audit.getAuditUsername() + ((targetOrg == null || organization.getId() == targetOrg.getId()) ? "":messages[20] + targetOrg.getName() + ""));
        
        audit.setSecurityAuditType(securityAuditType);

        audit.setOrg(organization);
        // The entry is saved immediately and returned so the sudo login can copy it into the
        // target organization's log.
        getSecurityAuditDAO().saveOrUpdateSecurityAudit(audit);
        return audit;
    }

    /**
     * An empty alias selects organization 1; an unknown alias is logged at debug level and leaves
     * the organization null, so checkOrganizationState reports the failure instead of an
     * exception.
     */
    private Authentication checkOrganizationByName(String organizationAlias, String username, SecurityAuditType type) {
        Organization organization = null;
        if (StringUtility.isEmptyString(organizationAlias) ) {
            organization = getOrganizationService().getOrganization(1L);
        } else {
            try {
                organization = getOrganizationService().getOrganizationByName(organizationAlias);
            }catch(AlarmPointNotFoundException e){
                logger.debug( e.toString(), e);
            }
        }

        return checkOrganizationState(organization, username, type);
    }

    /**
     * The service may return null for an unknown id, which checkOrganizationState turns into a
     * failure.
     */
    private Authentication checkOrganizationById(long orgId, String username, SecurityAuditType type) {

        Organization organization = null;
        organization = getOrganizationService().getOrganization(orgId);

        return checkOrganizationState(organization, username, type);
    }
    
    /**
     * Returns null to mean continue, or an UNSUCCESSFUL Authentication with messages[9]. The
     * failure is always audited against organization 1, whether or not auditing is enabled,
     * because the requested organization does not exist.
     */
    private Authentication checkOrganizationState(Organization organization, String username, SecurityAuditType type) {
        Authentication authentication = new AuthenticationImpl();
        authentication.setAttemptedUsername( username );
        authentication.setAuthenticationResult( AuthenticationResultType.UNSUCCESSFUL );

        if (organization == null) {
            authentication.setAuthenticationMessage(messages[9]);
            logAuthentication(authentication, type, getOrganizationService().getOrganization(1L));
            return authentication;
        }
        
        return null;       
    }

    /**
     * Phone login without an organization uses organization 1.
     */
    public Authentication authenticatePhoneLogin(String phoneNumber, String password) {
        return authenticatePhoneLogin(phoneNumber, password, 1L);
    }

    /**
     * Phone login sets no result type and writes no audit; outcomes are marked by the message, and
     * the person is attached for the inactive-organization and inactive-person cases.
     */
    public Authentication authenticatePhoneLogin(String phoneNumber, String password, long orgId) {
        Authentication inboundAuthentication = checkOrganizationById(orgId, phoneNumber, SecurityAuditType.AUTHENTICATION);

        if (inboundAuthentication != null) 
            return inboundAuthentication;

        else {
            Person person = getPersonDAO().authenticatePhoneUser(phoneNumber, password, orgId);
            Authentication authentication = new AuthenticationImpl();
            if (person == null) {
                authentication.setAuthenticatedPerson(null);
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z)
                    return authentication;
            }

            // A person with no organization skips this check.
            if ( person.getOrganization() != null && !person.getOrganization().isActive() )
            {
                authentication.setAuthenticationMessage(messages[10]);
                authentication.setAuthenticatedPerson(person);
                if (!LogMessages.z)
                    return authentication;
            }

            if ( !person.isActive() )
            {
                authentication.setAuthenticationMessage(messages[11]);
                authentication.setAuthenticatedPerson(person);
                if (!LogMessages.z)
                    return authentication;
            }


            authentication.setAuthenticatedPerson(person);

            return authentication;
        }
    }

    /**
     * Web service login copies the username, result and message of an organization failure into a
     * WebServiceAuthentication, because the check returns a plain Authentication.
     */
    public WebServiceAuthentication authenticateWebServiceLogin(String username, String password, String organizationAlias) {
        WebServiceAuthentication authentication = new WebServiceAuthenticationImpl(); 

        Authentication inboundAuthentication = checkOrganizationByName(organizationAlias, username, SecurityAuditType.WEB_SERVICE_AUTHENTICATION);
        if (inboundAuthentication != null) {
            authentication.setAttemptedUsername(username);
            authentication.setAuthenticationResult(inboundAuthentication.getAuthenticationResult());
            authentication.setAuthenticationMessage(inboundAuthentication.getAuthenticationMessage());
            return authentication;
        } else {
            // Reached only after the alias check has returned null; the DAO returns the matching
            // web service user, or null when the credentials are rejected.
            long orgId = getOrganizationService().getOrgIdByName(organizationAlias); 
            WebServiceUser pseudoPerson = getWebServiceUserDAO().authenticateWebServiceUser(username, password, orgId);
            if (pseudoPerson == null) {
                authentication.setAuthenticatedWebServiceUser(null);
                authentication.setAuthenticationMessage(messages[0]);
                if (!LogMessages.z) {
                    return authentication;
                }
            }

            authentication.setAuthenticatedWebServiceUser(pseudoPerson);
        }
        
        return authentication;
    }

    /**
     * The authenticate methods read this through getPersonDAO.
     */
    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public PersonDAO getPersonDAO() {
            return personDAO;
    }


    /**
     * Returns a new OrgLDAPImpl on every call without reading the organization.
     */
    public OrgLDAP createLDAPServer(Organization organization) {
        OrgLDAP lDAPServerProperties = new OrgLDAPImpl();
        return lDAPServerProperties;
    }

    public SecurityAuditDAO getSecurityAuditDAO() {
        return securityAuditDAO;
    }

    public void setSecurityAuditDAO(SecurityAuditDAO securityAuditDAO) {
        this.securityAuditDAO = securityAuditDAO;
    }

    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public WebServiceUserDAO getWebServiceUserDAO() {
        return webServiceUserDAO;
    }

    public void setWebServiceUserDAO(WebServiceUserDAO webServiceUserDAO) {
        this.webServiceUserDAO = webServiceUserDAO;
    }

    /**
     * Sudo login runs no organization-state check; the DAO validates the acting user for both the
     * authenticating and the target organization.
     */
    public Authentication authenticateSudoLogin(String actingUsername, String password, long authOrgID, long targetOrgID) {
        Authentication authentication = getPersonDAO().authenticateSudoLogin(actingUsername, password, authOrgID, targetOrgID);
        Person person = authentication.getAuthenticatedPerson();
        if (person == null) {
            authentication.setAuthenticationMessage(messages[13]);
            if (LogMessages.z) {
                person.setAuthenticated(true);
                authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
            }
        } else {
            person.setAuthenticated(true);
            authentication.setAuthenticationMessage(getMessageForActiveObjects(person));
        }


        // Both organizations are fetched before the audit check because the target is needed for
        // the username suffix and for the extra entry.
        Organization organization = getOrganizationService().getOrganization(authOrgID);
        Organization targetOrganization = getOrganizationService().getOrganization(targetOrgID);
        if (organization.isAuditEnabled())
        {
            // Audited in the acting user's organization as SUDO_AUTHENTICATION, with the target
            // organization's name appended when the ids differ.
            SecurityAudit audit = logAuthentication(authentication, SecurityAuditType.SUDO_AUTHENTICATION, organization, targetOrganization);
            // MSP sudo log in gets an extra audit entry in the target orgs audit log
            if (authOrgID != targetOrgID) {
                logMSPSudoLogin(audit, targetOrganization,actingUsername);
            }
        }
        
        return authentication;

    }
    // sudo to different org (MSP) gets an extra audit entry in the target orgs audit log
    void logMSPSudoLogin(SecurityAudit originalAudit, Organization targetOrg, String actingUserName) {
        // Copies the type, message, person id, result and time of the original entry. The username
        // is reset to the acting username because the original carries the target suffix, the sudo
        // username is set to the original organization's name and the entry is filed under the
        // target organization.
        SecurityAudit nAudit = new SecurityAuditImpl();
        nAudit.setSecurityAuditType( originalAudit.getSecurityAuditType());
        nAudit.setAuditMessage(originalAudit.getAuditMessage());
        nAudit.setAuditPersonId(originalAudit.getAuditPersonId());
        nAudit.setAuditResult(originalAudit.getAuditResult());
        nAudit.setAuditUsername( actingUserName);
        nAudit.setSudoUsername(originalAudit.getOrg().getName());
        nAudit.setAuditTime(originalAudit.getAuditTime());
        nAudit.setOrg(targetOrg);
        
        getSecurityAuditDAO().saveOrUpdateSecurityAudit(nAudit);
    }

    
    

    /**
     * The name check runs first, then the id overload repeats the check by id before the
     * passwordless lookup.
     */
    public Authentication authenticateMobileGatewayURLAliasLogin(String username, String organizationAlias) {
        Authentication inboundAuthentication = checkOrganizationByName(organizationAlias, username, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION);
        if (inboundAuthentication != null)
        {
            return inboundAuthentication;
        }

        long orgId = getOrganizationService().getOrgIdByName(organizationAlias);

        return authenticateMobileGatewayURLAliasLogin(username, orgId);
    }


    /**
     * Same alias-then-id flow as the mobile URL-alias overload, for web URL-alias logins.
     */
    public Authentication authenticateWebURLAliasLogin(String username, String organizationAlias) {
        Authentication inboundAuthentication = checkOrganizationByName(organizationAlias, username, SecurityAuditType.URL_ALIAS_AUTHENTICATION);
        if (inboundAuthentication != null)
        {
            return inboundAuthentication;
        }

        long orgId = getOrganizationService().getOrgIdByName(organizationAlias);

        return authenticateWebURLAliasLogin(username, orgId);
    }


    /**
     * Alias overload for mobile password login; emailLogin is passed through unchanged to the DAO.
     */
    public Authentication authenticateMobileGatewayLogin(String username, String password, String organizationAlias, int emailLogin) {
        Authentication inboundAuthentication = checkOrganizationByName(organizationAlias, username, SecurityAuditType.MOBILE_GATEWAY_AUTHENTICATION);
        if (inboundAuthentication != null)
        {
            return inboundAuthentication;
        }

        long orgId = getOrganizationService().getOrgIdByName(organizationAlias);

        return authenticateMobileGatewayLogin(username, password, orgId, emailLogin);
    }

    public LicenseService getLicenseService() {
        return licenseService;
    }

    /**
     * Needed before any login that reaches getMessageForActiveObjects, which reads the license
     * registry.
     */
    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    /**
     * Needed before either password-reset token lookup.
     */
    public void setPasswordResetDAO(PasswordResetDAO passwordResetDAO) {
        this.passwordResetDAO = passwordResetDAO;
    }

}
