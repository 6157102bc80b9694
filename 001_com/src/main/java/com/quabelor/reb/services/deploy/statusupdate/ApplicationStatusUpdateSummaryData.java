/*
 * Holds a fixed snapshot of the counts for one application status update: users, responded,
 * delivered, pending and failed, plus a map from a response label to its count. All values are set
 * once through the six-argument constructor, which the no-argument constructor also uses with
 * zeros and an empty map. The getters read the fields back, and convertResponseToList turns the
 * response map into a list of key/count pairs.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Data object containing status update summary data for an application status update.
 *
 */
public class ApplicationStatusUpdateSummaryData {

    // ---------------------------------------------------------------------------------
    // Private Fields
    // ---------------------------------------------------------------------------------
    
    private final long userCount;
    private final long respondedCount;
    private final long deliveredCount;
    private final long pendingCount;
    private final long failedCount;
    /**
     * The reference is final and starts empty; the constructor copies the caller's entries into
     * it, so later changes to the caller's map do not show here, while getResponseCounts hands out
     * this same map.
     */
    private final Map<String, Long> responseCounts = new HashMap<String, Long>();

    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    // Instance methods
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////

    public ApplicationStatusUpdateSummaryData() {
        // Every count is zero and the response map stays empty, so a summary built this way reads
        // as an update with no users.
        this(0,0,0,0,0,Collections.<String, Long> emptyMap());
    }
    
    /**
     * Constructor.
     * 
     * @param userCount
     * @param respondedCount
     * @param deliveredCount
     * @param pendingCount
     * @param failedCount
     * @param responseCounts
     */
    public ApplicationStatusUpdateSummaryData(long userCount, long respondedCount, long deliveredCount, long pendingCount,
            long failedCount, Map<String, Long> responseCounts) {
        this.userCount = userCount;
        this.respondedCount = respondedCount;
        this.deliveredCount = deliveredCount;
        this.pendingCount = pendingCount;
        this.failedCount = failedCount;
        // putAll copies the entries one by one; a null argument makes HashMap.putAll throw
        // NullPointerException, so callers with no responses should pass an empty map, as the
        // no-argument constructor does.
        this.responseCounts.putAll(responseCounts);
    }
    

    @Override
    public String toString() {
        // Only the five counts are printed; the per-response map is left out of this text.
        return "\nApplicationStatusUpdateSummaryData: \n" +
                "userCount: " + userCount + "\n" +
                "pendingCount: " + pendingCount + "\n" +
                "deliveredCount: " + deliveredCount + "\n" +
                "respondedCount: " + respondedCount + "\n" +
                "failedCount: " + failedCount + "\n";
    }

    /**
     * @return the userCount
     */
    public Long getUserCount() {
        // The primitive field is boxed on return, so this getter never yields null even though its
        // type allows it.
        return userCount;
    }

    /**
     * @return the pendingCount
     */
    public long getPendingCount() {
        return pendingCount;
    }

    /**
     * @return the deliveredCount
     */
    public long getDeliveredCount() {
        return deliveredCount;
    }

    /**
     * @return the respondedCount
     */
    public long getRespondedCount() {
        return respondedCount;
    }

    /**
     * @return the failedCount
     */
    public long getFailedCount() {
        return failedCount;
    }

    /**
     * @return the responseCounts
     */
    public Map<String, Long> getResponseCounts() {
        return responseCounts;
    }
    
    /**
     * Each map entry becomes an ImmutablePair of label and count, e.g. {yes=3, no=1} gives
     * [(yes,3), (no,1)]. The list follows HashMap iteration order, which is unspecified, and it is
     * empty when there are no responses. The cast lets the stream's element type match the
     * wildcard list type.
     */
    public List<Pair<String, ?>> convertResponseToList() {
        Function<Map.Entry<String, Long>, Pair<String, ?>> f =
            e -> (Pair<String, ?>)new ImmutablePair<String, Long>(e.getKey(), e.getValue());

        return getResponseCounts().entrySet().stream().map(f).collect(Collectors.toList());
    }
    
}
