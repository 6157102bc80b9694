package com.mitebex.apex.component.hub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds a Pattern that matches a delimiter literally inside String.split-style regex splitting.
 */
public class RegexEscapeUtil {

    private List<String> keywords = null;

    public RegexEscapeUtil() {
        this.keywords = new ArrayList<String>();
        this.keywords.addAll(Arrays.asList("^", "(", ")", "$", "|", "\\", "*", "+",
                                           "[", "]", "{", "}", ".", "-", "?"));
    }

    public Pattern escapeDelimiter(String delimiter) {
        // If using a single character then escape it if it is a regular expression
        // meta-character. Otherwise just return it as it is.
        if (delimiter.length() == 1) {
            if (this.keywords.contains(delimiter)) {
                return Pattern.compile("[\\" + delimiter + "]");
            } else {
                return Pattern.compile("[" + delimiter + "]");
            }
        }

        // Otherwise if multiple characters check to see if any of the characters
        // are meta-characters and escape them if they are

        StringBuffer escapedDelimiter = new StringBuffer();
        // Longer delimiters get each metacharacter backslash-escaped, e.g. "a.b" becomes "a\.b",
        // so the whole string must match in sequence.
        for (int i = 0; i < delimiter.length(); i++) {

            Character curChar = new Character(delimiter.charAt(i));
            if (this.keywords.contains(curChar.toString())) {
                escapedDelimiter.append("\\" + curChar.toString());
            } else {
                escapedDelimiter.append(curChar);
            }
        }

        return Pattern.compile(escapedDelimiter.toString());
    }
}
