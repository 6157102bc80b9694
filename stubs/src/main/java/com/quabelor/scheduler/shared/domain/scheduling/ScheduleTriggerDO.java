/*
 * Stand-in for the scheduling service client library (scheduler.shared): when a submitted job
 * fires, either once at an instant or by a Quartz cron expression between a start and an optional
 * end, in a time zone (UTC unless given). Times are kept as epoch milliseconds.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public final class ScheduleTriggerDO {

    public enum Kind {
        ONE_TIME, REPEATING, REPEATING_FOREVER
    }

    private static final String UTC = "UTC";

    private final Kind kind;
    private final long startAt;
    private final Long endAt;
    private final String cron;
    private final String timeZone;

    private ScheduleTriggerDO(Kind kind, long startAt, Long endAt, String cron, String timeZone) {
        this.kind = kind;
        this.startAt = startAt;
        this.endAt = endAt;
        this.cron = cron;
        this.timeZone = timeZone;
    }

    public static ScheduleTriggerDO newOneTimeTrigger(long epochMillis) {
        return new ScheduleTriggerDO(Kind.ONE_TIME, epochMillis, null, null, UTC);
    }

    public static ScheduleTriggerDO newOneTimeTrigger(Instant at) {
        return newOneTimeTrigger(at.toEpochMilli());
    }

    public static ScheduleTriggerDO newOneTimeTrigger(ZonedDateTime at) {
        return new ScheduleTriggerDO(Kind.ONE_TIME, at.toInstant().toEpochMilli(), null, null, at.getZone().getId());
    }

    public static ScheduleTriggerDO newRepeatingForeverTrigger(long startEpochMillis, String cron) {
        return new ScheduleTriggerDO(Kind.REPEATING_FOREVER, startEpochMillis, null, cron, UTC);
    }

    public static ScheduleTriggerDO newRepeatingForeverTrigger(Instant start, String cron) {
        return newRepeatingForeverTrigger(start.toEpochMilli(), cron);
    }

    public static ScheduleTriggerDO newRepeatingForeverTrigger(ZonedDateTime start, String cron) {
        return new ScheduleTriggerDO(Kind.REPEATING_FOREVER, start.toInstant().toEpochMilli(), null, cron,
                start.getZone().getId());
    }

    public static ScheduleTriggerDO newRepeatingForeverTrigger(Instant start, String cron, TimeZone timeZone) {
        return new ScheduleTriggerDO(Kind.REPEATING_FOREVER, start.toEpochMilli(), null, cron, timeZone.getID());
    }

    public static ScheduleTriggerDO newRepeatingTrigger(Instant start, Instant end, String cron) {
        return new ScheduleTriggerDO(Kind.REPEATING, start.toEpochMilli(), end.toEpochMilli(), cron, UTC);
    }

    public static ScheduleTriggerDO newRepeatingTrigger(Instant start, Instant end, String cron, TimeZone timeZone) {
        return new ScheduleTriggerDO(Kind.REPEATING, start.toEpochMilli(), end.toEpochMilli(), cron, timeZone.getID());
    }

    @Override
    public String toString() {
        return kind + "[start=" + Instant.ofEpochMilli(startAt) + (endAt == null ? "" : ", end=" + Instant.ofEpochMilli(endAt))
                + (cron == null ? "" : ", cron=" + cron) + ", zone=" + timeZone + "]";
    }
}
