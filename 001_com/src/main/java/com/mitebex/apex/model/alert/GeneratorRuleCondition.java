/*
 * Condition names kept in a rule and written by name in piped strings.
 */
package com.mitebex.apex.model.alert;

public enum GeneratorRuleCondition {
    ON_LICENSE,
    ON_ROLE;

    public static boolean z;
}
