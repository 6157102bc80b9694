package com.mitebex.apex.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This checked exception is thrown to the user in order to notify when a defined quota has been met.</p>
 * 
 */
public class InternationalizedQuotaException extends InternationalizedCheckedException {

    private static final long serialVersionUID = 1L;

    private List<String> params = new ArrayList<String>();

    /**
     * Leaves the params list empty and the wrapper null.
     */
    protected InternationalizedQuotaException() {}

    /**
     * Each param is turned into a string with String.valueOf, so a null becomes "null"; a null
     * varargs array throws NullPointerException.
     */
    public InternationalizedQuotaException(String userMessageKey, String technicalMessage, Object... params) {
        super(userMessageKey, technicalMessage);
        for (Object param : params) {
            this.params.add(String.valueOf(param));
        }
    }

    @Override
    public List<String> getMessageParameters() {
        return this.params;
    }

}
