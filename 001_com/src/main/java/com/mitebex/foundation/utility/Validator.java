package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationRuntimeException;

import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Utility methods for validating input parameters and such. These methods should be used in place
 * of overly verbose if statement checks for cleaner, more readable code.
 */
public class Validator {

	/**
	 * The object should never be passed in as null.
	 *
	 * @param obj
	 *            Fail if this object is null.
	 */
	public static void nonnull(Object obj) {
		if (obj == null) {
			throw new FoundationRuntimeException(LogMessages.KEY_NULLOBJECT.getLogMessage());
		}
	}

	/**
	 * The String should never be null or empty.
	 *
	 * @param str
	 *            Fail if this String is null or empty (including all whitespace).
	 */
	public static void nonempty(String str) {
		nonnull(str);

		if (str.trim().length() == 0) {
			throw new FoundationRuntimeException(LogMessages.KEY_EMPTYSTRING.getLogMessage());
		}
	}

	/**
	 * The value must exist and reference it as a file.
	 *
	 * @param path
	 *            Fail if the file is not a valid file path.
	 */
	public static void filePath(File path) {
		nonnull(path);

		if (!path.exists()) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_PATHDOESNOTEXIST.getLogMessage(), path.getAbsolutePath()));
		}

		if (!path.isFile()) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_NOTFILEPATH.getLogMessage(), path.getAbsolutePath()));
		}
	}

	/**
	 * The value must exist and reference it as a directory.
	 *
	 * @param path
	 *            Fail if the file is not a valid folder path.
	 */
	public static void dirPath(File path) {
		nonnull(path);

		if (!path.exists()) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_PATHDOESNOTEXIST.getLogMessage(), path.getAbsolutePath()));
		}

		if (!path.isDirectory()) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_NOTDIRPATH.getLogMessage(), path.getAbsolutePath()));
		}

	}

	/**
	 * The value must not exist or not exist as a directory.
	 *
	 * @param path
	 *            Fail if the path is an existing directory.
	 */
	public static void notDirPath(File path) {
		nonnull(path);

		if (path.exists()) {
			if (path.isDirectory()) {
				throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_DIRPATH.getLogMessage(), path.getAbsolutePath()));
			}
		}
	}

	/**
	 * Validates a string to see if it can contained within a CDATA valid string.
	 *
	 * @param str
	 *            fail if this String can't be encloses by CDATA.
	 */
	public static void cdata(String str) {
		nonnull(str);

		// contains CDATA close chars, throw exception
		if (str.contains("]]")) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_INVALIDCDATA.getLogMessage(), str));
		}
	}

	/**
	 * Validate an integer argument to a range.
	 *
	 * @param value
	 *            the value.
	 * @param min
	 *            the first valid value.
	 * @param max
	 *            the last valid value.
	 */
	public static void inRange(int value, int min, int max) {
		if (value < min || value > max) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_OUTOFRANGE.getLogMessage(), value, min, max));
		}
	}

	/**
	 * Validates an integer is positive.
	 *
	 * @param value
	 *            The value to be validated.
	 */
	public static void positive(int value) {
		if (value <= 0) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_NOTPOSITIVE.getLogMessage(), value));
		}
	}

	/**
	 * Validates an long is positive.
	 *
	 * @param value
	 *            The value to be validated.
	 */
	public static void positive(long value) {
		if (value <= 0) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_NOTPOSITIVE.getLogMessage(), value));
		}
	}

	/**
	 * Validate if the Vector contains the Object
	 *
	 * @param v
	 *            the vector to be the searhed.
	 * @param o
	 *            the object to look in the vector.
	 */
	public static void contains(Vector<?> v, Object o) {
		nonnull(v);
		nonnull(o);
		if (!v.contains(o)) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_DOESNOTCONTAIN.getLogMessage(), o.toString()));
		}
	}

	/**
	 * Validate that the Vector does not contain the Object
	 *
	 * @param v
	 *            the vector to be searched.
	 * @param o
	 *            the object that must not be in the vector.
	 */
	public static void doesNotContain(Vector<?> v, Object o) {
		nonnull(v);
		nonnull(o);
		if (v.contains(o)) {
			throw new FoundationRuntimeException(MessageFormat.format(LogMessages.KEY_ALREADYCONTAINS.getLogMessage(), o.toString()));
		}
	}
}
