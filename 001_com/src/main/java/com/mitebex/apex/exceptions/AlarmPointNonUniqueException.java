package com.mitebex.apex.exceptions;

/**
 * Carries an optional field name and value so a client can localize a duplicate error.
 */
public class AlarmPointNonUniqueException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = -597114933348024868L;

    /**
     * Null unless the three-argument constructor was used.
     */
    private String fieldName;
    private String fieldValue;

    public AlarmPointNonUniqueException(String msg) {
        super(msg);
    }


    public AlarmPointNonUniqueException(Throwable wrappedException) {
        super(wrappedException);
    }


    public AlarmPointNonUniqueException(String msg, Throwable wrappedException) {
        super(msg, wrappedException);
    }

    /**
     * 
     * This constructor should be used when adding a duplicate to a MERGED set.
     * 
     * @param field the name of the field that has a duplicate
     * @param value the value of the field that is contained in the duplicate
     * @param msg the natural language message
     */
    public AlarmPointNonUniqueException(String field, String value, String msg) {
        super(msg);

        fieldName  = field;
        fieldValue = value;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return super.getRawMessage();
    }


    /**
     * If the sub-type sets this field, this method will return the name of the field.
     * <p/>
     * <b>Note:</b> This method should only be called when requesting details for localizing an error message. If this
     * particular exception does not set this value, or if the message is being localized and there is no value for the
     * unique name, the client should simply display the localized message.
     * 
     * @return the name of the field that must be unique, or <b>null</b> if was not set or this exception message is not
     *         being localized
     */
    public String getUniqueFieldName() {
        return fieldName;
    }

    /**
     * If the sub-type sets this field, this method will return the value of the field that needs to be unique.
     * <p/>
     * <b>Note:</b> This method should only be called when requesting details for localizing an error message. If this
     * particular exception does not set this value, or if the message is being localized and there is no value for the
     * unique value, the client should simply display the localized message.
     * 
     * @return the value of the field that must be unique for the localized message, or <b>null</b> if was not set or
     *         this exception message is not being localized
     */
    public String getUniqueFieldValue() {
        return fieldValue;
    }
}
