package com.mitebex.foundation.security;

/**
 * Symmetric cipher exception
 */
public class SymmetricCipherException
extends
	Exception {
	
	private static final long serialVersionUID = 370508984990492911L;

	/**
	 * Constructs a new <code>SymmetricCipherException</code> instance 
	 * with <code>null</code> as its detail message.
	 */
	public SymmetricCipherException() {
		super();
	}

	/**
	 * Constructs a new <code>SymmetricCipherException</code> instance 
	 * with the specified detail <code>message</code> and 
	 * <code>throwable</code>.
	 * 
	 * @param message
	 *             The detail message. The detail message is saved for 
	 *             later retrieval by the {@link #getMessage()} method.
	 * @param cause
	 *             The cause. The cause is saved for later retrieval by the 
	 *             {@link #getCause()} method.
	 */
	public SymmetricCipherException(
			String message, 
			Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new <code>SymmetricCipherException</code> instance 
	 * with the specified detail <code>message</code>.
	 * 
	 * @param message
	 *             The detail message. The detail message is saved for 
	 *             later retrieval by the {@link #getMessage()} method.
	 */
	public SymmetricCipherException(
			String message) {
		super(message);
	}

	/** Constructs a new <code>SymmetricCipherException</code> instance 
	 * with the specified <code>cause</code>.
	 * 
	 * @param cause
	 *             The cause. The cause is saved for later retrieval by the 
	 *             {@link #getCause()} method.
	 */
	public SymmetricCipherException(
			Throwable cause) {
		super(cause);
	}

}
