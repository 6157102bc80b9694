package com.mitebex.apex.model.exceptions;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

/**
 * A base class for monitor and manager model data exceptions.
 */
public class ModelDataException extends FoundationRuntimeException {

	/**
	 * Extends a runtime exception, so methods may throw it and its subclasses without declaring
	 * them.
	 */
	private static final long serialVersionUID = 4300295297358076357L;

	/**
	 * Default ctor.
	 */
	public ModelDataException() {
		super();
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataException(final String msg) {
		super(msg);
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataException(final Throwable wrappedException) {
		// Passes the wrapped throwable to the base class to keep as the cause.
		super(wrappedException);
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataException(final String msg, final Throwable wrappedException) {
		super(msg, wrappedException);
	}
}
