/*
 * Formatting helpers for display: abbreviating large counts with a K, M or B suffix, and telling
 * whether a system message type carries password content.
 */
package com.quabelor.reb.client.common;

import com.quabelor.reb.client.system.SystemMessageType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DisplayUtil {

    private static final MathContext THREE_ROUND_HALF_UP = new MathContext(3, RoundingMode.HALF_UP);

    /**
     * Values below 1000, negatives included, are returned as plain digits; larger ones are scaled
     * to the highest fitting unit and rounded to three significant digits, e.g. 1234 gives 1.234,
     * then 1.23, then "1.23K", and 1500000 gives "1.5M".
     */
    public static String getCountString(final long toConvert) {
        if (toConvert < 1000) {
            return new Long(toConvert).toString();
        }

        double sig = toConvert;

        String unit = "";
        if (toConvert >= 1e9) {
            sig = toConvert / 1e9;
            unit = "B";
        } else if (toConvert >= 1e6) {
            sig = toConvert / 1e6;
            unit = "M";
        } else if (toConvert >= 1e3) {
            sig = toConvert / 1e3;
            unit = "K";
        }

        final BigDecimal bd = BigDecimal.valueOf(sig);
        // stripTrailingZeros turns 1.50 into 1.5, and toPlainString keeps the text free of
        // exponent notation.
        return bd.round(THREE_ROUND_HALF_UP).stripTrailingZeros().toPlainString() + unit;
    }

    public static boolean containsPasswords(final SystemMessageType typeNullable) {

        // Uses == on enum constants, so a null type simply returns false.
        return SystemMessageType.FORGOT_MY_PASSWORD == typeNullable || SystemMessageType.FORGOT_MY_PASSWORDV2 == typeNullable;
    }
}
