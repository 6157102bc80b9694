package com.mitebex.apex.model.exceptions;

/**
 * A monitor and manager of the model data collection could not save or update
 * due to a bad argument, connectivity problems, or any other problem interacting
 * with the data set.
 */
public class ModelDataCouldNotSaveOrUpdateException extends ModelDataException {

	/**
	 * The thrown type tells callers that saving or updating model data failed. It is unchecked
	 * because it extends ModelDataException.
	 */
	private static final long serialVersionUID = 3257003241957832496L;

	/**
	 * Default ctor.
	 */
	public ModelDataCouldNotSaveOrUpdateException() {
		super();
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataCouldNotSaveOrUpdateException(final String msg) {
		super(msg);
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataCouldNotSaveOrUpdateException(final Throwable wrappedException) {
		// Wrapping keeps the underlying data-store failure as the cause.
		super(wrappedException);
	}

	/**
	 * Standard ctor.
	 */
	public ModelDataCouldNotSaveOrUpdateException(final String msg, final Throwable wrappedException) {
		super(msg, wrappedException);
	}

}
