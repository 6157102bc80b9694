/*
 * Lists the three categories that an SmsKeyword synonym can map to.
 */
package com.mitebex.apex.model.b2c;

public enum SmsKeywordCategory {
    STOP,
    HELP,
    OPT_IN
}
