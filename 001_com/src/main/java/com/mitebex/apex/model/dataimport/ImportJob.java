package com.mitebex.apex.model.dataimport;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.exceptions.AlarmPointNullArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.foundation.log.LogProxy;

import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Natural order is by creation time; as a Comparator, jobs are ordered by name ignoring case.
 */
public class ImportJob extends AlarmPointModelObject implements Comparable<ImportJob>, Comparator<ImportJob>{
	private static final long serialVersionUID = 4491388709327552116L;
	
	public static final int VALIDATING_STATE_TIMEOUT_MINUTES = 10;
	
	private Person creator;
	private String name;
	private Date creationTime;
	private String filename;
	private Set<AdministrativeGroup> newUserRoles;
	private Long fileSize;
	private Long userCount;
	private Long currentUser = 0L;
	private JobState state;
	private Date startTime;
	private Collection<String> validCountryCodes = new HashSet<String>();
	
	/**
	  * If a job is in any state but "validating", the timeout state is irrelevant.
	  * If a job is in "validating" state, but has a creation time longer than the
	  * VALIDATING_STATE_TIMEOUT_MINUTES, it has timed out.
	  * 
	  * @return boolean true if the job has timed out, false otherwise.
	  */
	public boolean isTimedOut() {
		// getState() must not be null, since switching on a null enum throws NullPointerException.
		switch(getState()) {
			case VALIDATING:
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// With a limit of 10 minutes, a job created at 12:00 counts as timed out once the
				// clock passes 12:10.
				cal.add(Calendar.MINUTE, -VALIDATING_STATE_TIMEOUT_MINUTES);
				// Needs a non-null creation time while the job is in VALIDATING.
				return getCreationTime().before(cal.getTime());
			default:
				return false;
		}
	}
	
	/**
	  * A job is deletable in any state except processing; while validating
	  * it only becomes deletable once it has timed out.
	  * 
	  * @return boolean true if the job is deletable, false otherwise.
	  */
	public boolean isDeletable() {
		// A null state throws NullPointerException here as well.
		switch(getState()) {
			case VALIDATING:
				return isTimedOut();
			case PROCESSING:
				return false;
			default:
				return true;
		}
	}
	
	/**
	 * Is this job finished, whether it was successful or not?
	 * 
	 * @return boolean
	 */
	public boolean isFinished() {
		// Comparing from the constant side means a null state simply yields false.
		return JobState.NOTIFIED.equals(getState()) ||
				JobState.PROCESSED.equals(getState()) ||
				JobState.PROCESSED_WITH_ERROR.equals(getState()) ||
				JobState.PROCESSED_WITH_WARNING.equals(getState());
	}

	public Person getCreator() {
		return creator;
	}

	public void setCreator(Person creator) {
		this.creator = creator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationTime() {
		return creationTime;
	}
	
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Set<AdministrativeGroup> getNewUserRoles() {
		return newUserRoles;
	}

	public void setNewUserRoles(Set<AdministrativeGroup> hashSet) {
		this.newUserRoles = hashSet;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Long getUserCount() {
		return userCount;
	}

	public void setUserCount(Long userCount) {
		this.userCount = userCount;
	}
	
	public Long getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Long currentUser) {
		this.currentUser = currentUser;
	}

	public JobState getState() {
		return state;
	}

	public void setState(JobState state) {
		this.state = state;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public Collection<String> getValidCountryCodes() {
		return validCountryCodes;
	}
	
	public void setValidCountryCodes(Collection<String> validCountryCodes) {
		this.validCountryCodes = validCountryCodes;
	}

	@Override
	public int compareTo(ImportJob o) {
		// Both creation times must be non-null.
		return getCreationTime().compareTo(o.getCreationTime());
	}

	@Override
	public int compare(ImportJob job1, ImportJob job2) {
		// Only job1 and its name are checked; a null job2 or a null job2 name still raises
		// NullPointerException inside compareToIgnoreCase.
		if(job1 != null && job1.getName() != null) {
			return job1.getName().compareToIgnoreCase(job2.getName());
		} else {
			throw new AlarmPointNullArgumentException(new LogProxy (ImportJob.class).format(LogMessages.INVALID_IMPORT_JOB_NULL_COMPARE));
		}
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return ImportJob.class;
	}
}
