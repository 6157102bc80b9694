package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.ArrayList;
import java.util.List;

public class TeamNotificationStatsUtility {

    /**
     * Answers the list of recipient notifications that need to update 
     * their escalation level as a result of the provided recipient 
     * notification.  When the return has an entry, it means that the
     * recipient notification at that index has been escalated.
     * 
     * @param notifications
     * @param currentIndex
     * @return the notifications before the current index whose escalation level needs to be updated
     */
    public List<RecipientNotification> propagateEscalation(List<RecipientNotification> notifications, int currentIndex) {
        // Entries are added nearest-first, walking from currentIndex - 1 down toward index 0, so
        // the list is in reverse list order.
        List<RecipientNotification> retVal = new ArrayList<RecipientNotification>();

        // nothing to escalate for the first entry
        if (currentIndex <= 0) {
            return retVal;
        }

        // only do something if the index is within the list
        // and the list is not empty
        if (!notifications.isEmpty() && currentIndex < notifications.size()) {
            // A currentIndex at or past the end, or an empty list, falls through and returns an
            // empty list rather than throwing.
            RecipientNotification currentNotification = notifications.get(currentIndex);
            
            // never escalate if this is none
            if (currentNotification.getEscalationType() == TeamEscalationType.None) {
                return retVal;
            }
            
            // Entry 0 supplies the reference level that a None-typed entry must equal to count as
            // escalated on the no-one option.
            RecipientNotification firstNotification = notifications.get(0);
            // keep track of the escalation level to ensure
            // we are the right pace.
            Integer priorEscalationLevel = null;
            
            // propagate backwards and return that list
            for (int i = currentIndex - 1; i >= 0; i--) {
                RecipientNotification n = notifications.get(i);

                // if this is the first time through, then we
                // check to see if this is a match.
                if (priorEscalationLevel == null) {
                    // we have a match, propagate the result,
                    // this means this entry has a high enough
                    // level
                    if (n.getEscalationType() != TeamEscalationType.None
                            // this is the case where they are resetting their escalation
                            || (n.getEscalationType() == TeamEscalationType.None
                                // this means they were escalated on the "no one" answering option
                                && n.getEscalationLevel() == firstNotification.getEscalationLevel())) {
                        // we have reached an escalation level that is equal
                        // or greater to our existing result, time to stop,
                        // we shouldn't add this since we are using this
                        // escalation level.
                        if (n.getEscalationLevel() >= currentNotification.getEscalationLevel()) {
                            // The first qualifying entry at or above the current level ends the
                            // walk with nothing added, e.g. a current level of 2 stops at a prior
                            // entry of level 2 or 3.
                            break;
                        }
                        retVal.add(n);
                        // Later entries are compared against this level, not the current
                        // notification's level.
                        priorEscalationLevel = n.getEscalationLevel();
                    }
                } else {
                    // we have reached an escalation level that is lower
                    // than our current level, time to leave.
                    // Consider this the case where we escalated passed
                    // one level and somehow it reset, so we pick back
                    // up in the normal flow at that level, but pass
                    // up that the prior level should be reset, since 
                    // the user has done a reset down a level.
                    if (n.getEscalationLevel() < priorEscalationLevel) {
                        // A drop below the first matched level ends the walk; entries at or above
                        // that level keep being collected, even above the current level.
                        break;
                    }
                    
                    // this collects the table elements that
                    // need to be updated as part of the reset
                    if (n.getEscalationType() != TeamEscalationType.None
                            // this is the case where they are resetting their escalation
                            || (n.getEscalationType() == TeamEscalationType.None
                                // this means they were escalated on the "no one" answering option
                                && n.getEscalationLevel() == firstNotification.getEscalationLevel())) {
                        // A None-typed entry whose level differs from entry 0's is skipped but
                        // does not end the walk.
                        retVal.add(n);
                    }
                }
            }
        }

        return retVal;
    }
}
