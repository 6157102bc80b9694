package com.mitebex.apex.services.reportstatus.model.ntfnnotargets;

/**
 * Type of trigger for failed notification targets 
 *
 */
public enum RecipientFailureTriggerType {
    INITIAL_EVENT,
    TIMED_ESCALATION,
    MANUAL_ESCALATION;
    
    /**
     * Helper to convert a String to a RecipientFailureTriggerType.
     * @param v String to convert.
     * @return The RecipientFailureTriggerType instance that the supplied String represents.
     */
    public static RecipientFailureTriggerType toRecipientFailureTriggerType(String v) {
        for (RecipientFailureTriggerType c : RecipientFailureTriggerType.values()) {
            // The match is exact and case-sensitive against the constant name, so "initial_event"
            // or a formatted name gives null.
            if (c.toString().equals(v)) {
                return c;
            }
        }
        // Unknown or null input gives null, not an exception.
        return null;
    }
    
    /** Returns enum name in lower case with first and after _ in upper case ie INITIAL_EVENT is Initial Event **/
    public String getFormattedName() {
        StringBuffer buffer = new StringBuffer(this.name());
        boolean captialize = false;
        // Starts at 1, so the first letter keeps its upper case, while each letter after an
        // underscore is upper-cased and the rest lower-cased. For example, TIMED_ESCALATION
        // becomes "Timed Escalation".
        for (int i = 1; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (c == '_') {
                buffer.setCharAt(i, ' ');
                captialize = true;
            }
            else if (captialize) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                captialize = false;
            }
            else {
                buffer.setCharAt(i, Character.toLowerCase(c));
            }
        }
        
        return buffer.toString();
    }
}
