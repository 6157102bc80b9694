/*
 * Enumerates delivery channel kinds and groups them into outgoing and callback sets; WCTP_QUEREY
 * and RETRY belong to neither set.
 */
package com.mitebex.apex.services.b2c;

import java.util.EnumSet;

public enum ChannelType {
    HTTP,
    WCTP_OUT,
    WCTP_QUEREY,
    SMTP,
    VOICE,
    CALLBACK,
    RETRY;

    public static final EnumSet<ChannelType> OUT_GOING = EnumSet.of(HTTP, WCTP_OUT, SMTP, VOICE);

    public static final EnumSet<ChannelType> CALL_BACK =
            EnumSet.of(CALLBACK);
}
