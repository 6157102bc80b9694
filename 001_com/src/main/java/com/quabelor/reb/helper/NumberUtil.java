/*
 * Static helpers that convert between long values, strings and rounded percentages, each handing
 * back a fallback (an empty string, null, a default or zero) where the input cannot be used. The
 * one exception is the single-argument string-to-long method, which throws instead.
 */
package com.quabelor.reb.helper;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import java.math.BigDecimal;
import java.util.Objects;

@SuppressWarnings("UnusedDeclaration")
public final class NumberUtil {
    private NumberUtil() {
    }

    /**
     * Both extreme long values produce an empty string, so they print as blank. Any other value
     * prints in decimal, e.g. 42 gives "42".
     */
    public static String getStringValueSpecialHandling(final long value) {
        return value == Long.MAX_VALUE || value == Long.MIN_VALUE ? "" : String.valueOf(value);
    }

    /**
     * Null input is turned into an empty string before Guava's tryParse, which returns null rather
     * than throwing when the text is not a valid long.
     */
    public static Long getLongAsObjectFromString(final String longAsString) {
        return Longs.tryParse(Strings.nullToEmpty(longAsString));
    }

    /**
     * Unparseable input, including null, raises NumberFormatException here, which is rethrown as
     * IllegalArgumentException naming the input in brackets.
     */
    public static long getLongAsPrimitiveFromString(final String stringValue) {
        try {
            return Long.valueOf(stringValue);
        }
        catch (final NumberFormatException wrapped) {
            throw new IllegalArgumentException("[" + stringValue + "] cannot be converted to long");
        }
    }

    /**
     * The default is used whenever parsing yields null, e.g. ("abc", 7) gives 7.
     */
    public static long getLongAsPrimitiveFromString(final String stringValue, final long defaultValue) {
        return MoreObjects.firstNonNull(getLongAsObjectFromString(stringValue), defaultValue);
    }

    public static String getStringValue(final Long value) {
        return Objects.toString(value, "");
    }

    public static int getIntegerValue(final Integer value, final int defaultValue) {
        return MoreObjects.firstNonNull(value, defaultValue);
    }

    /**
     * A zero total gives "0" instead of dividing. Otherwise the ratio is multiplied by 100 and
     * rounded half-even to the scale, then trailing zeros are stripped, so (1, 2, 2) becomes 50.00
     * and then "50". toPlainString keeps the stripped value from printing as 5E+1.
     */
    public static String roundedPercentageOfTotal(final float value,
                                                  final float total,
                                                  final int scale) {
        BigDecimal roundedValue = BigDecimal.ZERO;

        if (total != 0) {
            roundedValue =
                    BigDecimal
                            .valueOf(value / total)
                            .multiply(new BigDecimal(100))
                            .setScale(scale, BigDecimal.ROUND_HALF_EVEN)
                            .stripTrailingZeros();
        }

        return roundedValue.toPlainString();
    }

    public static String roundedPercentageOfTotal(final float value,
                                                  final float total) {
        return roundedPercentageOfTotal(value, total, 0);
    }

    /**
     * Null also gives false, because parseLong throws NumberFormatException for it.
     */
    public static boolean isLong(String val) {
        try {
            Long.parseLong(val);
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }
}
