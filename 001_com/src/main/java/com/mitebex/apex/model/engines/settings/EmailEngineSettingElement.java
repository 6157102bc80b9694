/*
 * Holds the settings for an email engine (server, port, account and password, SSL flag, poll
 * interval, engine type, message texts, keys and sender format) and checks them. Callers fill it
 * through setters, then call checkData. checkData skips every check when the type is NONE,
 * replaces a too-small poll interval with the default, and throws on the first missing or
 * out-of-range required value. Static helpers test whether an address string fits one of three
 * sender formats. equals compares the connection-related fields of two instances.
 */
package com.mitebex.apex.model.engines.settings;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

import java.io.Serializable;
import java.util.regex.Pattern;

public class EmailEngineSettingElement extends AlarmPointObject implements Serializable {

    private static final long serialVersionUID = 3114610827409121846L;
    /**
     * Sender format codes. checkData accepts only these three values, and senderFormat starts at
     * SENDER_USER_DOMAIN.
     */
    public static final int SENDER_USER_DOMAIN = 1;
    public static final int SENDER_USER = 2;
    public static final int SENDER_USER_QUOTED = 3;
    /**
     * Needs at least one character, then one or more @ signs, then at least one character. Because
     * the first group is greedy, a string with several @ signs splits at the last one, so "a@b@c"
     * gives the groups "a@b" and "c".
     */
    public static final String EMAIL_FORMAT_WITH_DOMAIN_REGEX = "(.+)@+?(.+)";
    public static final Pattern EMAIL_FORMAT_WITH_DOMAIN_REGEX_PATTERN = Pattern.compile(EMAIL_FORMAT_WITH_DOMAIN_REGEX);
    public static final String EMAIL_FORMAT_USER_REGEX = ".+";
    public static final Pattern EMAIL_FORMAT_USER_REGEX_PATTERN = Pattern.compile(EMAIL_FORMAT_USER_REGEX);
    /**
     * Matches only when the whole string begins and ends with a double quote and has at least one
     * character between them.
     */
    public static final String EMAIL_FORMAT_USER_QUOTE_REGEX = "\".+\"";
    public static final Pattern EMAIL_FORMAT_USER_QUOTE_REGEX_PATTERN = Pattern.compile(EMAIL_FORMAT_USER_QUOTE_REGEX);

    /**
     * Used as the starting poll interval, and as the replacement when checkData finds a value
     * below MIN_POLL_FREQUENCY.
     */
    private final static int DEFAULT_POLL_FREQUENCY = 30;
    private final static int MIN_POLL_FREQUENCY = 10;
    private final static String DEFAULT_TYPE = "POP";
    /**
     * A type equal to this, ignoring case, turns off every check in checkData.
     */
    private final static String NONE_TYPE = "NONE";

    private int pollFrquency = DEFAULT_POLL_FREQUENCY;
    private String type = DEFAULT_TYPE;
    private String notificationKey;
    private String responseKey;
    private String defaultMessage;
    private String responseMessage;
    private String choiceMessage;
    /**
     * Port 25 applies until setServerPort is called.
     */
    private final static int DEFAULT_PORT = 25;
    private String serverAddress;
    private int serverPort = DEFAULT_PORT;
    private String domainName;
    private String account;
    private String password;
    private boolean usingSSL;
    private int senderFormat = SENDER_USER_DOMAIN;
    private boolean skipSubjectParsing;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUsingSSL() {
        return usingSSL;
    }

    public void setUsingSSL(boolean usingSSL) {
        this.usingSSL = usingSSL;
    }

    public int getPollFrquency() {
        return pollFrquency;
    }

