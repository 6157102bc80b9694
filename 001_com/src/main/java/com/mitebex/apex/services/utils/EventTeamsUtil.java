/*
 * Joins site names into person.site = '<name>' clauses separated by " or ", doubling each single
 * quote inside a name. An empty iterable gives an empty string.
 */
package com.mitebex.apex.services.utils;

import com.google.common.base.Preconditions;

public interface EventTeamsUtil {

    static String getEventTeams(Iterable<String> siteNames) {
        Preconditions.checkNotNull(siteNames, "Missing 'siteNames'.");

        StringBuilder eventTeamValueBuilder = new StringBuilder();

        for (String siteName : siteNames) {

            if (eventTeamValueBuilder.length() > 0) {
                eventTeamValueBuilder.append(EventTeamsPropertyParser.OR_DELIMITER);
            }

            String siteNameWithSingleQuotesEscaped = siteName.replace("'", "''");
            eventTeamValueBuilder.append(String.format(EventTeamsPropertyParser.SITE_SUBQUERY, siteNameWithSingleQuotesEscaped));
        }

        return eventTeamValueBuilder.toString();
    }
}
