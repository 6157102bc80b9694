/*
 * Carries the data shared by every report-status callback payload: event and notification ids, the
 * callback target, a UTC date string and event properties, with the object itself returned as the
 * payload. Fields marked transient hold routing and audit data that Java serialization leaves out
 * of the payload body. The constructor formats the date and copies the integration id from the
 * callback, and setters fill the org, source notification and audit UUID afterwards. Subclasses
 * supply the concrete Audit and its auditor, and build the audit with the static converters for
 * CallbackRecipient. isValid gates the payload on the required ids, URL and date.
 */
package com.mitebex.apex.services.reportstatus;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.GroupReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.audit.RecipientReference;
import com.mitebex.apex.services.reportstatus.audit.RecipientType;
import com.mitebex.apex.services.reportstatus.audit.TargetedRecipientReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.NonNull;

public abstract class ReportStatusCallbackDTO implements CallbackData {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(ReportStatusCallbackDTO.class);

    /**
     * Two-digit year with millisecond precision; the constructor sets the formatter to UTC, so the
     * string does not depend on the server's default zone.
     */
    private static final String DATE_FORMAT = "yy-MM-dd HH:mm:ss.SSS";

    /**
     * appendInstant(3) prints an ISO-8601 UTC instant ending in Z with exactly three fractional
     * digits, even when they are zero.
     */
    private static final DateTimeFormatter AT_PROPERTY_FORMATTER = new DateTimeFormatterBuilder()
            .appendInstant(3).toFormatter();

    private Long eventIdentifier;

    private String date;

    private List<java.util.Map<String, Object>> eventProperties;

    /**
     * Fields from here down are transient, so Java serialization skips them; they are reached
     * through getters instead.
     */
    private transient Callback callback;

    private transient Long sourceNotificationId;

    private transient Long notificationId;

    private transient Long auditEventId;

    private transient String auditEventUuid;

    private transient Long auditDateInMillis;

    private transient Long orgId;

    /**
     * Seeded from the callback in the constructor, but setIaId can replace it later.
     */
    private transient String iaId;

    //---------------------------------------
    // Constructor
    //---------------------------------------
    public ReportStatusCallbackDTO(Long auditEventId, Long eventId, Long notificationId, Callback callback, Date date) {
        // SimpleDateFormat is not thread-safe, so each construction gets its own instance rather
        // than sharing a static one.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.auditEventId = auditEventId;
        eventIdentifier = eventId;
        this.notificationId = notificationId;
        this.callback = callback;
        // callback is dereferenced here, so a null callback throws NullPointerException before
        // isValid could ever report it.
        this.iaId = callback.getIaId();

        // A null date leaves both date and auditDateInMillis null, which makes isValid return
        // false.
        if (date != null) {
            this.date = formatter.format(date);
            auditDateInMillis = date.getTime();
        }
    }

    public abstract Audit getAudit();

    public abstract AbstractReportStatusAuditor getAuditor();

    @Override
    public Long getEventId() {
        return eventIdentifier;
    }

    @Override
    public Long getNotificationId() {
        return notificationId;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String getDetailInfo() {
        // A null Long prints as "null" through %d; callback.getUrl() needs the non-null callback
        // that the constructor already requires.
        return String.format(
                "eventId=%d notificationId=%d callback=%s callback_url=%s date=%s",
                eventIdentifier, notificationId, getCallbackType(), callback.getUrl(), date );
    }

    /**
     * notificationId must be strictly positive, so 0 fails; a null or empty URL or date string
     * also fails.
     */
    public boolean isValid() {
        return  eventIdentifier != null &&
                notificationId != null &&
                notificationId > 0L &&
                callback != null &&
                !StringUtility.isEmptyString(callback.getUrl()) &&
                !StringUtility.isEmptyString(date);
    }

    public Long getAuditEventId() {
            return auditEventId;
    }

    Long getAuditDateInMillis() {
        return auditDateInMillis;
    }

    public Long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public void setSourceNotificationId(Long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    @Override
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getIaId() {
        return iaId;
    }

    public void setIaId( String iaId ) {
        this.iaId = iaId;
    }

    public List<java.util.Map<String, Object>> getEventProperties() {
        return eventProperties;
    }

    @Override
    public void setEventProperties(List<java.util.Map<String, Object>> eventProperties) {
        this.eventProperties = eventProperties;
    }

    public boolean isHttpScheme() throws URISyntaxException {
        return getCallback().isHttpScheme();
    }

    @Override
    public boolean isIaScheme() throws URISyntaxException {
        return getCallback().isIaScheme();
    }

    @Override
    public Object getPayload() {
        return this;
    }

    @Override
    public boolean serializeNullValue() {
        return true;
    }

    @VisibleForTesting
    public static String callbackDateToAuditAt(Date date) {
        // Null maps to null so an audit's "at" stays unset when the message has no creation date.
        if (date == null) {
            return null;
        }
        return ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"))
                .format(ReportStatusCallbackDTO.AT_PROPERTY_FORMATTER);
    }

    /**
     * Constructs an {@link RecipientReference} or subclass thereof that is populated with the id, name, and type information
     * provided in the supplied {@link CallbackRecipient}.
     *
     * @param recipient A {@link CallbackRecipient} to use as the source of the data for the resulting {@link RecipientReference}
     * @return The created or subclass {@link RecipientReference}.
     */
    static RecipientReference callbackRecipientToRecipientReference(@NonNull CallbackRecipient recipient) {
        RecipientReference ref;
        // Comparing with the constant first keeps a null type from throwing in these checks; the
        // fallback valueOf throws NullPointerException for null and IllegalArgumentException for
        // an unknown name.
        if ("PERSON".equals(recipient.getRecipientType())) {
            ref = new PersonReference();
        } else if ("GROUP".equals(recipient.getRecipientType())) {
            ref = new GroupReference();
        } else if ("DEVICE".equals(recipient.getRecipientType())) {
            ref = new DeviceReference();
        } else {
            // Types other than the three named ones get a plain RecipientReference carrying the
            // enum value.
            ref = new RecipientReference(RecipientType.valueOf(recipient.getRecipientType()));
        }
        ref.setTargetName(recipient.getTargetName());
        ref.setId(recipient.getId());
        return ref;
    }

    /**
     * Constructs an {@link TargetedRecipientReference} that is populated with the {@link RecipientType}, status, id,
     * and targetName of the supplied {@link CallbackRecipient}.
     *
     * @param recipient A {@link CallbackRecipient} to use as the source of the data for the resulting
     * {@link TargetedRecipientReference}
     * @return The created {@link TargetedRecipientReference}.
     */
    static TargetedRecipientReference callbackRecipientToTargetedRecipientReference(@NonNull CallbackRecipient recipient) {
        // valueOf throws for a null or unknown type name, and that exception reaches the caller;
        // unlike the plain converter, status is copied as well.
        TargetedRecipientReference ref = new TargetedRecipientReference(RecipientType.valueOf(recipient.getRecipientType()));
        ref.setStatus(recipient.getStatus());
        ref.setId(recipient.getId());
        ref.setTargetName(recipient.getTargetName());
        return ref;
    }

    /**
     * Log a warning message.
     *
     * @param message The warning message to log
     * @param ex The thrown exception
     */
    protected void logWarn(String message, Throwable ex) {
        // Subclass constructors use this to report an audit that could not be built.
        LOGGER.warn(message, ex);
    }

    public String getAuditEventUuid() {
        return auditEventUuid;
    }

    public void setAuditEventUuid(String auditEventUuid) {
        this.auditEventUuid = auditEventUuid;
    }
}