    public void setPollFrquency(int pollFrquency) {
        this.pollFrquency = pollFrquency;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public String getChoiceMessage() {
        return choiceMessage;
    }

    public void setChoiceMessage(String choiceMessage) {
        this.choiceMessage = choiceMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public static boolean matchesEmailUserDomain(String emailAddress) {
        return matchesEmail(emailAddress, EMAIL_FORMAT_WITH_DOMAIN_REGEX_PATTERN);
    }

    public static boolean matchesEmailUser(String emailAddress) {
        return matchesEmail(emailAddress, EMAIL_FORMAT_USER_REGEX_PATTERN);
    }

    public static boolean matchesEmailUserQuote(String emailAddress) {
        return matchesEmail(emailAddress, EMAIL_FORMAT_USER_QUOTE_REGEX_PATTERN);
    }

    /**
     * A null pattern, or an address that StringUtility reports as empty, gives false. Otherwise
     * the pattern must cover the whole address, because matches is used rather than find.
     */
    private static boolean matchesEmail(String emailAddress, Pattern emailFormatPattern) {
        return (StringUtility.isEmptyString(emailAddress) || emailFormatPattern == null) ? false
                : emailFormatPattern.matcher(emailAddress).matches();
    }

    /**
     * Compares type, server address, account and notification key ignoring case, and compares
     * port, password and SSL flag exactly. Domain, poll interval, sender format, response key,
     * message texts and skipSubjectParsing are not compared. The parameter type is
     * EmailEngineSettingElement, so this overloads Object.equals rather than overriding it, and it
     * is chosen only when the argument has that static type.
     */
    public boolean equals(EmailEngineSettingElement target) {
        return target != null && this.type.equalsIgnoreCase(target.type)
                && getServerAddress().equalsIgnoreCase(target.getServerAddress()) && getServerPort() == target.getServerPort()
                && getAccount().equalsIgnoreCase(target.getAccount()) && getPassword().equals(target.getPassword())
                && isUsingSSL() == target.isUsingSSL()
                && getNotificationKey().equalsIgnoreCase(target.getNotificationKey());
    }

    /**
     * Checks run in a fixed order and the first failure throws. A setting with both an empty
     * server and an empty account therefore reports only the server error.
     */
    public void checkData() throws AlarmPointInvalidDataException {
        // Checks apply when the type is empty or is anything other than NONE. For example, a type
        // of "pop" or "" is checked, while "none" is not.
        if (StringUtility.isEmptyString(getType()) || !getType().equalsIgnoreCase(NONE_TYPE)) {
            // A poll interval of 5 is replaced with 30 and logged as an error rather than thrown,
            // so this step changes the object instead of rejecting it.
            if (getPollFrquency() < MIN_POLL_FREQUENCY) {
                this.setPollFrquency(DEFAULT_POLL_FREQUENCY);
                logError(LogMessages.GEN_INVALID_POLL_INTERVAL_ERROR, getPollFrquency(), MIN_POLL_FREQUENCY,
                        DEFAULT_POLL_FREQUENCY);
            }
            if (StringUtility.isEmptyString(getServerAddress())) {
                throw new AlarmPointInvalidDataException(this.logString(LogMessages.EMAIL_EMPTY_SER_ERROR));
            }
            if (getServerPort() <= 0) {
                throw new AlarmPointInvalidDataException(this.logString(LogMessages.EMAIL_INVALID_PORT_ERROR));
            }
            if (StringUtility.isEmptyString(getAccount())) {
                throw new AlarmPointInvalidDataException(this.logString(LogMessages.EMAIL_EMPTY_ACC_ERROR));
            }
            if (StringUtility.isEmptyString(getPassword())) {
                throw new AlarmPointInvalidDataException(this.logString(LogMessages.EMAIL_EMPTY_PASSWORD_ERROR));
            }
            // Any sender format outside 1 to 3, such as 0 or 4, is rejected.
            if (getSenderFormat() != SENDER_USER_DOMAIN && getSenderFormat() != SENDER_USER
                    && getSenderFormat() != SENDER_USER_QUOTED) {
                throw new AlarmPointInvalidDataException(this.logString(LogMessages.EMAIL_INVALID_SENDER_FORMAT));
            }
        }
    }

    public int getSenderFormat() {
        return senderFormat;
    }

    public void setSenderFormat(int senderFormat) {
        this.senderFormat = senderFormat;
    }

    public boolean isSkipSubjectParsing() {
        return skipSubjectParsing;
    }

    public void setSkipSubjectParsing(boolean skipSubjectParsing) {
        this.skipSubjectParsing = skipSubjectParsing;
    }

}
