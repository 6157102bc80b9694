package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.util.Localization;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Comparator for the script tree node objects.
 */
public class NodeComparator
        implements
        Comparator {

    private static final Logger logger = Logger
            .getLogger(NodeComparator.class);

    private static final String  KEY_LABEL = "";

    /**
     * Compares two nodes by their names.<br>
     * If either name is {@code null}, 1 is returned if the first name is not
     * {@code null} and -1 is returned if the second name is not
     * {@code null}. Otherwise, if both names are {@code null}, 0 is
     * returned.<br>
     * A name matching the localized label is always placed first. Names that
     * both start with the revision prefix are ordered by descending revision
     * number. All other names are compared ignoring case.
     * 
     * @param obj1
     *            First {@code Node} object.
     * @param obj2
     *            Second {@code Node} object.
     * @return The order of the two names.
     * @see String#compareToIgnoreCase(String)
     */
    public int compare(Object obj1, Object obj2) {
        String o1 = ((Node) obj1).getName();
        String o2 = ((Node) obj2).getName();

        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 != null && o2 == null) {
            return 1;
        } else if (o1 == null && o2 != null) {
            return -1;
        } else if (o1.equalsIgnoreCase(Localization.getLabel(KEY_LABEL))) {
            return -1;
        } else if (o2.equalsIgnoreCase(Localization.getLabel(KEY_LABEL))) {
            return 1;
        } else if (o1.startsWith(Settings.getRevisionPrefix())
                && o2.startsWith(Settings.getRevisionPrefix())) {
            // Compare the Revision numbers
            int o1Pos = o1.indexOf(' ');
            int o2Pos = o2.indexOf(' ');
            if (o1Pos > 0 && o2Pos > 0) {
                try {
                    Integer val1 = Integer.valueOf(o1.substring(1, o1Pos));
                    Integer val2 = Integer.valueOf(o2.substring(1, o2Pos));
                    return val2.compareTo(val1);
                } catch (NumberFormatException e) {
                    logger.error(e.toString(), e);
                }
            }
        }
        return o1.compareToIgnoreCase(o2);
    }

    /**
     * Equality check.<br>
     * Delegates to the {@code equals} method of the given object.
     * 
     * @param obj
     *            Object to compare with.
     * @return the result of {@code obj.equals(this)}.
     */
    @Override
    public boolean equals(Object obj) {
        return obj.equals(this);
    }
}
