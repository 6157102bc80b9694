package com.quabelor.reb.client.analytics;

/**
 * All possible USER attribute names used by the Analytics Service
 */
public enum AnalyticsAttributeType
{
    //USER PROPERTIES--------------------------
    EMAIL_DEVICE_COUNT,
    SMS_DEVICE_COUNT,
    VOICE_DEVICE_COUNT,
    USER_DEVICE_COUNT,
    GROUP_DEVICE_COUNT,
    PERCENT_REMAINING_CREDIT,
    TRIAL_REGISTRAR_EMAIL,
    TRIAL_END_DATE__AT,
    EXTENDED,
    COMMUNICATION_PLAN_COUNT,
    FORM_COUNT,
    INTEGRATION_COUNT,
    FULL_NAME,
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    ROLES,
    TRIAL_REGISTRATION_DATE__AT,
    IS_TRIAL_REGISTRAR,
    CONFERENCE_CALL_PARTICIPATION_COUNT;
    
    /**
     * Builds a display name from the constant name. A leading PERCENT becomes %,
     * and a double underscore is kept as _ (TRIAL_END_DATE__AT becomes Trial End Date _At).
     *
     * @return the display name
     */
    public String toFriendlyName()
    {
        String name = name();
        String[] split = name.toLowerCase().split("_");
        
        if ( split[0].equalsIgnoreCase("PERCENT") ) {
            split[0] = "%";
        }
        
        String friendly = "";
        
        for (String string : split) {
            
            // An empty piece comes only from a double underscore, which the split leaves as an
            // empty string between its neighbours.
            if ( string.isEmpty() ) {
                friendly += "_";
            }
            else {
                // Capitalises the first letter; for example PERCENT_REMAINING_CREDIT becomes "%
                // Remaining Credit".
                friendly += (string.charAt(0) + "").toUpperCase() + string.substring(1) + " ";
            }
        }
        
        return friendly.trim();
    }
}
