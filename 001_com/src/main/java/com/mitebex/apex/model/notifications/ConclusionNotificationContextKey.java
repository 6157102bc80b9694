/*
 * Turns one four-column query row into a typed key of process id, script package version id,
 * script object name and script object key.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.utility.StringUtility;

public class ConclusionNotificationContextKey {

	private long processId;
	private long scriptPackageVersionId;
	private String scriptObjectName;
	private String scriptObjectKey;
	private final static int NUM_OF_QUERY_FIELDS =  4;
	
	/**
	 * Positions 0 to 3 are fixed. A null array or one of any other length leaves every field at
	 * its default, which isValid then rejects. A non-numeric id or non-string name throws
	 * ClassCastException, and a null id throws NullPointerException on unboxing.
	 */
	public ConclusionNotificationContextKey(Object[] fields) {
		if (null != fields && fields.length == NUM_OF_QUERY_FIELDS) {
			Object id = fields[0];
			Object version = fields[1];
			Object name = fields[2];
			Object key = fields[3];
			processId = ((Number)id).longValue();
			scriptPackageVersionId = ((Number)version).longValue();
			scriptObjectName = (String)name;
			scriptObjectKey = (String)key;
		}
	}
	
	/**
	 * Both ids must be positive and both strings non-empty.
	 */
	public boolean isValid() {
		return processId > 0 && scriptPackageVersionId > 0 && !StringUtility.isEmptyString(scriptObjectName) &&
				!StringUtility.isEmptyString(scriptObjectKey);
	}
	
	public long getProcessId() {
		return processId;
	}
	public long getScriptPackageVersionId() {
		return scriptPackageVersionId;
	}
	public String getScriptObjectName() {
		return scriptObjectName;
	}
	public String getScriptObjectKey() {
		return scriptObjectKey;
	}
	
}
