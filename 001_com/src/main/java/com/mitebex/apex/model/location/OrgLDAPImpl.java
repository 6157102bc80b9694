/*
 * Stores one organization's LDAP server settings: primary and optional secondary host, ports, TLS
 * flags, lookup type, base DN, search filter, bind credentials and a ranking. It checks a user's
 * login and password against that server. The public validateLDAP tries the primary server and
 * moves on to the secondary only when the primary cannot be connected. Each attempt opens a new
 * connection through the inner timeout-aware socket factory, works out the user's distinguished
 * name, binds as that user and disconnects. For the SIMPLE type the DN comes from the shared
 * LDAPProperties file and the base DN template. Other types search using this entity's own filter
 * and bind credentials.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPConstraints;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPSocketFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class OrgLDAPImpl extends AlarmPointAuditableModelObject implements OrgLDAP
{
    private static final long serialVersionUID = -3205449576965418865L;

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return OrgLDAPImpl.class;
    }

    @Override
    public String getPrimaryHost()
    {
        return this.primaryHost;
    }

    @Override
    public void setPrimaryHost(String primaryHost)
    {
        checkLength("Primary Host", primaryHost, null, 100);
        this.primaryHost = primaryHost;
    }

    @Override
    public long getPrimaryPort()
    {
        return this.primaryPort;
    }

    @Override
    public void setPrimaryPort(long primaryPort)
    {
        // Any value outside 0..65535 that gets past the range check is replaced by 636 when the
        // primary is marked secure and 389 otherwise. Set the secure flag first so the default
        // matches it.
        checkRange("Primary Port", primaryPort, 1L, 65535L);
        this.primaryPort = primaryPort;
        if (primaryPort < 0 || primaryPort > 65535)
        {
            if (isPrimarySecure())
            {
                this.primaryPort = 636;
            }
            else
            {
                this.primaryPort = 389;
            }
        }
    }

    @Override
    public boolean isPrimarySecure()
    {
        return this.primarySecure;
    }

    @Override
    public void setPrimarySecure(boolean isPrimarySecure)
    {
        this.primarySecure = isPrimarySecure;
    }

    @Override
    public String getSecondaryHost()
    {
        return this.secondaryHost;
    }

    @Override
    public void setSecondaryHost(String secondaryHost)
    {
        checkLength("Secondary Host", secondaryHost, null, 100);
        this.secondaryHost = secondaryHost;
    }

    @Override
    public Long getSecondaryPort()
    {
        return this.secondaryPort;
    }

    @Override
    public void setSecondaryPort(Long secondaryPort)
    {
        // Same fallback as the primary port, but driven by the secondary secure flag.
        checkRange("Secondary Port", secondaryPort, 1L, 65535L);
        this.secondaryPort = secondaryPort;
        if (secondaryPort < 0 || secondaryPort > 65535)
        {
            if (isSecondarySecure())
            {
                this.secondaryPort = Long.valueOf(636);
            }
            else
            {
                this.secondaryPort = Long.valueOf(389);
            }
        }
    }

    @Override
    public boolean isSecondarySecure()
    {
        return this.secondarySecure;
    }

    @Override
    public void setSecondarySecure(boolean isSecondarySecure)
    {
        this.secondarySecure = isSecondarySecure;
    }

    @Override
    public int compareTo(final OrgLDAP pLDAP)
    {
        // Sorts in ascending ranking order, so an entry ranked 1 comes before one ranked 3.
        return Integer.valueOf(getRankingNumber()).compareTo(Integer.valueOf(pLDAP.getRankingNumber()));
    }

    @Override
    public boolean validateLDAP(String companyName, String pLoginId, String pPasswd)
    {
        AlarmPointNetworkException lException = null;
        try
        {
            logDebug(LogMessages.LDAP_PRIMARY_ATTEMPT, companyName, pLoginId, getPrimaryHost());
            // If the primary connects, its answer is final, so a wrong password returns false
            // without trying the secondary. Only a connection failure, raised as
            // AlarmPointNetworkException, reaches the catch.
            return this.validateLDAP(companyName, pLoginId, pPasswd, this.getPrimaryHost(), (int) this.getPrimaryPort(), this.isPrimarySecure());
        }
        catch (AlarmPointNetworkException e)
        {
            // Delay throw if a secondary is available;
            logDebug(LogMessages.LDAP_PRIMARY_FAILED, companyName, pLoginId, getPrimaryHost());
            lException = e;
        }

        logDebug(LogMessages.LDAP_SECONDARY_ATTEMPT, companyName, pLoginId, getSecondaryHost());

        // Reaching this point means the primary threw. With no secondary host configured, that
        // primary failure is rethrown to the caller.
        if (StringUtility.isEmptyString(this.getSecondaryHost()))
        {
            if (lException != null)
            {
                throw lException;
            }
        }
        // With no secondary port stored, the standard port is used: 636 for a secure secondary and
        // 389 otherwise.
        if (this.getSecondaryPort() == null)
        {
            int port = 389;
            if (this.isSecondarySecure())
            {
                port = 636;
            }
            return this.validateLDAP(companyName, pLoginId, pPasswd, this.getSecondaryHost(), port, this.isSecondarySecure());
        }
        return this.validateLDAP(companyName, pLoginId, pPasswd, this.getSecondaryHost(), this.getSecondaryPort().intValue(), this.isSecondarySecure());
    }

    /**
     * Returns true only when a bind as the user succeeds. Bad input, a failed DN lookup or any
     * LDAP error gives false. A failure to connect is the only case that throws, which lets the
     * public overload fall back to the secondary.
     */
    private boolean validateLDAP(String companyName, String pLoginId, String pPasswd, String pHost, int pPort, boolean pIsSecure)
    {
        logDebug(LogMessages.LDAP_LOGIN, companyName, pLoginId, pHost);

        // Empty input is rejected before any network work.
        if (pLoginId == null || pLoginId.length() == 0)
        {
            logInfo(LogMessages.LDAP_EMPTY_USERNAME);
            return false;
        }

        // Refusing an empty password here matters because LDAP treats a bind with an empty
        // password as an unauthenticated bind, which a server may accept.
        if (pPasswd == null || pPasswd.length() == 0)
        {
            logInfo(LogMessages.LDAP_EMPTY_PASSWORD);
            return false;
        }

        if (pHost == null || pHost.length() == 0)
        {
            logInfo(LogMessages.LDAP_EMPTY_HOST);
            return false;
        }

        boolean lValidated = false;
        LDAPConnection lConn = null;
        LDAPProperties ldapProperties = LDAPProperties.getInstance();
        try
        {
            // The connect and read timeouts come from the shared properties, so every server uses
            // the same limits.
            lConn = this.createConnection(pHost, pPort, pIsSecure, ldapProperties.getConnectTimeout(), ldapProperties.getSoTimeout());
        }
        catch (LDAPException e)
        {
            logError(LogMessages.LDAP_CONNECTION_ERROR, //
                companyName, //
                pHost, //
                pPort, //
                e.getMessage(), //
                e.getLDAPErrorMessage() != null ? e.getLDAPErrorMessage() : "(none)", //
                e.getCause() != null ? e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage() : "(none)");
            // Wrapping the error marks it as a network failure, which the public validateLDAP
            // catches to try the secondary host.
            throw new AlarmPointNetworkException(e);
        }
        try
        {
            // When no DN can be determined, the user bind is skipped and the result stays false.
            String lDistinguishedName = this.determineDistinguishedName(lConn, pLoginId, true);
            if (lDistinguishedName != null)
            {
                try
                {
                    logDebug(LogMessages.LDAP_USER_BIND, lDistinguishedName);
                    LDAPConstraints constraints = new LDAPConstraints();
                    // Caps the user bind at the same number of milliseconds as the socket read
                    // timeout, 60000 by default.
                    constraints.setTimeLimit(ldapProperties.getSoTimeout()); // max number of milliseconds for the operation to complete
                    // The user's own password is sent as UTF-8 bytes. A successful bind is what
                    // proves the credentials.
                    lConn.bind(LDAPConnection.LDAP_V3, lDistinguishedName, pPasswd.getBytes("UTF8"), constraints);
                }
                catch (UnsupportedEncodingException u)
                {
                    throw new LDAPException("UTF8 Invalid Encoding", LDAPException.LOCAL_ERROR, null, u);
                }
                lValidated = lConn.isBound();
                if (lValidated == false)
                {
                    logInfo(LogMessages.LDAP_INVALID_LOGIN_NO_MESSAGE, pHost);
                }
            }
        }
        catch (LDAPException e)
        {
            // A rejected bind, such as invalid credentials, arrives as an LDAPException and
            // becomes false with the server's message logged.
            lValidated = false;
            logError(LogMessages.LDAP_INVALID_LOGIN_WITH_MESSAGE, //
                companyName, //
                pHost, //
                e.getMessage() + (e.getLDAPErrorMessage() == null ? "" : " (" + e.getLDAPErrorMessage() + ")"));
        }
        catch (Exception e)
        {
            lValidated = false;
            logError(LogMessages.LDAP_INVALID_LOGIN_WITH_MESSAGE, companyName, pHost, e.getMessage());
        }
        finally
        {
            // The connection is closed on every path. Errors while closing are ignored, so they
            // cannot hide the result.
            try
            {
                if (lConn != null)
                {
                    lConn.disconnect();
                }
            }
            catch (Exception e)
            {
                // a failed disconnect is not a problem, carry on
            }
        }
        return lValidated;
    }

    /**
     * Connects with the timeout-aware socket factory below, so a host that does not answer fails
     * after connectTimeout instead of blocking.
     */
    LDAPConnection createConnection(String pHost, int pPort, boolean pIsSecure, int connectTimeout, int soTimeout)
        throws LDAPException
    {
        LDAPSocketFactory timedOutEnabledSF = new TimeOutEnabledSocketFactory(pIsSecure, connectTimeout, soTimeout);
        LDAPConnection lConn = new LDAPConnection(timedOutEnabledSF);
        lConn.connect(pHost, pPort);
        return lConn;
    }


    private String determineDistinguishedName(final LDAPConnection pConnection, final String pLoginId, final boolean pIncludeProperties)
    {
        String lDistinguishedName = null;

        // SIMPLE lookups ignore this entity's search filter and bind credentials. They use the
        // server-wide properties for the search and this entity's base DN as the template.
        if (getType() == LdapType.SIMPLE)
        {
            logDebug(LogMessages.LDAP_SIMPLE_DN);
            LDAPProperties ldapProperties = LDAPProperties.getInstance();
            String base = ldapProperties.getBase();
            String filterPrefix = ldapProperties.getFilterPrefix();
            String userSearchFilter = ldapProperties.getUserSearchFilter();
            String bindDN = ldapProperties.getBindDN();
            String password = ldapProperties.getPassword();
            // The search runs only when queryDN is true and a base is configured. It searches
            // below the properties base, not below this entity's base DN.
            if (ldapProperties.getQueryDN())
            {
                logDebug(LogMessages.LDAP_QUERY_DN);
                if (base == null)
                {
                    logError(LogMessages.LDAP_QUERY_MISSING_BASE);
                }
                if (base != null)
                {
                    lDistinguishedName = this.findDistinguishedName(pConnection, this.getUserSearchFilter(filterPrefix, userSearchFilter, pLoginId), base,
                        bindDN, password);
                    if (lDistinguishedName == null)
                    {
                        logError(LogMessages.LDAP_DN_LOOKUP_FAILED, this.applyUIDReplacement(this.getBaseDn(), pLoginId));
                    }
                }
            }
            // Falls back to the template itself. For example, a base DN of "cn=%UID%,ou=staff" and
            // login "ann" give "cn=ann,ou=staff", and the later bind shows whether that DN is
            // right.
            if (lDistinguishedName == null)
            {
                // If not found in the directory server proceed to build up a basic distinguished name.
                // Trying (with the correct bind principal and password credentials) will verify correctness.
                lDistinguishedName = this.applyUIDReplacement(this.getBaseDn(), pLoginId);
            }
            // Attempt replacement with the user id - no problem if one isn't present.
        }
        else
        {
            logDebug(LogMessages.LDAP_SEARCH_DN, pLoginId);
            // For the other types, the login is put into this entity's filter, then the directory
            // is searched below its base DN, binding first with its bind DN and password when both
            // are set.
            String lSearchFilter = this.applyUIDReplacement(this.getSearchFilter(), pLoginId);
            lDistinguishedName = this.findDistinguishedName(pConnection, lSearchFilter, this.getBaseDn(), this.getBindDn(), this.getBindPassword());
            if (lDistinguishedName == null)
            {
                logError(LogMessages.LDAP_USER_SEARCH_FAILED, lSearchFilter);
            }
        }
        return lDistinguishedName;
    }

    /**
     * Builds the search filter used when queryDN is on, in the form "cn=ann,ou=staff" produced
     * from the base DN template. A user filter that contains %TMPL% wins. A user filter without it
     * is logged and skipped. Next comes the prefix followed by the template name. Last is the
     * template name alone.
     */
    private String getUserSearchFilter(final String pFilterPrefix, final String pUserSearchFilter, final String pLoginId)
    {
        String templateName = applyUIDReplacement(getBaseDn(), pLoginId);
        if (!StringUtility.isEmptyString(pUserSearchFilter))
        {
            if (pUserSearchFilter.indexOf("%TMPL%") != -1)
            {
                logDebug(LogMessages.LDAP_SEARCH_ADDING_USER_FILTER, pUserSearchFilter);
                // For example, "(distinguishedName=%TMPL%)" becomes
                // "(distinguishedName=cn=ann,ou=staff)". quoteReplacement keeps any $ or \ in the
                // name from being read as regex group references.
                return pUserSearchFilter.replaceAll("%TMPL%", Matcher.quoteReplacement(templateName));
            }
            else
            {
                logWarn(LogMessages.LDAP_SEARCH_INVALID_USER_FILTER, pUserSearchFilter);
            }
        }
        if (!StringUtility.isEmptyString(pFilterPrefix))
        {
            logDebug(LogMessages.LDAP_SEARCH_ADDING_FILTER_PREFIX, pFilterPrefix);
            return pFilterPrefix + templateName;
        }
        logDebug(LogMessages.LDAP_SEARCH_FILTER_EMPTY);
        return templateName;
    }

    /**
     * Returns the DN of the first entry found anywhere below pBaseDN that matches the filter, or
     * null on no match, a failed service bind or any LDAP error.
     */
    private String findDistinguishedName(final LDAPConnection pConnection, final String pSearchFilter, final String pBaseDN, final String pBindDN,
        final String pBindPassword)
    {
        String lDistinguishedName = null;
        try
        {
            // Binds as the service account only when both the DN and the password are present.
            // Otherwise the search runs on the connection as it is, unauthenticated.
            if (pBindDN != null && pBindPassword != null)
            {
                // Attempt a private auth bind if we have one originally.
                pConnection.bind(LDAPConnection.LDAP_V3, pBindDN, pBindPassword.getBytes("UTF8"));
                if (!pConnection.isBound())
                {
                    logError(LogMessages.LDAP_BIND_FAILED, pBindDN);
                    return null;
                }
            }
            logDebug(LogMessages.LDAP_SEARCH_PARMS, pBaseDN, pSearchFilter);
            // SCOPE_SUB searches the whole subtree. Only the first result is used, so a filter
            // matching several users picks whichever the server returns first.
            LDAPSearchResults lResults = pConnection.search(pBaseDN, LDAPConnection.SCOPE_SUB, pSearchFilter, null, false);
            if (lResults.hasMore())
            {
                LDAPEntry lEntry = lResults.next();
                lDistinguishedName = lEntry.getDN();
                logDebug(LogMessages.LDAP_FOUND_DN, lDistinguishedName);
            }
        }
        catch (UnsupportedEncodingException u)
        {
            logError(LogMessages.LDAP_ERROR, u.getMessage());
            lDistinguishedName = null;
        }
        catch (LDAPException exception)
        {
            logError(LogMessages.LDAP_ERROR, exception.getLDAPErrorMessage());
            lDistinguishedName = null;
        }
        return lDistinguishedName;
    }

    private String applyUIDReplacement(final String pSource, final String pLoginId)
    {
        // Replaces every "%UID%" with the login. quoteReplacement makes the login literal text in
        // the replacement.
        return pSource.replaceAll("%UID%", Matcher.quoteReplacement(pLoginId));
    }

    @Override
    public boolean hasLDAP()
    {
        // Counts as configured only when both a primary host and a base DN are set. The secondary
        // host is not required.
        return !StringUtility.isEmptyString(this.primaryHost) && !StringUtility.isEmptyString(this.baseDn);
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String newName)
    {
        this.name = newName;
    }

    @Override
    public String getDescription()
    {
        return this.description;
    }

    @Override
    public void setDescription(String newDesc)
    {
        this.description = newDesc;
    }

    @Override
    public LdapType getType()
    {
        return this.type;
    }

    @Override
    public void setType(LdapType newType)
    {
        this.type = newType;
    }

    public String getLDAPType()
    {
        return this.type.name();
    }

    public void setLDAPType(String newType)
    {
        // Enum.valueOf accepts only the exact constant names SIMPLE, ANONYMOUS or BOUND. Any other
        // string throws IllegalArgumentException.
        this.type = LdapType.valueOf(newType);
    }

    @Override
    public String getBaseDn()
    {
        return this.baseDn;
    }

    @Override
    public void setBaseDn(String newBaseDn)
    {
        this.baseDn = newBaseDn;
    }

    @Override
    public String getSearchFilter()
    {
        return this.searchFilter;
    }

    @Override
    public void setSearchFilter(String newSearchFilter)
    {
        this.searchFilter = newSearchFilter;
    }

    @Override
    public String getBindDn()
    {
        return this.bindDn;
    }

    @Override
    public void setBindDn(String newBindDn)
    {
        this.bindDn = newBindDn;
    }

    @Override
    public String getBindPassword()
    {
        return this.bindPassword;
    }

    @Override
    public void setBindPassword(String newBindPwd)
    {
        this.bindPassword = newBindPwd;
    }

    @Override
    public Organization getOrganization()
    {
        return this.organization;
    }

    @Override
    public void setOrganization(Organization org)
    {
        this.organization = org;
    }

    @Override
    public int getRankingNumber()
    {
        return this.rankingNumber;
    }

    @Override
    public void setRankingNumber(int rankingNumber)
    {
        this.rankingNumber = rankingNumber;
    }

    private String name = "";

    private String description;

    private String secondaryHost = "";

    private String primaryHost = "";

    /**
     * Starts at the plain LDAP port. The secure flag does not change this initial value.
     */
    private long primaryPort = 389L;

    /**
     * Null means no stored secondary port. validateLDAP then picks 636 or 389 from the secondary
     * secure flag.
     */
    private Long secondaryPort;

    private boolean secondarySecure = false;

    private boolean primarySecure = false;

    /**
     * New entries use SIMPLE lookup, so the shared properties file applies unless the type is
     * changed.
     */
    private LdapType type = LdapType.SIMPLE;

    private String baseDn;

    private String searchFilter;

    private String bindDn;

    private String bindPassword;

    private Organization organization;

    private int rankingNumber; // Determines the order used by compareTo

    /**
     * Socket factory for the LDAP library that applies connect and read timeouts. When secure, it
     * wraps the connected socket in TLS with LDAPS host-name checking.
     */
    private class TimeOutEnabledSocketFactory implements LDAPSocketFactory
    {
        private boolean isSecure;
        private final SSLSocketFactory sslSocketFactory;
        private int connectTimeout;
        private int soTimeout;

        public TimeOutEnabledSocketFactory(boolean isSecure, int connectTimeout, int soTimeout)
        {
            super();
            this.isSecure = isSecure;
            this.connectTimeout = connectTimeout;
            this.soTimeout = soTimeout;
            sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        private Socket connectSocketWithTimeouts(Socket pSocket, String pHost, int pPort) throws IOException
        {
            // The read timeout is set before connecting. The connect call itself is limited by
            // connectTimeout, so an unreachable host fails after that many milliseconds.
            pSocket.setSoTimeout(soTimeout);
            InetSocketAddress address = new InetSocketAddress(pHost, pPort);
            pSocket.connect(address, this.connectTimeout);
            return pSocket;
        }
        
        private Socket createSecuredSocket(String host, int port) throws IOException
        {
            Socket plainSocket = createPlainSocket(host, port);
            
            // TLS is layered over a socket that is already connected, so the connect timeout
            // applies to secure connections too.
            SSLSocket sslSocket = (SSLSocket) this.sslSocketFactory.createSocket(plainSocket, host, port, false);
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            // "LDAPS" endpoint identification makes the TLS handshake check that the server
            // certificate matches the host name.
            sslParameters.setEndpointIdentificationAlgorithm("LDAPS");
            sslSocket.setSSLParameters(sslParameters);
            return sslSocket;
        }

        private Socket createPlainSocket(String host, int port) throws IOException
        {
            Socket socket = new Socket();
            
            return this.connectSocketWithTimeouts(socket, host, port);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException
        {
            if (this.isSecure)
            {
                return this.createSecuredSocket(host, port);
            }
            return this.createPlainSocket(host, port);
        }
        
    }
}
