/*
 * Stores a team template: an ordered list of recipients, an owner, a name and description, an
 * emergency-device flag and an escalation list whose entries line up with members by index.
 * Adding, removing, replacing and removing-by-index of members each end with
 * sanitizeEscalationScheduleDelays. That method trims or pads the escalation list toward one entry
 * per member and gives zero-delay entries the type of the entry before. Escalations are set either
 * as a TeamEscalation list or as a schedule string that is checked, split and parsed into entries.
 * copyToTeam pushes the template's settings onto a Team, and an inner filtered iterator lets one
 * replace method walk only members of one category in place.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Abstraction where team templates are stored.
 */
public class TeamTemplateImpl extends AlarmPointModelObject implements TeamTemplate
{

    /**
     * explicitly defining a serialVersionUID is cheaper and safer
     * than having Java do it implicitly
     */
    private static final long serialVersionUID = 8019284493988674206L;

    /**
     * Display name and name share this field; setName checks the value, setDisplayName does not.
     */
    private String name;
    /**
     * Order matters: a member's index is also its index into escalationList. Null until getMembers
     * or the owner constructor creates a list.
     */
    private List<GroupableRecipient> members;
    private Person owner;
    private String description;
    /**
     * Entries are matched to members by position; may be null, in which case the getters hand back
     * a new empty list that is not stored.
     */
    private List<TeamEscalation> escalationList;
    private boolean useEmergencyDevice;
    private Long webUpdated;

    public TeamTemplateImpl()
    {
        super();
    }

    /**
     * Starts with an empty member list; the no-arg constructor leaves members null until
     * getMembers creates it.
     */
    public TeamTemplateImpl(Person owner)
    {
        super();
        setOwner(owner);
        List<GroupableRecipient> members = new ArrayList<GroupableRecipient>();
        setMembers(members);
    }

    /** {@inheritDoc} */
    @Override
    public void copyToTeam(Team team)
    {

        // The template's description is copied only when it is non-null and the team's is null or
        // empty, so an existing team description wins.
        String description = this.getDescription();
        String teamDescription = team.getDescription();
        if (description != null)
        {
            if (teamDescription == null || teamDescription.length() == 0)
            {
                team.setDescription(description);
            }
        }

        // The emergency flag is overwritten unconditionally, unlike the description.
        team.setUseEmergencyDevice(this.isUseEmergencyDevice());
        team.addMembers(this.getMembers());
        // Copying into a new ArrayList keeps the team's list separate from the template's, so
        // adding or removing entries on one does not change the other; the TeamEscalation entries
        // themselves are the same objects.
        team.setEscalationList(new ArrayList<TeamEscalation>(this.getEscalationList()));

    }

    /** {@inheritDoc} */
    @Override
    public void replaceAllMembersOfOneType(List<GroupableRecipient> newMembers)
    {
        // Null or empty input changes nothing and skips sanitizing.
        if (newMembers == null || newMembers.size() < 1)
        {
            return;
        }

        // The category comes from the first new member only; every new member may be appended, but
        // removals only touch members of this category.
        RecipientCategory category = newMembers.get(0).getCategory();
        List<GroupableRecipient> members = this.getMembers();
        List<GroupableRecipient> toDelete = new ArrayList<GroupableRecipient>(members.size());

        // check for removals and delete if necessary
        for (GroupableRecipient att : members)
        {
            // Deletions are collected and applied after the loops, since removing from members
            // inside a for-each over it would throw ConcurrentModificationException. Example:
            // members [A(team), B(group), C(team)] and new [C, D(team)] give toDelete [A]; D is
            // appended, then A removed, leaving [B, C, D].
            if (category.equals(att.getCategory()) && !(newMembers.contains(att)))
            {
                toDelete.add(att);
            }
        }

        for (GroupableRecipient newAtt : newMembers)
        {
            // New members not yet present are appended at the end, so existing members keep their
            // positions.
            if (!(members.contains(newAtt)))
            {
                members.add(newAtt);
            }
        }

        for (GroupableRecipient rem : toDelete)
        {
            members.remove(rem);
        }

        // The member count may have changed, so the escalation list is realigned to it.
        sanitizeEscalationScheduleDelays();
    }

