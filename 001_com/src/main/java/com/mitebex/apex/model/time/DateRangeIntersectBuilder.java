package com.mitebex.apex.model.time;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.model.Recipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds the list of sub-ranges in which another recipient stands in for the primary owner, either
 * directly or through a chain of replacements. Add ranges first, then call build.
 */
public class DateRangeIntersectBuilder {

    private DateRangeIntersect primaryIntersect;
    // these are non-merged raw date intersects
    // contains non-flattened intervals
    private Set<DateRangeIntersect> rawIntersects;
    // this is computed based off the non-flattened intervals
    private TreeSet<Date> testDateDatePoints;
    // the list of owners that we must consider
    private Set<Recipient> testCandidates;

    /**
     * Stays null until the first build call. After that, later build calls return this same list,
     * even if more intersects were added in between.
     */
    private List<DateRangeIntersect> result = null;

    public DateRangeIntersectBuilder(Date startDate, Date endDate, Recipient primaryOwner) {
        primaryIntersect = new DateRangeIntersect(startDate, endDate, primaryOwner);
        testDateDatePoints = new TreeSet<Date>();
        testCandidates = new HashSet<Recipient>();
        rawIntersects = new HashSet<DateRangeIntersect>();
    }

    public DateRangeIntersectBuilder addDateRangeIntersect(Date startDate, Date endDate, Recipient owner, Recipient replacing) {

        // do some validation
        boolean isValid = true;
        // An intersect is rejected if it has no owner or no replaced recipient, or if someone
        // would replace themselves.
        if (owner == null || replacing == null || owner.equals(replacing)) {
            isValid = false;
        }

        // The range must be non-empty with start strictly before end. It must also overlap the
        // primary range by more than a single touching instant.
        if (startDate != null && endDate != null && startDate.before(endDate) && !startDate.equals(endDate)) {

            if (primaryIntersect.getStartDate().after(endDate) || primaryIntersect.getStartDate().equals(endDate)) {
                isValid = false;
            }
            if (primaryIntersect.getEndDate().before(startDate) || primaryIntersect.getEndDate().equals(startDate)) {
                isValid = false;
            }
        }
        else {
            isValid = false;
        }

        // The primary owner can never be the one substituting, which stops a chain from looping
        // back to the root.
        if (owner != null && owner.equals(primaryIntersect.getOwner())) {
            isValid = false;
        }

        // add the intersects if valid
        if (isValid) {

            // Clips the range to the primary range. For example, 1st–10th against a primary of
            // 5th–20th is stored as 5th–10th.
            if (primaryIntersect.getStartDate().after(startDate)) {
                startDate = primaryIntersect.getStartDate();
            }

            if (primaryIntersect.getEndDate().before(endDate)) {
                endDate = primaryIntersect.getEndDate();
            }

            DateRangeIntersect newIntersect = new DateRangeIntersect(startDate, endDate, owner, replacing);
            // This must happen after the clip, so ranges for the same owner/replacing pair are
            // merged on their clipped bounds.
            mergeIntoRawIntersects(newIntersect);

            // update the testDateDatePoints
            testDateDatePoints.add(startDate);
            // Every clipped start and end becomes a boundary where build checks who owns that
            // instant.
            testDateDatePoints.add(endDate);

            // compute the testCandidates
            testCandidates.add(owner);
        }

        return this;
    }

    /**
     * Runs reachability filtering, then boundary resolution, then reassembly into ranges. The
     * order matters: split points must only come from intersects that link back to the primary
     * owner.
     */
    public List<DateRangeIntersect> build() {
        if (result == null) {

            // perform graph analysis
            this.filterUnreachableRawIntersects();
            // compute the split intervals per test date
            TreeMap<Date, Set<SplitInterval>> splitIntervals = new TreeMap<Date, Set<SplitInterval>>();
            for (Date testDate : testDateDatePoints) {
                // Each test date is resolved starting from the primary owner, walking down the
                // chain of replacements.
                computeSplitInterval(testDate, primaryIntersect.getOwner(), splitIntervals);
            }
            result = transformSplitIntervals(splitIntervals);

            // sort by start date, then end date
            Collections.sort(result, (o1, o2) -> {
                int result1 = o1.getStartDate().compareTo(o2.getStartDate());
                if (result1 == 0) {
                    result1 = o1.getEndDate().compareTo(o2.getEndDate());
                }
                return result1;
            });
        }
        return result;
    }

