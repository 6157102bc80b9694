package com.quabelor.reb.client.user;

import java.util.Date;
import java.util.List;

/**
 * Holds a list of shifts together with an until date and an on-call flag, and renders them as text
 * for display or logging.
 */
public class UserSchedule {

    private Date until;
    /**
     * A Boolean rather than boolean, so null is a third state beside true and false.
     */
    private Boolean onCall;
    List<UserScheduleShift> shifts;

    public List<UserScheduleShift> getShifts() {
        return shifts;
    }

    public void setShifts(List<UserScheduleShift> shifts) {
        this.shifts = shifts;
    }

    public Date getUntil() {
        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    public Boolean getOnCall() {
        return onCall;
    }

    public void setOnCall(Boolean onCall) {
        this.onCall = onCall;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Writes each shift on its own line before the on-call flag and until date; shifts must be
        // set, since the loop reads from the list.
        for (UserScheduleShift shift : shifts) {
            builder.append(shift).append("\n");
        }
        builder.append("onCall: ").append(onCall).append("\n");
        builder.append("until: ").append(until);
        return builder.toString();
    }

}