    /** {@inheritDoc} */
    @Override
    public void replaceAllMembersOfOneType(List<GroupableRecipient> newMembers, RecipientCategory category)
    {
        // Pairs each new member with the next existing member of this category, in list order,
        // editing the members list in place through the filtered iterator.
        GroupableRecipientIterator i = new GroupableRecipientIterator(category);

        for (GroupableRecipient newAtt : newMembers)
        {
            if (i.hasNext())
            {
                // The same recipient already sits in this slot, so it is kept.
                if (i.next().equals(newAtt))
                {
                    continue;
                }
                // update the old attachment if necessary
                if (members.indexOf(newAtt) > ((i.nextIndex() - 1)))
                {
                    // i.nextIndex() - 1 is the index of the member just returned; indexOf gives -1
                    // for a recipient not in the list, so the slot is overwritten only by a
                    // recipient found after it.
                    i.set(newAtt);
                }
            }
            else
            {
                // there was no attachment so add the new attachment only if we
                // haven't already added it
                i.next();
                // The i.next() above found no member of this category, so the underlying iterator
                // has run to the end and add appends; contains keeps out a second copy. The
                // members field is non-null here because the iterator's constructor called
                // getMembers.
                if (!members.contains(newAtt))
                {
                    i.add(newAtt);
                }
            }
        }

        // check for removals
        while (i.hasNext())
        {
            // Members of the category left after the pairing had no new member to match; next
            // moves the underlying iterator onto such a member so remove deletes it.
            i.next();
            i.remove();
        }

        // Realigns the escalation list to the new member count.
        sanitizeEscalationScheduleDelays();
    }

