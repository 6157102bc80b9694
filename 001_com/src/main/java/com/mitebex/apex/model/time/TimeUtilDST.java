package com.mitebex.apex.model.time;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A set of utilities which handle the corrections of times for daylight
 * savings time.
 */
public final class TimeUtilDST {
  /**
   * This is used to keep the hours between the rules and shifts set in the
   * timeframe in sync in the case of different offset changes
   * (Daylight Savings Time).
   *
   * @param start - The start time to correct
   * @param end - The end time to correct
   * @param initialStartHour - The user's input hour of the start
   * @param initialEndHour - The user's input hour of the end
   * @return A pair of ZonedDateTime (start and end) offset corrected to fit
   * the user's input.
   */
  public static Pair<ZonedDateTime, ZonedDateTime> applyDSTCorrection(
      final ZonedDateTime start,
      final ZonedDateTime end,
      final int initialStartHour,
      final int initialEndHour) {
    Preconditions.checkNotNull(start);
    Preconditions.checkNotNull(end);
    // Equal start and end are accepted.
    Preconditions.checkArgument(!end.isBefore(start),
        "end cannot be before start");

    // Earlier offset is used for start time
    final ZonedDateTime startCorrected =
        correctTime(start, initialStartHour).withEarlierOffsetAtOverlap();

    // Later offset is used for end time
    final ZonedDateTime endCorrected =
        correctTime(end, initialEndHour).withLaterOffsetAtOverlap();

    // At a fall-back overlap the start takes the earlier offset and the end the later one, so the
    // span covers the whole repeated hour.
    return Pair.of(startCorrected, endCorrected);
  }

  /**
   * Correct a time to handle for DST corrections. If it falls in an hour
   * that does not exist, minutes and seconds are reset to zero and this
   * value is returned; otherwise the hour is corrected toward originalHour.
   * @param time - Time to correct
   * @param originalHour - The user's input hour
   */
  private static ZonedDateTime correctTime(
      final ZonedDateTime time, final int originalHour) {
    // Missing-hour times keep their hour and only drop minutes and seconds, so no hour delta is
    // added into a gap.
    if (inMissingHour(time, originalHour)) {
      // Use the first possible instant in that invalid timeframe
      return time.withMinute(0).withSecond(0);
    } else {
      return correctICalDate(time, originalHour);
    }
  }

  private static boolean inMissingHour(
      final ZonedDateTime time, final int originalHour) {
    // A hour mismatch alone is not a gap; the time must also sit just after a spring-forward
    // transition, otherwise it is corrected by hour delta instead.
    return time.getHour() != originalHour && isDateTimeInSpringForwardTransition(time);
  }

  @VisibleForTesting
  static boolean isDateTimeInSpringForwardTransition(final ZonedDateTime time) {

    // Apply the inverse of the Daylight Savings Time to get the original start time
    final ZonedDateTime adjustedStartTime = time.minus(
        time.getZone().getRules().getDaylightSavings(time.toInstant())
      );

    // Subtracting the current DST amount steps back across the gap; if that earlier instant is
    // standard time and this one is DST, the requested hour was skipped.
    return isSpringForwardTransition(adjustedStartTime, time);
  }

  /**
   * Returns true if it is a "forward" transition into Daylight Savings Time,
   * i.e. the start is not in DST and the end is.
   */
  @VisibleForTesting
  static boolean isSpringForwardTransition(
      final ZonedDateTime start,
      final ZonedDateTime end) {
    // If the clocks jumped forward in hour in local time (due to DST) then they
    // will have been a time (1 hour long) that did not occur.

    // Check if it was DST then and now
    final boolean isStartInDst = start.getZone().getRules().isDaylightSavings(start.toInstant());
    final boolean isEndInDst = end.getZone().getRules().isDaylightSavings(end.toInstant());

    // True only for entering DST; leaving DST (start in DST, end not) returns false, so fall-back
    // overlaps go through the hour-delta path.
    return !isStartInDst && isEndInDst;
  }

  /**
   * Correct a date against DST by moving it by the difference between the
   * user's input hour and the hour of the date. A difference of 23 or -23
   * hours means the hour wrapped around midnight and is rolled to -1 or 1.
   *
   * @param dateToCorrect - The date to correct when it's in the wrong offset.
   * @param originalHourInTimezone - The user's input hour for the date field.
   * @return A copy of the date, adjusted to the user's input hour.
   */
  private static ZonedDateTime correctICalDate(
      final ZonedDateTime dateToCorrect, final int originalHourInTimezone) {
    // Delta between the user's input hour and the hour of the date to correct.
    final int rawDelta = originalHourInTimezone - dateToCorrect.getHour();

    // A delta of 23 becomes 1 hour backward, -23 becomes 1 hour forward.
    return dateToCorrect.plusHours(rollDelta(rawDelta));
  }

  /**
   * Maps the ±23 wrap across midnight to a one-hour step: user hour 0 with date hour 23 gives raw
   * 0 - 23 = -23, so the date moves 1 hour forward instead of 23 back. Any other delta is applied
   * unchanged.
   */
  private static int rollDelta(final int rawDelta) {
    switch (rawDelta) {
      case 23:
        return -1;
      case -23:
        return 1;
      default:
        return rawDelta;
    }
  }
}