    /**
     * Merges the new intersect with existing ones that have the same owner and replacing pair.
     * Overlapping ranges collapse into one. The set therefore holds at most one range per
     * overlapping run for each pair.
     */
    protected void mergeIntoRawIntersects(DateRangeIntersect newIntersect) {

        // find the matching date range intersect, ie date range intersect
        // that are for the same owner/replacement
        List<DateRangeIntersect> matchingIntersects = new ArrayList<DateRangeIntersect>();
        Iterator<DateRangeIntersect> rawIterator = rawIntersects.iterator();
        while (rawIterator.hasNext()) {
            DateRangeIntersect intersect = rawIterator.next();
            if (intersect.sameOwner(newIntersect) && intersect.sameReplacement(newIntersect)) {
                // we found a matching date range, keep track for later
                // processing
                matchingIntersects.add(intersect);
                // we will re-add the new list back to master raw
                rawIterator.remove();
            }
        }

        // now add the new intersect to the list of matching candidates
        matchingIntersects.add(newIntersect);

        // sort by start date, then end date
        Collections.sort(matchingIntersects, (o1, o2) -> {
            int result1 = o1.getStartDate().compareTo(o2.getStartDate());
            if (result1 == 0) {
                result1 = o1.getEndDate().compareTo(o2.getEndDate());
            }
            return result1;
        });

        // now process the list of matching intersects for overlaps
        Iterator<DateRangeIntersect> matchingIterator = matchingIntersects.iterator();
        // Always safe, since the new intersect was added just above, so the list is never empty.
        DateRangeIntersect current = matchingIterator.next();
        while (matchingIterator.hasNext()) {
            DateRangeIntersect next = matchingIterator.next();
            // if the current overlaps with next, merge then
            // removed next
            if (current.overlaps(next)) {
                // Since the list is sorted by start, only the end can grow. A range fully inside
                // current is simply dropped.
                if (next.getEndDate().after(current.getEndDate())) {
                    // Current is changed in place. It may be an object already in rawIntersects,
                    // which is fine because it was removed from the set above before being
                    // changed.
                    current.setEndDate(next.getEndDate());
                }
                matchingIterator.remove();
            }
            else {
                current = next;
            }
        }

        // store back into the main raw list
        rawIntersects.addAll(matchingIntersects);
    }

    /**
     * Keeps only the pieces of intersects that can be reached from the primary owner by a chain of
     * replacements. Each piece is cut down to the time its replaced recipient is itself covered.
     * Anything unreachable is discarded.
     */
    protected void filterUnreachableRawIntersects() {

        // this will hold our result
        Set<DateRangeIntersect> result = new HashSet<DateRangeIntersect>();

        // this set will keep track of the candidates we are considering
        Set<DateRangeIntersect> candidates = new HashSet<DateRangeIntersect>();
        candidates.addAll(rawIntersects);

        // stores the accepted intersect
        Set<DateRangeIntersect> accessibleSet = new HashSet<DateRangeIntersect>();
        accessibleSet.add(primaryIntersect);

        boolean isFound = true;
        // Works level by level, breadth first. It stops when candidates run out or when a pass
        // links no new candidate.
        while (!candidates.isEmpty() && isFound) {

            Set<DateRangeIntersect> newAccessibleSet = new HashSet<DateRangeIntersect>();
            isFound = false;

            // we process by looping thru our accessibleSet and see
            // if there's any match with the next set of accessibleSet
            Iterator<DateRangeIntersect> candidateIterator = candidates.iterator();
            while (candidateIterator.hasNext()) {

                DateRangeIntersect candidateIntersect = candidateIterator.next();
                // this are booked intersect but need to be scanned for
                // backward link accessibility
                Collection<DateRangeIntersectBuilder.DateRangeIntersect> remainingCandidates = new LinkedList<DateRangeIntersectBuilder.DateRangeIntersect>();
                for (DateRangeIntersect accessible : accessibleSet) {

                    // first we try to verify if any of the remaining candidates
                    // are substitutions, if there are none, this indicates that
                    // the search expansion has stopped and this list is now
                    // unreachable
                    if (remainingCandidates.size() > 0) {
                        Iterator<DateRangeIntersect> remainingCandidateIter = remainingCandidates.iterator();
                        while (remainingCandidateIter.hasNext()) {
                            DateRangeIntersect remainingCandidate = remainingCandidateIter.next();
                            // Leftover pieces may still link to a different accessible range at
                            // the same level. Each piece that links is accepted only for its
                            // overlap.
                            if (remainingCandidate.getReplacing().equals(accessible.getOwner()) && accessible.overlaps(remainingCandidate)) {
                                // we found backward link to something already
                                // accepted
                                // keep only the intersection of the target and
                                // the accessible
                                DateRangeIntersect driCandidate = new DateRangeIntersect(accessible.intersection(remainingCandidate), remainingCandidate.getOwner(), remainingCandidate.getReplacing());
                                newAccessibleSet.add(driCandidate);
                                remainingCandidateIter.remove();
                            }
                        }
                    }
                    else {
                        // This branch runs only until the candidate first links. After that, its
                        // uncovered parts are handled by the leftover branch above.
                        if (candidateIntersect.getReplacing().equals(accessible.getOwner()) && accessible.overlaps(candidateIntersect)) {
                            // we found backward link to something already
                            // accepted
                            // keep only the intersection of the target and
                            // the accessible
                            DateRangeIntersect driCandidate = new DateRangeIntersect(accessible.intersection(candidateIntersect), candidateIntersect.getOwner(), candidateIntersect.getReplacing());
                            newAccessibleSet.add(driCandidate);
                            // set aside the parts not covered by the accessible
                            // intersect for later processing
                            remainingCandidates.addAll(toDateRangeIntersectCollection(candidateIntersect.subtract(accessible), candidateIntersect
                                                                                                                                      .getOwner(), candidateIntersect.getReplacing()));
                            // mark that something was found
                            isFound = true;
                            // A linked candidate is removed for good. Any leftover pieces that
                            // never link again are lost, not carried into later levels.
                            candidateIterator.remove();
                        }
                    }
                }
            }

            // Only the ranges accepted at this level are used to search the next level down.
            accessibleSet = newAccessibleSet;

            // accepts the result
            result.addAll(accessibleSet);
        }

        // From here on, rawIntersects holds clipped and reachable pieces, not the ranges as they
        // were added.
        rawIntersects = result;
    }