    /** {@inheritDoc} */
    @Override
    public String getName()
    {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String name)
    {
        // Inherited length check with a limit of 100; its label comes from the strings table built
        // at class load.
        checkLength(strings[0], name, null, 100);
        if (name.indexOf("") != -1)
        {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_NAME_ST));
        }
        this.name = name;
    }

    @Override
    public String getDisplayName()
    {
        return this.name;
    }

    @Override
    public void setDisplayName(String displayName)
    {
        // Writes the same field as setName but skips its checks.
        this.name = displayName;

    }

    /** {@inheritDoc} */
    @Override
    public List<GroupableRecipient> getMembers()
    {
        // Created lazily and stored, so callers can change the returned list directly and the
        // change is kept.
        if (members == null)
        {
            members = new ArrayList<GroupableRecipient>();
        }
        return members;
    }

    /** {@inheritDoc} */
    @Override
    public void setMembers(List<GroupableRecipient> members)
    {
        // Stores the reference without sanitizing, so the escalation list and member list can
        // differ in size until the next member edit.
        this.members = members;
    }

    /** {@inheritDoc} */
    @Override
    public void addMember(GroupableRecipient member)
    {
        this.getMembers().add(member);
        sanitizeEscalationScheduleDelays();
    }

    /** {@inheritDoc} */
    @Override
    public void removeMember(GroupableRecipient member)
    {
        // List.remove(Object) drops only the first equal occurrence.
        this.getMembers().remove(member);
        sanitizeEscalationScheduleDelays();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasMember(GroupableRecipient member)
    {
        // Checks direct members only; hasMemberTraversed also searches nested teams and groups.
        return this.getMembers().contains(member);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasMemberTraversed(GroupableRecipient member)
    {
        // go through the team's members
        for (GroupableRecipient m : getMembers())
        {
            // if we find the recipient in the list, it is one of the team's
            // members
            if (m.equals(member))
            {
                // A direct match is returned before descending into the member.
                return true;
            }
            // Depth-first: a TEAM member is searched recursively, a GROUP member through its
            // workers; members of other categories are only compared directly.
            RecipientCategory cat = m.getCategory();
            switch (cat)
            {
                case TEAM:
                    Team t = (Team) m;
                    if (t.hasMemberTraversed(member))
                    {
                        return true;
                    }
                    break;
                case GROUP:
                    Group g = (Group) m;
                    if (g.hasWorkerTraversed(member))
                    {
                        return true;
                    }
            }
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void moveTeamMemberUp(int memberId)
    {
        // The move methods swap members without sanitizing, so escalation entries stay at their
        // indexes and a moved member takes the delay of its new position.
        List<GroupableRecipient> members = this.getMembers();
        GroupableRecipient recipient = getMemberById(memberId);
        if (recipient != null)
        {
            int position = members.indexOf(recipient);
            // Index 0 is already first; an unknown id was already caught by the null check.
            if (position < 1 || position >= members.size())
            {
                return;
            }
            Collections.swap(members, position, position - 1);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void moveTeamMemberDown(int memberId)
    {
        List<GroupableRecipient> members = this.getMembers();
        GroupableRecipient recipient = getMemberById(memberId);
        if (recipient != null)
        {
            int position = members.indexOf(recipient);
            // The last member cannot move further down.
            if (position < 0 || position >= members.size() - 1)
            {
                return;
            }
            Collections.swap(members, position, position + 1);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void moveTeamMemberFirst(int memberId)
    {
        List<GroupableRecipient> members = this.getMembers();
        GroupableRecipient recipient = getMemberById(memberId);
        if (recipient != null)
        {
            int position = members.indexOf(recipient);
            // Bubbles the member to index 0 one swap at a time, so the others keep their relative
            // order: [A, B, C, D] with D moved first becomes [D, A, B, C].
            while (position > 0)
            {
                if (position < 1 || position >= members.size())
                {
                    return;
                }
                Collections.swap(members, position, position - 1);
                position--;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void moveTeamMemberLast(int memberId)
    {
        List<GroupableRecipient> members = this.getMembers();
        GroupableRecipient recipient = getMemberById(memberId);
        if (recipient != null)
        {
            int position = members.indexOf(recipient);

            // Same bubbling toward the end; the loop ends through the inner return once the member
            // reaches the last index, so [A, B, C, D] with A moved last becomes [B, C, D, A].
            while (position < members.size())
            {
                if (position < 0 || position >= members.size() - 1)
                {
                    return;
                }
                Collections.swap(members, position, position + 1);
                position++;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public List<GroupableRecipient> getMembersForCategory(RecipientCategory category)
    {
        // A new list in member order; changing it does not change the template.
        List<GroupableRecipient> categoryMembers = new ArrayList<GroupableRecipient>();
        for (GroupableRecipient member : this.getMembers())
        {
            if (member.getCategory().equals(category))
            {
                categoryMembers.add(member);
            }
        }
        return categoryMembers;
    }

    /** {@inheritDoc} */
    @Override
    public Person getOwner()
    {
        return owner;
    }

    /** {@inheritDoc} */
    @Override
    public void setOwner(Person owner)
    {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return description;
    }

    /** {@inheritDoc} */
    @Override
    public void setDescription(String description)
    {
        // Length check with a limit of 200 and a label from the strings table.
        checkLength(strings[1], description, null, 200);
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public String getEscalationSchedule()
    {
        // Joins each entry's delay text in list order; an empty list gives an empty result.
        String myschedule = "";

        for (TeamEscalation te : getEscalationList())
        {
            if (!StringUtility.isEmptyString(myschedule))
            {
                myschedule += "";
            }
            myschedule += te.getDelay().toString();
        }
        return myschedule;
    }

    /** {@inheritDoc} */
    @Override
    public void setEscalationSchedule(String schedule)
    {
        // Only a non-empty schedule is checked against the pattern held in the strings table; an
        // empty or null one returns with the escalation list unchanged.
        if (!StringUtility.isEmptyString(schedule))
        {
            checkRegex(strings[3], schedule, strings[2]);
        }

        if (StringUtility.isEmptyString(schedule))
        {
            return;
        }

        List<TeamEscalation> myescalationList = new ArrayList<TeamEscalation>();

        // Set the values by going through the string
        if (schedule != null)
        {
            String[] scheduleList = schedule.split("");
            for (String st : scheduleList)
            {
                // Integer.valueOf throws NumberFormatException on a non-numeric piece; each entry
                // is built with the single-argument TeamEscalation constructor.
                myescalationList.add(new TeamEscalation(Integer.valueOf(st)));
            }
        }

        // Stored through setHibernateEscalationList, which does not sanitize against the member
        // count.
        setHibernateEscalationList(myescalationList);
    }

    /**
     * Same contract as getEscalationList: a fresh, unstored empty list when the field is null.
     */
    public List<TeamEscalation> getHibernateEscalationList()
    {
        if (this.escalationList == null)
        {
            return new ArrayList<TeamEscalation>();
        }

        return this.escalationList;
    }

    public void setHibernateEscalationList(List<TeamEscalation> escalationList)
    {
        // A null or empty list does not replace an existing escalation list.
        if (escalationList == null || escalationList.isEmpty())
        {
            // So a null or empty list is stored only when no list is held yet.
            if (this.escalationList != null)
            {
                return;
            }
        }

        this.escalationList = escalationList;
    }

    /** {@inheritDoc} */
    @Override
    public List<TeamEscalation> getEscalationList()
    {
        // The empty list returned for a null field is not stored, so adding to it leaves the
        // template unchanged.
        if (this.escalationList == null)
        {
            return new ArrayList<TeamEscalation>();
        }

        return this.escalationList;
    }

    /** {@inheritDoc} */
    @Override
    public void setEscalationList(List<TeamEscalation> list)
    {
        // Stores the reference as given and then realigns it, so the caller's list may be trimmed
        // or padded in place.
        this.escalationList = list;

        sanitizeEscalationScheduleDelays();
    }

    /** {@inheritDoc} */
    public String getEscalationString()
    {
        return null;
    }

    /** {@inheritDoc} */
    public void setEscalationString(String schedule)
    {
        // Only fills a missing or empty schedule and never replaces one.
        if (this.escalationList == null || this.escalationList.isEmpty())
        {
            setEscalationSchedule(schedule);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasEscalationSchedule()
    {
        return getEscalationList() != null && !getEscalationList().isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public String getDelayTimeForMember(GroupableRecipient member)
    {
        // A member's index is used as the escalation index, and a schedule shorter than that falls
        // back to its last entry: with delays [5, 2], the fourth member (index 3) gets the text of
        // the entry for 2. The result is the entry's toString, not only its delay.
        int i = members.indexOf(member);

        // If the escalation is not set at this index, return the last escalation
        // time on the list.
        if (getEscalationList().size() > i)
        {
            return getEscalationList().get(i).toString();
        }
        return getEscalationList().get(getEscalationList().size() - 1).toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getDelayTimeForPosition(int position)
    {
        List<TeamEscalation> list = getEscalationList();
        // Positions past the end give an empty result rather than an exception.
        if (position < list.size())
        {
            return list.get(position).getDelay().toString();
        }
        return "";
    }

    @Override
    public String getEscalationTypeForPosition(int position)
    {
        List<TeamEscalation> list = getEscalationList();
        if (position < list.size())
        {
            return list.get(position).getType().toString();
        }

        // Positions past the end report the peer type.
        return TeamEscalation.ESCALATION_TYPE_PEER.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getCumulativeDelayForPosition(int position)
    {
        List<TeamEscalation> list = getEscalationList();
        if (position < list.size())
        {
            // Sums delays for positions 0 through position; past the end the whole list is summed.
            // Delays [5, 2, 7]: position 1 gives "7", position 5 gives "14".
            list = list.subList(0, position + 1);
        }

        int cumulativeTime = 0;
        for (TeamEscalation te : list)
        {
            cumulativeTime += te.getDelay();
        }
        return Integer.toString(cumulativeTime);
    }

    /**
     * If someone changes up the order or deletes members, we need to end up with a clean escalation schedule
     */
    private void sanitizeEscalationScheduleDelays()
    {
        // Works on whatever getEscalationList returns; for a null field that is a new list which
        // is not stored.
        List<TeamEscalation> newEscalationList = getEscalationList();

        // trim any trailing 0s down leaving at least one escalation time
        int i = newEscalationList.size() - 1;
        // Removes trailing zeros but keeps one zero after the last non-zero delay and never
        // removes index 0: [5, 0, 0, 0] becomes [5, 0] and [0, 0, 0] becomes [0].
        while (i > 0)
        {
            if ((newEscalationList.get(i).getDelay()) != 0)
            {
                break;
            }
            if ((newEscalationList.get(i - 1).getDelay() != 0))
            {
                break;
            }
            newEscalationList.remove(i);
            i--;
        }

        // A zero delay takes the escalation type of the preceding entry.
        TeamEscalationType lastEscalationType = TeamEscalation.DEFAULT_TYPE;

        // Starts at index 1, so index 0's type is never read or changed: [5 (A), 3 (B), 0] gives
        // the zero entry type B, while [5 (A), 0] gives it the default type.
        for (i = 1; i < newEscalationList.size(); i++)
        {
            if (newEscalationList.get(i).getDelay() == 0)
            {
                newEscalationList.get(i).setType(lastEscalationType);
            }
            else
            {
                lastEscalationType = newEscalationList.get(i).getType();
            }
        }

        // If the escalationList has over the amount of recipients we need to trim
        // any unnecessary entries
        if (newEscalationList.size() > getMembers().size())
        {
            // subList is a view on the same list; setEscalationList stores it and runs this method
            // again, which then finds the size equal to the member count. Example: three members
            // and delays [5, 2, 7, 0] become [5, 2, 7].
            setEscalationList(newEscalationList.subList(0, getMembers().size()));
            return;
        }

        // If the list of escalations is less than the number of users on the team,
        // add a zero delay with the last escalation type

        // If the new escalationList is empty, we always want at least one entry
        if ((newEscalationList.size() < getMembers().size()))
        {
            // Pads by at most one entry: three members and [5, 2] become [5, 2, 0] with the type
            // of the entry for 2, and a list already ending in zero is left as is;
            // getDelayTimeForMember falls back to the last entry for later members.
            if (newEscalationList.isEmpty())
            {
                // An empty list with members present gets a single zero-delay entry of the default
                // type.
                newEscalationList.add(new TeamEscalation(0, TeamEscalation.DEFAULT_TYPE));
                return;
            }

            // if the last escalation isn't 0, we will need to add a 0 to the list...
            if (newEscalationList.get(newEscalationList.size() - 1).getDelay() != 0)
            {

                // add a filler 0 at the end of the list
                newEscalationList.add(new TeamEscalation(0, newEscalationList.get(newEscalationList.size() - 1).getType()));
            }
        }

        return;
    }

    /** {@inheritDoc} */
    @Override
    public void removeMemberByIndex(int index)
    {
        // List.remove(int) removes by position and throws IndexOutOfBoundsException for an index
        // outside the list.
        getMembers().remove(index);
        sanitizeEscalationScheduleDelays();
    }

    /**
     * Removes an Array of Team Members from the team member list.
     * @param indexNumbers is the list of team indexes to remove.
     */
    @Override
    public void removeMembersByIndex(Collection<String> indexNumbers)
    {
        // This represents the list of Integers.
        ArrayList<Integer> indexes = getIntegers(indexNumbers);
        // Removing from the highest index down keeps lower indexes valid: "1" and "3" become [3,
        // 1], so index 3 goes before index 1 shifts anything. A repeated index removes two
        // different members, as the second removal hits the member that moved into that slot.
        Collections.sort(indexes);
        Collections.reverse(indexes);

        // Remove the users from the list.
        for (Integer currentInteger : indexes)
        {
            // Unboxed to int, so removal is by position, and each removal re-sanitizes the
            // escalation list.
            removeMemberByIndex(currentInteger);
        }
    }

    /**
     * Converts an Array of string Ints to Integer form.
     *
     * @param stringInts is an Array of int values represented in String form.
     * @return an ArrayList of Integers based on the original array.
     */
    private ArrayList<Integer> getIntegers(Collection<String> stringInts)
    {

        // Create a new ArrayList with the original size plus three for initialization.
        ArrayList<Integer> inumbers = new ArrayList<Integer>(stringInts.size() + 3);
        for (String numberStr : stringInts)
        {
            // Integer.valueOf throws NumberFormatException for a non-numeric string, leaving no
            // member removed.
            inumbers.add(Integer.valueOf(numberStr));
        }

        return inumbers;
    }

    /**
     * Forward-only view over members restricted to one category; remove, set and add change the
     * real member list.
     */
    private class GroupableRecipientIterator implements ListIterator<GroupableRecipient>
    {

        private final RecipientCategory category;
        /**
         * Iterator over the list getMembers returned at construction; remove, set and add act on
         * the element it last returned.
         */
        private final ListIterator<GroupableRecipient> i;

        GroupableRecipientIterator(RecipientCategory c)
        {
            category = c;
            i = getMembers().listIterator();
        }

        @Override
        public boolean hasNext()
        {
            List<GroupableRecipient> m = getMembers();
            // Looks ahead from the cursor without moving it.
            if (i.nextIndex() < m.size())
            {
                for (int ii = i.nextIndex(); ii < m.size(); ii++)
                {
                    if (m.get(ii).getCategory().equals(category))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public GroupableRecipient next()
        {
            // Skips members of other categories; returns null when none is left, which leaves the
            // cursor at the end of the list.
            return getNext();
        }

        @Override
        public void remove()
        {
            i.remove();
        }

        @Override
        public void add(GroupableRecipient a)
        {
            i.add(a);
        }

        @Override
        public boolean hasPrevious()
        {
            // Backward movement is not supported: hasPrevious is false, previous returns null and
            // previousIndex returns -1.
            return false;
        }

        @Override
        public int nextIndex()
        {
            // Index in the full members list, not a count among category members.
            return i.nextIndex();
        }

        @Override
        public GroupableRecipient previous()
        {
            return null;
        }

        @Override
        public int previousIndex()
        {
            return -1;
        }

        @Override
        public void set(GroupableRecipient a)
        {
            i.set(a);
        }

        private GroupableRecipient getNext()
        {
            while (i.hasNext())
            {
                GroupableRecipient att = i.next();
                if (att.getCategory().equals(category))
                {
                    return att;
                }
            }
            return null;
        }

    }

    
    @Override
    public boolean isUseEmergencyDevice()
    {
        return useEmergencyDevice;
    }

    
    @Override
    public void setUseEmergencyDevice(boolean useEmergencyDevice)
    {
        this.useEmergencyDevice = useEmergencyDevice;
    }

    
    @Override
    public Long getWebUpdated()
    {
        return webUpdated;
    }

    
    @Override
    public void setWebUpdated(Long webUpdated)
    {
        this.webUpdated = webUpdated;
    }

    /**
     * Default comparator for default sort on team templates.
     */
    public static class DefaultTeamTemplateComparator implements Comparator<TeamTemplate>
    {

        /**
         * Compares two TeamTemplate objects by their display names.
         */
        @Override
        public int compare(TeamTemplate t1, TeamTemplate t2)
        {
            if (t1 == null || t2 == null)
            {
                // A null on either side throws ClassCastException with a logged message instead of
                // ordering nulls.
                throw new ClassCastException(new LogProxy(DefaultTeamTemplateComparator.class)
                                                     .logString(LogMessages.INVALID_GROUP_NULL_COMPARE));
            }
            // Case-insensitive, so "alpha" and "Alpha" compare as equal.
            return t1.getDisplayName().compareToIgnoreCase(t2.getDisplayName());
        }

    }

    /**
     * Get a comparator for default sorting of team templates.
     * @return a comparator which compares TeamTemplate objects by their display names.
     */
    public static Comparator<TeamTemplate> getDefaultComparator()
    {
        // Returns a new comparator each call; it holds no state.
        return new DefaultTeamTemplateComparator();
    }

    private GroupableRecipient getMemberById(int memberId)
    {
        for (GroupableRecipient member : getMembers())
        {
            // First member with a matching id; null when none matches, which the move methods
            // treat as nothing to do.
            if (member.getId() == memberId)
            {
                return member;
            }
        }

        return null;
    }

    /**
     * Four strings built once at class load in the block below and passed as labels and as the
     * pattern to checkLength and checkRegex.
     */
    private static final String[] strings;
    static
    {
        // decode the obfuscated string constants
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++)
            {
                int key;
                // Each character is XORed with one of five keys picked by its position modulo 5,
                // so the key pattern repeats every five characters.
                switch (position % 5)
                {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 114;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // intern returns the JVM's canonical instance for equal strings.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
