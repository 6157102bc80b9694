package com.mitebex.foundation;

import com.mitebex.foundation.attribute.Validatable;
import com.mitebex.foundation.exceptions.FoundationBadStateArgumentException;
import com.mitebex.foundation.exceptions.FoundationIncompleteInitializationException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.log.FormattedLogging;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class to allow classes to quickly add format logging support,
 * simple validation checking (and consequences,) and Spring
 * configuration applications.
 *
 * <br>
 * @see ConfigurableAnnotationSupport
 */
public class FoundationObject {

	/** Reference to logger for this instance. */
	private transient FormattedLogging logger;

	/** Base constructor, primarily for 'Configurable' support. */
	protected FoundationObject() {

		// Runs during construction, before subclass fields are initialised. Anything injected here
		// can therefore be overwritten by the subclass's field initialisers.
		ConfigurableAnnotationSupport.configure(this);
	}

	/**
	 * @return a list of objects used by this object.  Currently used
	 *         by ensureValid() implementation.
	 */
	protected List<Object> registerRequired() {

		// A null return means there are no dependencies to check. Override this, using
		// createRequiredList, to have ensureValid check dependencies.
		return null;
	}

	/**
	 * Makes sure the given parameter is non-null and valid.
	 * @param inputs the parameter.
	 */
	protected void ensureValidParameter(final Object inputs) {

		if (inputs == null) {
			throw createNullParameterException();
		}

		// A value can be both Validatable and a FoundationObject. In that case both checks run,
		// with isValid first.
		if (inputs instanceof Validatable) {

			Validatable validatable = (Validatable) inputs;

			if (validatable.isValid() == false) {
				throw createInvalidParameterException();
			}
		}

		if (inputs instanceof FoundationObject) {

			FoundationObject foundationObj = (FoundationObject) inputs;

			try {
				foundationObj.ensureValid();
			} catch (FoundationRuntimeException fre) {

				// A nested validation failure is reported as a bad parameter, and the original
				// exception is kept as the cause.
				RuntimeException e = createInvalidParameterException();

				e.initCause(fre);

				throw e;
			}
		}
	}

	/** @throws FoundationRuntimeException */
	protected void ensureValid() {

		// The object's own validity is checked before any of its registered dependencies.
		if (this instanceof Validatable) {

			Validatable validatable = (Validatable) this;

			if (validatable.isValid() == false) {
				throw createInvalidStateException();
			}
		}

		List<Object> requiredList = registerRequired();

		if (requiredList == null) {

			// Nothing to check, we're done.
			return;
		}

		for (Object required : requiredList) {

			// A null entry in the required list means initialisation is incomplete.
			if (required == null) {
				throw createInvalidStateException();
			}

			// A FoundationObject dependency is checked recursively through its own ensureValid, so
			// its isValid is reached there. Objects that refer to each other through their
			// required lists would recurse without end.
			if (required instanceof FoundationObject) {

				FoundationObject foundationObject = (FoundationObject) required;

				foundationObject.ensureValid();

			} else if (required instanceof Validatable) {

				Validatable validatable = (Validatable) required;

				if (validatable.isValid() == false) {
					throw createInvalidStateException();
				}
			}
		}
	}

	/**
	 * @return FoundationRuntimeException
	 */
	protected FoundationRuntimeException createNullParameterException() {

		return new FoundationNullArgumentException();
	}

	/**
	 * @return FoundationRuntimeException
	 */
	protected FoundationRuntimeException createInvalidParameterException() {

		return new FoundationBadStateArgumentException("Validity failed.  A call to isValid() returned false.");
	}

	/**
	 * @return FoundationRuntimeException
	 */
	protected FoundationRuntimeException createInvalidStateException() {

		return new FoundationIncompleteInitializationException();
	}

	/**
	 * @return the logger
	 */
	protected FormattedLogging getLogger() {

		// The logger is created lazily because the field is transient: after deserialisation it is
		// null and gets recreated on first use.
		if (logger == null) {

			logger = FormattedLogging.getLogger(getClass());
		}

		return logger;
	}

	/**
	 * @return isDebugEnabled
	 */
	protected boolean isDebugLoggingEnabled() {

		return getLogger().isDebugEnabled();
	}

	/**
	 * @param logger the logger to set
	 */
	protected void setLogger(final FormattedLogging logger) {

		this.logger = logger;
	}

	/**
	 * Logs through the log4j 2 logger of the same name as the given log4j 1 logger.
	 */
	protected void setLogger(final org.apache.log4j.Logger logger) {

		setLogger(FormattedLogging.getLogger(logger.getName()));
	}

	/**
	 * Trace something using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public void logTrace(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().trace(logRef, params);
	}

	/**
	 * Debug something using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public void logDebug(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().debug(logRef, params);
	}

	/**
	 * Warn something using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public void logWarn(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().warn(logRef, params);
	}

	/**
	 * Info something using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public void logInfo(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().info(logRef, params);
	}

	/**
	 * Error something using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public void logError(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().error(logRef, params);
	}

	/**
	 * Logs the given throwable as an error.
	 * @param throwable
	 */
	public void logStackTrace(final Throwable throwable) {

		getLogger().error(throwable);
	}

	/**
	 * Error something using a log ref ID and params, followed by the throwable.
	 * @param throwable
	 * @param logRef
	 * @param params
	 */
	public void logThrowable(final Throwable throwable, final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		getLogger().error(logString(logRef, params), throwable);
	}

	/**
	 * Form a formatted string using a log ref ID and params.
	 * @param logRef
	 * @param params
	 */
	public static String logString(final com.mitebex.foundation.log.LogMessages logRef, final Object...params) {

		// Placeholders follow MessageFormat rules. For example, "AUDIT {0}" with the param "x"
		// gives "AUDIT x", and single quotes in a message escape the braces.
		return MessageFormat.format(logRef.getLogMessage(), params);
	}

	/**
	 * Convenience method for brief expression of a required list of items.
	 * @param objects the optional objects (e.g. strings and the like.)
	 * @return the list of objects.
	 */
	/**
	 * Override this, using createEquatesList, to give the values that make two objects of the
	 * same class equal. A null return keeps identity as equality.
	 */
	public List<Object> registerMyEquates() {

		return null;
	}

	protected List<Object> createEquatesList(final Object...objects) {

		return createObjectList(objects);
	}

	@Override
	public boolean equals(final Object other) {

		if (this == other) {
			return true;
		}

		if (other == null || other.getClass() != getClass()) {
			return false;
		}

		List<Object> equates = registerMyEquates();

		return equates != null && equates.equals(((FoundationObject) other).registerMyEquates());
	}

	@Override
	public int hashCode() {

		List<Object> equates = registerMyEquates();

		return equates == null ? System.identityHashCode(this) : equates.hashCode();
	}

	protected List<Object> createRequiredList(final Object...objects) {

		return createObjectList(objects);
	}

	/**
	 * Take a  list of objects and place them in an object list.
	 * @param objects the list of objects to add.
	 * @return built objects in a list.
	 */
	private List<Object> createObjectList(final Object...objects) {

		List<Object> arrayList = new ArrayList<>();

		// This copies into a new, growable ArrayList, so callers can add to the result. A null
		// varargs array would throw here.
		arrayList.addAll(Arrays.asList(objects));

		return arrayList;
	}
}
