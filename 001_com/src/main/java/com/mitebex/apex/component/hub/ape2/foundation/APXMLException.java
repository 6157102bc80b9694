package com.mitebex.apex.component.hub.ape2.foundation;

/**
 * This class adds no fields or behaviour of its own. It only forwards each constructor to
 * ChainingException, so a caller can catch XML-layer failures by this type while still reaching
 * the underlying cause through the chained exception.
 */
public class APXMLException extends ChainingException {

    /**
     * The serialVersionUID is fixed so that serialized instances of this exception stay compatible
     * across builds. If it changes, instances already serialized with the old value will no longer
     * deserialize and will fail with InvalidClassException.
     */
    private static final long serialVersionUID = 9084321854880742918L;

    /**
     * Constructs a new <code>APXMLException</code>.
     *
     */
    public APXMLException() {
        // With no arguments this exception carries neither a message nor a cause.
        super();
    }

    /**
     * Constructs a new <code>APXMLException</code>.
     *
     * @param   msg     The message containing information about the 
     *          error.
     */
    public APXMLException(String msg) {
        // This overload keeps the message but carries no underlying exception.
        super(msg);
    }
    
    /**
     * Constructs a new <code>APXMLException</code>.
     *
     * @param   msg     The message containing information about the 
     *          error.
     * @param   ex      The underlying exception.
     */
    public APXMLException(String msg, Exception ex) {
        // The cause parameter is typed as Exception rather than Throwable, so an Error cannot be
        // chained through this constructor.
        super(msg, ex);
    }
}
