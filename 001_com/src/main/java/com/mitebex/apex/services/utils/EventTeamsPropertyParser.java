/*
 * Parses a property such as person.site = 'North' or person.site = 'South' into the list of its
 * quoted site names. EventTeamsUtil builds this same format from OR_DELIMITER and SITE_SUBQUERY.
 * The jparsec parsers are rebuilt on every parseSites call.
 */
package com.mitebex.apex.services.utils;

import java.util.List;

import org.codehaus.jparsec.Parser;
import org.codehaus.jparsec.Scanners;
import org.codehaus.jparsec.Terminals;

public class EventTeamsPropertyParser {
    public static final String PERSON_SITE = "person.site";
    public static final String EQUAL_SIGN = "=";
    public static final String OR_CONDITION = "or";
    public static final String OR_DELIMITER = " or ";
    public static final String SITE_SUBQUERY = "person.site = '%s'";

    public static List<String> parseSites(String sitesProperty) {
        return personSiteExpression().parse(sitesProperty);
    }

    private static Parser<Void> whitespaceOr() {
        // The keyword is matched ignoring case, but Scanners.WHITESPACES needs at least one
        // whitespace character on each side, as it also does around the equal sign.
        return Scanners.WHITESPACES.next(Scanners.stringCaseInsensitive(OR_CONDITION)).next(Scanners.WHITESPACES);
    }

    private static Parser<String> singleQuoteExpression() {
        return Terminals.StringLiteral.SINGLE_QUOTE_TOKENIZER;
    }

    private static Parser<Void> whitespaceEqual() {
        return Scanners.WHITESPACES.next(Scanners.string(EQUAL_SIGN)).next(Scanners.WHITESPACES);
    }

    private static Parser<String> personSiteParser() {
        return Scanners.string(PERSON_SITE).next(whitespaceEqual()).next(singleQuoteExpression());
    }

    private static Parser<List<String>> personSiteExpression() {
        // sepBy accepts zero entries, so an empty string gives an empty list.
        return personSiteParser().sepBy(whitespaceOr());
    }
}