    /**
     * Records, for one instant, the SplitIntervals of the chain of replacements below owner.
     * Returns true if some recipient substitutes for owner at that instant.
     */
    protected boolean computeSplitInterval(Date testPoint, Recipient owner, TreeMap<Date, Set<SplitInterval>> splitIntervals) {

        boolean replacementFound = false;

        if (!splitIntervals.containsKey(testPoint)) {
            splitIntervals.put(testPoint, new HashSet<SplitInterval>());
        }

        for (DateRangeIntersect intersect : rawIntersects) {

            // given the test date, is there a raw intersect that include this
            // date, and where the replacing is the target owner ?
            // this is so that we can determine which owner "owns" this date
            // a candidate should have startDate before this testDate
            // and it's endDate should be >= than this testDate so any
            // "shadow" intersect before is discarded
            // a candidate should have it's replacing same as target owner
            if (intersect.includes(testPoint) && intersect.getReplacing().equals(owner)) {

                // check if recursing is required
                replacementFound = computeSplitInterval(testPoint, intersect.getOwner(), splitIntervals);
                if (replacementFound) {
                    SplitInterval newSplitInterval = new SplitInterval(testPoint, intersect.getOwner(), intersect.getReplacing(), true);
                    splitIntervals.get(testPoint).add(newSplitInterval);

                }
                else {

                    // figure if adding this testPoint as right or left
                    boolean isRight = intersect.getEndDate().equals(testPoint);
                    SplitInterval newSplitInterval = new SplitInterval(testPoint, intersect.getOwner(), intersect.getReplacing(), isRight);
                    splitIntervals.get(testPoint).add(newSplitInterval);
                    if (!isRight) {

                        // if this is left intersect, then the replacementFound
                        // is now true
                        replacementFound = true;
                    }
                }

            }
        }

        return replacementFound;
    }

    /**
     * Pairs the left and right boundaries of each recipient into ranges, walking the test dates in
     * order. Every resulting range is reported as replacing the primary owner, whatever its direct
     * replaced recipient was.
     */
    protected List<DateRangeIntersect> transformSplitIntervals(TreeMap<Date, Set<SplitInterval>> splitIntervalMap) {

        List<DateRangeIntersect> result = new LinkedList<DateRangeIntersect>();

        for (Recipient testCandidate : testCandidates) {

            // navigate thru all the test dates that serves the owner
            Date left = null;
            for (Date testDate : splitIntervalMap.navigableKeySet()) {

                // the set of split points for a test date
                Set<SplitInterval> splitIntervals = splitIntervalMap.get(testDate);

                // contains information if a testCandidate is left/right match
                boolean leftFound = false;
                boolean leftReplaced = false;
                boolean rightFound = false;
                boolean rightReplaced = false;

                // scan the splitIntervals, looking for owner and replacement
                for (SplitInterval s : splitIntervals) {
                    if (s.getOwner().equals(testCandidate)) {
                        if (s.isRight) {
                            rightFound = true;
                        }
                        else {
                            leftFound = true;
                        }
                    }
                    else if (s.getReplacing().equals(testCandidate)) {
                        // if replacing on right, it means the owner is
                        // a left or presence
                        if (s.isRight) {
                            rightReplaced = true;
                        }
                        else {
                            leftReplaced = true;
                        }
                    }
                }

                if (leftFound) {
                    // An open left is kept until a right closes it. A left where the candidate is
                    // itself being replaced does not start a range.
                    if (left == null && !leftReplaced) {
                        left = testDate;
                    }
                }
                else if (rightFound) {
                    if (left != null) {
                        result.add(new DateRangeIntersect(left, testDate, testCandidate, primaryIntersect.getOwner()));
                    }
                    // A right with no open left produces nothing, but still resets the state.
                    left = null;
                }
            }
        }

        return result;
    }

