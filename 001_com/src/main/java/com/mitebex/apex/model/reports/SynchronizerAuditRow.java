/*
 * Holds one synchronizer audit entry for display, made up of a name, final status, start and end
 * times, and a file, and sorts arrays of such rows. sort builds a SortComparator from a sort type
 * and order, using name and ascending when either is null. It sorts the given array in place and
 * returns that same array. Descending order comes from negating each comparison result.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * This is a transient class used to display Synchronizer audit entries.
 */
public class SynchronizerAuditRow extends AlarmPointObject {

	/**
	 * SortType selects the field to compare and SortOrder sets the direction.
	 */
	public static enum SortType {SynchronizerName, FinalStatus, StartTime, EndTime, File};
	public static enum SortOrder {Ascending, Descending};

	private String synchronizerName;
	private AlarmPointSyncStatusType finalStatus;
	private Date startTime;
	private Date endTime;
	private File file;
	
	/**
	 * Default constructor.
	 */
	public SynchronizerAuditRow() {
	}

	/**
	 * Fills the fields through the setters, so the file path string is wrapped in a File.
	 */
	public SynchronizerAuditRow(String synchronizerName, AlarmPointSyncStatusType finalStatus, Date startTime, Date endTime, String file) {
		this();
		this.setSynchronizerName(synchronizerName);
		this.setFinalStatus(finalStatus);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setFile(file);
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(String file) {
		// Takes a path string but stores a File; a null path makes the File constructor throw
		// NullPointerException.
		this.file = new File(file);
	}

	/**
	 * @return the finalStatus
	 */
	public AlarmPointSyncStatusType getFinalStatus() {
		return finalStatus;
	}

	/**
	 * @param finalStatus the finalStatus to set
	 */
	public void setFinalStatus(AlarmPointSyncStatusType finalStatus) {
		this.finalStatus = finalStatus;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the synchronizerName
	 */
	public String getSynchronizerName() {
		return synchronizerName;
	}

	/**
	 * @param synchronizerName the synchronizerName to set
	 */
	public void setSynchronizerName(String synchronizerName) {
		this.synchronizerName = synchronizerName;
	}

    private static class SortComparator implements Comparator<SynchronizerAuditRow>	
    {
        /**
         * These defaults are replaced by the constructor, which receives non-null values from
         * sort.
         */
        private SortType sortType = SortType.SynchronizerName;
        private SortOrder sortOrder = SortOrder.Ascending;

        public SortComparator(SortType sortType, SortOrder sortOrder)
        {
        	this.sortType = sortType;
        	this.sortOrder = sortOrder;
        }

        public int compare(SynchronizerAuditRow n1, SynchronizerAuditRow n2) 
        {              
        	// The multiplier is 1 or -1; for example, "alpha" against "Beta" compares negative
        	// when ascending and positive when descending.
        	int orderMultiplier = (sortOrder == SortOrder.Ascending) ? 1 : -1;
        	
        	if (this.sortType == SortType.SynchronizerName) {
        		return n1.getSynchronizerName().compareToIgnoreCase(n2.getSynchronizerName()) * orderMultiplier;
        	} else if (this.sortType == SortType.FinalStatus) {
                // Statuses are compared by their toString text ignoring case, not by enum order.
                return n1.getFinalStatus().toString().compareToIgnoreCase(n2.getFinalStatus().toString()) * orderMultiplier;
        	} else if (this.sortType == SortType.StartTime) {
                return n1.getStartTime().compareTo(n2.getStartTime()) * orderMultiplier;
        	} else if (this.sortType == SortType.EndTime) {
                return n1.getEndTime().compareTo(n2.getEndTime()) * orderMultiplier;
        	} else if (this.sortType == SortType.File) {
                // Files are compared by path text, ignoring case.
                return n1.getFile().getPath().compareToIgnoreCase(n2.getFile().getPath()) * orderMultiplier;
        	}
        	// Reached only when sortType matches none of the five branches above, which treats the
        	// two rows as equal.
        	return 0;
        } 
    }

    /**
     * A null array returns null; otherwise the caller's array is reordered in place.
     */
    public static SynchronizerAuditRow[] sort(SynchronizerAuditRow[] items, SortType sortType, SortOrder sortOrder) {
        if (items == null) return null;
        Arrays.sort(items, new SortComparator((sortType == null) ? SortType.SynchronizerName : sortType, (sortOrder == null) ? SortOrder.Ascending : sortOrder));
        return items;
    }
}
