/*
 * Holds one temporary replacement: a date range, the person being replaced and an optional group,
 * where no group means the replacement applies everywhere. Instances come only from create or
 * createReplacements, which read a VacationReplacement. The isApplicableReplacement overloads
 * decide whether a replacement covers a given group and person, and getReplacingRanges gathers the
 * dates of the matching ones.
 */
package com.quabelor.reb.services.user;

import com.google.common.base.Preconditions;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Replacement: Represents the temporary replacement status of a user during time range for a specific
 * group or globally.
 */
class Replacement {
    /**
     * Starts as the object returned by the vacation replacement; amendDates swaps in a new range
     * rather than changing that object.
     */
    private DateRange dates;
    private Group group;
    private Person personBeingReplaced;

    private Replacement(){ //use create instead
    }

    public void amendDates(Date rStart, Date rEnd) {
        Preconditions.checkNotNull(rStart);
        Preconditions.checkNotNull(rEnd);
        dates = new DateRangeImpl(rStart, rEnd);
    }

    public void overrideGroup(Group newGroup) {
        Preconditions.checkNotNull(newGroup);
        this.group = newGroup;
    }

    public DateRange getDates() {
        return dates;
    }

    public Person getPersonBeingReplaced() {
        return personBeingReplaced;
    }

    public Group getGroup(){
        return group;
    }

    public static Replacement create(VacationReplacement vr){
        Replacement result = new Replacement();

        result.dates = vr.getReplacementPeriod();
        result.personBeingReplaced = vr.getVacationer();

        // Only coverage-scoped vacation replacements get a group; any other kind stays global.
        if (vr instanceof CoverageVacationReplacement) {
            CoverageVacationReplacement coverageVacationReplacement = (CoverageVacationReplacement) vr;
            result.group = coverageVacationReplacement.getCoverage();
        }

        return result;
    }

    public static Set<Replacement> createReplacements(Set<VacationReplacement> allVacationReplacements){
        // Backed by equals and hashCode below, so replacements with equal dates, group and person
        // are stored once.
        Set<Replacement> result = new HashSet<>(allVacationReplacements.size());
        for(VacationReplacement vr : allVacationReplacements){
            result.add(create(vr));
        }
        return result;
    }

    public static List<DateRange> getReplacingRanges(Group group,
                                               Set<Replacement> targetReplacements, Person personBeingReplaced) {
        // A sorted set both orders the ranges and drops ones that compare as equal, so two
        // replacements with the same dates yield one entry.
        SortedSet<DateRange> applicableReplacements = new TreeSet<>();
        for (Replacement targetReplacement : targetReplacements) {
            if (targetReplacement.isApplicableReplacement(group, personBeingReplaced)) {
                applicableReplacements.add(targetReplacement.getDates());
            }
        }

        return new ArrayList<>(applicableReplacements);
    }

    /**
     * Returns true as soon as any group matches; an empty collection gives false, even for a
     * global replacement.
     */
    public boolean isApplicableReplacement(Collection<Group> groups) {
        for (Group group : groups) {
            if (isApplicableReplacement(group)) {
                return true;
            }
        }
        return false;
    }

    public boolean isApplicableReplacement(Group group, Person personBeingReplaced) {
        // Even a global replacement applies only to the person it was created for.
        return isApplicableReplacement(group) && this.personBeingReplaced.equals(personBeingReplaced);
    }

    public boolean isApplicableReplacement(Group group) {
        // A global replacement matches every group, and a null group argument matches every
        // replacement; otherwise the stored group must equal the argument.
        return (isGlobalReplacement()) ? true : (group == null) ? true : group.equals(this.group);
    }

    public boolean isScopeNarrowed(Group group) {
        // True only for a global replacement asked about a specific, non-null group.
        return isGlobalReplacement() && group != null;
    }

    public boolean isGlobalReplacement() {
        return group == null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(isGlobalReplacement() ? "GLOBAL" : group.getDisplayName());
        builder.append(" :: ");
        builder.append(personBeingReplaced.getDisplayName());
        builder.append(" :: ");
        builder.append(dates.toString());
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; both results change
        // if amendDates or overrideGroup is called.
        return Arrays.hashCode(new Object[]{dates, group, personBeingReplaced});
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof Replacement)) {
            return false;
        }

        final Replacement that = (Replacement) o;

        if (Objects.equals(dates, that.dates) && Objects.equals(group, that.group) &&
                Objects.equals(personBeingReplaced, that.personBeingReplaced)) {
            return true;
        }

        return false;
    }

}
