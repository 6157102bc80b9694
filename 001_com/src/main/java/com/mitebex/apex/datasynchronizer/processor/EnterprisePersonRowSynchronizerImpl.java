package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.NewOptionalStagingFieldStrategy;
import com.mitebex.apex.datasynchronizer.processor.field.OptionalStagingFieldStrategy;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Person;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Row synchronizer for persons
 */
public class EnterprisePersonRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl {
    private static final String WEB_LOGIN_FIELD = "web_login";
    private static final String WEB_PASSWORD_FIELD = "web_password";
    private static final String PHONE_LOGIN_FIELD = "phone_login";
    private static final String PHONE_PASSWORD_FIELD = "phone_password";

    /** {@inheritDoc} */
    protected void updateFields() {
        // The password field follows the login: an empty staged web login always disables the
        // password copy, while the login itself is disabled only when its strategy marks it
        // optional.
        FieldSynchronizer wls = getFieldSynchronizers().get(WEB_LOGIN_FIELD);
        if ((wls != null) && (StringUtility.isEmptyString(wls.getStageFieldValue()))) {
            if ((wls.getStagingFieldStrategy() instanceof OptionalStagingFieldStrategy) ||
                    (wls.getStagingFieldStrategy() instanceof NewOptionalStagingFieldStrategy)) {
                // Uses the looked-up entry again; disabling it keeps an empty optional login from
                // overwriting the model value.
                getFieldSynchronizers().get(WEB_LOGIN_FIELD).setEnabled(false);
            }
            // Throws NullPointerException if the mapping has a login field but no password field.
            getFieldSynchronizers().get(WEB_PASSWORD_FIELD).setEnabled(false);
        }

        FieldSynchronizer pls = getFieldSynchronizers().get(PHONE_LOGIN_FIELD);
        if ((pls != null) && StringUtility.isEmptyString(pls.getStageFieldValue())) {
            if ((pls.getStagingFieldStrategy() instanceof OptionalStagingFieldStrategy) ||
                    (pls.getStagingFieldStrategy() instanceof NewOptionalStagingFieldStrategy)) {
                getFieldSynchronizers().get(PHONE_LOGIN_FIELD).setEnabled(false);
            }
            getFieldSynchronizers().get(PHONE_PASSWORD_FIELD).setEnabled(false);
        }

        // Fields are disabled before the base copy loop runs, so they are skipped for this row
        // only as far as the synchronizers honour the enabled flag.
        super.updateFields();
    }

    /** {@inheritDoc} */
    public void commitResults() {
        Person person = (Person) getPartner();
        DataSyncPersonServiceImpl dsps = (DataSyncPersonServiceImpl) getDataSynchronizationService();

        CredentialType type = person.getWebCredentialType();
        String webLogin = person.getWebLogin();
        String webPassword = person.getWebPassword();
        String phonePassword = person.getPhonePassword();

        // Only a NATIVE web credential is checked; any other or null type keeps its credential as
        // is.
        boolean valid = true;
        if (type != null) {
            if ((type == CredentialType.NATIVE)) {
                switch (type) {
                    case NATIVE:
                        if  ((webLogin == null) || (webPassword == null)) {
                            valid = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        } 

        if (!valid) {
            // A native credential missing either login or password is dropped rather than saved
            // half-filled.
            person.setWebCredential(null);
        }

        // With a phone credential but no phone password, the phone login is used as the password.
        if ((person.getPhoneCredential() != null) && (StringUtility.isEmptyString(phonePassword))) {
            person.setPhonePassword(person.getPhoneLogin());
        }

        // Runs after the credential fix-ups above so it sees their final state, and before the
        // base class saves the person.
        person.ensureCredentials();
        
        super.commitResults();
    }

    /** {@inheritDoc} */
    @Override
    protected String getPartnerDescription() {
        String description = null;
        // A new person has no stored target name yet, so the staged value mapped to "targetName"
        // is used instead.
        if (isNewObject()) {
            description = getStageFieldValueForModelPropertyName("targetName");
        } else {
            description = ((Person) getPartner()).getTargetName();
        }
        return description;
    }
    
    /** {@inheritDoc} */
    @Override
    protected String getPartnerType() {
        return "user";
    }
}
