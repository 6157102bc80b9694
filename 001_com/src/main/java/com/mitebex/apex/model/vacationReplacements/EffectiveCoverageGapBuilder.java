/*
 * Finds the date ranges in a schedule during which every active team member is unavailable, after
 * following vacancies and replacement chains. The constructor keeps the entries that overlap the
 * schedule, splits them into replacements and vacancies, and collects sorted boundary dates and
 * the active persons of the team. build tests each boundary for a gap and merges consecutive gap
 * points into DateRange results. getResult returns null until build has run.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EffectiveCoverageGapBuilder {
	private List<DateRange> result;

	private Set<VacationReplacement> replacements;

	private Set<VacationReplacement> vacancies;

	private TreeSet<Date> testDatePoints;

	/**
	 * Holds only recipients of category PERSON that are active; recipients of other categories are
	 * ignored.
	 */
	private Set<Person> activeTeamMembers;

	/**
	 * Construct an Effective Coverage Gap Builder from raw data
	 * @param startTime the start date of the schedule
	 * @param endTime the end date of the schedule
	 * @param vacationReplacements Coverage VR that has both vacationer and replacement populated
	 * @param team The team assigned to the schedule, the participant who are {@link Person#isActive() active} are
	 * 		process
	 */
	public EffectiveCoverageGapBuilder(Date startTime, Date endTime,
									   Set<VacationReplacement> vacationReplacements,
									   List<TeamMembership> team) {

		this(new DateRangeImpl(startTime, endTime), vacationReplacements, team);
	}


	public EffectiveCoverageGapBuilder(DateRange scheduleDateRange, Set<VacationReplacement> vacationReplacements,
									   List<TeamMembership> team) {

		// Entries whose intersection with the schedule is an instant are left out of both sets.
		Set<VacationReplacement> applicables = vacationReplacements.stream()
				.filter(v -> !v.getReplacementPeriod().intersection(scheduleDateRange).isInstant())
				.collect(Collectors.toSet());

		replacements = applicables.stream().filter(VacationReplacementUtil::isNotVacancy).collect(Collectors.toSet());
		vacancies = applicables.stream().filter(VacationReplacementUtil::isVacancy).collect(Collectors.toSet());

		// Boundary dates come from every given entry within the schedule, inclusive, plus the two
		// schedule ends.
		testDatePoints = vacationReplacements.stream()
				.map(VacationReplacement::getReplacementPeriod)
				.map(period -> Arrays.asList(period.getStartDate(), period.getEndDate()))
				.flatMap(List::stream)
				.filter(date -> date.compareTo(scheduleDateRange.getStartDate()) >= 0
						&& date.compareTo(scheduleDateRange.getEndDate()) <= 0)
				.collect(Collectors.toCollection(TreeSet::new));

		testDatePoints.add(scheduleDateRange.getStartDate());
		testDatePoints.add(scheduleDateRange.getEndDate());

		activeTeamMembers = team.stream()
				.map(TeamMembership::getRecipient)
				.filter(r -> RecipientCategory.PERSON.equals(r.getCategory()))
				.map(Person.class::cast)
				.filter(Person::isActive)
				.collect(Collectors.toSet());

	}


	public EffectiveCoverageGapBuilder build() {
		result = new LinkedList<>();
		// Without this check, containsAll on an empty set would be true and every point would
		// report a gap; an empty team yields no gaps instead.
		if (activeTeamMembers.isEmpty()) return this;

		List<Boolean> isGapObservedAt = new LinkedList<>();
		for (Date testDatePoint : testDatePoints) {
			isGapObservedAt.add(computeEffectiveCoverageGapAt(testDatePoint));
		}

		// If no point is a gap, the sweep is skipped and the result stays empty.
		boolean containGap = isGapObservedAt.stream().reduce(false, (b1, b2) -> b1 || b2);
		if (!containGap) return this;

		Date[] testDatePointsArray = testDatePoints.toArray(new Date[testDatePoints.size()]);

		int counter = 0;
		int anchor = 0;
		boolean current = isGapObservedAt.get(anchor);

		// counter represents the end of the series if there is a shift or the end of array
		while (counter < isGapObservedAt.size() - 2) {
			counter++;

			boolean next = isGapObservedAt.get(counter);

			if (current != next) {
				if (current) {
					result.add(new DateRangeImpl(testDatePointsArray[anchor], testDatePointsArray[counter]));
				}
				// Advance search
				anchor = counter;
				current = next;
			}
		}
		// The last period correspond to one open series
		boolean isLastOneASlotGap = isGapObservedAt.get(isGapObservedAt.size() - 2);
		if (isLastOneASlotGap) {
			result.add(new DateRangeImpl(testDatePointsArray[anchor],
					testDatePointsArray[isGapObservedAt.size() - 1]));
		}

		return this;
	}


	public List<DateRange> getResult() {
		return result;
	}

	/**
	 * A point is a gap when the effective vacationers include every active member. The seeds are
	 * the vacationers of vacancies active at the date and the inactive replacement persons of
	 * active replacements; each seed expands to everyone whose replacements lead to it. Example:
	 * A→B and B→C are active plus a vacancy for C, so seed C expands to {C, B, A} and an active
	 * team of A, B and C is in a gap.
	 */
	protected boolean computeEffectiveCoverageGapAt(Date date) {

		Stream<Person> allDirectVacationers = vacancies.stream()
				.filter(r -> r.getReplacementPeriod().getStartDate().compareTo(date) <= 0
						&& r.getReplacementPeriod().getEndDate().compareTo(date) > 0)
				.map(VacationReplacement::getVacationer);

		// An active replacement that points to an inactive person marks that person as unavailable
		// at this date.
		Stream<Person> inactiveReplacementPersons = replacements.stream()
				.filter(r -> r.getReplacementPeriod().getStartDate().compareTo(date) <= 0
						&& r.getReplacementPeriod().getEndDate().compareTo(date) > 0)
				.map(VacationReplacement::getReplacement)
				.filter(p -> !p.isActive());

		Set<Person> effectiveVacationers = Stream.concat(allDirectVacationers, inactiveReplacementPersons)
				.distinct()
				.map(initialVacationer ->
						computeVacationersAt(initialVacationer, date, this.replacements))
				.flatMap(Set::stream)
				.map(Person.class::cast)
				.collect(Collectors.toSet());

		return effectiveVacationers.containsAll(this.activeTeamMembers);
	}


	protected Set<Recipient> computeVacationersAt(Recipient replacementPerson, Date date,
												  Set<VacationReplacement> sourceReplacements) {

		// The walk works on a copy, so the caller's set is left unchanged.
		Set<VacationReplacement> sourceReplacementCopy = new HashSet<>(sourceReplacements);
		Set<Recipient> vacationerAccumulator = new HashSet<>();
		return computeVacationersAt(replacementPerson, date, sourceReplacementCopy, vacationerAccumulator);
	}

	/**
	 * Walks backwards along the replacements, depth first. It adds the person, then, for each
	 * active entry whose replacement is this person, recurses on that entry's vacationer with a
	 * copy that lacks the entry. Removing the entry stops cycles; each branch has its own copy, so
	 * one entry may be used again on another branch. All branches gather into the shared
	 * accumulator.
	 */
	private Set<Recipient> computeVacationersAt(Recipient replacementPerson, Date date,
												Set<VacationReplacement> sourceReplacements,
												Set<Recipient> accumulator) {
		accumulator.add(replacementPerson);
		sourceReplacements.stream()
				.filter(r -> r.getReplacement().equals(replacementPerson))
				.filter(r -> r.getReplacementPeriod().getStartDate().compareTo(date) <= 0
						&& r.getReplacementPeriod().getEndDate().compareTo(date) > 0)
				.distinct()
				.forEach(vacationReplacement -> {
					// A copy is made instead of removing the entry from sourceReplacements, which
					// the enclosing stream is still iterating.
					Set<VacationReplacement> updatedSourceReplacement = new HashSet<>(sourceReplacements);
					updatedSourceReplacement.remove(vacationReplacement);
					computeVacationersAt(vacationReplacement.getVacationer(), date,
							updatedSourceReplacement, accumulator);
				});
		return accumulator;
	}
}
