/*
 * Looks up a username and password under one Consul prefix and passes each to a setter supplied by
 * the caller. setCredentials fills the environment type into the prefix and calls decodeString
 * twice. decodeString reads the whole prefix through ConsulRequester, picks one entry via
 * getConsulValue, Base64-decodes it and, for the password, PGP-decrypts it when gpgEnabled is set.
 * All collaborators come in through setters and must be set before setCredentials runs.
 */
package com.quabelor.consul;

import com.mitebex.apex.services.view.EnvironmentDetailsService;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.function.Consumer;

/**
 * This class is responsible for retrieving username and password values from Consul.
 */
public class ConsulCredentialsUtil {
    private ConsulRequester consulRequester;
    private PGPDecrypter pgpDecrypter;
    private boolean gpgEnabled;
    private EnvironmentDetailsService environmentDetailsService;

    private String getConsulValue(String commonKey, String key) throws IOException {
        Map<String, String> map = consulRequester.getRecursive(commonKey);
        // Entries are keyed by their full Consul key, so prefix "app/dev/db" plus "/public" looks
        // up "app/dev/db/public"; a missing entry yields null.
        String searchKey = commonKey + key;
        if (map.containsKey(searchKey)) {
            return map.get(searchKey);
        }

        return null;
    }

    public String decodeString(String commonKey, String consulKey, boolean isEncrypted) throws IOException {
        String encodedSecret = getConsulValue(commonKey, consulKey);
        if (encodedSecret != null) {
            // The requester has already Base64-decoded the stored value once; this decodes the
            // resulting text again and throws IllegalArgumentException if that text is not Base64.
            byte[] decodedValue = Base64.getDecoder().decode(encodedSecret);
            if (gpgEnabled && isEncrypted) {
                try {
                    // Only decrypted text is trimmed, and any decryption failure is rethrown
                    // unchecked.
                    return pgpDecrypter.decrypt(decodedValue).trim();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                return new String(decodedValue);
            }
        } else {
            return null;
        }
    }

    public void setCredentials(boolean credentialsInConsul, String path, Consumer<String> usernameSetter,
                               Consumer<String> passwordSetter) throws IOException {

        if (credentialsInConsul) {
            // path must hold a format placeholder for the environment type, e.g. "app/%s/db" with
            // type "dev" gives "app/dev/db"; both lookups build the same URL, so the second is
            // served from the requester's cache.
            final String username = decodeString(String.format(path, environmentDetailsService.getEnvType()), "/public", false);
            final String password = decodeString(String.format(path, environmentDetailsService.getEnvType()), "/private", true);
            // A null value leaves its setter uncalled, so the target keeps whatever it held
            // before.
            if (username != null) {
                usernameSetter.accept(username);
            }

            if (password != null) {
                passwordSetter.accept(password);
            }
        }
    }

    public ConsulRequester getConsulRequester() {
        return consulRequester;
    }

    public void setConsulRequester(ConsulRequester consulRequester) {
        this.consulRequester = consulRequester;
    }

    public EnvironmentDetailsService getEnvironmentDetailsService() {
        return environmentDetailsService;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public boolean isGpgEnabled() {
        return gpgEnabled;
    }

    public void setGpgEnabled(boolean gpgEnabled) {
        this.gpgEnabled = gpgEnabled;
    }

    public PGPDecrypter getPgpDecrypter() {
        return pgpDecrypter;
    }

    public void setPgpDecrypter(PGPDecrypter pgpDecrypter) {
        this.pgpDecrypter = pgpDecrypter;
    }
}
