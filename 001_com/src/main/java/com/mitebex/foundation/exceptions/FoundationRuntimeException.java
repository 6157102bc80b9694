/*
 * Unchecked base of the exceptions here; it wraps the message in message tags whenever it is read
 * and holds a consumption flag, false by default, that only subclasses or this package can set.
 */
package com.mitebex.foundation.exceptions;

public class FoundationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 3546922472181413680L;

	private boolean consumptionThrowable;
	
	public FoundationRuntimeException() {
		super();
	}
	
	public FoundationRuntimeException(String msg) {
		super(msg);
	}
	
	public FoundationRuntimeException(Throwable wrappedException) {
		super(wrappedException);
	}
	
	public FoundationRuntimeException(String msg, Throwable wrappedException) {
		super(msg, wrappedException);
	}
	
	@Override
	public String getMessage() {
		// A null message yields <message>null</message>; getRawMessage gives the text without the
		// tags.
		return "<message>" + super.getMessage() + "</message>";
	}
	
	public String getRawMessage() {
		return super.getMessage();
	}
	
	public boolean isConsumptionThrowable() {
		return consumptionThrowable;
	}
	
	protected void setConsumptionThrowable(boolean consumptionThrowable) {
		this.consumptionThrowable = consumptionThrowable;
	}
	
}
