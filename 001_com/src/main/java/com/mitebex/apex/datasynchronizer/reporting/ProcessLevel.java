/*
 * Names the nesting levels of a sync run, from company and table down to row, field, joined-table
 * and sub-field levels, plus INVALID. Each constant states which level becomes current when it
 * ends.
 */
package com.mitebex.apex.datasynchronizer.reporting;

public enum ProcessLevel {
    /**
     * COMPANY and TABLE return themselves, so ending either leaves the level unchanged.
     */
    COMPANY { 
        @Override
        public ProcessLevel getPreviousLevel() { return this; }
    },
    TABLE { 
        @Override
        public ProcessLevel getPreviousLevel() { return this; }
    }, ROW { 
        @Override
        public ProcessLevel getPreviousLevel() { return TABLE; }
    }, FIELD { 
        @Override
        public ProcessLevel getPreviousLevel() { return ROW; }
    }, JOINED_TABLE { 
        @Override
        public ProcessLevel getPreviousLevel() { return ROW; }
    }, JOINED_ROW { 
        @Override
        public ProcessLevel getPreviousLevel() { return JOINED_TABLE; }
    }, JOINED_FIELD { 
        @Override
        public ProcessLevel getPreviousLevel() { return JOINED_ROW; }
    }, SUB_FIELD {
        @Override
        public ProcessLevel getPreviousLevel() { return FIELD; }
    }, INVALID {
        @Override
        public ProcessLevel getPreviousLevel() { return null; }
    };
    
    /**
     * Returns Integer.MAX_VALUE for every constant, since no constant overrides it.
     */
    public int getLevel() {
        return Integer.MAX_VALUE;
    }
    
    /**
     * Get previous level to current.
     */
    abstract public ProcessLevel getPreviousLevel();
    
}
