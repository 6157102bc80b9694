package com.quabelor.reb.services.group;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacementUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

/**
 * utility methods for {@link Team}
 */
public class TeamUtil {

    /**
     * Recipient represents a {@link GroupableRecipient} along with its escaltion level
     * {@link TeamEscalation}
     */
    public static final class Recipient {

        /**
         * {@link GroupableRecipient}
         */
        private final GroupableRecipient recipient;

        /**
         * {@link TeamEscalation}
         */
        private final TeamEscalation escalation;

        /**
         * constructor used to create a new instance of {@link Recipient}
         * 
         * @param recipient
         *            cannot be <code>null</code>
         * @param escalation
         *            cannot be <code>null</code>
         */
        public Recipient(@NotNull GroupableRecipient recipient, @NotNull TeamEscalation escalation) {
            Preconditions.checkNotNull(recipient);
            Preconditions.checkNotNull(escalation);
            this.recipient = recipient;
            this.escalation = escalation;
        }

        /**
         * @return the escalation
         */
        public TeamEscalation getEscalation() {
            return escalation;
        }

        /**
         * @return the recipient
         */
        public GroupableRecipient getRecipient() {
            return recipient;
        }

        /**
         * indicates whether the {@link Recipient} is escalated
         * 
         * @return <code>true</code> if delay > 0
         */
        public boolean isEscalated() {
            // A delay of zero or below means the recipient is notified alongside the previous one
            // rather than escalated.
            return escalation.getDelay() > 0;
        }
    }

    /**
     * {@link TeamUtil} instances need not be created
     */
    private TeamUtil() {
    }

    /**
     * utility method used to create list of {@link Recipient}
     * 
     * @param escalations
     * @param recipients
     * @param period
     *            the period the replacements must be valid within
     * @param personBeingReplaced
     *            the person whose temporary replacements are used, may be <code>null</code>
     * @return List<Recipient>
     */
    public static List<Recipient> createRecipientsWithTemporaryReplacements(
            @NotNull final List<TeamEscalation> escalations,
            @NotNull final List<GroupableRecipient> recipients, @NotNull final DateRange period,
            final Person personBeingReplaced) {

        final List<Recipient> returnList = Lists.newArrayList();

        for (int i = 0; i < recipients.size(); i++) {

            final GroupableRecipient g = recipients.get(i);
            final TeamEscalation escalation = escalations.size() > i ? escalations.get(i) : TeamEscalation.NONE;
            // Only the replaced person is expanded into their replacements; everyone else is kept
            // as they are.
            if ((g.isPerson()) && (personBeingReplaced != null) && (g.equals(personBeingReplaced))) {
                // we need to see if this recipient is enriched with a temporary
                // replacement
                final List<Recipient> r = lookupTemporaryReplacements(escalation, (Person) g, period);
                returnList.addAll(r);
            } else {
                returnList.add(new Recipient(g, escalation));
            }
        }

        return returnList;
    }

    /**
     * method is used to search for temporary replacements and enrich recipients with their temporary replacements
     * 
     * @param escalation
     *            the value to use for the first escalation. other replacements ( if any ) are NONE
     * @param person
     *            the person to lookup to find temporary replacments
     * @param period
     *            the period the replacement must be valid within
     * @return List<Recipient>
     */
    private static List<Recipient> lookupTemporaryReplacements(final TeamEscalation escalation, final Person person,
            final DateRange period) {

        final List<Recipient> returnList = Lists.newArrayList();

        // Starts with an empty seen set, so the person being replaced is not marked as seen at the
        // start.
        final Set<VacationReplacement> replacements =
                getChainedVacationReplacements(person, period, Sets.newHashSet());

        if (replacements.isEmpty()) { // no replacements, just use the original
                                      // person
            returnList.add(new Recipient(person, escalation));

        } else {

            // iterate over the replacements
            boolean isFirst = true;
            // Only the first replacement keeps the original escalation, so the rest fire in the
            // same group as it. The HashSet gives no fixed order for which one is first.
            for (final VacationReplacement r : replacements) {

                final TeamEscalation e = isFirst ? escalation : TeamEscalation.NONE;
                returnList.add(new Recipient(r.getReplacement(), e));
                isFirst = false;
            }
        }

        return returnList;
    }
    
