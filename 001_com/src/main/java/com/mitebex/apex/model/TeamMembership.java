/*
 * Auditable, serializable wrapper that links one recipient to a team. Two static helpers convert
 * between lists of memberships and lists of recipients, so callers can keep working with
 * recipients. Equality and hashing depend only on the wrapped recipient.
 */
package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class TeamMembership extends AbstractAuditServiceRevisionable implements Serializable{

	private static final long serialVersionUID = 234950718483375632L;

	private GroupableRecipient recipient;

	public TeamMembership(){
		super();
	}

	public TeamMembership(GroupableRecipient recipient){
		super();
		this.recipient = recipient;
	}

	public GroupableRecipient getRecipient(){
		return recipient;
	}

	public void setRecipient(GroupableRecipient recipient){
		this.recipient = recipient;
	}

	/**
	 * A null list gives a new empty list. Null memberships are skipped, but a membership whose
	 * recipient is null still adds a null entry to the result.
	 */
	public static List<GroupableRecipient> getFromTeamMembership(List<TeamMembership> teamMembership) {
		if (teamMembership == null) {
			return new ArrayList<>();
		}

		return teamMembership
				.stream()
				.filter(Objects::nonNull)
				.map(TeamMembership::getRecipient)
				.collect(Collectors.toList());
	}

	/**
	 * The team argument is not read. A null or empty recipient list gives an empty list. Otherwise
	 * each recipient gets one new membership in input order, and duplicates are kept.
	 */
	public static List<TeamMembership> getFromGroupableRecipient(Team team, List<GroupableRecipient> recipients) {
		List<TeamMembership> toAdd = new ArrayList<>();

		if (!CollectionUtils.isEmpty(recipients)) {
			recipients.stream().forEach(r -> {
				toAdd.add(new TeamMembership(r));
			});
		}

		return toAdd;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Any other audit or revision state inherited from the superclass plays no part in
		// equality.
		TeamMembership that = (TeamMembership) o;
		return Objects.equals(recipient, that.recipient);
	}

	@Override
	public int hashCode() {
		return Objects.hash(recipient);
	}
}
