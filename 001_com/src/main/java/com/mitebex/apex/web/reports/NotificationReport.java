/*
 * Walks a notification tree, given as a map from each row to its child rows, and sorts rows into
 * person and device lists while grouping person recipient ids by delivery outcome. The constructor
 * does all the work once: buildNotificationLists starts at each non-subscription root,
 * addRecursive visits every descendant, and then the overlapping id sets are pruned so each id
 * keeps only its best outcome. findParentGroupDTNotification later searches the same map upward by
 * scanning for the row whose child list holds a given row.
 */
package com.mitebex.apex.web.reports;

import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.foundation.utility.MapNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NotificationReport {

    /**
     * Every row reached in the walk must be a key here with a non-null child list, empty for
     * leaves, or the loop in addRecursive fails.
     */
    private final Map<NotificationReportRow, List<NotificationReportRow>> notificationTree;

    private final List<NotificationReportRow> personNotificationDetails = new ArrayList<NotificationReportRow>();
    private final List<NotificationReportRow> deviceNotificationDetails = new ArrayList<NotificationReportRow>();

    private final Set<Long> pendingIds = new TreeSet<Long>();
    private final Set<Long> successOneWayIds = new TreeSet<Long>();
    private final Set<Long> successTwoWayIds = new TreeSet<Long>();
    private final Set<Long> failureIds = new TreeSet<Long>();
    private final Set<Long> notNotifiedIds = new TreeSet<Long>();

    public NotificationReport(Map<NotificationReportRow, List<NotificationReportRow>> notificationTree) {
        this.notificationTree = notificationTree;
        // The lists and sets are filled only here, so edits to the map after construction leave
        // them stale.
        buildNotificationLists(notificationTree);
    }

    public Map<NotificationReportRow, List<NotificationReportRow>> getNotificationTree() {
        return notificationTree;
    }

    private void buildNotificationLists(Map<NotificationReportRow, List<NotificationReportRow>> notificationTree) {
        List<NotificationReportRow> roots = MapNavigator.findRoots(notificationTree);

        for (NotificationReportRow root : roots) {
            // A subscription root is skipped together with its whole subtree; rows below it are
            // never visited.
            if (!root.isSubscription()) {
                addRecursive(notificationTree, root);
            }
        }

        // Ranks outcomes as two-way success, one-way success, pending, not notified, then failure,
        // and removes each id from every lower set; a recipient with one FAILED row and one
        // DELIVERED row ends up only in successOneWayIds.
        this.failureIds.removeAll(this.notNotifiedIds);
        this.failureIds.removeAll(this.pendingIds);
        this.failureIds.removeAll(this.successOneWayIds);
        this.failureIds.removeAll(this.successTwoWayIds);
        this.notNotifiedIds.removeAll(this.pendingIds);
        this.notNotifiedIds.removeAll(this.successOneWayIds);
        this.notNotifiedIds.removeAll(this.successTwoWayIds);
        this.pendingIds.removeAll(this.successOneWayIds);
        this.pendingIds.removeAll(this.successTwoWayIds);
        this.successOneWayIds.removeAll(this.successTwoWayIds);
    }

    private void addRecursive(Map<NotificationReportRow, List<NotificationReportRow>> notificationTree, NotificationReportRow row) {
        // These type checks are case-sensitive; a row of any other type, such as a team, is listed
        // nowhere, but its children are still visited.
        if (row.getRecipientType().equals("DEVICE")) {
            deviceNotificationDetails.add(row);

        } else if (row.getRecipientType().equals("PERSON")) {
            personNotificationDetails.add(row);

            DeliveryStatus status = row.getStatus();

            // A person whose status matches none of these checks is listed in
            // personNotificationDetails but added to no id set.
            if (status == DeliveryStatus.DELIVERED || status == DeliveryStatus.DEVICE_DELIVERED || status == DeliveryStatus.DEVICE_READ) {
                successOneWayIds.add(row.getRecipientId());
            }

            if (status == DeliveryStatus.RESPONDED)
                successTwoWayIds.add(row.getRecipientId());

            if (status == DeliveryStatus.NOTIFYING)
                pendingIds.add(row.getRecipientId());

            if (status == DeliveryStatus.CANCELLED || status == DeliveryStatus.HAS_REPLACEMENT || status == DeliveryStatus.NOT_DELIVERED)
                notNotifiedIds.add(row.getRecipientId());

            if (status == DeliveryStatus.FAILED) {
                failureIds.add(row.getRecipientId());
            }
        }

        // The tree must be free of cycles, since the walk recurses with no visited check.
        for (NotificationReportRow child : notificationTree.get(row))
            addRecursive(notificationTree, child);
    }

    /**
     * Searches the notificationTree for the dynamic team parent of the given row. Returns the group
     * notification above that team if there is one, else the team notification itself; returns null
     * if the immediate parent is not a team.
     *
     * @return NotificationReportRow
     */
    public NotificationReportRow findParentGroupDTNotification(NotificationReportRow personRow) {
        // Immediate parent
        NotificationReportRow parentRow = this.findParentNotificationReportRow(personRow);

        // Unlike addRecursive, this comparison ignores case.
        if (parentRow != null && RecipientCategory.TEAM.toString().equalsIgnoreCase(parentRow.getRecipientType())) {
            NotificationReportRow grandparentRow = this.findParentNotificationReportRow(parentRow);

            if (grandparentRow != null && RecipientCategory.GROUP.toString().equalsIgnoreCase(grandparentRow.getRecipientType())) {
                return grandparentRow;

            } else {
                return parentRow;
            }

        } else {
            return null;
        }
    }

    private NotificationReportRow findParentNotificationReportRow(NotificationReportRow childReportRow) {

        for (NotificationReportRow iterNotificationRow : this.getNotificationTree().keySet()) {
            // contains relies on NotificationReportRow.equals, which matches on notificationId
            // alone, and the first matching key in the map's iteration order wins; each call scans
            // every key.
            if (this.getNotificationTree().get(iterNotificationRow).contains(childReportRow)) {
                return iterNotificationRow;
            }
        }

        return null;
    }

    public List<NotificationReportRow> getPersonNotificationDetails() {
        return personNotificationDetails;
    }


    public List<NotificationReportRow> getDeviceNotificationDetails() {
        return deviceNotificationDetails;
    }

    /**
     * The getters return the live sets and lists, so a caller that edits them changes this report.
     */
    public Set<Long> getPendingIds() {
        return pendingIds;
    }

    public Set<Long> getSuccessOneWayIds() {
        return successOneWayIds;
    }

    public Set<Long> getSuccessTwoWayIds() {
        return successTwoWayIds;
    }

    public Set<Long> getFailureIds() {
        return failureIds;
    }

    public Set<Long> getNotNotifiedIds() {
        return notNotifiedIds;
    }

    public Set<Long> getAllIds() {
        // Builds a new sorted set on each call; after construction the five sets no longer
        // overlap, so this is the union of every classified person id.
        Set<Long> results = new TreeSet<Long>();
        results.addAll(pendingIds);
        results.addAll(successOneWayIds);
        results.addAll(successTwoWayIds);
        results.addAll(failureIds);
        results.addAll(notNotifiedIds);

        return results;
    }

}
