/*
 * Records one import problem: its parent job, row number, field name, message, job state,
 * classification and creation date. The error and fieldName setters cap the length of their text,
 * and compareTo orders errors by parent job and then by row.
 */
package com.mitebex.apex.model.dataimport;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ImportError extends AlarmPointModelObject implements Comparable<ImportError>{
	private static final long serialVersionUID = -3598591141087817028L;

	private ImportJob parent;
	private Long row;
	private String error;
	private String fieldName;
	private JobState state;
	private ErrorClassification classification;
	private Date created;

	public ImportError(){}
	
	/**
	 * Assigns error and fieldName directly, so the length caps in their setters do not apply here;
	 * classification and created stay null.
	 */
	public ImportError(ImportJob parent, Long row, String error, String fieldName, JobState state){
		this.parent = parent;
		this.row = row;
		this.error = error;
		this.fieldName = fieldName;
		this.state = state;
	}
	
	public ImportJob getParent() {
		return parent;
	}

	public void setParent(ImportJob parent) {
		this.parent = parent;
	}

	public Long getRow() {
		return row;
	}

	public void setRow(Long row) {
		this.row = row;
	}

	public String getError() {
		return error;
	}

	/**
	 * Set the error string. Imposes a length limit of 200 characters, truncating to 197 and
	 * appending "..." if the error string exceeds this limit.
	 * 
	 * @param error The error string
	 */
	public void setError(String error) {
		// Worked boundary: a 250-character message is stored as its first 197 characters plus
		// "...", 200 in all. A message of exactly 200 characters is stored unchanged, and null
		// passes through as null.
		if(error != null && error.length() > 200) {
			this.error = error.substring(0, 197) + "...";
		}else {
			this.error = error;
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		// Same rule as setError, capped at 100: a 150-character name keeps its first 97 characters
		// plus "..." for exactly 100, and a name of 100 or fewer characters is stored unchanged.
		if(fieldName != null && fieldName.length() > 100) {
			this.fieldName = fieldName.substring(0, 97) + "...";
		}else {
			this.fieldName = fieldName;
		}
	}

	public JobState getState() {
		return state;
	}

	public void setState(JobState state) {
		this.state = state;
	}

	public ErrorClassification getClassification() {
		return classification;
	}

	public void setClassification(ErrorClassification classification) {
		this.classification = classification;
	}
	
	@Override
	public int compareTo(ImportError o) {
		// ImportJob.compareTo compares creation times, so errors group by the age of their job and
		// then by row. The parent job, its creation time and the row must be non-null on both
		// errors, or this throws NullPointerException.
		int compareParent = getParent().compareTo(o.getParent());
		
		if(compareParent != 0){
			return compareParent;
		}
		
		return getRow().compareTo(o.getRow());
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
		
	@Override
	public String toString(){
		// Reflection picks up every field, so a field added later appears in the output without
		// changing this method.
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return ImportError.class;
	}
}
