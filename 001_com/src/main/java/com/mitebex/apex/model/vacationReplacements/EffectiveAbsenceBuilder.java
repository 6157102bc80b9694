/*
 * Splits one person's absence into consecutive date ranges, each carried by a single effective
 * replacement person, found by following chains of vacation replacements and then checking for
 * vacancies. The constructor keeps the entries that overlap the absence, separates those with a
 * replacement person from vacancies, and collects sorted boundary dates. build evaluates the
 * effective person at each boundary and merges runs of equal results into EffectiveAbsence ranges.
 * getResult returns an empty list until build has run.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.time.DateRangeImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class EffectiveAbsenceBuilder {
	/**
	 * Immutable empty list until build replaces it with a fresh LinkedList.
	 */
	private List<EffectiveAbsence> result = Collections.emptyList();

	/**
	 * Holds the absence dates and the vacationer, with the vacationer also set as its own
	 * replacement person.
	 */
	private EffectiveAbsence primaryAbsence;

	private Set<VacationReplacement> replacements;

	private Set<VacationReplacement> vacancies;

	/**
	 * Sorted, duplicate-free boundary dates. Between two neighbouring points no entry starts or
	 * ends, so the effective person is the same throughout.
	 */
	private TreeSet<Date> testDatePoints;

	/**
	 * Constructs an EffectiveAbsenceBuilder from users minimal data.
	 * @param startDate  absence start date
	 * @param endDate    absence end date
	 * @param primaryVacationer the person going to vacation
	 * @param vacationReplacements collection of all {@link VacationReplacement}s
	 *                             that is {@link VacationReplacementUtil#isNotVacancy(VacationReplacement) replacement}
	 *                             or {@link VacationReplacementUtil#isVacancy(VacationReplacement) vacancy}
	 */
	public EffectiveAbsenceBuilder(Date startDate, Date endDate,
								   Recipient primaryVacationer,
								   List<VacationReplacement> vacationReplacements) {

		primaryAbsence = new EffectiveAbsence(startDate, endDate, primaryVacationer);

		// Entries whose intersection with the absence is an instant are dropped from both the
		// replacement and the vacancy sets.
		Set<VacationReplacement> applicables = vacationReplacements.stream()
				.filter(v -> !v.getReplacementPeriod().intersection(primaryAbsence).isInstant())
				.collect(Collectors.toSet());

		replacements = applicables.stream().filter(VacationReplacementUtil::isNotVacancy).collect(Collectors.toSet());
		vacancies = applicables.stream().filter(VacationReplacementUtil::isVacancy).collect(Collectors.toSet());

		// Boundaries come from every entry passed in, not only the applicable ones, and only those
		// inside [startDate, endDate] inclusive are kept. An extra point where nothing changes
		// adds no range, because build only closes a range when the person changes.
		testDatePoints = vacationReplacements.stream()
				.map(VacationReplacement::getReplacementPeriod)
				.map(period -> Arrays.asList(period.getStartDate(), period.getEndDate()))
				.flatMap(List::stream)
				.filter(date -> date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0)
				.collect(Collectors.toCollection(TreeSet::new));

		// The absence ends are added so the ranges start and end at the absence bounds; TreeSet
		// drops duplicates. Example: an absence 1..10 with one entry 3..6 gives the points {1, 3,
		// 6, 10}.
		testDatePoints.add(startDate);
		testDatePoints.add(endDate);
	}

	/**
	 * Sweeps the points in order and closes a range each time the effective person changes.
	 * Example: A is replaced by B over 3..6, so the points {1, 3, 6, 10} observe A, B, A, A and
	 * the result is [1,3] A, [3,6] B, [6,10] A. Calling build again recomputes a new list.
	 */
	public EffectiveAbsenceBuilder build(){
		result = new LinkedList<>();

		// calculate replacePerson for each testPoint
		List<Recipient> replacementPersonObservedAt = new LinkedList<>();
		for (Date testDatePoint : testDatePoints) {
			replacementPersonObservedAt
					.add(computeEffectiveAbsenceAt(primaryAbsence.getVacationer(), testDatePoint));
		}

		Date[] testDatePointsArray = testDatePoints.toArray(new Date[testDatePoints.size()]);

		int counter = 0;
		int anchor = 0;
		Recipient current = replacementPersonObservedAt.get(anchor);

		// counter represents the end of the series waiting for a change or the end of array
		while (counter < replacementPersonObservedAt.size() -2) {
			counter++;

			Recipient next = replacementPersonObservedAt.get(counter);
			// null means a vacancy; the comparison is null-safe, so two vacancy points in a row
			// count as unchanged.
			boolean changed = next == null? current != null: !next.equals(current);

			if (changed) {
				// The closed range runs from the anchor to the first point of the new run, so
				// consecutive ranges share a boundary date.
				EffectiveAbsence effectiveAbsence = new EffectiveAbsence(testDatePointsArray[anchor],
						testDatePointsArray[counter], current, this.primaryAbsence.getVacationer());
				result.add(effectiveAbsence);
				// Advance search
				anchor = counter;
				current = next;
			}
		}
		// the last period correspond to one open series
		EffectiveAbsence effectiveAbsence = new EffectiveAbsence(testDatePointsArray[anchor],
				testDatePointsArray[replacementPersonObservedAt.size() - 1], current, this.primaryAbsence.getVacationer());
		result.add(effectiveAbsence);

		return this;
	}

	public List<EffectiveAbsence> getResult() {
		return result;
	}

	/**
	 * The replacement chain is resolved first; only its final person is then checked for a vacancy
	 * covering the date, which turns the result into null.
	 */
	protected Recipient computeEffectiveAbsenceAt(Recipient vacationer, Date date) {

		return computeEffectiveVacancyAt(computeEffectiveReplacementAt(vacationer, date), date);
	}


	protected Recipient computeEffectiveReplacementAt(Recipient vacationer, Date date) {

		// Works on a copy because the recursion removes each entry it uses, and the shared set
		// must stay intact for the later test points.
		Set<VacationReplacement> replacementsCopy = new HashSet<>(this.replacements);
		return computeEffectiveReplacementAt(vacationer, date, replacementsCopy);
	}


	protected Recipient computeEffectiveReplacementAt(Recipient vacationer, Date date,
													  Set<VacationReplacement> sourceReplacements) {

		// An entry matches when its vacationer is the current person and its period contains the
		// date, with an inclusive start and an exclusive end. If several entries match, findAny
		// picks one in no defined order.
		Optional<VacationReplacement> candidateOptional = sourceReplacements.stream()
				.filter(r -> r.getVacationer().equals(vacationer))
				.filter(r -> r.getReplacementPeriod().getStartDate().compareTo(date) <= 0
						&& r.getReplacementPeriod().getEndDate().compareTo(date) > 0)
				.findAny();

		if (candidateOptional.isPresent()) {
			VacationReplacement candidate = candidateOptional.get();
			// Removing the used entry shrinks the set at each step, so the recursion ends even
			// with cycles. With A→B and B→A both active, A goes to B, B goes back to A, and A is
			// returned because no entry is left.
			sourceReplacements.remove(candidate);
			return computeEffectiveReplacementAt(candidate.getReplacement(), date, sourceReplacements);
		}
		return vacationer;
	}


	protected Recipient computeEffectiveVacancyAt(Recipient vacationer, Date date) {
		Optional<VacationReplacement> candidateOptional = vacancies.stream()
				.filter(r -> r.getVacationer().equals(vacationer))
				.filter(r -> r.getReplacementPeriod().getStartDate().compareTo(date) <= 0
						&& r.getReplacementPeriod().getEndDate().compareTo(date) > 0)
				.findAny();

		// Only the end of the chain is checked for a vacancy, not the persons passed through on
		// the way.
		return candidateOptional.isPresent()? null: vacationer;
	}


	/**
	 * An <b>Effective Absence</b> is a date range during which the absence of the
	 * <code>vacationer</code> is effectively carried by the same <code>replacementPerson</code>,
	 * resolved through the chain of {@link VacationReplacement}s.
	 * The <code>replacementPerson</code> is <code>null</code> when the range ends in a vacancy.
	 */
	public static class EffectiveAbsence extends DateRangeImpl {
		private static final long serialVersionUID = 1L;

		private Recipient replacementPerson;

		private Recipient vacationer;

		/**
		 * Used for the whole absence, with the vacationer standing in for themselves.
		 */
		public EffectiveAbsence(Date startDate, Date endDate, Recipient vacationer) {
			this(startDate, endDate, vacationer, vacationer);
		}

		public EffectiveAbsence(Date startDate, Date endDate,
								Recipient replacementPerson, Recipient vacationer) {

			setStartDate(startDate);
			setEndDate(endDate);
			this.replacementPerson = replacementPerson;
			this.vacationer = vacationer;
		}

		public Recipient getReplacementPerson() {
			return replacementPerson;
		}

		public void setReplacementPerson(Recipient replacementPerson) {
			this.replacementPerson = replacementPerson;
		}

		public Recipient getVacationer() {
			return vacationer;
		}

		public void setVacationer(Recipient vacationer) {
			this.vacationer = vacationer;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;
			EffectiveAbsence that = (EffectiveAbsence) o;
			return Objects.equals(replacementPerson, that.replacementPerson) && Objects.equals(vacationer, that.vacationer);
		}

		@Override
		public int hashCode() {
			// Puts 0 in place of a null replacement person. Equal objects still hash alike,
			// because equals compares the same fields.
			return Objects.hash(super.hashCode(), vacationer, replacementPerson != null? replacementPerson : 0);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(EffectiveAbsence.class)
					.add("replacementPerson", replacementPerson != null? replacementPerson.getTargetName(): null)
					.add("vacationer", vacationer != null? vacationer.getTargetName(): null)
					.add("range", super.toString())
					.toString();
		}
	}
}
