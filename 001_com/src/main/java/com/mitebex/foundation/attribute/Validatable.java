package com.mitebex.foundation.attribute;

/** Used to indicate the valid state of an object as a whole rather then a specific
    attribute.
 */
public interface Validatable {
	/** Check the validity of the object.
		@return true if the object is considered valid and false otherwise.
	 */
	boolean isValid();
}
