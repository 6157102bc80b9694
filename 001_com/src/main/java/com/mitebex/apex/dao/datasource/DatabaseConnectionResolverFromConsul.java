/*
 * Turns a tenant instance name into a PostgreSQL connection description by reading Consul.
 * getDatabaseConnection lowercases the name, resolves the host through a DNS prepared-query
 * lookup, then reads the username and password from key/value secret keys whose paths come from
 * the build*Key helpers. The username is always Base64-decoded, while the password is decoded and
 * PGP-decrypted only when the decrypter reports GPG enabled. The values are trimmed and put into a
 * SimpleDatabaseConnection with the PostgreSQL driver and a JDBC URL that carries the configured
 * socket timeout.
 */
package com.mitebex.apex.dao.datasource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.mitebex.apex.dao.DatabaseConnection;
import com.mitebex.apex.dao.SimpleDatabaseConnection;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.consul.ConsulRequester;
import com.quabelor.consul.PGPDecrypter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves database connection details from Consul.
 * <p>
 * The hostname key format is xmod_databases/v1/{customer}/{env}/postgres_types, value is a valid json string
 * Example: xmod_databases/v1/acme/dev/postgres_types, value is a valid json string
 * We do use port and active-leader to build up the host
 * <p>
 * The username key format is secrets/v1/{env}/{customer}/database_creds/public
 * Example: secrets/v1/dev/acme/database_creds/public
 * <p>
 * The password key format is secrets/v1/{env}/{customer}/database_creds/private
 * Example: secrets/v1/dev/acme/database_creds/private
 */
public class DatabaseConnectionResolverFromConsul implements DatabaseConnectionResolver {

    /**
     * Used inside a regex with a trailing $ anchor, so only a suffix at the very end matches:
     * "acme-np" matches, but "np-acme" does not.
     */
    private static final String NON_PROD_SUFFIX = "-np";
    private static final String DRIVER_CLASS = "org.postgresql.Driver";
    private static final String HOSTNAME_KEY_FORMAT = "xmod_databases/v1/%s/%s/postgres_types";
    private static final String USERNAME_KEY_FORMAT = "secrets/v1/%s/%s/database_creds/public";
    private static final String PASSWORD_KEY_FORMAT = "secrets/v1/%s/%s/database_creds/private";
    /**
     * Filled in order with the host (host or host:port), the database name and the socket timeout.
     */
    private static final String JDBC_URL_FORMAT = "jdbc:postgresql://%s/%s?socketTimeout=%s";

