package com.mitebex.apex.model.time;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.type.Cacheable;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A favourite coverage together with the time it was last used.
 */
public class FavouriteCoverage extends AlarmPointObject implements Comparable<FavouriteCoverage>, Cacheable{

	/**
	 * Equality and hashCode depend only on coverage, but compareTo also uses lastUsed. Two equal
	 * objects can therefore sort apart, and sorted and hash collections may disagree.
	 */
	private static final long serialVersionUID = -3373318343629898133L;
	private Group coverage;
	private Timestamp lastUsed;

	public FavouriteCoverage() {
		lastUsed = new Timestamp(new Date().getTime());
	}

	public FavouriteCoverage(final Group coverage) {
		this.coverage = coverage;
		this.lastUsed = new Timestamp(new Date().getTime());
	}

	public FavouriteCoverage(final Group coverage, final Timestamp lastUsed) {
		this.coverage = coverage;
		this.lastUsed = lastUsed;
	}

	public void setCoverage(final Group coverage) {
		this.coverage = coverage;
	}

	public Group getCoverage() {
		return coverage;
	}

	public void setLastUsed(final Timestamp lastUsed) {
		this.lastUsed = lastUsed;
	}

	public Timestamp getLastUsed() {
		return lastUsed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FavouriteCoverage)) return false;

		final FavouriteCoverage that = (FavouriteCoverage) o;

		if (coverage != null ? !coverage.equals(that.coverage) : that.coverage != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (coverage != null ? coverage.hashCode() : 0);
	}

	/**
	 * Force sort order to be in descending order in time (most recent coverage first)
	 *
	 * @param other the object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object
	 * 		  is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(FavouriteCoverage other) {
		// The operands are swapped to give newest-first ordering. Ties fall back to the coverage
		// target name. Both lastUsed and coverage must be non-null.
		int result = (other.getLastUsed().compareTo(getLastUsed()));
		if (result == 0)
			result = (getCoverage().getTargetName().compareTo(other.getCoverage().getTargetName()));

		return result;
	}
}
