package com.mitebex.foundation.log;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;

public class LogMessageFormatter {
    private static final String NO_COMMA_NUMBER_FORMAT = "#"; //see DecimalFormat

    private LogMessageFormatter() {
    }

    /**
     * Formats arguments, adjusting the display of numeric ones for better
     * readability in logs.
     * <p>Uses the MessageFormat syntax.
     *
     * @param message   a {@link java.text.MessageFormat} style message string
     * @param arguments arguments to be formatted
     * @return the formatted string
     * @throws java.lang.IllegalArgumentException if the message format is invalid
     */
    public static String format(String message, Object... arguments) {
        MessageFormat temp = new MessageFormat(message);
        Format[] formats = temp.getFormats();
        //if there's no specified format, don't add commas to large numbers
        for (int i = 0; i < Math.min(arguments.length, formats.length); i++) {
            // Arguments beyond the number of placeholders are passed through without change.
            if (arguments[i] instanceof Number && formats[i] == null) {
                temp.setFormatByArgumentIndex(i, new DecimalFormat(NO_COMMA_NUMBER_FORMAT));
            }
        }
        return temp.format(arguments);
    }
}
