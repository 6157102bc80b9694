package com.mitebex.apex.model.messaging;

/**
 * Default and limit values for voice call and CPA settings; times are in milliseconds.
 */
public final class VoiceCallConstants {

    /*
     * These are static fields which represent the DEFAULT settings for a CPA
     * preferences object.
     */
    public static final Long DEFAULT_WAIT_BEFORE_EXTENSION_DIAL = new Long(
            1 * 1000);

    public static final Long DEFAULT_WAIT_BEFORE_PROMPT = new Long(2 * 1000);

    public static final Long DEFAULT_WAIT_BEFORE_EXTENSION_PROMPT = new Long(
            3 * 1000);

    public static final Long DEFAULT_WAIT_AFTER_PROMPT = new Long(3 * 1000);

    /**
     * Two prompts by default, inside the 1 to 10 range set below.
     */
    public static final Long DEFAULT_NUM_OF_PROMPTS = new Long(1 * 2);

    public static final Long DEFAULT_NUM_OF_EXTENSION_PROMPTS = new Long(1 * 1);

    public static final Boolean DEFAULT_CPA_DETECTION = Boolean.TRUE;

    /**
     * This differs from the 800 held by the same name in VoiceCallSetting, so which default
     * applies depends on which type a caller reads.
     */
    public static final Long DEFAULT_CPA_MAX_SILENCE = new Long(1500);

    public static final Long DEFAULT_CPA_MAXTIME = new Long(4200);

    public static final Long DEFAULT_CPA_RUNTIME = new Long(20000);

    /**
     * The upper limit for this value is MAX_BEEP_FREQ_TOLERANCE.
     */
    public static final Double DEFAULT_BEEP_FREQ_TOLERANCE = 1.05;

    public static final Double DEFAULT_BEEP_MONOTONICITY = 0.9;

    public static final Long DEFAULT_BEEP_MAX_NOISE_TIME = new Long(96);

    public static final Long DEFAULT_BEEP_MAX_CONSEQ_NOISE = new Long(48);

    public static final Double DEFAULT_BEEP_SIGNAL_NOISE_RATIO = 0.9;

    public static final Long MAXIMUM_NUMBER_OF_PROMPTS = new Long(10);

    public static final Long MINIMUM_NUMBER_OF_PROMPTS = new Long(1);

    // Time in milliseconds
    public static final Long SIXTY_SECONDS = new Long(60 * 1000);

    public static final Long TEN_SECONDS = new Long(10 * 1000);

    public static final Long ZERO_SECONDS = new Long(0);

    /*
     * Limits for the beep detection settings.
     */
    public static final Double MAX_BEEP_FREQ_TOLERANCE = new Double(2.0);

    public static final Double MAX_BEEP_DETECTION_RATIO = new Double(1.0);

    public static final Double MIN_BEEP_DETECTION_RATIO = new Double(0.0);

    public static final Long MAX_NOISE_TIME = new Long(1000);

    public static final Long MIN_NOISE_TIME = new Long(0);

    /*
     * The following are static fields for the Beep configurables
     */

    // The amount of time a beep should sound for CPA
    public static final Long DEFAULT_CPA_BEEP_ONTIME = new Long(100);

    // The amount of time a beep should be off for CPA
    public static final Long DEFAULT_CPA_BEEP_OFFTIME = new Long(100);

    // The amount of time to wait for a CPA beep to be detected
    public static final Long DEFAULT_MACHINE_BEEP_DETECTION_DELAY = new Long(
            1200);

    // Limits and ranges for the above constants
    public static final Long CPA_BEEP_ONTIME_MIN = new Long(0);

    /**
     * All beep timing limits span 0 to 10000 ms.
     */
    public static final Long CPA_BEEP_ONTIME_MAX = new Long(10000);

    public static final Long CPA_BEEP_OFFTIME_MIN = new Long(0);

    public static final Long CPA_BEEP_OFFTIME_MAX = new Long(10000);

    public static final Long MACHINE_BEEP_DETECTION_DELAY_MIN = new Long(0);

    public static final Long MACHINE_BEEP_DETECTION_DELAY_MAX = new Long(10000);

    /*
     * The following static constant enum is used to store the values of the
     * CPA result events
     */
    public enum CPAEvent {
        /**
         * Each event carries a text message separate from its constant name.
         */
        HUMAN("human"), MACHINE("machine"), MACHINEDETECTED("machinedetected"), BEEP(
                "beep"), BEEPDETECTED("beepdetected"), MODEM("modem"), FAXTONE(
                "fax"), SIT("special information tone");
        
        
        private String message;

        CPAEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Changes the message on the shared enum constant, for every user in the JVM.
         */
        public void setMessage(String message) {
            this.message = message;
        }
        
        /**
         * Matches on the constant name, not the message, ignoring case, so "faxtone" finds FAXTONE
         * but "fax" does not; returns null when nothing matches, and a null argument throws.
         */
        public static CPAEvent fromString(String value) {
            for (CPAEvent event : CPAEvent.values()) 
            {
                if (event.name().compareToIgnoreCase(value) == 0)
                    return event;
            }
            return null;
        }
    }
}