    /**
     * JSON field names read from the postgres_types value by the two-argument retrieveDbHostname.
     */
    private static final String DATABASE_TYPES_MASTER_KEY = "active-leader";
    private static final String DATABASE_TYPES_PORT_KEY = "port";
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DatabaseConnectionResolverFromConsul.class);

    private final ConsulRequester consulRequester;
    private final PGPDecrypter pgpDecrypter;
    private final ConsulDnsServerLookup consulDnsServerLookup;
    private final int socketTimeout;
    /**
     * Environment used to build the secret keys. It is fixed per resolver, so one resolver serves
     * a single environment.
     */
    private final String consulEnv;

    public DatabaseConnectionResolverFromConsul(@NotNull ConsulRequester consulRequester,
                                                @NotNull PGPDecrypter pgpDecrypter,
                                                @NotNull ConsulDnsServerLookup consulDnsServerLookup,
                                                int socketTimeout,
                                                @NotNull String consulEnv) {
        this.consulRequester = consulRequester;
        this.pgpDecrypter = pgpDecrypter;
        this.consulDnsServerLookup = consulDnsServerLookup;
        this.socketTimeout = socketTimeout;
        this.consulEnv = consulEnv;
    }

    @Override
    @NotNull
    public DatabaseConnection getDatabaseConnection(String instance) throws AlarmPointNetworkException, AlarmPointInvalidStateException, AlarmPointNotFoundException {

        // IO and URI errors from the lookups are rethrown as an unchecked RuntimeException that
        // names the instance and environment. The IllegalArgumentException from the Preconditions
        // checks is not caught here.
        try {
            // Lookups are done with the lowercase instance name
            String lookupBy = instance.toLowerCase();
            LOGGER.debug("Resolving database connection for tenant {0}", instance);
            // The host comes from the DNS prepared-query path, not from the postgres_types key.
            String hostname = retrieveDbHostname(lookupBy);
            String username = retrieveUsername(lookupBy, consulEnv);
            // A null or empty username fails here, before any password lookup is made.
            Preconditions.checkArgument(!StringUtils.isEmpty(username), String.format("Username not found in consul for instance %s in environment %s", instance, consulEnv));
            String password = retrievePassword(lookupBy, consulEnv);
            Preconditions.checkArgument(!StringUtils.isEmpty(password), String.format("Password not found in consul for instance %s in environment %s", instance, consulEnv));

            SimpleDatabaseConnection databaseConnection = new SimpleDatabaseConnection();
            databaseConnection.setUser(username.trim());
            databaseConnection.setPassword(password.trim());
            databaseConnection.setDriverClass(DRIVER_CLASS);
            databaseConnection.setJdbcUrl(String.format(JDBC_URL_FORMAT, hostname.trim(), username.trim(), socketTimeout));
            return databaseConnection;
        } catch (IOException | URISyntaxException e) {

            throw new RuntimeException(String.format("Unable to create the database connection for instance %s in environment %s", instance, consulEnv), e);
        }
    }

    @VisibleForTesting
    String retrievePassword(String instanceName, String consulEnv) throws IOException, AlarmPointInvalidStateException {
        String passwordKey = buildPasswordKey(instanceName, consulEnv);
        LOGGER.debug("Looking up password key in consul: {0}", passwordKey);
        String encodedSecret = consulRequester.getForKey(passwordKey);

        // A missing key yields null, which getDatabaseConnection then rejects as empty.
        if (encodedSecret == null)
            return null;

        // With GPG off, the stored value is returned as is, with no Base64 decoding and no trim in
        // this method.
        if (!pgpDecrypter.isGpgEnabled())
            return encodedSecret;

        // Decoding happens outside the try, so malformed Base64 surfaces as
        // IllegalArgumentException rather than AlarmPointRuntimeException.
        byte[] encryptedSecret = Base64.getDecoder().decode(encodedSecret);
        try {
            // Any exception from decrypt, checked or not, is wrapped in the unchecked
            // AlarmPointRuntimeException.
            return pgpDecrypter.decrypt(encryptedSecret).trim();
        } catch (Exception e) {
            throw new AlarmPointRuntimeException("Unable to decrypt the password", e);
        }
    }

    @VisibleForTesting
    String retrieveUsername(String instanceName, String consulEnv) throws IOException {
        String usernameKey = buildUsernameKey(instanceName, consulEnv);
        LOGGER.debug("Looking up username key in consul: {0}", usernameKey);

        String base64Username = consulRequester.getForKey(usernameKey);

        if (base64Username == null)
            return null;

        byte[] decodedUsername = Base64.getDecoder().decode(base64Username);
        // The decoded bytes become text using the platform default charset.
        return new String(decodedUsername);
    }

    @NotNull
    private String retrieveDbHostname(String instanceName) throws IOException, URISyntaxException {
        // The lowercased name is turned into a prepared-query DNS name, and whatever the lookup
        // returns is passed back unchanged.
        String serviceDns = ConsulDnsServerLookup.toConsulPreparedQueryDnsForPostgres(instanceName);
        return consulDnsServerLookup.getHostAndPort(serviceDns);
    }

    @VisibleForTesting
    String retrieveDbHostname(String instanceName, String consulEnv) throws IOException {
        String hostnameKey = buildHostnameKey(instanceName, consulEnv);
        LOGGER.debug("Looking up hostname key in consul: {0}", hostnameKey);
        String jsonString = consulRequester.getForKey(hostnameKey);

        if (jsonString == null)
            return null;

        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, String> resultMap = objectMapper.readValue(jsonString, new TypeReference<HashMap<String, String>>() {
        });
        // For example, {"active-leader":"db1","port":"5432"} yields "db1:5432". Without a port
        // entry, only the host is returned.
        String port = resultMap.get(DATABASE_TYPES_PORT_KEY);
        String host = resultMap.get(DATABASE_TYPES_MASTER_KEY);
        return port == null ? host : host + ":" + port;
    }

    @VisibleForTesting
    String buildHostnameKey(String instanceName, String consulEnv) {
        // Turns the trailing -np into np, then drops every other dash. For example, "my-co-np"
        // becomes "mycoanp" minus the dash, i.e. "myconp", giving
        // xmod_databases/v1/myconp/dev/postgres_types with the customer before the environment.
        instanceName = instanceName.replaceAll(NON_PROD_SUFFIX + "$", "np");
        instanceName = instanceName.replace("-", "");
        return String.format(HOSTNAME_KEY_FORMAT, instanceName, consulEnv);
    }

    @VisibleForTesting
    String buildUsernameKey(String instanceName, String consulEnv) {
        // Secret keys put the environment before the customer. For example, "acme-np" in prd gives
        // secrets/v1/stg/acme/database_creds/public.
        String envKey = mapEnvKeyForNonProd(consulEnv, instanceName);
        instanceName = normalizeCustomerForSecret(instanceName);
        return String.format(USERNAME_KEY_FORMAT, envKey, instanceName);
    }

    @VisibleForTesting
    String buildPasswordKey(String instanceName, String consulEnv) {
        String envKey = mapEnvKeyForNonProd(consulEnv, instanceName);
        instanceName = normalizeCustomerForSecret(instanceName);
        return String.format(PASSWORD_KEY_FORMAT, envKey, instanceName);
    }

    /**
     * Unlike buildHostnameKey, the trailing -np is removed entirely rather than turned into np.
     * For example, "my-co-np" becomes "my-co" and then "myco".
     */
    private String normalizeCustomerForSecret(String customer) {

        return customer
                .replaceAll(NON_PROD_SUFFIX + "$", "")
                .replace("-", "");
    }

    private String mapEnvKeyForNonProd(String consulEnv, String customer) {
        // Instances with the -np suffix in the prd env use the stg env key
        if ("prd".equals(consulEnv) && customer.endsWith(NON_PROD_SUFFIX)) {
            return "stg";
        }
        return consulEnv;
    }
}
