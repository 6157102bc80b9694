package com.mitebex.apex.exceptions;

/**
 * This is thrown when a predicate is referenced but not found
 * 
 */

public class AlarmPointPredicateNotFoundException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 3258125856181204025L;
    /**
     * Starts as an empty string, so getMessage never shows "null" unless a null name is set
     * explicitly.
     */
    private String            predicateName    = "";

    public AlarmPointPredicateNotFoundException() {
        super();
    }

    public AlarmPointPredicateNotFoundException(String msg) {
        super(msg);
    }


    /**
     * The only constructor that sets a name; with the others the message ends in ": " followed by
     * nothing.
     */
    public AlarmPointPredicateNotFoundException(String msg, String predicateName) {
        super(msg);

        // setting the predicate Name
        setPredicateName(predicateName);
    }


    public AlarmPointPredicateNotFoundException(Throwable wrappedException) {
        super(wrappedException);
    }


    public AlarmPointPredicateNotFoundException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

    /**
     * Get the predicate name
     */
    public String getPredicateName() {
        return predicateName;
    }


    /**
     * Set the predicate name
     * 
     * @param predicateName the name of the predicate
     */
    public void setPredicateName(String predicateName) {
        this.predicateName = predicateName;
    }

    /**
     * {@inheritDoc} The message is the raw message followed by the predicate name.
     */

    @Override
    public String getMessage() {
        return super.getRawMessage() + ": " + getPredicateName();
    }

}
