/*
 * Holds a recipient together with an ordered list and a set of recipients that may stand in for
 * it, and chooses which of them gets notified.
 */
package com.mitebex.apex.model;

import java.util.List;
import java.util.Set;

public class NotifiableMemberInfo {
	private GroupableRecipient target;
	private List<GroupableRecipient> replacements;
	private Set<GroupableRecipient> directReplacements;
	
	public NotifiableMemberInfo(GroupableRecipient target, List<GroupableRecipient> replacements, Set<GroupableRecipient> directReplacments) {
		this.target = target;
		this.replacements = replacements;
		this.directReplacements = directReplacments;
	}

	public GroupableRecipient getTarget() {
		return target;
	}

	public List<GroupableRecipient> getReplacements() {
		return replacements;
	}

	public Set<GroupableRecipient> getDirectReplacements() {
		return directReplacements;
	}
	
	public GroupableRecipient getReplacementElseSelf() {
		// A null list means there is no replacement, so the target is returned; otherwise the
		// first list entry is used, so a non-null list must not be empty.
		return replacements != null ? replacements.get(0) : target;
	}
}
