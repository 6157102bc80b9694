package com.quabelor.reb.client.sharedlists;

import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.Collection;

/**
 * One value of a shared list. Values are equal when their text is, so a set of them holds each
 * text once.
 */
public class SharedListValue extends AbstractModelWithId {
	private static final long serialVersionUID = 1L;

	private long sharedListId;

	private String value;

	/**
	 *  Default Constructor
	 */
	public SharedListValue() {
		super();
	}

	/**
	 * [ Constructor ]
	 * @param value String
	 */
	public SharedListValue(String value) {
		super();
		this.value = value;
	}

	/**
	 * Adds one value per line of the given text to the given collection and returns it.
	 *
	 * @param values the collection to fill
	 * @param stringify the values, one per line
	 * @return the given collection
	 * @throws IllegalArgumentException if a line is empty or blank
	 */
	public static Collection<SharedListValue> toValues(Collection<SharedListValue> values, String stringify) {
		for (String line : stringify.split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				throw new IllegalArgumentException("empty line in shared list values");
			}
			values.add(new SharedListValue(trimmed));
		}
		return values;
	}

	/**
	 * [ SETTER ]
	 * @param sharedListId long
	 */
	public void setSharedListId(long sharedListId) {
		this.sharedListId = sharedListId;
	}

	@Override
	public boolean equals(final Object target) {
		if (this == target) {
			return true;
		}
		if (target == null || getClass() != target.getClass()) {
			return false;
		}
		final SharedListValue other = (SharedListValue) target;
		return value == null ? other.value == null : value.equals(other.value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
