package com.mitebex.foundation.exceptions;

/**
 * Checked base for application exceptions, the counterpart of {@link FoundationRuntimeException}.
 */
public class FoundationException extends Exception {

	private static final long serialVersionUID = -2316409468361873112L;

	public FoundationException() {
		super();
	}

	public FoundationException(String msg) {
		super(msg);
	}

	public FoundationException(Throwable wrappedException) {
		super(wrappedException);
	}

	public FoundationException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}

	/**
	 * Adds the same tags as FoundationRuntimeException; use getRawMessage for the bare text.
	 */
	@Override
	public String getMessage() {
		return "<message>" + super.getMessage() + "</message>";
	}

	public String getRawMessage() {
		return super.getMessage();
	}
}
