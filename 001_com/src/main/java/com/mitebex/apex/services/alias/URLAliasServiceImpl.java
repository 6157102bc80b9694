package com.mitebex.apex.services.alias;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.URLAliasDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.alias.URLAlias;
import com.mitebex.apex.model.alias.URLAliasImpl;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.security.SymmetricCipher;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.utility.StringUtility;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.reb.helper.NullUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

/**
 * Builds and reads alias keys that carry encrypted parameters. A key is the cipher text plus ";"
 * and a checksum when checksums are on, Base64 URL-safe encoded; older keys are URL encoded
 * instead, and the lookup methods accept both forms.
 */
public class URLAliasServiceImpl extends AlarmPointObject
		implements URLAliasService {

    /**
     * Characters that separate parameters in the alias key.
     */
    private static String REB_PARAMETER_DELIMITER = ";";

    /** The encoding of the checksum */
    private static String CHECKSUM_ENCODING = "UTF-8";
    
    /** The encoding of the URL */
    private static String URL_ENCODING = "UTF-8";

    //
    //  Dependencies
    //
    private URLAliasDAO urlAliasDAO;
    private SymmetricCipher cipher;

    /** Used to verify the alias key in {@link #getURLAliasByKeyForREB(java.lang.String)} */
    private NotificationService notificationService;

    /**
     * If {@code true}, a checksum will be generated and included in the
     * generated alias key.
     * <br/>
     * Default is {@code true}.
     */
    private boolean addChecksum = true;

    public URLAliasDAO getUrlAliasDAO() {
        return urlAliasDAO;
    }

    public void setUrlAliasDAO(URLAliasDAO urlAliasDAO) {
        this.urlAliasDAO = urlAliasDAO;
    }

    @Override
    public URLAlias createURLAlias(String targetUrl, String host, int timeout) {
        URLAlias alias = new URLAliasImpl(targetUrl, host, timeout);
        saveOrUpdateURLAlias(alias);
        return alias;
    }

    @Override
    public URLAlias createURLAlias(String targetUrl, String host, int timeout, 
            String context, Map<String,String> parameters) {

        URLAlias alias = new URLAliasImpl(targetUrl, host, timeout);

        alias.setUrlAliasContext(context);

        if(parameters != null) {
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                if (!StringUtility.isEmptyString(param.getKey())) {
                    alias.addParameter(param.getKey(), param.getValue());
                }
            }
        }

        saveOrUpdateURLAlias(alias);
        
        return alias;
    }

    @Override
    public URLAlias createURLAliasForREB(String host, long notificationId,
            String responseChoice, String redirectUrl, boolean isAllowComments) {
        
        URLAliasImpl alias = new URLAliasImpl();
        alias.setHost(host);
        
        try {
            String encodedResponseChoice
                           = URLUtility.encodeWithinQuery(responseChoice,
                                                          URL_ENCODING);
            // The redirect goes last because it is optional: the decoder reads position 3 only
            // when there are four or more fields. It is left out entirely when null or empty, so
            // there is no trailing empty field.
            String redirection = 
                (redirectUrl != null && !redirectUrl.isEmpty())
                ? (REB_PARAMETER_DELIMITER 
                   + URLUtility.encodeWithinQuery(redirectUrl, URL_ENCODING))
                : "";
                
            // Always present, so keys built here have at least three fields and the decoder's
            // allowComments slot is filled.
            String allowComments = REB_PARAMETER_DELIMITER + 
                    URLUtility.encodeWithinQuery(String.valueOf(isAllowComments),
                                                URL_ENCODING);
            
            // The field order is fixed and read back by position in getURLAliasByKeyForREB. For
            // example, notification 42, choice "Accept", comments allowed and no redirect gives
            // "42;Accept;true"; adding a redirect gives "42;Accept;true;<encoded redirect>".
            String checkedParams = 
                String.valueOf(notificationId) + REB_PARAMETER_DELIMITER + 
                            encodedResponseChoice + allowComments + redirection;
            
            String encryptedParams = getCipher().encrypt(checkedParams);

            // The checksum covers the cipher text, and both go inside the Base64 so the whole key
            // stays a single URL-safe token. With checksums turned off there is no trailing
            // ";checksum", and the lookup methods reject such keys unless the cipher text itself
            // happens to contain ";".
            if (isAddChecksum()) {
                final String checksum =
                  StringUtility.getChecksum(encryptedParams, CHECKSUM_ENCODING);
                encryptedParams += REB_PARAMETER_DELIMITER + checksum;
            }

            final String encodedParams =
                  Base64.encodeBase64URLSafeString(encryptedParams.getBytes()); 
            
            // The alias is returned without being saved.
            alias.setKey(encodedParams);        

        } catch (SymmetricCipherException 
                | UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        return alias;
    }

    @Override
    public URLAlias createURLAliasForResponse(String url, String key,
            String response) {
        URLAliasImpl alias = new URLAliasImpl();
        
        try {
            StringBuilder buffer;
            buffer = new StringBuilder(url);
           
            String encryptedParams = getCipher().encrypt(response);

            if (isAddChecksum()) {
                final String checksum = StringUtility.getChecksum(
                                        encryptedParams,
                                        CHECKSUM_ENCODING);

                encryptedParams += REB_PARAMETER_DELIMITER + checksum;
            }
            
            final String encodedParams =
                  Base64.encodeBase64URLSafeString(encryptedParams.getBytes()); 
            
            // The parameter name and value are appended without further escaping; the Base64
            // URL-safe alphabet needs none.
            buffer.append("?");
            buffer.append(key);
            buffer.append("=");
            buffer.append(encodedParams);
            
            alias.setTargetUrl(buffer.toString());
            
        } catch (SymmetricCipherException 
                | UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        return alias;
    }
    
    /**
     * Creates a URLAlias for a REB notification. The response choice encoding is done using
     * URL Encoding. This is deprecated. The new implementation is to encode over
     * the encrypted data using Base64 Encoding.
     * 
     * @param host
     * @param notificationId
     * @param responseChoice
     * @return the URLAlias carrying the encoded key
     * 
     * @deprecated use {@link #createURLAliasForREB} instead
     */
    @Deprecated
    public URLAlias createUrlEncodedURLAliasForREB(String host, long notificationId, 
            String responseChoice) {
        
        URLAliasImpl alias = new URLAliasImpl();
        alias.setHost(host);
        
        try {
            String encodedResponseChoice
                    = URLUtility.encodeWithinQuery(responseChoice,
                            URL_ENCODING);
            
            // Only two fields, so keys in this form decode without allowComments or redirectUrl.
            String checkedParams =
                String.valueOf(notificationId) + REB_PARAMETER_DELIMITER + 
                        encodedResponseChoice;
            
            String encryptedParams = getCipher().encrypt(checkedParams);
            
            // In this form the checksum is computed over the URL-encoded text.
            // getUrlEncodedParameters therefore tries the key as given first.
            String encodedParams = URLEncoder.encode(encryptedParams, 
                                                     URL_ENCODING);

            if (isAddChecksum()) {
                final String checksum =
                  StringUtility.getChecksum(encodedParams, CHECKSUM_ENCODING);
                encodedParams += REB_PARAMETER_DELIMITER + checksum;
            }

            alias.setKey(encodedParams);

        } catch (SymmetricCipherException 
                | UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        return alias;
    }
    
    /**
     * Creates a URLAlias for a REB notification response. This is deprecated. 
     * 
     * @param url base URL
     * @param key  response property name
     * @param response the response xml
     * @return URLAlias
     * 
     * @deprecated use {@link #createURLAliasForResponse} instead
     */
    @Deprecated
    public URLAlias createUrlEncodedURLAliasForResponse(String url,
            String key, String response) {

        URLAliasImpl alias = new URLAliasImpl();
        
        try {
            StringBuilder buffer;
            buffer = new StringBuilder(url);
           
            String encryptedParams = getCipher().encrypt(response);
            String encodedParams = URLEncoder.encode(encryptedParams, 
                                                     URL_ENCODING);

            // In this form, unlike createUrlEncodedURLAliasForREB, the checksum is computed over
            // the cipher text before URL encoding. getUrlEncodedParameters matches it on its
            // second, decoded attempt.
            if (isAddChecksum()) {
                final String checksum = StringUtility.getChecksum(
                                        encryptedParams,
                                        CHECKSUM_ENCODING);

                encodedParams += REB_PARAMETER_DELIMITER + checksum;
            }

            buffer.append("?");
            buffer.append(key);
            buffer.append("=");
            buffer.append(encodedParams);
            
            alias.setTargetUrl(buffer.toString());
            
        } catch (SymmetricCipherException 
                | UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }

        return alias;
    }

    @Override
    public URLAlias getURLAlias(Long aliasId) {
        return getUrlAliasDAO().getURLAlias(aliasId);
    }

    @Override
    public URLAlias getURLAliasByKey(String key) {
        return getUrlAliasDAO().getURLAlias(key);
    }

    /**
     * This handles the decoding of the Redirect parameters. Returns a URL Alias
     * with the following string parameters; <code>allowComments</code> and
     * <code>redirectUrl</code> are only present if they were encoded in the key.
     * 
     * <pre>
     * String notificationId = url.getParameter("notificationId");
     * String responseChoice = url.getParameter("responseChoice");
     * String allowComments = url.getParameter("allowComments");
     * String redirectUrl = url.getParameter("redirectUrl");
     * </pre>
     * 
     * The company, username, userId, deviceType, eventId and companyId of the
     * notification are added as well.
     * 
     * @param key
     * @return A Response URLAlias
     */
    @Override
    public URLAlias getURLAliasByKeyForREB(String key) {
        NullUtil.assertNotNull(key, "key");

        String decodedParams = null;

        try {
            // The Base64 form is tried first. Any failure, including a non-Base64 key or a bad
            // checksum, is logged and the URL-encoded form is tried next. Only a failure in that
            // second path reaches the caller.
            try {
                decodedParams = getBase64EncodedParameters(key);
            } catch (UnsupportedEncodingException | DecoderException
                    | IllegalArgumentException ex) {
                // ignore, try url encoded params
                //
                logWarn(LogMessages.URLALIAS_INCORRECT_BASE64_ENCODING, key);
            }

            // getUrlEncodedParameters may return text that is still URL encoded when the checksum
            // matched the encoded form, so it is decoded once more here. The response path below
            // does not do this.
            if (decodedParams == null) {
                decodedParams = URLDecoder.decode(getUrlEncodedParameters(key),
                                                  URL_ENCODING);
            }

            String decryptedParams = getCipher().decrypt(decodedParams);
            // Fields are split on every ";", so a field can only hold ";" in a form that the
            // encoding at creation time has escaped.
            String[] params = decryptedParams.split(REB_PARAMETER_DELIMITER);
            // At least two fields are needed for params[1]. An empty decrypted string splits to
            // one element and is rejected here.
            if (params.length == 1) {
                throw new IllegalArgumentException(
                        logString(LogMessages.URLALIAS_INCORRECT_ENCODING,
                                  key, decryptedParams));
            }

            String notificationId = params[0];
            String responseChoice = params[1];

            String allowComments = null;
            String redirectUrl = null;

            // Keys built by createUrlEncodedURLAliasForREB have only two fields, so allowComments
            // and redirectUrl are optional.
            if (params.length >= 3) {
                allowComments = params[2];
            }

            if (params.length >= 4) {
                redirectUrl = params[3];
            }

            URLAlias alias = new URLAliasImpl();

            alias.addParameter("notificationId", notificationId);
            alias.addParameter("responseChoice", responseChoice);

            if (allowComments != null) {
                alias.addParameter("allowComments", allowComments);
            }
            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                alias.addParameter("redirectUrl", redirectUrl);
            }

            // Long.parseLong throws NumberFormatException on a non-numeric id. That exception is
            // an IllegalArgumentException and is not wrapped.
            DeviceNotification ntfn = getNotificationService()
                    .getDeviceNotification(Long.parseLong(notificationId));
            
            // Every lookup from here on must succeed. A key that decrypts correctly but names an
            // unknown notification, device or owner is rejected.
            if(ntfn == null) {
                throw new IllegalArgumentException(
                        logString(LogMessages.URLALIAS_UNKNOWN_NOTIFICATION, key, decryptedParams));
            }

            Device dvc = ntfn.getDevice();
            if(dvc == null) {
                throw new IllegalArgumentException(
                        logString(LogMessages.URLALIAS_NO_DEVICE, key, decryptedParams));
            }

            Recipient person = dvc.getOwner();
            if(person == null) {
                throw new IllegalArgumentException(
                        logString(LogMessages.URLALIAS_NO_OWNER, key, decryptedParams));
            }

            alias.addParameter("company", ntfn.getCompanyName());
            alias.addParameter("username", person.getTargetName());
            alias.addParameter("userId", String.valueOf(person.getId()));
            // The device was already checked for null above; its type and the notification's event
            // are not checked.
            alias.addParameter("deviceType", ntfn.getDevice().getType().toString());
            alias.addParameter("eventId", String.valueOf(ntfn.getEventId()));
            alias.addParameter("companyId", String.valueOf(ntfn.getEvent().getCompanyId()));
            
            return alias;
            
        } catch (UnsupportedEncodingException | SymmetricCipherException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Decodes the Response. Returns a URL Alias with the parameter
     * <code>response</code> containing the decoded Response XML.
     * 
     * @param key the encoded alias key, including the checksum
     * @return a URLAlias holding the decrypted response
     */
    @Override
    public URLAlias getResponseURLAliasByKey(String key) {
        
        NullUtil.assertNotNull(key, "key");
        
        String decodedParams = null;

        try {
            try {
                decodedParams = getBase64EncodedParameters(key);
            } catch (UnsupportedEncodingException | DecoderException
                    | IllegalArgumentException ex) {
                // ignore, try url encoded params
                //
                logWarn(LogMessages.URLALIAS_INCORRECT_BASE64_ENCODING, key);
            }

            // The result is not URL decoded again here, so it is decrypted as returned.
            if (decodedParams == null) {
                decodedParams = getUrlEncodedParameters(key);
            }

            // A decryption failure is rethrown unchecked, so callers see a RuntimeException rather
            // than a checked exception.
            String decryptedParams = getCipher().decrypt(decodedParams);

            URLAlias alias = new URLAliasImpl();
            alias.addParameter("response", decryptedParams);
            return alias;
        } catch (UnsupportedEncodingException | SymmetricCipherException ex) {
          throw new RuntimeException(ex);
        }
    }

    /**
     * Checks the checksum and returns the encoded parameters.
     * <br/>
     * Handles the case where the checksum passes after the original key string
     * is URL encoded.
     * 
     * @param key the complete alias key, including the checksum
     * @return the encoded parameters only
     * @throws IllegalArgumentException if there is no checksum or it failed.
     * @throws UnsupportedEncodingException should never happen.
     */
    private String getUrlEncodedParameters(final String key) 
            throws UnsupportedEncodingException
    {
        //
        // Look for the separator that starts the checksum. It will always be
        // the last one.
        //
        final int delimPos = key.lastIndexOf(REB_PARAMETER_DELIMITER);
        // A key with no ";" has no checksum and is always rejected, including keys built while
        // checksums were turned off.
        if (delimPos == -1) {
            throw new IllegalArgumentException(
                    logString(LogMessages.URLALIAS_CHECKSUM_FAILED, key));
        }

        
        //
        // Split out the key and the checksum. Check the checksum before
        // doing anything
        // with the parameters.
        //
        String encodedParams = key.substring(0, delimPos);
        // The last ";" is used because the checksum is always appended last. Anything before it,
        // including further ";", belongs to the parameters.
        String checksum = key.substring(delimPos + 1);
        if (StringUtility.isValidChecksum(encodedParams,
                CHECKSUM_ENCODING, checksum))
        {
            return encodedParams;
        }

        //
        // If the checksum doesn't match, decode the parameters and the
        // decoded parameters should match the checksum.
        //
        encodedParams = URLDecoder.decode(encodedParams, URL_ENCODING);
        if (StringUtility.isValidChecksum(encodedParams,
                CHECKSUM_ENCODING, checksum))
        {
            return encodedParams;
        }

        // Otherwise, give up.
        //
        throw new IllegalArgumentException(
                logString(LogMessages.URLALIAS_CHECKSUM_FAILED, key)
        );
    }

    /**
     * Base64 decodes the key, checks the checksum and returns the encrypted
     * parameters.
     *
     * @param key the complete Base64 encoded alias key, including the checksum
     * @return the encrypted parameters only
     * @throws IllegalArgumentException if the key is not Base64, has no
     *         checksum or the checksum failed.
     * @throws UnsupportedEncodingException should never happen.
     * @throws org.apache.commons.codec.DecoderException
     */
    private String getBase64EncodedParameters(final String key)
            throws UnsupportedEncodingException, DecoderException
    {
        
        // This rejects keys outside the Base64 alphabet early, so URL-encoded legacy keys fall
        // through to the other path.
        if (!Base64.isBase64(key)) {
            throw new IllegalArgumentException(
                    logString(LogMessages.URLALIAS_INCORRECT_BASE64_ENCODING, key));
        }

        // The decoded bytes are read as UTF-8 text. The checksum and the later split both work on
        // this string.
        final String decodedKey = new String(Base64.decodeBase64(key),
                URL_ENCODING);
        //
        // Look for the separator that starts the checksum. It will always be
        // the last one.
        //
        final int delimPos = decodedKey.lastIndexOf(REB_PARAMETER_DELIMITER);
        if (delimPos == -1) {
            throw new IllegalArgumentException(
                    logString(LogMessages.URLALIAS_CHECKSUM_FAILED, key));
        }

        final String decodedParams = decodedKey.substring(0, delimPos);
        final String checksum = decodedKey.substring(delimPos + 1);

        //
        // The checksum should match the decoded parameters.
        //
        if (StringUtility.isValidChecksum(decodedParams,
                CHECKSUM_ENCODING, checksum))
        {
            return decodedParams;
        }

        throw new IllegalArgumentException(
                logString(LogMessages.URLALIAS_CHECKSUM_FAILED, key)
        );
    }

    @Override
    public void saveOrUpdateURLAlias(URLAlias urlAlias) {
        getUrlAliasDAO().saveOrUpdate(urlAlias);
    }

    @Override
    public void saveOrUpdateURLAliasWithSameKey(URLAlias urlAlias) {
        getUrlAliasDAO().saveOrUpdateWithSameKey(urlAlias);
    }

    @Override
    public boolean isURLAliasKeyUnique(String key, Long id) {
        return getUrlAliasDAO().isURLAliasKeyUnique(key, id);
    }

    @Override
    public void deleteExpiredAliases() {
        logDebug(LogMessages.DELETE_EXPIRED_ALIAS);
        getUrlAliasDAO().deleteExpiredAliases();
    }
    
    /**
     * Sets the {@link com.mitebex.foundation.security.SymmetricCipher} implementation
     * used to encrypt and decrypt the parameters in the URLAlias <code>key</code>.
     * 
     * @param cipher
     */
    public void setCipher(SymmetricCipher cipher) {
        // A null cipher is rejected here, so getCipher can assume one was set.
        NullUtil.assertNotNull(cipher, "cipher");
        this.cipher = cipher;
    }

    /**
     * 
     * @return The {@link com.mitebex.foundation.security.SymmetricCipher} implementation
     * used to encrypt and decrypt the parameters in the URLAlias <code>key</code>.
     */    
    private SymmetricCipher getCipher() {
        // This only guards against calls made before setCipher. It is active only when assertions
        // are enabled; otherwise the first use throws NullPointerException.
        assert cipher != null;
        return cipher;
    }

    /**
     * Sets the {@link com.mitebex.apex.services.node.NotificationService} implementation
     * used to verify the URLAlias key in {@link #getURLAliasByKeyForREB(java.lang.String)}.
     * 
     * @param notificationService
     */
    public void setNotificationService(NotificationService notificationService) {
        NullUtil.assertNotNull(notificationService, "notificationService");
        this.notificationService = notificationService;
    }

    private NotificationService getNotificationService() {
        // Same as getCipher. Unset, this fails at the first REB lookup.
        assert notificationService != null;
        return notificationService;
    }
    
    /**
     * Allows to set whether a checksum should be added to the generated key or not.
     * 
     * @param addChecksum if {@code true}, add a checksum to the generated key.
     */
    public void setAddChecksum(boolean addChecksum) {
        // This affects only keys generated afterwards. The lookup methods still require a
        // checksum.
        this.addChecksum = addChecksum;
    }

    private boolean isAddChecksum() {
        return this.addChecksum;
    }
}
