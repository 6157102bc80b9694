package com.mitebex.apex.services.utils;

import com.mitebex.apex.model.time.Holiday;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to assign temporary ids to holidays and keep track of the
 * original ids, so that the original ids can be restored later.
 */
public class HolidayIdHelper {
    
    /**
     * Maps each temporary id to the id the holiday had before; it stays empty when no temporary
     * ids were assigned.
     */
    private Map<Long, Long> ids;
    
    private boolean hasHolidays = false;
    
    private List<Holiday> holidays;
    
    public HolidayIdHelper() {
        
    }
    
    /**
     * Can be called once per helper. It checks for duplicates before setting hasHolidays, so a
     * rejected list leaves the helper unused.
     */
    public void assignNewIds(List<Holiday> hols) {
        if(hasHolidays) {
            throw new IllegalStateException("Holidays have already been assigned");
        }
        if (hasDuplicates(hols)) {
            throw new IllegalStateException("Holidays can't have repeated entries");
        }
        hasHolidays = true;
        
        // The list is copied, but the Holiday objects are shared, so setId changes the caller's
        // holidays.
        holidays = new ArrayList<Holiday>(hols);
        
        //only assign IDs if some holidays share an id
        if (hasOverlap(hols)) {
            // Example: ids [5, 5, 7] become [0, 1, 2], with map {0=5, 1=5, 2=7}.
            ids = assignIds(holidays);
        } else {
             ids = Collections.emptyMap();
        }
    }
    
    
    /**
     * Assign a unique ID to each holiday, starting at 0, and keep track of the
     * original ID in a Map for later use.
     * 
     * @param hols
     * @return a Map containing the new temporary IDs and their original IDs
     */
    Map<Long, Long> assignIds(List<Holiday> hols) {
        // The map must be keyed by the new ids, because assignOldIds looks holidays up by their
        // current id.
        Map<Long, Long> ids = new TreeMap<Long, Long>();
        long nextId= 0;
        
        for(Holiday holiday : hols) {
            ids.put(nextId, holiday.getId());
            holiday.setId(nextId);
            nextId++;
        }
        
        return ids;
    }
    
    /**
     * returns true at the first id overlap
     * @param hols
     * @return true if two holidays share an id, otherwise false
     */
    boolean hasOverlap(List<Holiday> hols) {
        Set<Long> ids = new HashSet<Long>();
        
        for(Holiday holiday : hols) {
            long id = holiday.getId();
            if(!ids.add(id)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Must be called after assignNewIds, and before any holiday id is changed elsewhere; an id
     * missing from the map throws a NullPointerException on unboxing.
     */
    public void assignOldIds() {
        if (!hasHolidays) {
            throw new IllegalStateException("no Holidays have been provided");
        }
        if (ids.isEmpty()) {
            return;
        }

        for(Holiday holiday: holidays) {
            long oldId = ids.get(holiday.getId());
            holiday.setId(oldId);
        }
        
    }
      
    /**
     * Checks whether the same holiday occurs more than once.
     * 
     * @param hols
     * @return true if a holiday is repeated, otherwise false
     */
    boolean hasDuplicates(List<Holiday> hols) {
        // Duplicates are judged by Holiday's equals and hashCode, not by id.
        Set<Holiday> allHolidays = new HashSet<Holiday>();
        
        for (Holiday holiday : hols) {
            if(!allHolidays.add(holiday)) {
                return true;
            }
        }
        return false;
    }
    
    
    
}
