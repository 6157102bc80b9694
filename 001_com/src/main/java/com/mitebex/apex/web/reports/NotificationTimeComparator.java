package com.mitebex.apex.web.reports;

import com.mitebex.apex.model.notifications.Notification;

import java.util.Comparator;

/**
 * This class implements the Comparator interface. It is used to compare two
 * Notification items based on creation time and then ID.
 *
 */
public class NotificationTimeComparator implements Comparator<Notification> {

    @Override
    public int compare(Notification not1, Notification not2) {
        // Nulls are rejected rather than ordered; ClassCastException is what the Comparator
        // contract permits.
        if (not1 == null || not2 == null) {
            throw new ClassCastException("Cannot compare to NULL.");

        }
        // compare the dates to sort in ascending order.
        int result = not1.getCreationDate().compareTo(not2.getCreationDate());

        // if the dates are the same, then compare using the IDs.
        if (result == 0) {

            // Comparison of primitive ids (or auto-unboxed ones); ties fall back to the id, so
            // distinct notifications never compare equal. Example: same date, ids 5 and 9 give -1.
            if (not1.getId() < not2.getId()) {

                result = -1;

            } else if (not1.getId() > not2.getId()) {

                result = 1;

            }

        }

        return result;

    }

}
