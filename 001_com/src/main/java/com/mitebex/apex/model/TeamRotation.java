/*
 * Auditable, serializable wrapper around a single nullable in-rotation flag. Static helpers
 * convert between lists of these wrappers and plain Boolean lists. The Boolean-list helper first
 * forces a lazily loaded Hibernate collection to load before streaming it.
 */
package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Hibernate;

public class TeamRotation extends AbstractAuditServiceRevisionable implements Serializable{

	private static final long serialVersionUID = 234950718483375633L;
	
	private Boolean inRotation;

	public TeamRotation(){
		super();
	}
	
	public TeamRotation(Boolean inRotation){
		super();
		this.inRotation = inRotation;
	}
	
	public Boolean getInRotation(){
		return inRotation;
	}
	
	public void setInRotation(Boolean inRotation){
		this.inRotation = inRotation;
	}
	
	/**
	 * A null list gives a new empty list. Null elements are skipped, but an element whose flag is
	 * null adds a null to the result.
	 */
	public static List<Boolean> toListBoolean(List<TeamRotation> teamRotations) {
		if (teamRotations == null) {
			return new ArrayList<>();
		}
		
		// If not initialized then initialize
		if (!Hibernate.isInitialized(teamRotations)) {
			// Calling size on an uninitialized Hibernate proxy makes Hibernate load its contents,
			// so the stream below works on real elements.
			teamRotations.size();
		}
		
		return teamRotations
				.stream()
				.filter(Objects::nonNull)
				.map(TeamRotation::getInRotation)
				.collect(Collectors.toList());
	}
	
	/**
	 * A null or empty list gives a new empty list. Otherwise each flag is wrapped in order, so
	 * [true, false] gives two rotations holding true and false.
	 */
	public static List<TeamRotation> toList(List<Boolean> teamRotations) {
		if (CollectionUtils.isEmpty(teamRotations)) {
			return new ArrayList<>();
		}
		
		return teamRotations
				.stream()
				.map(TeamRotation::new)
				.collect(Collectors.toList());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TeamRotation that = (TeamRotation) o;
		// Equality uses only the flag, so any two rotations that are both true are equal.
		return Objects.equals(inRotation, that.inRotation);
	}

	@Override
	public int hashCode() {
		return Objects.hash(inRotation);
	}
}