    /**
     * A null source yields an empty collection.
     */
    protected Collection<DateRangeIntersect> toDateRangeIntersectCollection(Collection<DateRange> source, Recipient owner, Recipient replacing) {
        Collection<DateRangeIntersect> result = new ArrayList<DateRangeIntersect>();
        // loop thru and wrap the main record
        if (source != null) {
            for (DateRange r : source) {
                DateRangeIntersect item = new DateRangeIntersect(r, owner, replacing);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * One boundary at a test date: owner substitutes for replacing, and the substitution either
     * ends here (right) or starts or continues (left).
     */
    protected class SplitInterval {
        private Date value;
        private Recipient owner;
        private Recipient replacing;
        private boolean isRight;

        public SplitInterval(Date value, Recipient owner, Recipient replacing, boolean isRight) {
            this.value = value;
            this.owner = owner;
            this.replacing = replacing;
            this.isRight = isRight;
        }

        public Date getValue() {
            return value;
        }

        public void setValue(Date value) {
            this.value = value;
        }

        public Recipient getOwner() {
            return owner;
        }

        public void setOwner(Recipient owner) {
            this.owner = owner;
        }

        public Recipient getReplacing() {
            return replacing;
        }

        public void setReplacing(Recipient replacing) {
            this.replacing = replacing;
        }

        public boolean isRight() {
            return isRight;
        }

        public void setIsRight(boolean isRight) {
            this.isRight = isRight;
        }

    }

    /**
     * This wraps the Date Range record to allow keeping track of the original
     * Date Range definition, as well as to allow tracking of substitution
     * states, like which recipient substitutes who.
     */
    public static class DateRangeIntersect extends DateRangeImpl {

        private static final long serialVersionUID = 1L;

        private boolean isPrimary;
        private Recipient owner;
        private Recipient replacing;

        /**
         * Only this constructor marks the intersect as primary, and it leaves replacing null.
         */
        public DateRangeIntersect(Date startDate, Date endDate, Recipient owner) {
            this(startDate, endDate, owner, null);
            isPrimary = true;
        }

        public DateRangeIntersect(Date startDate, Date endDate, Recipient owner, Recipient replacing) {
            this.setStartDate(startDate);
            this.setEndDate(endDate);
            this.owner = owner;
            this.replacing = replacing;
        }

        public DateRangeIntersect(DateRange dateRange, Recipient owner, Recipient replacing) {
            this(dateRange.getStartDate(), dateRange.getEndDate(), owner, replacing);
        }

        public boolean sameOwner(DateRangeIntersect target) {
            return this.getOwner().equals(target.getOwner());
        }

        public boolean sameReplacement(DateRangeIntersect target) {
            return this.getReplacing().equals(target.getReplacing());
        }

        public boolean isPrimary() {
            return isPrimary;
        }

        public void setIsPrimary(boolean isPrimary) {
            this.isPrimary = isPrimary;
        }

        public Recipient getOwner() {
            return owner;
        }

        public void setOwner(Recipient owner) {
            this.owner = owner;
        }

        public Recipient getReplacing() {
            return replacing;
        }

        public void setReplacing(Recipient replacing) {
            this.replacing = replacing;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // isPrimary, owner and replacing take part in equality. An object must therefore not
            // be changed while it is held in a hash set.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            DateRangeIntersect that = (DateRangeIntersect) o;
            return Objects.equals(isPrimary, that.isPrimary) && Objects.equals(owner, that.owner) && Objects.equals(replacing, that.replacing);
        }

        @Override
        public int hashCode() {
            // This must stay in step with equals. Changing the dates, owner or replacing changes
            // the hash.
            return Objects.hash(super.hashCode(), isPrimary, owner, replacing);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(DateRangeIntersect.class).add("isPrimary", isPrimary).add("owner", owner != null ? owner
                                                                                                                                    .getTargetName() : null).add("replacing", replacing != null ? replacing
                                                                                                                                                                                                               .getTargetName() : null).add("range", super.toString()).toString();
        }
    }
}
