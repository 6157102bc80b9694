package com.mitebex.apex.datasynchronizer.processor;

/**
 * Row Actions define the actions an external partner takes to synchronize with
 * AlarmPoint. 'Creates' and 'Updates' are essentially the same in terms of logic
 * and thus are defined as a single action. Action descriptions are
 * provided for logging and error reporting
 */
public enum RowAction {

    /**
     * Creates and updates share the "Y" key. EXPORT_ACTION has a null key and a null success
     * marker, and calling isAction on it throws a NullPointerException.
     */
    UPDATE_ACTION("Y", "Update Action", "S"), REMOVE_ACTION("R", "Remove Action", "X"), EXPORT_ACTION(null, "Export Action", null), NULL_ACTION(null, "Null Action", "S");

    private String key; // the key used in the company staging table
    private String name;
    private String successMarker;

    RowAction(String key, String name, String successMarker) {
        this.key = key;
        this.name = name;
        this.successMarker = successMarker;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isAction(String key) {
        // The match ignores case, so "r" also selects REMOVE_ACTION.
        return this.key.equalsIgnoreCase(key);
    }
    
    public String getSuccessMarker() {
        return this.successMarker;
    }
    
    public static String getFailureMarker() {
        return "F";
    }

    /**
     * Null, empty or unknown values all map to NULL_ACTION rather than throwing.
     */
    public static RowAction fromString(String value) {
        if(UPDATE_ACTION.isAction(value)) {
            return UPDATE_ACTION;
        } else if(REMOVE_ACTION.isAction(value)) {
            return REMOVE_ACTION;
        } else {    //NULL_ACTION is defaulted
            return NULL_ACTION;
        }
    }
}