    /**
     * Build a {@code Set} of all {@link VacationReplacement} records that exist for the given user within the
     * specified {@code DateRange} and its replacements and do not contain any circular-return redundancies.
     * 
     * @param user The user's {@code VacationReplacement}s are to be returned.
     * @param dateRange The {@code DateRange} that must be intersected with the replacements' {@code DateRange}s.
     * @param seenPeople The {@code Set} of {@code Person}s that have been traversed to get to the given {@code user}.
     * Used to break out of infinite recursive loops.
     * @returns the {@code Set} of all {@link VacationReplacement} records that exist for the given user within the
     * specified {@code DateRange} and its replacements and do not contain any circular-return redundancies.
     */
    private static Set<VacationReplacement> getChainedVacationReplacements(Person user, DateRange dateRange,
            Set<Person> seenPeople) {
        
        final Set<VacationReplacement> result = new HashSet<>();
        
        Set<VacationReplacement> immediateReplacements = user.getVacationReplacements(dateRange);
        
        //Need to make vacations work with deleted persons.  The replacement for a "deleted" person
        //is a Vacancy person, so just filter those out from the result set.
        immediateReplacements = immediateReplacements.stream()
                .filter(VacationReplacementUtil::isNotVacancy)
                .collect(Collectors.toSet());

        /*
         * For each immediate replacement, we need to make sure it isn't just bringing us back to where we already
         * were. If it does, we can safely exclude it because it will be a subset of the vacation periods we already
         * found.
         */
        result.addAll(immediateReplacements);
        for (VacationReplacement replacement : immediateReplacements) {
            // add returns false for a person already visited, so that person's replacements are
            // not walked a second time.
            if (seenPeople.add(replacement.getReplacement())) {
                Set<VacationReplacement> ancestorReplacements =getChainedVacationReplacements(
                        replacement.getReplacement(), dateRange, seenPeople);
                
                result.addAll(ancestorReplacements);
            }
            
        }
        
        return result;
    }

    /**
     * utility method used to create a {@link Map} of escalation
     * 
     * @param recipients
     *            with escalation
     * @return Map<Integer, List<GroupableRecipient>> sorted by escaltion level,
     */
    public static Map<Integer, List<GroupableRecipient>> createEscalationMap(
            @NotNull final List<Recipient> recipients) {

        final Map<Integer, List<GroupableRecipient>> map = Maps.newHashMap();
        List<GroupableRecipient> recipientSubList = Lists.newArrayList();

        int group = 0; // the escalation group for which we will fire
        for (final Recipient r : recipients) {

            // if recipient is escalated

            final boolean isFirstGroupEmpty = (group == 0) && recipientSubList.isEmpty();
            // An escalated recipient at the very start does not leave an empty group 0 behind; it
            // joins group 0.
            if (r.isEscalated() && !isFirstGroupEmpty) {

                // complete the current escalation group
                map.put(group, recipientSubList);

                // create a new sublist
                recipientSubList = Lists.newArrayList();

                group = group + 1; // increment the group
            }

            // add the recipient to the sublist ( escalation handled above )
            recipientSubList.add(r.getRecipient());
        }

        if (!recipientSubList.isEmpty()) {
            // last group to add
            map.put(group, recipientSubList);
        }

        return map;
    }
    
    /**
     * Takes a list of dateranges and returns a map keyed by the supplied list of dateranges with each value 
     * representing the input dateRange split into further DateRanges based a team's rotation start date, 
     * rotation interval and next rotation.
     * @param coverageRanges The coverage (updates) date being processed on get membership.
     * @param workerTeam The worker team object.
     * @return A Map<DateRange, SortedSet<DateRange>.
     */
    public static Map<DateRange, SortedSet<DateRange>> getRotatedCoverageRanges(
            @NotNull final SortedSet<DateRange> coverageRanges, @NotNull final Team workerTeam) {
        Map<DateRange, SortedSet<DateRange>> rangesMap = new HashMap<>();

        Team team = new TeamImpl(workerTeam);
        Date nextRotation = team.getNextRotation();
        for (DateRange coverageRange : coverageRanges) {
            // Moves the rotation forward until the next rotation is at or after the range start.
            // This relies on coverageRanges being in ascending order.
            while (coverageRange.getStartDate().after(nextRotation)) {
                team.setLastRotated(nextRotation);
                team.updateNextRotation();
                nextRotation = team.getNextRotation();
            }
            SortedSet<DateRange> splitShifts = new TreeSet<>();
            // A range is split only when a rotation falls strictly inside it; otherwise it stays
            // whole.
            if (coverageRange.getStartDate().before(nextRotation) && coverageRange.getEndDate().after(nextRotation)) {
                Date startDate = coverageRange.getStartDate();
                int numRotations = team.getNumRotations(coverageRange.getEndDate());
                // numRotations+1 pieces: each piece ends at a rotation, and the last one ends at
                // the range's own end.
                for (int i = 0; i <= numRotations; i++) {
                    DateRange splitDateRange = new DateRangeImpl();
                    splitDateRange.setStartDate(startDate);
                    startDate = nextRotation;
                    if (i < numRotations) {
                        splitDateRange.setEndDate(nextRotation);
                        team.setLastRotated(nextRotation);
                        team.updateNextRotation();
                        nextRotation = team.getNextRotation();
                    } else {
                        splitDateRange.setEndDate(coverageRange.getEndDate());
                    }
                    splitShifts.add(splitDateRange);
                }
            } else {
                splitShifts.add(coverageRange);
            }
            rangesMap.put(coverageRange, splitShifts);
        }

        return rangesMap;
    }

}
