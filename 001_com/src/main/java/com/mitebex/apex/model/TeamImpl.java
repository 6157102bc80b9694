/*
 * Models a notification team: an ordered list of memberships, plus two lists kept parallel to it
 * by position, one of escalation entries (delay and type) and one of in-rotation flags. Every add
 * and remove path calls the sanitize routines, which trim or pad those lists toward the member
 * count and normalise escalation types. Teams or groups are checked before they are added, so that
 * the team cannot end up containing itself through nesting. Contact order comes from the team
 * type: event-based round robin rotates the list from lastContactedIndex, while time-based and
 * coverage-based rotations compute nextRotation and swap the in-rotation members. Most member
 * access goes through getRecipientMembers, a live recipient view over the memberships.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.DateUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.utility.TimeUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable("team")
public class TeamImpl extends GroupableRecipientImpl implements Team {

	private static final long serialVersionUID = 3216067634932987643L;
	
	/**
	 * Transient, so it is not serialized with the team; it is reached only through its own getter
	 * and setter.
	 */
	private transient AuditService auditService;
	/**
	 * Ordered memberships. Position i here matches position i in escalationList and
	 * inRotationList. The field is created lazily by getMembers, so callers of that getter never
	 * see null.
	 */
	private List<TeamMembership> members;

	private java.util.UUID shiftRotationVersion;
	/**
	 * Group that owns the team. Display names, the duplicates policy, the timezone for rotation
	 * calendars, vacation replacements and the notifiable status all come from it. Many methods
	 * dereference it without a null check.
	 */
	private Group owner;
	private TeamTemplate origTeamTemplate;
	private String description;
	private TeamType type;
	private boolean useEmergencyDevice = true;
	private boolean escalated = false;
	private boolean visible = true;
	/**
	 * One entry per member position, holding a delay and a type. It is created lazily by
	 * getEscalationList and reshaped by sanitizeEscalationScheduleDelaysCommon after most
	 * membership changes.
	 */
	private List<TeamEscalation> escalationList;
	/**
	 * Position of the member contacted last in event-based round robin. The value -1 means no
	 * member has been contacted yet, and the round-robin methods then fall back to plain member
	 * order.
	 */
	private int lastContactedIndex = -1;
	private Long webUpdated;
	private RotationDirection rotationDirection;

	// Rotation info
	private Integer rotationIntervalValue;
	private TimeUnit rotationIntervalUnits;
	/**
	 * Shift calendar that drives coverage-based rotation. If it is null when a rotation is
	 * computed, the team is switched to BASIC.
	 */
	private CoverageTimeframe rotationCoverage;
	private Date rotationStart;
	private Date lastRotated;
	/**
	 * Next time the in-rotation members rotate. It is computed lazily by getNextRotation for
	 * rotating types and compared against the requested time in getMembers(Date).
	 */
	private Date nextRotation;
	/**
	 * One flag per member position that says whether the member takes part in rotation. It is
	 * padded with true flags for new members by sanitizeInRotationList.
	 */
	private List<TeamRotation> inRotationList;

	// string table, XOR-decoded once at class load
	private static final String[] STRINGS;

	static {
		// The table is decoded once when the class loads, and the rest of the class reads it only
		// by index.
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			decoded[n] = decode(encoded[n]);
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each character with one of five masks, chosen by the character's position modulo 5, so
	 * the masks repeat every five characters. The result is interned, so equal decoded values
	 * share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			switch (n % 5) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 10;
					break;
				default:
					mask = 22;
					break;
			}
			chars[n] = (char) (chars[n] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Leaves owner null, so any method that reads the owner fails until setOwner is called.
	 */
	public TeamImpl() {
		setCategory(RecipientCategory.TEAM);
		setType(TeamType.BASIC);
	}

	/**
	 * The owner must be non-null. The team registers itself with the owner and inherits the
	 * owner's organization and target name; setOwner has to run first because the target name is
	 * read back through getOwner().
	 */
	public TeamImpl(Group owner) {
		setCategory(RecipientCategory.TEAM);
		setOwner(owner);
		owner.addOwnedTeam(this);
		setOrganization(owner.getOrganization());
		setTargetName(getOwner().getTargetName());
		setType(TeamType.BASIC);
	}

	public TeamImpl(final Team source) {
		this(source, false);
	}

	/**
	 * Builds a new team under the same owner, so the copy is also registered with that owner.
	 * Members are re-added one at a time through addMembers, so the cycle checks, the duplicate
	 * rule and the back-link registration all apply again. The escalation list is copied into a
	 * new ArrayList that shares the same entry objects. A compact copy keeps the owner's target
	 * name and the default settings.
	 */
	public TeamImpl(final Team source, boolean compactCopy) {
		this(source.getOwner());

		setEscalated(source.isEscalated());
		setMembers(new ArrayList<TeamMembership>());
		addMembers(TeamMembership.getFromTeamMembership(source.getMembers()));
		// The flags are converted to booleans and back, so the copy gets its rotation list from
		// TeamRotation.toList rather than sharing the source's list.
		setInRotationList(TeamRotation.toList(TeamRotation.toListBoolean(source.getInRotationList())));
		// Runs after addMembers, so any padding that sanitizing added during the adds is replaced
		// by the copied schedule, which is then sanitized against the new member count.
		setEscalationList(new ArrayList<TeamEscalation>(source.getEscalationList()));

		if (!compactCopy) {
			setTargetName(source.getTargetName());
			setDescription(source.getDescription());
			setUseEmergencyDevice(source.isUseEmergencyDevice());
			setVisible(source.isVisible());
			setType(source.getType());
			setRotationCoverage(source.getRotationCoverage());
			setRotationIntervalUnits(source.getRotationIntervalUnits());
			setRotationIntervalValue(source.getRotationIntervalValue());
			setRotationStart(source.getRotationStart());
			setNextRotation(source.getNextRotation());
			setRotationDirection(source.getRotationDirection());
		}

	}

	/**
	 * The duplicates policy lives on the owner. Reading or changing it here reads or changes the
	 * owner's flag, not a per-team setting.
	 */
	@Override
	public boolean isAllowedDuplicates() {
		return this.getOwner().isAllowedDuplicates();
	}

	@Override
	public void setAllowDuplicated(boolean allowedDups) {
		this.getOwner().setAllowedDuplicates(allowedDups);// This is the owner
	}

	/**
	 * Produces one entry per membership in member order, duplicates included. Each person is
	 * resolved through the owner's vacation replacements that are active now. Any other category
	 * is returned as its own recipient with an empty set of originals.
	 */
	@Override
	public List<NotifiableMemberInfo> getNotifiableMembers() {
		List<NotifiableMemberInfo> returnList = new ArrayList<NotifiableMemberInfo>();
		for (GroupableRecipient member : this.getRecipientMembers()) {
			GroupableRecipient grp = member;
			// A lazily loaded member arrives as a Hibernate proxy, so it is unwrapped first;
			// without this, the category check and the cast to Person would act on the proxy.
			if (member instanceof HibernateProxy) // code for handling lazy load of Hibernate objects
			{
				HibernateProxy object = (HibernateProxy) member;
				grp = (GroupableRecipient) object.getHibernateLazyInitializer().getImplementation();
			}

			if (grp.getCategory() == RecipientCategory.PERSON) {
				Person person = (Person) grp;
				Date now = new Date();
				// Get actual recipient and original recipient for notification status check
				Set<Person> processedPerson = new HashSet<Person>();
				Set<GroupableRecipient> orignialPerson = new HashSet<GroupableRecipient>();
				// Only this top-level call passes orignialPerson, so that set collects the direct
				// replacements of this member and not replacements found deeper in the chain.
				Set<Person> actualRecipient = getActualRecipient(processedPerson, orignialPerson, person, now);
				List<GroupableRecipient> list = new ArrayList<GroupableRecipient>();
				list.addAll(actualRecipient);
				returnList.add(new NotifiableMemberInfo(grp, list, orignialPerson));
			} else {
				List<GroupableRecipient> list = new ArrayList<GroupableRecipient>();
				list.add(grp);
				returnList.add(new NotifiableMemberInfo(grp, list, new HashSet<GroupableRecipient>()));
			}
		}

		return returnList;
	}

	/**
	 * Rotates the list in place so the recipient after lastContactedIndex comes first, and returns
	 * that recipient's index in the original order. For [a,b,c,d] with last contacted 1,
	 * first-to-last gives index 2 and rotates by 2 to [c,d,a,b]. Last-to-first gives index 1 and
	 * rotates by 3 to [b,c,d,a]. Lists with fewer than two entries are left unchanged and 0 is
	 * returned.
	 */
	@Override
	public int orderAvailableRecipients(List<GroupableRecipient> availableRecipients) {
		int indexOfFirst = 0;

		if (availableRecipients.size() > 1) {
			indexOfFirst = getLastContactedIndex();
			if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
				// In last-to-first order, a last index of 0 gives -1, which wraps to the final
				// position; rotating [a,b,c,d] by 1 then puts d first. A last index of -1 gives
				// -2, which becomes 0 and yields a full rotation, leaving the order unchanged.
				indexOfFirst = indexOfFirst - 1;
				if (indexOfFirst < -1) {
					indexOfFirst = 0;
				}
				if (indexOfFirst < 0) {
					indexOfFirst = availableRecipients.size() - 1;
				}
				Collections.rotate(availableRecipients, availableRecipients.size() - indexOfFirst);
			} else {
				// The modulo keeps the start within the list, so -1 (no member contacted yet) maps
				// to 0 and no rotation is done.
				indexOfFirst = (indexOfFirst + 1) % availableRecipients.size();
				if (indexOfFirst > 0) {
					Collections.rotate(availableRecipients, availableRecipients.size() - indexOfFirst);
				}
			}

		}

		return indexOfFirst;
	}

	/**
	 * Walks nested teams depth-first and adds each child after its own descendants. It keeps no
	 * visited set, so it ends only when the team graph has no cycles, which the add-time checks
	 * are meant to keep true.
	 */
	public Collection<Team> populateChildrenList(Team team, Collection<Team> childrenList) {
		for (GroupableRecipient recipient : TeamMembership.getFromTeamMembership(team.getMembers())) {

			if (recipient.getCategory().equals(RecipientCategory.TEAM)) {
				Team childTeam = (Team) recipient;
				populateChildrenList(childTeam, childrenList);
				childrenList.add(childTeam);
			}

		}
		return childrenList;
	}

	/**
	 * The id is matched against the recipient ids, and indexOf finds the first equal recipient.
	 * Collections.swap writes through the view's set, so the recipients trade places inside the
	 * two existing membership objects, and the memberships stay at their positions.
	 */
	@Override
	public void moveTeamMemberUp(final int id) {
		List<GroupableRecipient> members = this.getRecipientMembers();

		GroupableRecipient gr = this.getMemberById(id);
		if (gr != null) {

			int index = members.indexOf(gr);
			if (index >= 1 && index < members.size()) {
				Collections.swap(members, index, index - 1);
			}

		}

	}

	@Override
	public void moveTeamMemberDown(final int id) {
		List<GroupableRecipient> members = this.getRecipientMembers();

		GroupableRecipient gr = this.getMemberById(id);
		if (gr != null) {

			int index = members.indexOf(gr);
			if (index >= 0 && index < members.size() - 1) {
				Collections.swap(members, index, index + 1);
			}

		}
	}

	/**
	 * Repeated adjacent swaps carry the member to the front while the others keep their relative
	 * order; a single swap with position 0 would move the old first member to the member's old
	 * slot instead.
	 */
	@Override
	public void moveTeamMemberFirst(final int id) {
		List<GroupableRecipient> members = this.getRecipientMembers();

		GroupableRecipient gr = this.getMemberById(id);
		if (gr != null) {

			int index = members.indexOf(gr);
			while (index > 0) {

				if (index >= 1 && index < members.size()) {
					Collections.swap(members, index, index - 1);
					index--;
				} else {
					break;
				}

			}

		}
	}

	/**
	 * Adjacent swaps carry the member to the end while the others keep their order. The loop stops
	 * through the break once the member reaches the last position.
	 */
	@Override
	public void moveTeamMemberLast(final int id) {
		List<GroupableRecipient> members = this.getRecipientMembers();

		GroupableRecipient gr = this.getMemberById(id);
		if (gr != null) {

			int index = members.indexOf(gr);
			while (index < members.size()) {

				if (index >= 0 && index < members.size() - 1) {
					Collections.swap(members, index, index + 1);
					index++;
				} else {
					break;
				}

			}

		}
	}

	@Override
	public List<TeamMembership> getMembers() {
		if (members == null) {
			members = new ArrayList<TeamMembership>();
		}
		return members;
	}

	/**
	 * @return the members' recipients, as a list that reads and writes through to the memberships
	 */
	private List<GroupableRecipient> getRecipientMembers() {
		final List<TeamMembership> memberships = getMembers();
		return new java.util.AbstractList<GroupableRecipient>() {
			@Override
			public GroupableRecipient get(int index) {
				return memberships.get(index).getRecipient();
			}

			@Override
			public int size() {
				return memberships.size();
			}

			@Override
			public GroupableRecipient set(int index, GroupableRecipient recipient) {
				TeamMembership membership = memberships.get(index);
				GroupableRecipient previous = membership.getRecipient();
				membership.setRecipient(recipient);
				return previous;
			}

			@Override
			public void add(int index, GroupableRecipient recipient) {
				memberships.add(index, new TeamMembership(recipient));
			}

			@Override
			public GroupableRecipient remove(int index) {
				return memberships.remove(index).getRecipient();
			}
		};
	}

	@Override
	public List<TeamMembership> getUnsortedMembers() {
		return getMembers();
	}

	/**
	 * Unlike setMembers, this stores the list as is, with no cycle check and no sanitizing of the
	 * escalation or rotation lists.
	 */
	@Override
	public void setUnsortedMembers(List<TeamMembership> members) {
		this.members = members;
	}

	@Override
	public void setShiftRotationVersion(java.util.UUID uuid) {
		this.shiftRotationVersion = uuid;
	}

	@Override
	public java.util.UUID getShiftRotationVersion() {
		return shiftRotationVersion;
	}

	/**
	 * Runs the same reachability test as setMembers, but for one candidate only and without
	 * changing anything.
	 */
	@Override
	public boolean isCircularDependencyToAdd(GroupableRecipient member) {
		return hasRecursion(Collections.singletonList(member));
	}

	@Override
	public ListIterator<TeamMembership> getMemberIterator() {
		return this.getMembers().listIterator();
	}

	/**
	 * Rejects the whole list if any member is this team or contains it through nesting, and in
	 * that case leaves the stored list unchanged. A null list is accepted and is replaced lazily
	 * on the next getMembers call. The parallel lists are then fitted to the new count.
	 */
	@Override
	public void setMembers(final List<TeamMembership> members) {
		if (members != null && hasRecursion(TeamMembership.getFromTeamMembership(members))) {
			throw new AlarmPointCircularReferenceException(logString(LogMessages.INVALID_ADD_R2T));
		}

		this.members = members;

		sanitizeEscalationScheduleDelays();
	}

	/**
	 * Counts memberships, so a recipient that appears twice counts twice.
	 */
	@Override
	public int getMemberCount() {
		int memberCount = 0;
		List<GroupableRecipient> members = getRecipientMembers();

		if (members != null) {
			memberCount = members.size();
		}

		return memberCount;
	}

	/**
	 * Returns the members starting after the one contacted last. For [a,b,c,d] with last contacted
	 * 1, first-to-last gives [c,d,a,b]; with last contacted 2, last-to-first gives [b,c,d,a]. When
	 * the team is not round robin, or nothing has been contacted yet, the live list itself is
	 * returned rather than a copy.
	 */
	@Override
	public List<TeamMembership> getRoundRobinMembers() {
		List<TeamMembership> members;

		if (!isRoundRobin() || getLastContactedIndex() == -1
				|| getLastContactedIndex() >= getMembers().size()) {
			// An index beyond the list is clamped to the last position, which changes the team's
			// state; on an empty team it becomes -1.
			if (getLastContactedIndex() >= getMembers().size()) {
				this.setLastContactedIndex(getMembers().size() - 1);
			}
			members = getMembers();
		} else {
			members = new ArrayList<TeamMembership>();
			if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
				int startingIndex = getLastContactedIndex() - 1;
				// A last index of 0 wraps the start to the final member, so [a,b,c,d] yields
				// [d,a,b,c].
				if (startingIndex == -1) {
					startingIndex = getMembers().size() - 1;
				}
				for (int i = startingIndex; i < getMembers().size(); i++) {
					members.add(getMembers().get(i));
				}
				for (int i = 0; i < startingIndex; i++) {
					members.add(getMembers().get(i));
				}
			} else {
				List<TeamMembership> temp;

				temp = getMembers().subList(0, (getLastContactedIndex() + 1));
				members.addAll(getMembers().subList((getLastContactedIndex() + 1), getMembers().size()));
				members.addAll(temp);
			}
		}

		return members;
	}

	/**
	 * The index is a position in the round-robin order and is mapped back with (index + last + 1)
	 * % size. With four members and last contacted 1, index 0 maps to 2. Out-of-range indexes are
	 * ignored. When the removed member sat at or before the last contacted position, that position
	 * is decreased so it keeps pointing at the same remaining member.
	 */
	@Override
	public void removeRoundRobinMemberByIndex(final int index) {
		if (getMembers().size() <= index) {
			return;
		}
		int actualIndex = (index + getLastContactedIndex() + 1) % getMembers().size();
		getMembers().remove(actualIndex);
		if (actualIndex <= getLastContactedIndex()) {
			setLastContactedIndex(getLastContactedIndex() - 1);
		}
		sanitizeEscalationForRemoval(index);
		sanitizeEscalationScheduleDelays();
	}

	/**
	 * Without round-robin order, or before any contact, positions match member order, so plain
	 * index removal is used. Each string must parse as an integer.
	 */
	@Override
	public void removeRoundRobinMembersByIndex(final Collection<String> indices) {
		if (!isRoundRobin() || getLastContactedIndex() == -1) {
			removeMembersByIndex(indices);
		} else {
			ArrayList<Integer> iIndices = getIntegers(indices);

			// need to make sure it removes in reverse or things change.
			Collections.sort(iIndices);
			Collections.reverse(iIndices);

			for (Integer index : iIndices) {
				removeRoundRobinMemberByIndex(index);
			}
		}
	}

	/**
	 * Returns true when any team or group in the list is this team, or contains this team through
	 * nested teams or groups. Null entries, persons and devices are skipped. The loop does not
	 * stop at the first hit, but the result is the same.
	 */
	private boolean hasRecursion(List<GroupableRecipient> members) {
		boolean retVal = false; // default assuming we're ok.
		for (GroupableRecipient member : members) {
			if (member != null) {
				if (member.getCategory().equals(RecipientCategory.TEAM)
						|| member.getCategory().equals(RecipientCategory.GROUP)) {

					if (this.equals(member)) {
						retVal = true;
					} else if (member.getCategory().equals(RecipientCategory.TEAM)) {
						Team memberTeam = (Team) member;
						if (memberTeam.hasMemberTraversed(this)) {
							retVal = true;
						}
					} else if (member.getCategory().equals(RecipientCategory.GROUP)) {
						Group memberGroup = (Group) member;
						if (memberGroup.hasWorkerTraversed(this)) {
							retVal = true;
						}
					}

				}
			}
		}
		return retVal;
	}

	/**
	 * Sanitizes after each add, so the new position gets a zero-delay escalation entry when the
	 * last delay is non-zero, and gets an in-rotation flag of true.
	 */
	@Override
	public void addMember(final GroupableRecipient member) {
		addMemberCommon(member);
		sanitizeEscalationScheduleDelays();
	}

	/**
	 * A cycle throws before anything changes. A recipient that is already a member is skipped
	 * silently unless the owner allows duplicates. A skipped recipient also gets no group
	 * back-link. Added members go to the end, wrapped in a new membership through the view.
	 */
	private void addMemberCommon(GroupableRecipient member) {
		ensureValidParameter(member);

		if (member.getCategory().equals(RecipientCategory.TEAM)
				|| member.getCategory().equals(RecipientCategory.GROUP)) {

			if (this.equals(member)) {
				throw new AlarmPointCouldNotAddException(logString(LogMessages.CYCLE_TEAM));
			}
			if (member.getCategory().equals(RecipientCategory.TEAM)) {
				Team memberTeam = (Team) member;
				if (memberTeam.hasMemberTraversed(this)) {
					throw new AlarmPointCouldNotAddException(logString(LogMessages.CYCLE_TEAM));
				}
			}
			if (member.getCategory().equals(RecipientCategory.GROUP)) {
				Group memberGroup = (Group) member;
				if (memberGroup.hasWorkerTraversed(this)) {
					throw new AlarmPointCouldNotAddException(logString(LogMessages.CYCLE_TEAM));
				}
			}

		}

		List<GroupableRecipient> list = getRecipientMembers();
		if (!list.contains(member) || this.getOwner().isAllowedDuplicates()) {
			list.add(member);
			member.addGroupMembership(this);
		}
	}
	
	// adds the member without sanitizing the in-rotation list
	@Override
	public void addMemberNonsanitizedRotation(GroupableRecipient member) {
		addMemberCommon(member);
		sanitizeEscalationScheduleDelaysCommon();
	}

	/**
	 * If a cycle exception is thrown partway through, the members added before it stay in the
	 * team.
	 */
	@Override
	public void addMembers(final Collection<GroupableRecipient> members) {
		for (final GroupableRecipient member : members) {
			addMember(member);
		}
		sanitizeEscalationScheduleDelays();
	}

	/**
	 * Removes every occurrence of the recipient, which matters when duplicates are allowed, and
	 * clears the recipient's back-link even when it was not a member. Escalation entries do not
	 * move with the removed members; the list is only trimmed from the end.
	 */
	@Override
	public void removeMember(final GroupableRecipient member) {
		Collection<GroupableRecipient> list = getRecipientMembers();
		if (list != null) {

			while (list.contains(member)) {
				list.remove(member);
			}
			sanitizeEscalationScheduleDelays();
		}
		member.removeGroupMembership(this);
	}

	/**
	 * Each id must parse as a long, and each one triggers a full scan through a fresh view
	 * iterator. Only memberships are dropped here; the recipients' own group memberships are left
	 * as they are.
	 */
	@Override
	public void removeMembers(final Collection<String> ids) {
		for (final String id : ids) {
			final Iterator<GroupableRecipient> iterator = getRecipientMembers().listIterator();
			while (iterator.hasNext()) {
				final GroupableRecipient member = iterator.next();
				if (member.getId() == Long.parseLong(id)) {
					iterator.remove();
					// no break because if we have a duplicate we want to remove it too
				}
			}
		}
		sanitizeEscalationScheduleDelays();
	}

	@Override
	public void removeAllPersonMembers() {
		removeAllMembersOfType(RecipientCategory.PERSON);
	}

	/**
	 * Removes members of category TEAM only; members of category GROUP stay.
	 */
	@Override
	public void removeAllGroupMembers() {
		removeAllMembersOfType(RecipientCategory.TEAM);
	}

	@Override
	public void removeAllDeviceMembers() {
		removeAllMembersOfType(RecipientCategory.DEVICE);
	}

	/**
	 * Matches are collected before any removal so the iteration does not run over a list that is
	 * shrinking. Each match then goes through removeMember, which drops all duplicates and the
	 * back-link.
	 */
	@Override
	public void removeAllMembersOfType(final RecipientCategory recipientCategory) {
		final List<GroupableRecipient> recipientsToBeRemoved = new ArrayList<GroupableRecipient>();
		for (final GroupableRecipient recipient : this.getRecipientMembers()) {
			if (recipient.getCategory().equals(recipientCategory)) {
				recipientsToBeRemoved.add(recipient);
			}
		}
		for (final GroupableRecipient recipient : recipientsToBeRemoved) {
			removeMember(recipient);
		}
		sanitizeEscalationScheduleDelays();
	}

	/**
	 * All replacements are taken to share one category, so only the first one's category is read.
	 * A null or empty list does nothing.
	 */
	@Override
	public void replaceAllMembersOfOneType(List<GroupableRecipient> replacementRecipients) {
		if (replacementRecipients == null || replacementRecipients.size() < 1) {
			return;
		}
		// Since these all must have the same category, just pick the first one
		replaceAllMembersOfOneType(replacementRecipients, replacementRecipients.get(0).getCategory());
	}

	/**
	 * Members of the category that are also in the given list stay, and are struck from that list,
	 * so the caller's list is modified and must be mutable. Other members of the category are
	 * removed. The leftovers are appended under the duplicates rule, with no cycle check and no
	 * back-link. For persons [A,B] and the list [B,C], A goes, B stays and C is appended.
	 */
	@Override
	public void replaceAllMembersOfOneType(List<GroupableRecipient> recipients, RecipientCategory category) {
		GroupableRecipientIterator iter = new GroupableRecipientIterator(category);
		while (iter.hasNext()) {
			GroupableRecipient recipient = iter.next();
			if (recipients.contains(recipient)) {
				// Remove from replacement list and do nothing to team
				recipients.remove(recipient);
			} else {
				// Remove from team
				iter.remove();
			}
		}
		
		// Add what is leftover in replacement list
		for (GroupableRecipient recipient : recipients) {
			if (!getRecipientMembers().contains(recipient) || this.getOwner().isAllowedDuplicates()) {
				getRecipientMembers().add(recipient);
			}
		}
		
		// Sanitize
		sanitizeEscalationScheduleDelays();
	}

	@Override
	public boolean hasMember(final GroupableRecipient member) {
		ensureValidParameter(member);
		return getRecipientMembers().contains(member);
	}

	/**
	 * Depth-first search by equals through nested teams, with groups searched through
	 * hasWorkerTraversed. It keeps no visited set and stops at the first match.
	 */
	@Override
	public boolean hasMemberTraversed(final GroupableRecipient member) {

		for (GroupableRecipient gr : this.getRecipientMembers()) {

			if (gr.equals(member)) {
				return true;
			}
			switch (gr.getCategory()) {
				case TEAM:
					Team teamMember = (Team) gr;
					if (teamMember.hasMemberTraversed(member)) {
						return true;
					}
					break;
				case GROUP:
					Group grMember = (Group) gr;
					if (grMember.hasWorkerTraversed(member)) {
						return true;
					}
					break;
				default:
					break;
			}
		}

		return false;
	}

	@Override
	public boolean hasTeamMembers() {
		return !getMembers().isEmpty();
	}

	/**
	 * Keeps member order and duplicates; getUniqueMembersForCategory returns the same recipients
	 * as a HashSet, without order.
	 */
	@Override
	public List<GroupableRecipient> getMembersForCategory(final RecipientCategory recipientCategory) {
		final List<GroupableRecipient> membersOfType = new ArrayList<GroupableRecipient>();
		final GroupableRecipientIterator iterator = new GroupableRecipientIterator(recipientCategory);
		while (iterator.hasNext()) {
			membersOfType.add(iterator.next());
		}
		return membersOfType;
	}
	
	@Override
	public Set<GroupableRecipient> getUniqueMembersForCategory(final RecipientCategory recipientCategory) {
		final Set<GroupableRecipient> membersOfType = new HashSet<GroupableRecipient>();
		final GroupableRecipientIterator iterator = new GroupableRecipientIterator(recipientCategory);
		while (iterator.hasNext()) {
			membersOfType.add(iterator.next());
		}
		return membersOfType;
	}

	/**
	 * Ids come out in member order and include duplicates.
	 */
	@Override
	public List<Long> getMemberIds() {
		List<GroupableRecipient> members = getRecipientMembers();
		if (members == null) {
			// shouldn't get a null list, but if it does, we need to stop this here.
			throw new AlarmPointNotFoundException(logString(LogMessages.INVALID_ITER));
		}

		final List<Long> ids = new ArrayList<Long>();
		for (final GroupableRecipient member : members) {
			ids.add(member.getId());
		}

		return ids;
	}

	/**
	 * The TreeSet removes duplicates and sorts the ids as strings, so "10" comes before "9".
	 */
	public Collection<String> getMemberIdStrs() {
		final Collection<String> values = new TreeSet<String>();
		for (GroupableRecipient member : getRecipientMembers()) {
			values.add(Long.toString(member.getId()));
		}
		return values;
	}

	/**
	 * The owner's target name and the sub target name, joined by entry 1 of the decoded string
	 * table.
	 */
	@Override
	public String getDisplayName() {
		return getOwner().getTargetName() + STRINGS[1] 
			+ getSubTargetName();
	}

	// owner's target name and the sub target name, separated by a space
	@Override
	public String getSearchableName() {
		return getOwner().getTargetName() + " " + getSubTargetName();
	}
	
	@Override
	public String getNotificationTargetName() {
		return getTargetName() + "" 
			+ getSubTargetName();
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Passes the value to checkLength with the limit 200, and stores it only if that call returns
	 * normally.
	 */
	@Override
	public void setDescription(final String description) {
		checkLength(STRINGS[2], description, null, 200);
		this.description = description;
	}

	@Override
	public Group getOwner() {
		return owner;
	}

	@Override
	public void setOwner(final Group owner) {
		this.owner = owner;
	}

	/**
	 * Returns the template that was used to create this team.
	 * 
	 * @return TeamTemplate the team template used to create this team.
	 */
	@Override
	public TeamTemplate getOrigTeamTemplate() {
		return origTeamTemplate;
	}

	/**
	 * Identifies the team template that was used to create this team.
	 * 
	 * @param origTeamTemplate the team template used to create this team.
	 */
	@Override
	public void setOrigTeamTemplate(final TeamTemplate origTeamTemplate) {
		this.origTeamTemplate = origTeamTemplate;
	}

	@Override
	public TeamType getType() {
		return type;
	}

	@Override
	public void setType(final TeamType type) {
		this.type = type;
	}

	/**
	 * Delays are appended in position order, and every entry must have a non-null delay.
	 */
	@Override
	public String getEscalationSchedule() {
		String returnString = "";
		for (final TeamEscalation escalationTime : getEscalationList()) {
			if (!StringUtility.isEmptyString(returnString)) {
				returnString += "";
			}
			returnString += escalationTime.getDelay().toString();
		}
		return returnString;
	}

	/**
	 * A non-empty schedule is first checked against the decoded pattern. When the count of delays
	 * differs from the current list, or the list is empty, new entries are built from the delays.
	 * Otherwise only the delays of the existing entries change and their types are kept. Each part
	 * must parse as an integer.
	 */
	@Override
	public void setEscalationSchedule(final String newEscalationSchedule) {
		if (!StringUtility.isEmptyString(newEscalationSchedule)) {
			checkRegex(STRINGS[4], newEscalationSchedule, STRINGS[3]);
		}
		List<TeamEscalation> escalationList = getEscalationList();
		if (!StringUtility.isEmptyString(newEscalationSchedule)) {
			String[] delays = newEscalationSchedule.split("");
			if (escalationList.isEmpty() || delays.length != escalationList.size()) {
				escalationList = new ArrayList<TeamEscalation>();
				for (String delay : delays) {
					escalationList.add(new TeamEscalation(Integer.valueOf(delay)));
				}
			} else {
				for (int i = 0; i < delays.length; i++) {
					escalationList.get(i).setDelay(Integer.valueOf(delays[i]));
				}
			}
		}
		// The store ignores an empty list when one is already held, so an empty schedule leaves
		// the current entries in place. No sanitizing follows.
		setHibernateEscalationList(escalationList);
	}

	/**
	 * Returns a new empty list on null without storing it, unlike getEscalationList.
	 */
	public List<TeamEscalation> getHibernateEscalationList() {
		if (escalationList == null) {
			return new ArrayList<TeamEscalation>();
		}
		return escalationList;
	}

	/**
	 * Only a non-empty list replaces a stored one, so null or empty input never clears an existing
	 * schedule.
	 */
	public void setHibernateEscalationList(List<TeamEscalation> escalationList) {
		if ((escalationList != null && !escalationList.isEmpty()) || this.escalationList == null) {
			this.escalationList = escalationList;
		}
	}

	@Override
	public List<TeamEscalation> getEscalationList() {
		if (escalationList == null) {
			escalationList = new ArrayList<TeamEscalation>();
		}
		return escalationList;
	}

	/**
	 * Sanitizing then trims, pads and retypes the given list in place. A list longer than the
	 * member count is replaced by a subList view of it.
	 */
	@Override
	public void setEscalationList(List<TeamEscalation> escalationList) {
		this.escalationList = escalationList;
		sanitizeEscalationScheduleDelays();
	}

	public String getEscalationString() {
		return null;
	}

	public void setEscalationString(String escalationString) {
		setEscalationSchedule(escalationString);
	}

	@Override
	public boolean isUseEmergencyDevice() {
		return useEmergencyDevice;
	}

	@Override
	public void setUseEmergencyDevice(final boolean useEmergencyDevice) {
		this.useEmergencyDevice = useEmergencyDevice;
	}

	@Override
	public boolean isEscalated() {
		return escalated;
	}

	@Override
	public void setEscalated(final boolean escalated) {
		this.escalated = escalated;
	}

	/**
	 * Positions beyond the list give an empty result rather than an error, but a negative position
	 * throws from get.
	 */
	@Override
	public String getDelayTimeForPosition(int index) {
		String rVal = "";
		final List<TeamEscalation> escalationTimes = getEscalationList();
		if (index < escalationTimes.size()) {
			rVal = escalationTimes.get(index).getDelay().toString();
		}
		return rVal;
	}

	/**
	 * Sanitizing runs first so the bounds check uses the list already fitted to the members. An
	 * out-of-range index is ignored, and the new entry is not normalised afterwards.
	 */
	@Override
	public void setEscalationForPosition(TeamEscalation escalation, int index) {
		sanitizeEscalationScheduleDelays();
		final List<TeamEscalation> escalationTimes = getEscalationList();
		if (index >= 0 && index < escalationTimes.size()) {
			escalationTimes.set(index, escalation);
		}
	}

	/**
	 * Moves the member at the current index to the new index; the member's rotation flag moves with it.
	 *
	 * @return true when the member was moved
	 */
	@Override
	public boolean moveTeamMember(int currentIndex, int newIndex) {
		List<TeamMembership> memberships = getMembers();
		if (currentIndex < 0 || currentIndex >= memberships.size() || newIndex < 0 || newIndex >= memberships.size()
				|| currentIndex == newIndex) {
			return false;
		}
		memberships.add(newIndex, memberships.remove(currentIndex));
		List<TeamRotation> rotations = getInRotationList();
		if (currentIndex < rotations.size() && newIndex < rotations.size()) {
			rotations.add(newIndex, rotations.remove(currentIndex));
		}
		return true;
	}

	/**
	 * Positions beyond the list report the peer type, and an entry with a null type throws.
	 */
	@Override
	public String getEscalationTypeForPosition(int index) {
		String rVal = "";
		final List<TeamEscalation> escalationTimes = getEscalationList();
		if (index < escalationTimes.size()) {
			rVal = escalationTimes.get(index).getType().toString();
		} else {
			rVal = TeamEscalation.ESCALATION_TYPE_PEER.toString();
		}
		return rVal;
	}

	/**
	 * Sums the delays of positions 0 through the argument, inclusive, and sums the whole list when
	 * the argument reaches past its end. With delays [0,5,10], position 1 gives "5" and position 5
	 * gives "15". An argument of -1 gives "0", and lower values throw from subList.
	 */
	@Override
	public String getCumulativeDelayForPosition(final int cumulativeProportion) {
		int proportion = 0;
		List<TeamEscalation> escalationTimes = getEscalationList();
		if (cumulativeProportion < escalationTimes.size()) {
			escalationTimes = escalationTimes.subList(0, cumulativeProportion + 1);
		}
		for (TeamEscalation escalationTime : escalationTimes) {
			proportion += escalationTime.getDelay().intValue();
		}
		return Integer.toString(proportion);
	}

	/**
	 * An index at or beyond the member count does nothing. The matching escalation entry is
	 * removed before the lists are fitted to the new count.
	 */
	@Override
	public void removeMemberByIndex(final int index) {
		if (getMembers().size() <= index) {
			return;
		}
		getMembers().remove(index);
		sanitizeEscalationForRemoval(index);
		sanitizeEscalationScheduleDelays();
	}

	// this is actually part of the interface
	@Override
	public void removeMembersByIndex(Collection<String> indexKeys) {
		ArrayList<Integer> indices = getIntegers(indexKeys);

		// need to make sure it removes in reverse or things change.
		Collections.sort(indices);
		Collections.reverse(indices);

		for (Integer index : indices) {
			removeMemberByIndex(index);
		}
	}

	/**
	 * Each entry must parse as an integer, or NumberFormatException is thrown and nothing is
	 * removed.
	 */
	private ArrayList<Integer> getIntegers(final Collection<String> indices) {
		ArrayList<Integer> newIndices = new ArrayList<Integer>(indices.size() + 3);

		for (String index : indices) {
			newIndices.add(Integer.valueOf(index));
		}

		return newIndices;
	}

	/**
	 * Removing position 0 drops the first entry and resets the new first entry to delay 0 and type
	 * None. A middle position drops its own entry. The last position is left alone, because
	 * trimming in sanitizeEscalationScheduleDelaysCommon removes the surplus from the end. The
	 * field is read directly, so a list that was never created stays null.
	 */
	private void sanitizeEscalationForRemoval(final int removedPos) {
		if (escalationList == null || escalationList.isEmpty()) {
			return;
		}
		if (removedPos == 0) {
			getEscalationList().remove(0);
			if (escalationList.isEmpty()) {
				return;
			}
			escalationList.get(0).setDelay(0);
			escalationList.get(0).setType(TeamEscalationType.None);
		}
		if (removedPos > 0 && removedPos < escalationList.size() - 1) {
			getEscalationList().remove(removedPos);
		}
	}

	private void sanitizeEscalationScheduleDelays() {
		sanitizeEscalationScheduleDelaysCommon();
		sanitizeInRotationList();
	}

	/**
	 * Trailing runs of zero delays shrink to a single zero, so [0,5,0,0,0] becomes [0,5,0]. After
	 * the first entry, each zero-delay entry takes the type of the nearest earlier entry with a
	 * non-zero delay, or DEFAULT_TYPE when there is none. Delays must be non-null, since they are
	 * unboxed.
	 */
	public void sanitizeEscalationScheduleDelaysCommon() {
		List<TeamEscalation> escalationTimes = getEscalationList();
		int last = escalationTimes.size() - 1;
		while (last > 0 && escalationTimes.get(last).getDelay() == 0 && escalationTimes.get(last - 1).getDelay() == 0) {
			escalationTimes.remove(last);
			last--;
		}
		TeamEscalationType type = TeamEscalation.DEFAULT_TYPE;
		for (int n = 1; n < escalationTimes.size(); n++) {
			if (escalationTimes.get(n).getDelay() == 0) {
				escalationTimes.get(n).setType(type);
			} else {
				type = escalationTimes.get(n).getType();
			}
		}
		// The subList replacement goes through setEscalationList, which sanitizes once more on the
		// trimmed list. The check below still sees the old, longer list and is skipped.
		if (escalationTimes.size() > getMembers().size()) {
			setEscalationList(escalationTimes.subList(0, getMembers().size()));
		}
		// At most two entries are added: a first zero entry when the list is empty, then one zero
		// entry carrying the last type when the last delay is non-zero. With five members and
		// delays [0,5], the result is [0,5,0], which is still shorter than the member list.
		if (escalationTimes.size() < getMembers().size()) {
			if (escalationTimes.isEmpty()) {
				escalationTimes.add(new TeamEscalation(0, TeamEscalation.DEFAULT_TYPE));
			}
			if (escalationTimes.get(escalationTimes.size() - 1).getDelay() != 0) {
				escalationTimes.add(new TeamEscalation(0, escalationTimes.get(escalationTimes.size() - 1).getType()));
			}
		}
	}

	/**
	 * One string per member, empty where the escalation list has no entry for that position.
	 */
	public String[] getDelayTimes() {
		final String[] times = new String[getMembers().size()];
		int n = 0;
		for (@SuppressWarnings("unused") GroupableRecipient member : getRecipientMembers()) {
			times[n] = getDelayTimeForPosition(n);
			n++;
		}
		return times;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Follows the owner's vacation replacements that are active at the given time, matched by id,
	 * so a replacement who is away is replaced in turn. With A replaced by B and B by C, the
	 * result is {C}. Persons already processed are not expanded again, so A to B and B to A stops
	 * at B. With no active replacement, the candidate itself is returned. Several active
	 * replacements are combined.
	 */
	private Set<Person> getActualRecipient(Set<Person> processed, 
			Set<GroupableRecipient> originalRecipients, Person candidate, Date now) {
		Set<Person> grs = new HashSet<Person>();

		Group group = this.getOwner();
		processed.add(candidate);

		for (CoverageVacationReplacement coverage : group.getVacationReplacements()) {
			if (coverage.getVacationer().getId() == candidate.getId() && coverage.isActive(now)) {
				Person rgr = coverage.getReplacement();
				if (rgr.getId() != candidate.getId()) {
					originalRecipients.add(rgr);
				}
				if (!processed.contains(rgr)) {
					grs.addAll(getActualRecipient(processed, new HashSet<GroupableRecipient>(), rgr, now));
				}
			}
		}

		// detect cycle and add the actual recipient
		if (grs.isEmpty()) {
			grs.add(candidate);
		}

		return grs;
	}

	@Override
	public List<Object> registerMyEquates() {
		final List<Object> equates = super.registerMyEquates();
		equates.addAll(createEquatesList(new Object[] { getSubTargetName() }));
		return equates;
	}

	@Override
	public int getLastContactedIndex() {
		return lastContactedIndex;
	}

	@Override
	public void setLastContactedIndex(final int lastUsedIndex) {
		lastContactedIndex = lastUsedIndex;
	}

	/**
	 * The owner's status takes precedence, then an organization that is neither active nor a test
	 * organization, then a team with no members.
	 */
	@Override
	public NotifiableStatus getNotifiableStatus() {
		final Organization organization = getOrganization();
		NotifiableStatus retVal = NotifiableStatus.NOTIFIABLE;

		if (getOwner().getNotifiableStatus() != NotifiableStatus.NOTIFIABLE) {
			retVal = getOwner().getNotifiableStatus();
		} else if (!organization.isActive() && !organization.isTest()) {
			retVal = NotifiableStatus.INACTIVE_ORGANIZATION;
		} else if (getMembers().isEmpty()) {
			retVal = NotifiableStatus.EMPTY_CHILDREN;
		}

		return retVal;
	}

	@Override
	public Long getWebUpdated() {
		return webUpdated;
	}

	@Override
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}

	/**
	 * A notifiable team is reachable if any member is, and the loop stops at the first reachable
	 * member. When no member is reachable, or the status is one of the listed inactive ones, the
	 * buffer is cleared and replaced with the group-invalid message. Any other status throws. The
	 * same processedIds map is passed down to every member.
	 */
	@Override
	protected boolean doNotificationReachableCheck(StringBuffer notificationTarget, Map<String, Recipient> processedIds) {
		boolean retVal;

		final NotifiableStatus status = getNotifiableStatus();
		switch (status) {
			case NOTIFIABLE:
				retVal = false;
				for (GroupableRecipient curRecipient : getRecipientMembers()) {
					if (curRecipient.isNotificationReachable(notificationTarget, processedIds)) {
						retVal = true;
						break;
					}
				}
				if (!retVal) {
					notificationTarget.setLength(0);
					notificationTarget.append(logString(LogMessages.GROUP_INVALID_NOW));
				}
				break;
			case INACTIVE_ORGANIZATION:
			case INACTIVE_SITE:
			case EMPTY_CHILDREN:
			case INACTIVE_RECIPIENT:
				retVal = false;
				notificationTarget.setLength(0);
				notificationTarget.append(logString(LogMessages.GROUP_INVALID_NOW));
				break;
			default:
				throw new IllegalArgumentException(STRINGS[0] + status);
		}
		return retVal;
	}

	/**
	 * Same decision as the overload above, with the given time passed on to each member's
	 * reachability check.
	 */
	@Override
	protected boolean doNotificationReachableCheck(StringBuffer notificationTarget, Map<String, Recipient> processedIds,
			Date time) {
		boolean retVal;

		final NotifiableStatus status = getNotifiableStatus();
		switch (status) {
			case NOTIFIABLE:
				retVal = false;
				for (GroupableRecipient curRecipient : getRecipientMembers()) {
					if (curRecipient.isNotificationReachable(notificationTarget, processedIds, time)) {
						retVal = true;
						break;
					}
				}
				if (!retVal) {
					notificationTarget.setLength(0);
					notificationTarget.append(logString(LogMessages.GROUP_INVALID_NOW));
				}
				break;
			case INACTIVE_ORGANIZATION:
			case INACTIVE_SITE:
			case EMPTY_CHILDREN:
			case INACTIVE_RECIPIENT:
				retVal = false;
				notificationTarget.setLength(0);
				notificationTarget.append(logString(LogMessages.GROUP_INVALID_NOW));
				break;
			default:
				throw new IllegalArgumentException(STRINGS[0] + status);
		}
		return retVal;
	}

	/**
	 * On deletion, the template link is dropped and the memberships and escalations are cleared in
	 * place. The recipients' back-links and the rotation flags are left as they are, and setting
	 * the flag back to false restores nothing.
	 */
	@Override
	public void setIsDeleted(boolean isDeleted) {
		super.setIsDeleted(isDeleted);
		if (isDeleted) {
			setOrigTeamTemplate(null);
			getMembers().clear();
			getEscalationList().clear();
		}
	}

	/**
	 * These checks call equals on the type, so a null type throws; both constructors set BASIC.
	 */
	@Override
	public boolean isRoundRobin() {
		return (getType().equals(TeamType.EVENT_BASED_ROUND_ROBIN));
	}

	@Override
	public boolean isBasic() {
		return (getType().equals(TeamType.BASIC));
	}

	@Override
	public boolean isRotation() {
		return (getType().equals(TeamType.TIME_BASED_ROUND_ROBIN));
	}

	@Override
	public boolean isCoverageBased() {
		return (getType().equals(TeamType.COVERAGE_BASED_ROTATION));
	}

	@Override
	public Date getLastRotated() {
		return lastRotated;
	}

	@Override
	public void setLastRotated(Date lastRotated) {
		this.lastRotated = lastRotated;
	}

	@Override
	public Date getRotationStart() {
		return rotationStart;
	}

	@Override
	public void setRotationStart(Date rotationStart) {
		this.rotationStart = rotationStart;
	}

	@Override
	public TimeUnit getRotationIntervalUnits() {
		return rotationIntervalUnits;
	}

	@Override
	public void setRotationIntervalUnits(TimeUnit rotationIntervalUnits) {
		this.rotationIntervalUnits = rotationIntervalUnits;
	}

	@Override
	public Integer getRotationIntervalValue() {
		return rotationIntervalValue;
	}

	@Override
	public void setRotationIntervalValue(Integer rotationIntervalValue) {
		this.rotationIntervalValue = rotationIntervalValue;
	}

	@Override
	public RotationDirection getRotationDirection() {
		return rotationDirection;
	}

	@Override
	public void setRotationDirection(RotationDirection rotationDirection) {
		this.rotationDirection = rotationDirection;
	}

	@Override
	public CoverageTimeframe getRotationCoverage() {
		return rotationCoverage;
	}

	@Override
	public void setRotationCoverage(CoverageTimeframe rotationCoverage) {
		this.rotationCoverage = rotationCoverage;
	}

	@Override
	public List<TeamRotation> getInRotationList() {
		if (inRotationList == null) {
			inRotationList = new ArrayList<TeamRotation>();
		}
		return inRotationList;
	}

	@Override
	public void setInRotationList(List<TeamRotation> inRotationList) {
		this.inRotationList = inRotationList;
	}

	/*
	 * This makes sure that inRotationList is consistent with members list.
	 */
	@Override
	public void sanitizeInRotationList() {
		List<TeamRotation> rotationList = getInRotationList();
		if (rotationList.size() > getMembers().size()) {
			setInRotationList(rotationList.subList(0, getMembers().size()));
		}
		if (rotationList.size() < getMembers().size()) {
			for (int i = rotationList.size(); i < getMemberCount(); i++) {
				rotationList.add(new TeamRotation(true));
			}
			setInRotationList(rotationList);
		}
	}

	/**
	 * For rotating types this getter may compute and store a value. For a coverage team with no
	 * coverage, that computation also switches the team to BASIC.
	 */
	@Override
	public Date getNextRotation() {

		if ((isRotation() || isCoverageBased()) && nextRotation == null) {
			updateNextRotation();
		}

		return nextRotation;
	}

	@Override
	public void setNextRotation(Date nextRotation) {
		this.nextRotation = nextRotation;
	}

	/**
	 * Rotation calendars use the owner's timezone, so day, week and month steps follow that zone's
	 * calendar.
	 */
	Calendar getCurrentCalendar() {
		return Calendar.getInstance(this.getOwner().getTimezone().getTimeZone());
	}

	@Override
	public void updateNextRotation() {
		updateNextRotation(false);
	}

	/**
	 * For time-based rotation, counts one interval from rotationStart when initialising or when
	 * the team has never rotated, and otherwise from lastRotated: a rotation on Monday at 09:00
	 * with a two-day interval gives Wednesday at 09:00. rotationStart must be set on that path.
	 * For coverage rotation, a missing coverage switches the team to BASIC and logs an error.
	 */
	@Override
	public void updateNextRotation(boolean initOnly) {
		Calendar nextCal = null;
		if (getType() == TeamType.TIME_BASED_ROUND_ROBIN) {
			nextCal = getCurrentCalendar();
			// when initializing or never rotated, count from rotationStart
			if (initOnly || getLastRotated() == null) {
				nextCal.setTime(getRotationStart());
			} else {
				nextCal.setTime(getLastRotated());
			}
			incrementCalendarBasedOnRotationInterval(nextCal);
			setNextRotation(nextCal.getTime());
		}

		if (getType() == TeamType.COVERAGE_BASED_ROTATION) {
			if (getRotationCoverage() == null) {
				this.setType(TeamType.BASIC);
				logError(LogMessages.INVALID_COVERAGE, getTargetName());
				return;
			}
			Calendar now = getCurrentCalendar();
			Date nextTime = nextRotation;
			Date prevTime = null;
			// Each pass steps over rotationIntervalValue + 1 shifts, each looked up from one
			// millisecond before the current end, and keeps the start of the last shift it found.
			// If the coverage runs out of shifts, the result becomes null.
			while (nextTime != null && nextTime.compareTo(now.getTime()) <= 0) {
				// go through interval values as well
				for (int i = 0; i <= getRotationIntervalValue(); i++) {
					prevTime = new Date(nextTime.getTime() - 1);
					DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(prevTime);
					if (nextShift != null) {
						nextTime = nextShift.getEndDate();
						prevTime = nextShift.getStartDate();
					} else {
						nextTime = null;
						prevTime = null;
						break;
					}
				}
			}
			setNextRotation(prevTime);
		}
	}

	/**
	 * Moves nextRotation to the start of the shift that getNextShiftIgnoreExlusion returns for one
	 * millisecond before it. The value is left unchanged when nextRotation is null or no shift is
	 * found.
	 */
	@Override
	public void adjustNextRotation() {
		if (getType() == TeamType.COVERAGE_BASED_ROTATION) {
			if (getRotationCoverage() == null) {
				this.setType(TeamType.BASIC);
				logError(LogMessages.INVALID_COVERAGE, getTargetName());
				return;
			}
			Date rotationDate = nextRotation;
			if (rotationDate == null) {
				return;
			}
			Date prevTime = new Date(rotationDate.getTime() - 1);
			DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(prevTime);
			if (nextShift != null) {
				setNextRotation(nextShift.getStartDate());
			}
		}
	}

	/**
	 * Moves a time based rotation's next rotation, by whole rotation intervals, to the first one after now.
	 */
	@Override
	public void adjustTimeBasedNextRotation() {
		if (getType() != TeamType.TIME_BASED_ROUND_ROBIN || nextRotation == null || getRotationIntervalValue() == null
				|| getRotationIntervalValue() <= 0) {
			return;
		}
		Calendar now = getCurrentCalendar();
		Calendar next = getCurrentCalendar();
		next.setTime(nextRotation);
		// For example, with a next rotation on Monday at 09:00, a one-day interval and now
		// Wednesday at 12:00, the result is Thursday at 09:00. A time already after now is stored
		// back unchanged.
		while (!next.after(now)) {
			long before = next.getTimeInMillis();
			incrementCalendarBasedOnRotationInterval(next);
			// Units that incrementCalendarBasedOnRotationInterval does not handle leave the
			// calendar unmoved; returning here avoids an endless loop and keeps the old value.
			if (next.getTimeInMillis() == before) {
				return;
			}
		}
		setNextRotation(next.getTime());
	}

	/**
	 * Units outside the five listed ones leave the calendar unchanged, and null units throw from
	 * the switch.
	 */
	private Calendar incrementCalendarBasedOnRotationInterval(Calendar cal) {
		switch (getRotationIntervalUnits()) {
			case MINUTES:
				cal.add(Calendar.MINUTE, getRotationIntervalValue());
			break;
			case HOURS:
				cal.add(Calendar.HOUR_OF_DAY, getRotationIntervalValue());
			break;
			case DAYS:
				cal.add(Calendar.DAY_OF_YEAR, getRotationIntervalValue());
			break;
			case WEEKS:
				cal.add(Calendar.WEEK_OF_YEAR, getRotationIntervalValue());
			break;
			case MONTHS:
				cal.add(Calendar.MONTH, getRotationIntervalValue());
			break;
			default:
			break;
		}
		return cal;
	}

	@Override
	public void rotateTeam() {
		rotateTeam(this.getInRotationList(), this.getMembers());
	}

	/**
	 * Swaps each in-rotation position with the next one in the chosen direction, so, from first to
	 * last, the first in-rotation member moves to the last in-rotation slot and the others move up
	 * one. For [a,b,c,d] with flags [T,F,T,T], the result is [c,b,d,a]; b stays because it is out
	 * of rotation. Here whole memberships move, not just recipients.
	 */
	@Override
	public void rotateTeam(List<TeamRotation> inRotationList, List<TeamMembership> memberList) {
		Integer iLastProcessed = null;
		if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
			for (int i = inRotationList.size() - 1; i >= 0 && i < memberList.size(); i--) {
				if (Boolean.TRUE.equals(inRotationList.get(i).getInRotation())) {
					if (iLastProcessed != null) {
						Collections.swap(memberList, iLastProcessed, i);
					}
					iLastProcessed = i;
				}
			}
		} else {
			for (int i = 0; i < inRotationList.size() && i < memberList.size(); i++) {
				if (Boolean.TRUE.equals(inRotationList.get(i).getInRotation())) {
					if (iLastProcessed != null) {
						Collections.swap(memberList, iLastProcessed, i);
					}
					iLastProcessed = i;
				}
			}
		}
	}

	/**
	 * The stored list is returned as is for non-rotating teams, for teams with no member in
	 * rotation, and before the next rotation time. Otherwise a copy is rotated. The count is taken
	 * modulo the number of in-rotation members, since that many rotations restore the order: with
	 * three in rotation, seven rotations become one.
	 */
	@Override
	public List<TeamMembership> getMembers(Date now) {
		if ((!this.isRotation() && !this.isCoverageBased()) || this.getInRotationCount() == 0
				|| (this.getNextRotation() != null && now.before(this.getNextRotation()))) {
			// if the team is not a rotation or has no in rotation members or we haven't hit the rotation period
			// then we return the member list as is
			return getMembers();
		}

		int numRotations = getNumRotations(now) % this.getInRotationCount();

		List<TeamMembership> copyList = new ArrayList<TeamMembership>(this.getMembers());
		for (int i = 0; i < numRotations; i++) {
			rotateTeam(this.getInRotationList(), copyList);
		}
		return copyList;
	}

	// assumes that it is a rotation type
	public int getNumRotations(Date now) {
		if (getType() == TeamType.TIME_BASED_ROUND_ROBIN) {
			Calendar currentTime = getCurrentCalendar();
			currentTime.setTime(now);
			Calendar rotateTime = getCurrentCalendar();
			rotateTime.setTime(getNextRotation());
			switch (getRotationIntervalUnits()) {
				case DAYS:
					return 1 + (DateUtil.getDayPeriodDiff(rotateTime, currentTime) / getRotationIntervalValue());
				case MONTHS:
					return 1 + (DateUtil.getMonthPeriodDiff(rotateTime, currentTime) / getRotationIntervalValue());
				case WEEKS:
					return 1 + (DateUtil.getDayPeriodDiff(rotateTime, currentTime) / (getRotationIntervalValue() * 7));
				default:
					break;
			}
			throw new AlarmPointInvalidStateException(logString(
							LogMessages.UNEXPECTED_ROTATION_INTERVAL_UNITS, getRotationIntervalUnits()));
		} else if (getType() == TeamType.COVERAGE_BASED_ROTATION) {

			Date nextTime = nextRotation;
			int rotationCount = 0;
			while (nextTime != null && nextTime.compareTo(now) <= 0) {
				rotationCount++;
				Date prevTime = null;
				for (int i = 0; i < getRotationIntervalValue(); i++) {
					prevTime = new Date(nextTime.getTime() - 1);
					if (getRotationCoverage() == null) {
						rotationCount = 0;
						nextTime = new Date(now.getTime() + 1);
						break;
					}
					DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(prevTime);
					if (nextShift != null) {
						nextTime = nextShift.getEndDate();
					} else {
						rotationCount = 0;
						nextTime = new Date(now.getTime() + 1);
						break;
					}
				}
			}
			return rotationCount;
		}
		throw new AlarmPointInvalidStateException(logString(
						LogMessages.UNEXPECTED_ROTATION_TYPE, getRotationIntervalUnits()));
	}


	/**
	 * Only flags that are exactly TRUE count; null flags are treated as out of rotation.
	 */
	public int getInRotationCount() {
		int inCount = 0;
		for (TeamRotation rotation : getInRotationList()) {
			if (Boolean.TRUE.equals(rotation.getInRotation())) {
				inCount++;
			}
		}
		return inCount;
	}

	/**
	 * Only entries with a null or None type receive the given type, so explicit types are kept.
	 */
	@Override
	public void resetEscalationType(TeamEscalationType type) {
		for (TeamEscalation escalation : getEscalationList()) {
			if (escalation.getType() == null || escalation.getType().equals(TeamEscalationType.None)) {
				escalation.setType(type);
			}
		}
	}

	/**
	 * A null target name is treated as empty, and a non-empty description is appended after entry
	 * 1 of the decoded table.
	 */
	@Override
	public String getTypeAheadDisplayName() {
		String disName = (getTargetName() == null ? "" : getTargetName());
		if (!StringUtility.isEmptyString(getDescription())) {
			disName = disName + STRINGS[1]
				+ getDescription();
		}
		return disName;
	}

	public static Comparator<Team> getDefaultComparator() {
		return new DefaultGroupComparator();
	}

	/**
	 * Orders teams by display name, ignoring case, which needs each team's owner. A null argument
	 * raises ClassCastException with a logged message, rather than NullPointerException.
	 */
	public static class DefaultGroupComparator implements Comparator<Team> {
		@Override
		public int compare(Team left, Team right) {
			if (right == null || left == null) {
				throw new ClassCastException(new LogProxy(DefaultGroupComparator.class).logString(
					LogMessages.INVALID_GROUP_NULL_COMPARE));
			}
			return left.getDisplayName().compareToIgnoreCase(right.getDisplayName());
		}
	}

	public AuditService getAuditService() {
		return auditService;
	}

	public void setAuditService(AuditService auditService) {
		this.auditService = auditService;
	}

	/**
	 * The int id is widened and compared with each member's long id, and the first match is
	 * returned, so with duplicates the earliest copy wins.
	 */
	private GroupableRecipient getMemberById(final int id) {
		for (final GroupableRecipient member : this.getRecipientMembers()) {
			if (member.getId() == id) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Iterates only over members of one category, wrapping a list iterator over a recipient view.
	 * hasNext scans ahead through a fresh view without moving the cursor. next skips non-matching
	 * members and returns null when none is left. remove and set act on the element most recently
	 * passed by the underlying cursor, which after next is the matched member. Backward movement
	 * is not supported, and nextIndex reports the unfiltered position.
	 */
	private class GroupableRecipientIterator implements ListIterator<GroupableRecipient> {

		private final RecipientCategory category;
		private final ListIterator<GroupableRecipient> iterator;

		GroupableRecipientIterator(final RecipientCategory category) {
			this.category = category;
			iterator = TeamImpl.this.getRecipientMembers().listIterator();
		}

		@Override
		public boolean hasNext() {

			List<GroupableRecipient> theMembers = TeamImpl.this.getRecipientMembers();

			for (int n = iterator.nextIndex(); n < theMembers.size(); n++) {
				if (theMembers.get(n).getCategory().equals(category)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public GroupableRecipient next() {
			return getNext();
		}

		@Override
		public void remove() {
			iterator.remove();
		}

		@Override
		public void add(GroupableRecipient e) {
			iterator.add(e);
		}

		@Override
		public boolean hasPrevious() {
			//Not implemented
			return false;
		}

		@Override
		public int nextIndex() {
			return iterator.nextIndex();
		}

		@Override
		public GroupableRecipient previous() {
			//Not implemented
			return null;
		}

		@Override
		public int previousIndex() {
			//Not implemented
			return -1;
		}

		@Override
		public void set(GroupableRecipient e) {
			iterator.set(e);
		}

		private GroupableRecipient getNext() {

			while (iterator.hasNext()) {
				GroupableRecipient gr = iterator.next();
				if (gr.getCategory().equals(category)) {
					return gr;
				}
			}

			return null;
		}

	}
}
