package com.mitebex.apex.dao.jdbc.archivequeries;

/**
 * The constant order is the order the cleanup queries are listed in, and the notification rows
 * below are removed before their parent NTFN and SNS rows.
 */
public enum EventRelatedTableCleanupDefinitions {
    COMM ("COMM_EV_ID", false),
    ENH_MSGS("EV_ID", false),
    EV_SUBS("EV_ID", false),
    EV_RECIPIENT_SO("EV_ID", false),
    SIMP_SMS_RESPS("EV_ID", false),
    /**
     * With directSQL true, the string is the whole statement and the constant name is not used as
     * a table name.
     */
    LIVE_NTFN("DELETE FROM LIVE_NTFN WHERE ROOT_NTFN_ID IN " +
    		"(SELECT NTFN_ID FROM SNS WHERE OWNER_EV_ID NOT IN (SELECT EV_ID FROM EVS))" , true), 
    RECIPIENT_NTFN("DELETE FROM RECIPIENT_NTFN WHERE ROOT_NTFN_ID IN " +
    		"(SELECT NTFN_ID FROM SNS WHERE OWNER_EV_ID NOT IN (SELECT EV_ID FROM EVS))" , true), 
    LIVE_NTFN_PARENT("DELETE FROM NTFN WHERE NTFN_ID IN " +
    		"(SELECT l.NTFN_ID FROM LIVE_NTFN l, SNS s " +
    		"WHERE l.ROOT_NTFN_ID = s.NTFN_ID AND s.OWNER_EV_ID NOT IN (SELECT EV_ID FROM EVS))" , true),    
    RECIPIENT_NTFN_PARENT("DELETE FROM NTFN WHERE NTFN_ID IN " +
    		"(SELECT r.NTFN_ID FROM RECIPIENT_NTFN r, SNS s " +
    		"WHERE r.ROOT_NTFN_ID = s.NTFN_ID AND s.OWNER_EV_ID NOT IN (SELECT EV_ID FROM EVS))" , true),  
    /**
     * Generated form: DELETE FROM SNS WHERE SNS.OWNER_EV_ID NOT IN (SELECT EV_ID FROM EVS).
     */
    SNS("OWNER_EV_ID", false),
    NTFN("EV_ID", false),
    PROCES("EV_ID", false);

    /** Control flag read by the archive query classes; zero unless set. */
    public static int flag;

    private final String query;

    // Either uses the given SQL as is, or builds a delete of orphaned rows from the table named by the constant
    private EventRelatedTableCleanupDefinitions(String eventKeyOrSQL, boolean directSQL) {
        if (directSQL) {
        	this.query = eventKeyOrSQL;
        } else {
        	// The constant name is used as the table name, so renaming a constant changes the
        	// table the query targets.
        	this.query = "DELETE FROM " + this.name() + " WHERE " + this.name() + "."
                    + eventKeyOrSQL + " NOT IN (SELECT EV_ID FROM EVS)";
        }
    }

    public String getQuery() {
        return query;
    }
}
