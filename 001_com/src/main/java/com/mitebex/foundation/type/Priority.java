package com.mitebex.foundation.type;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Priority is a general purpose priority type.
 */
public class Priority implements Comparable<Priority>, Serializable {

	private static final long serialVersionUID = 2269982429036326605L;

	public static final int MAX_RABBIT_LEVEL = 2;

	/**
	 * Minimum level a priority can have.
	 */
	private static final int MIN_LEVEL = 4;

	/**
	 * Maximum level a priority can have.
	 */
	private static final int MAX_LEVEL = 9;

	/**
	 * Maps an priority names to priority.
	 */
	private static final Map<String, Priority> nameToPriority =
		new HashMap<String, Priority>();
	
	/**
	 * Maps an priority levels to priority.
	 */
	private static final SortedMap<Integer, Priority> levelToPriority =
		new TreeMap<Integer, Priority>();
	
	public static final Priority LOW = new Priority("LOW", 4, "low");

	public static final Priority MEDIUM = new Priority("MEDIUM", 5, "med");

	public static final Priority HIGH = new Priority("HIGH", 6, "high");

	public static final Priority CRITICAL = new Priority("CRITICAL", 9, "high");

	public static final Priority LOWEST = LOW;

	public static final Priority HIGHEST = CRITICAL;


	private final String name;

	private final int level;
	
	private final String kafkaPrority;

	private Priority(String name, int level, String kafkaPrority) {
		assert name != null;
		assert name.length() > 0;
		assert name.trim().length() == name.length();
		assert name.toUpperCase().equals(name);
		assert !nameToPriority.containsKey(name);
		assert level >= MIN_LEVEL;
		assert level <= MAX_LEVEL;
		assert !levelToPriority.containsKey(level);

		// set initial values
		this.name = name;
		this.level = level;
		this.kafkaPrority = kafkaPrority;

		// register
		synchronized (nameToPriority) {
			nameToPriority.put(name, this);
		}
		synchronized (levelToPriority) {
			levelToPriority.put(level, this);
		}
	}

	/**
	 * @return upper case priority name
	 */
	public String getName() {
		assert name.length() > 0;
		assert name.trim().length() == name.length();
		assert name.toUpperCase().equals(name);

		return name;
	}

	/**
	 * @return priority level in the range {@link #MIN_LEVEL} to {@link #MAX_LEVEL},
	 *         inclusive
	 */
	public int getLevel() {
		assert level >= MIN_LEVEL;
		assert level <= MAX_LEVEL;

		return level;
	}

	/**
	 * @param rhs priority to compare this with, not <code>null</code>
	 * @return <code>true</code> iff this priority is lower than rhs
	 * @throws IllegalArgumentException <code>rhs<code> is <code>null</code>
	 */
	public boolean isLower(Priority rhs) {
		if (rhs == null) {
			throw new IllegalArgumentException("rhs null");
		}

		return compareTo(rhs) < 0;
	}

	/**
	 * @param rhs priority to compare this with, not <code>null</code>
	 * @return <code>true</code> iff this priority is higher than rhs
	 * @throws IllegalArgumentException <code>rhs<code> is <code>null</code>
	 */
	public boolean isHigher(Priority rhs) {
		if (rhs == null) {
			throw new IllegalArgumentException("rhs null");
		}

		return compareTo(rhs) > 0;
	}

	/**
	 * @return the priority label used for Kafka
	 */
	public String toKafkaPriority() {
		return kafkaPrority;
	}

	/**
	 * @return the level offset by -MIN_LEVEL, capped at {@link #MAX_RABBIT_LEVEL}
	 */
	public int toRabbitMqPriority() {
		int rv = level - MIN_LEVEL;
		return rv > MAX_RABBIT_LEVEL ? MAX_RABBIT_LEVEL : rv;
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Priority rhs) {
		if (rhs == null) {
			throw new IllegalArgumentException("rhs null");
		}

		if (level < rhs.level) {
			return -1;
		}
		if (level > rhs.level) {
			return 1;
		}
		return 0;
	}

	/**
	 * @param level integer within the range of priority levels
	 * @return Priority with that level
	 * @throws IllegalArgumentException there is no Priority with the level <code>level</code>
	 */
	public static Priority valueOf(int level) {
		Priority priority = levelToPriority.get(level);

		if (priority == null) {
			throw new IllegalArgumentException("No priority with level " +
				level);
		}

		return priority;
	}

	/**
	 * @param name case-insensitive name of a predefined priority, surrounding
	 *             whitespace is ignored
	 * @return Priority with that name
	 * @throws IllegalArgumentException there is no Priority with the name <code>name</code>
	 */
	public static Priority valueOf(String name) {
		name = normalize(name);
		Priority priority = name == null ? null :
			nameToPriority.get(name.toUpperCase());

		if (priority == null) {
			throw new IllegalArgumentException("No priority with name " +
				name);
		}

		return priority;
	}
	
	/**
	 * @return unmodifiable collection of every Priority object
	 */
	public static Collection<Priority> all() {
		return Collections.unmodifiableCollection(levelToPriority.values());
	}
	
	private static String normalize(String string) {
		if (string == null) {
			return null;
		}
		String result = string.trim();
		if (result.length() == 0) {
			result = null;
		}
		return result;
	}
}
