package com.quabelor.reb.client.deploy;

import java.io.Serializable;

/**
 * Value object holding potential per-event caller id and email display name overrides.
 */
public class SenderOverrides implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * These limits are advisory only; the constructor never checks or trims against them, so
     * longer strings pass through unchanged.
     */
    public static final int CALLER_ID_MAX_LENGTH = 16;
    public static final int EMAIL_DISPLAY_NAME_MAX_LENGTH = 100;

    private String callerId;
    private String emailDisplayName;

    /**
     * The no-argument constructor is private; callers must supply both values, and either may
     * still be null.
     */
    private SenderOverrides() {}

    /**
     * Creates an initialized instance of this value object.
     * Use short text strings (<= 16 and <= 100 chars) to ensure acceptable behaviour on devices.
     */
    public SenderOverrides(String callerId, String emailDisplayName)
    {
        // Both values are stored as given, so null or over-length text is accepted and must be
        // handled by whoever reads it.
        this.callerId = callerId;
        this.emailDisplayName = emailDisplayName;
    }

    public String getCallerId()
    {
        return callerId;
    }

    public String getEmailDisplayName()
    {
        return emailDisplayName;
    }
}
