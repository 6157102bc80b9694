package com.mitebex.apex.model.location;

import com.mitebex.apex.model.Person;

/**
 * Defines the policies for the password
 */
public interface OrgPasswordPolicy extends Comparable<OrgPasswordPolicy>
{
    /** Default number of password being in history */
    public static final long DEFAULT_HISTORY_SIZE = 3;
    
    /** starting size threshold for a password */
    public static final long DEFAULT_MINIMUM_SIZE = 4;
    
    /** starting complexity for a password */
    public static final OrgPasswordComplexity DEFAULT_PASSWORD_COMPLEXITY = OrgPasswordComplexity.NONE;
    
    /** starting expiry period for a password */
    public static final long DEFAULT_EXPIRY_PERIOD = 0;

    /** The minimum number of days that a password can survive */
    public static final int DEFAULT_MINIMUM_PASSWORD_AGE = 0;

    /** The number of invalid login attempts before an account is locked */
    public static final int DEFAULT_LOCKOUT_THRESHOLD = 0;

    /** The number of minutes an account remains locked before it is unlocked */
    public static final int DEFAULT_LOCKOUT_DURATION = 30;

    /** The number of minutes that must elapse, after which the bad logon counter is reset to zero */
    public static final int DEFAULT_LOCKOUT_RESET = 30;

    /** Should an email be sent to the person periodically? */
    public static final boolean DEFAULT_EMAIL_PASSWORD_RESET = false;

    /** Minimum password size value for STRONG complexity */
    public static final int STRONG_MINIMUM_SIZE = 6;

    /** Failed check of password against the number of days for repeating */
    public static final String PASSWORD_FAILED_ON_REPEAT_INTERVAL = "PASSWORD_FAILED_ON_REPEAT_INTERVAL"; 
    
    /** Failed check of password against the number of passwords in the history */
    public static final String PASSWORD_FAILED_ON_HISTORY_SIZE = "PASSWORD_FAILED_ON_HISTORY_SIZE"; 

    /** Failed check of password against non-alpha for NON_ALPHA complexity */
    public static final String PASSWORD_FAILED_ON_COMPLEXITY_ALPHA = "NON_ALPHA_REQUIRED"; 

    /** Failed check of password against the user's name */
    public static final String PASSWORD_FAILED_ON_COMPLEXITY_USER_NAME = "PASSWORD_FAILED_ON_COMPLEXITY_USER_NAME"; 

    /** Failed check of password against the required different characters */
    public static final String PASSWORD_FAILED_ON_COMPLEXITY_DIFF_CHARS = "PASSWORD_FAILED_ON_COMPLEXITY_DIFF_CHARS";

    /** Minimum period of time in which a pin-locked device will remain locked. */
    public static final int LOCK_TIMEOUT_MINUTES_MIN = 1;
    /** Maximum period of time in which a pin-locked device will remain locked. */
    public static final int LOCK_TIMEOUT_MINUTES_MAX = 60;
    /** Default period of time in which a pin-locked device will remain locked. */
    public static final int LOCK_TIMEOUT_MINUTES_DEFAULT = 10;

    /**
     * Returns the id
     * @return the id
     */
    public long getId();
    
    /**
     * Sets the id
     * @param id the id to set
     */
    public void setId(final long id);

 
    /**
     * Returns the expiry period
     * @return the expiry period
     */
    public long getExpiryPeriod();
    
    /**
     * Sets the expiry period
     * @param expiryPeriod the expiry period to set
     */
    public void setExpiryPeriod(final long expiryPeriod);
    
    /**
     * Returns the history size
     * @return the history size
     */
    public long getHistorySize();
    
    /**
     * Sets the history size
     * @param historySize the history size to set
     */
    public void setHistorySize(final long historySize);
    
    /**
     * Returns the minimum size
     * @return the minimum size
     */
    public long getMinimumSize();
    
    /**
     * Sets the minimum size
     * @param minimumSize the minimum size to set
     */
    public void setMinimumSize(final long minimumSize);

    /**
     * Returns the complexity of passwords
     * @return The OrgPasswordComplexity
     */
    public OrgPasswordComplexity getPasswordComplexity();
    
    /**
     * Sets the complexity of passwords
     * @param passwordComplexity the complexity to set
     */
    public void setPasswordComplexity(final OrgPasswordComplexity passwordComplexity);

    /**
     * Returns the minimum password age
     * @return the age
     */
    public int getMinimumPasswordAge();

    /**
     * Sets the minimum password age
     * @param minimumPasswordAge the age
     */
    public void setMinimumPasswordAge(final int minimumPasswordAge);

    /**
     * Returns the invalid login attempts before an account is locked
     * @return the lockout threshold
     */
    public int getLockoutThreshold();

    /**
     * Sets the invalid login attempts before an account is locked
     * @param lockoutThreshold the threshold
     */
    public void setLockoutThreshold(final int lockoutThreshold);

    /**
     * Returns the number of minutes an account remains locked before it is unlocked
     * @return the lockout duration
     */
    public int getLockoutDuration();

    /**
     * Sets the minutes that an account remains locked before it is unlocked
     * @param lockoutDuration the duration
     */
    public void setLockoutDuration(final int lockoutDuration);

    /**
     * Returns the minutes after which the bad logon counter is reset to zero
     * @return the lockout reset
     */
    public int getLockoutReset();

    /**
     * Sets the minutes after which the bad logon counter is reset to zero
     * @param lockoutReset the minutes
     */
    public void setLockoutReset(final int lockoutReset);

    /**
     * Should an email be sent to a person whose password is about to expire?
     * @return true if the email should be sent
     */
    public boolean isEmailPasswordReset();

    /**
     * Set whether we should be sending an email to a person if their
     * password is about to expire
     * @param emailPasswordReset true if the email should be sent
     */
    public void setEmailPasswordReset(final boolean emailPasswordReset);

    /**
     * Should a person be shown when they last logged in?
     * @return true if the last login is displayed
     */
    public boolean isDisplayLastLogin();

    /**
     * Set whether a person is shown when they last logged in
     * @param displayLastLogin true if the last login is displayed
     */
    public void setDisplayLastLogin(final boolean displayLastLogin);

    /**
     * Ensures that the password meets the size policy
     * @param password the password to check
     * @return true if it passes
     */
    public boolean passesSizeTest(String password);

    /**
     * Ensures that the password isn't in the history
     * @param person the person who is logging in
     * @param password the password to check
     * @return true if it passes
      */
    public boolean passesHistoryTest(Person person, String password);

    /**
     * Adds the person's current password to the password history
     * @param person the person whose password is getting replaced
     */
    public void addCurrentPasswordToHistory(Person person);

    /**
     * Checks whether the new password matches the person's existing one
     * @param person the person whose password is checked
     * @param newPassword the new password
     * @return true if they are the same
     */
    public boolean oldPasswordMatchesExistingOne(Person person, String newPassword);

    /**
     * Returns the lock timeout minutes
     * @return the lock timeout minutes
     */
    public int getLockTimeoutMinutes();

    /**
     * Sets the lock timeout minutes
     * @param lockTimeoutMinutes the lock timeout minutes to set
     */
    public void setLockTimeoutMinutes(final int lockTimeoutMinutes);

    /**
     * Ensures that the lock timeout minutes policy value is within the defined range.
     * @param timeout the timeout in minutes
     * @return true if it passes
     */
    public boolean passesLockTimeoutMinutesTest(int timeout);

    /**
     * Returns the pin-lock setting.
     */
    public boolean getPinLockEnabled();

    /**
     * Sets the pin-lock setting.
     */
    public void setPinLockEnabled(final boolean pinLockEnabled);

}
