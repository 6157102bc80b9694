package com.quabelor.reb.helper;

import java.util.ArrayList;
import java.util.List;

public class UserIdGeneratorHelper {

    /**
     * Given an email address, extract the username part and return it
     */
    public static String extractEmailPrefix(String emailAddress) {
        // Splits at the last '@', so a quoted local part that contains '@' stays intact; an
        // address with no '@' throws StringIndexOutOfBoundsException.
        String emailPrefix = emailAddress.substring(0, emailAddress.lastIndexOf('@')).trim();
        // handle common case where email address has quoted values
        emailPrefix = emailPrefix.replaceAll ("\"", "");
        return emailPrefix;
    }


    /**
     * Create a unique user id for the specified seed userId by comparing with
     * existing target names (usually either userIds or email addresses),
     * appending an increasing number until a unique name is found.
     */
    public static String createUserIdForPerson(String seedUserId, List<String> existingTargetNames) {
        String targetName = seedUserId.toLowerCase();
        if (null != existingTargetNames && existingTargetNames.size() > 0) {
            // force to all lowercase
            existingTargetNames = toLowerCase (existingTargetNames);
            // get a unique user id
            int counter = 1;
            boolean found = true;
            String newTargetName = targetName;
            while (found) {
                if (existingTargetNames.contains(newTargetName)) {
                    // Suffixes are appended to the base name, not to the previous candidate, so
                    // candidates run bob1, bob2, and so on, never bob12.
                    newTargetName = targetName + counter++;
                } else {
                    found = false;
                }
            }
            targetName = newTargetName;
        }
        return targetName;
    }

    private static List<String> toLowerCase(List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            result.add(s.toLowerCase());
        }
        return result;
    }
}
