/*
 * Holds one organization's password rules and tests candidate passwords against them. Callers run
 * each test on its own: size, complexity, minimum age and history each return pass or fail, and
 * complexity returns a message key. The history test and the old-password check accept either a
 * bcrypt hash or the salted legacy encoding, so a credential stored in either form still matches.
 * addCurrentPasswordToHistory snapshots the native credential and trims its history set back to
 * historySize by dropping the entries with the earliest timestamps.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.HistoricalCredential;
import com.mitebex.apex.model.HistoricalCredentialImpl;
import com.mitebex.apex.model.NativeCredential;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class OrgPasswordPolicyImpl extends AlarmPointAuditableModelObject implements OrgPasswordPolicy {

	private static final long serialVersionUID = -3750715861292486375L;

	/**
	 * Splits a web login into runs of ASCII letters and digits for the STRONG username check, so
	 * "john.smith" becomes "john" and "smith".
	 */
	private static final String USERNAME_SPLIT_REGEX = "[^a-zA-Z0-9]"; 
	
   	/**
   	 * Minimum password length; the default is 4, and setMinimumSize keeps it within 1 to 30.
   	 */
   	private long minimumSize;
   	/**
   	 * Number of past passwords kept and checked; 0 turns off both the history check and history
   	 * recording.
   	 */
   	private long historySize;
   	private long expiryPeriod;
   	private OrgPasswordComplexity passwordComplexity;  
   	/**
   	 * Days that must pass after a change before the next one; 0 turns the age test off.
   	 */
   	private int minimumPasswordAge;
   	private int lockoutThreshold;
   	private int lockoutDuration;
   	private int lockoutReset;
   	private boolean emailPasswordReset;
   	private boolean displayLastLogin;
   	/**
   	 * Matches only a password made entirely of letters, used by the NON_ALPHA rule.
   	 */
   	private final Pattern alphaPattern;
    private boolean pinLockEnabled;
    /**
     * Defaults to 10; the setter stores any value, and passesLockTimeoutMinutesTest is the
     * separate 1 to 60 check.
     */
    private int lockTimeoutMinutes = 10;

   	/**
   	 * Sets the defaults; pinLockEnabled and displayLastLogin stay false.
   	 */
   	public OrgPasswordPolicyImpl() {

   		alphaPattern = Pattern.compile("\\p{Alpha}+");
   		this.minimumSize = 4;
   		this.historySize = 3;
   		this.expiryPeriod = 0;
   		this.passwordComplexity = DEFAULT_PASSWORD_COMPLEXITY;
   		this.minimumPasswordAge = 0;
   		this.lockoutThreshold = 0;
   		this.lockoutDuration = 30;
   		this.lockoutReset = 30;
   		this.emailPasswordReset = false;
   	}
	
	public long getExpiryPeriod() {
		
		return this.expiryPeriod;
		
	}

	public void setExpiryPeriod(long expiryPeriod) {
		
		this.expiryPeriod = expiryPeriod;
		
	}
	
	public long getHistorySize() {
		
		return this.historySize;
		
	}

	public void setHistorySize(long historySize) {
		
		// Rejects negative sizes; no upper bound is passed.
		this.checkRange("History Size", historySize, 0L, null);
		this.historySize = historySize;
		
	}
	
	public long getMinimumSize() {
		
		return this.minimumSize;
		
	}

	public void setMinimumSize(long minimumSize) {
		
		this.checkRange("Minimum Size", minimumSize, 1L, 30L);
		this.minimumSize = minimumSize;
		
	}

	/**
	 * Orders policies by id only.
	 */
	public int compareTo(OrgPasswordPolicy object) {
		
		return new Long(getId()).compareTo(object.getId());
		
	}

	/**
	 * Counts UTF-16 chars, so with minimumSize 4, "abc" fails and "abcd" passes.
	 */
	public boolean passesSizeTest(String newPasswordUnEncrypted) {
		return (newPasswordUnEncrypted.length() >= this.getMinimumSize());
	}

	/**
	 * Returns null on a pass, otherwise a message key; complexity levels other than NON_ALPHA and
	 * STRONG always pass.
	 */
	public String passesComplexityTest(String webLogin, String newPasswordUnEncrypted) {
		if (this.getPasswordComplexity() == OrgPasswordComplexity.NON_ALPHA) {
			Matcher m = alphaPattern.matcher(newPasswordUnEncrypted);
			// Fails only when every char is a letter: "secret" fails, "secret1" passes, and an
			// empty string passes because the pattern needs at least one letter.
			if (m.matches()) {
				return "NON_ALPHA_REQUIRED";
			}
		} else if (this.getPasswordComplexity() == OrgPasswordComplexity.STRONG) {
			String newPasswordUnEncryptedLower = newPasswordUnEncrypted.toLowerCase();
			// Each part is scanned in 3-char windows, case-insensitively: login "j.smith" gives
			// "smi", "mit" and "ith" ("j" is too short), so "Mitten9!" fails on "mit".
			String[] usernameSplit = webLogin.split(USERNAME_SPLIT_REGEX);
			for (String usernamePart : usernameSplit) {
				for (int i = 0; i <= usernamePart.length() - 3; i++) {
					String checkFor = usernamePart.substring(i, i + 3);
					checkFor = checkFor.toLowerCase();
					if (newPasswordUnEncryptedLower.contains(checkFor)) {
						return "PASSWORD_FAILED_ON_COMPLEXITY_USER_NAME";
					}
				}
			}
			// Counts how many of four char classes appear; at least 3 are needed, so "Abcdef12"
			// (lower, upper, digit) passes and "abcdef12" fails. Any char outside ASCII letters
			// and digits, including accented letters, counts as special.
			int charRuleMatches = 0;
			if (newPasswordUnEncrypted.matches(".*[a-z].*")) {
				charRuleMatches++;
			}
			if (newPasswordUnEncrypted.matches(".*[A-Z].*")) {
				charRuleMatches++;
			}
			if (newPasswordUnEncrypted.matches(".*[0-9].*")) {
				charRuleMatches++;
			}
			if (newPasswordUnEncrypted.matches(".*[^a-zA-Z0-9].*")) {
				charRuleMatches++;
			}
			if (charRuleMatches < 3) {
				return "PASSWORD_FAILED_ON_COMPLEXITY_DIFF_CHARS";
			}
		} 
		return null;
	}

	public String passesComplexityTest(Person person, String newPasswordUnEncrypted) {
		// Uses the person's web login as the username source.
		return passesComplexityTest(person.getWebLogin(), newPasswordUnEncrypted);
	}

	public boolean passesMinAgeTest(Person person) {
		
		// Passes only when the current time is strictly after the last change plus the minimum age
		// in days; with an age of 2, a change on day D allows the next change just after the same
		// time on day D+2.
		if (this.getMinimumPasswordAge() == 0) {
			return true;
		}
			
		WebCredential cred = person.getWebCredential();
		
		// If the person has no last-changed-time set then let them pass this test:
		if (cred.getLastChangeTime() == null) {
			return true;
		}
		
		Calendar noChangeUntil = Calendar.getInstance();
		noChangeUntil.setTime(cred.getLastChangeTime());
		noChangeUntil.add(Calendar.DAY_OF_YEAR, this.getMinimumPasswordAge());
		
		Calendar currentDate = Calendar.getInstance();
		return currentDate.after(noChangeUntil);
	}

	@Override
	public boolean passesHistoryTest(Person person, String newPasswordUnEncrypted) {

		// Only native credentials carry history; every other credential type passes.
		if (person.getWebCredentialType() == CredentialType.NATIVE) {
			if (this.getHistorySize() == 0) {
				return true;
			}
			// The legacy encoding is computed once with the current credential's salt and compared
			// against every history entry.
			String  oldStylePassword = StringUtility.encrypt(newPasswordUnEncrypted, person.getWebCredential().getSaltBytes());
			NativeCredential nc = (NativeCredential)person.getWebCredential();
			Collection<HistoricalCredential> history = nc.getHistoricalCredentials();
			// May be null.
			if (history == null) {
				return true;
			}
			// Fails if any stored entry matches in either bcrypt or legacy form.
			return !(history.stream().anyMatch(creds -> 
					/* Bcrypt compare. */
				PasswordUtil.checkBCryptPassword(newPasswordUnEncrypted, creds.getBcryptCred())
				/* Legacy md5 compare. */
				|| StringUtils.equals(oldStylePassword, creds.getCredential())));
		}
		return true;
	}
	
	@Override
	public boolean oldPasswordMatchesExistingOne(Person person, String oldPasswordUnEncrypted) {
		// True when the supplied old password matches the stored current password in either bcrypt
		// or salted legacy form.
		String currentPassword = person.getWebPassword();
		String md5Password = StringUtility.encrypt(oldPasswordUnEncrypted, person.getWebCredential().getSaltBytes());
		return PasswordUtil.checkBCryptPassword(oldPasswordUnEncrypted, currentPassword)
			|| StringUtils.equals(currentPassword, md5Password);
	}

    @Override
    public int getLockTimeoutMinutes() {
        return lockTimeoutMinutes;
    }

    @Override
    public void setLockTimeoutMinutes(int value) {
        this.lockTimeoutMinutes = value;
    }

    @Override
    public boolean passesLockTimeoutMinutesTest(int value) {
        // Inclusive range: 1 and 60 pass, 0 and 61 fail; nothing is stored.
        return (value >= 1 && value <= 60);
    }

    @Override
    public boolean getPinLockEnabled() {
        return pinLockEnabled;
    }

    @Override
    public void setPinLockEnabled(boolean value) {
        pinLockEnabled = value;
    }

    @Override
    public void addCurrentPasswordToHistory(Person person) {
        // Non-native credentials have no history to update.
        if (person.getWebCredentialType() != CredentialType.NATIVE)
            return;

        long maxSize = this.getHistorySize();
        NativeCredential nc = (NativeCredential)person.getWebCredential();
        HistoricalCredential newHistCred = new HistoricalCredentialImpl(nc);
        Set<HistoricalCredential> history = nc.getHistoricalCredentials();
        // With historySize 0 nothing is added, and the loop below then empties any existing
        // history.
        if (maxSize > 0) {
            history.add(newHistCred);
        }

        // Check for and remove excess history items
        HistoricalCredential oldest;
        // Repeats until the size fits, so lowering historySize sheds several entries in one call.
        // With historySize 3 and 3 entries, the add makes 4 and one pass removes the oldest; on
        // equal timestamps the entry met first in iteration stays oldest, because before() is
        // strict.
        while (history.size() > maxSize) {
            oldest = null;
            // Search for the oldest
            for (HistoricalCredential hc : history) {
                if (oldest == null) {
                    oldest = hc;
                    continue;
                }
                if (hc.getTimeStamp().before(oldest.getTimeStamp()))
                    oldest = hc;
            }
            // Remove the oldest
            history.remove(oldest);
        }
    }

   	public OrgPasswordComplexity getPasswordComplexity() {
		return passwordComplexity;
	}


	public void setPasswordComplexity(OrgPasswordComplexity passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public String getPasswordComplexityString() {
		
		return this.getPasswordComplexity().toString();
		
	}

	public void setPasswordComplexityString(String passwordComplexity) {
		
		// Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
		// anything else.
		this.setPasswordComplexity(OrgPasswordComplexity.valueOf(passwordComplexity));
		
	}

	public String getPasswordComplexityLabel() {
		
		return this.getPasswordComplexity().getLabel();
		
	}

	public int getMinimumPasswordAge() {
		return minimumPasswordAge;
	}

	public void setMinimumPasswordAge(int minimumPasswordAge) {
		this.minimumPasswordAge = minimumPasswordAge;
	}

	public int getLockoutThreshold() {
		return lockoutThreshold;
	}

	public void setLockoutThreshold(int lockoutThreshold) {
		this.lockoutThreshold = lockoutThreshold;
	}

	public int getLockoutDuration() {
		return lockoutDuration;
	}

	public void setLockoutDuration(int lockoutDuration) {
		this.lockoutDuration = lockoutDuration;
	}

	public int getLockoutReset() {
		return lockoutReset;
	}

	public void setLockoutReset(int lockoutReset) {
		this.lockoutReset = lockoutReset;
	}

	public boolean isEmailPasswordReset() {
		return emailPasswordReset;
	}

	public void setEmailPasswordReset(boolean emailPasswordReset) {
		this.emailPasswordReset = emailPasswordReset;
	}

	public boolean isDisplayLastLogin() {
		return displayLastLogin;
	}

	public void setDisplayLastLogin(boolean displayLastLogin) {
		this.displayLastLogin = displayLastLogin;
	}
	
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return OrgPasswordPolicyImpl.class;
	}


}
