/*
 * Immutable row for a scenario list: id, name, description, message, completeness, permission
 * flags and favourite mark. Equality and hashing use the id alone.
 */
package com.mitebex.apex.model.view;

public class ScenarioListItem {

	private final Long id;
	private final String name;
	private final String description;
	private final String message;

	/**
	 * Permission and status flags are fixed at construction; a new item is needed to reflect a
	 * change.
	 */
	private final boolean complete;
	private final boolean canInitiate;
	private final boolean canEdit;
	private final boolean canRemove;
	private final boolean favourite;

	public ScenarioListItem(Long id, String name, String description, String message, boolean complete, boolean canInitiate,
			boolean canEdit, boolean canRemove, boolean favourite) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.message = message;

		this.complete = complete;
		this.canInitiate = canInitiate;
		this.canEdit = canEdit;
		this.canRemove = canRemove;

		this.favourite = favourite;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getMessage() {
		return message;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean canInitiate() {
		return canInitiate;
	}

	public boolean canEdit() {
		return canEdit;
	}

	public boolean canRemove() {
		return canRemove;
	}

	public boolean isFavourite() {
		return favourite;
	}

	@Override
	public int hashCode() {
		// Id must be non-null here and in equals, or both throw NullPointerException.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScenarioListItem)) {
			return false;
		}

		// Items with the same id are equal even if every other field differs, so a HashSet keeps
		// only the first one added.
		return ((ScenarioListItem) obj).id.equals(this.id);
	}
}
