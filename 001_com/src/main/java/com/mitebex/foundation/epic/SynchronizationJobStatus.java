package com.mitebex.foundation.epic;

/**
 * Enumeration class for Staging Task status.
 * Staging Task can be in one of states listed in this enumeration.
 */
public enum SynchronizationJobStatus {

	//aborted job
	ABORTED ("Aborted"),
	
	// file uploading
	FILE_UPLOAD_QUEUED ("File Upload Queued"),
	JOB_STARTED ("Job Started"),
	FILE_UPLOADING ("File Uploading"),
	FILE_UPLOAD_FAILED ("File Upload Failed"),
	FILE_UPLOADED ("File Uploaded"),
	FILE_TRANSFERED ("File Uploaded"),
	WAITING ("File Uploaded"),
	
	// loading file into staging database
	QUEUED ("Job Queued"),
	IGNORED ("Job Ignored"),
	FILE_LOADING ("File Loading"),
	LOAD_PROCESSING ("File Loading"),
	FILE_LOAD_FAILED ("File Load Failed"),
	TRANSFORM_RUNNING("Transform Running"),
	TRANSFORM_FAILED("Transform Failed"),
	DELTA_RUNNING ("Delta Running"),
	DELTA_FAILED ("Delta Failed"),
	DATA_SYNC_PROCESSING ("Data Sync Processing"),
	PROCESSING ("Data Sync Processing"),
	JOB_SUCCESS ("Job Success"),
	SUCCESS ("Job Success"),
	COMPLETED_WITH_ERRORS ("Job Completed With Errors"),
	DATA_SYNC_FAILED ("Data Sync Failed"),
	LOAD_FAILURE ("Data Sync Failed"),
	FAILURE ("Data Sync Failed"),

	MAX_FAILURES_EXCEEDED("Maximum Failures Exceeded"), 
	
	ADOPTION_STARTED("Adopting Production Records");

	private String userVisibleName;
	
	private SynchronizationJobStatus(String userVisibleName) {
		this.userVisibleName = userVisibleName;
	}
	
	/**
	 * Returns value of this enum as it is stored in the DB.
	 * @return String representation of the enum.
	 */
	public String getDbValue() {
		return this.name();
	}
	
	/**
	 * Returns value of this enum as it is displayed to the user.
	 * @return String representation of the enum.
	 */
	public String getUserVisibleName() {
		return this.userVisibleName;
	}
	
	
	/**
	 *	Localized message keys generated from staging subsystem  
	 */
	public enum Messages {
		
		/*file uploading messages*/
		RECORDS_COUNT,
		FILE_UPLOADED_SIZE,
		
		/*staging server processing messages*/
		SERVER_PROCESSING_STARTED,
		COMPLETED_WITH_ERRORS,
		COMPLETED_SUCCESSFULLY,
		
		FIRST_IN_QUEUE,
		SECOND_IN_QUEUE,
		THIRD_IN_QUEUE,
		NTH_IN_QUEUE,
		FILE_UPLOADING_STARTED,
		FILE_UPLOAD_ERROR_HTTP,
		INVALID_FILE_DATA,
		FILE_ALREADY_EXIST,
		
		NO_WRITE_ACCESS,
		ERROR_CREATING_DATASYNC_DB_CONFIG,
		ERROR_ACCESS_DB_CONFIG,
		FILE_LOAD_FAILED,
		ERROR_READING_EXPORT_FILE,
		ERROR_POPULATING_STAGING_TABLES,
		ERROR_APPLYING_TRANSFORM,
		ERROR_CREATING_DELTA_TABLES,
		DATA_SYNC_FAILED,
		DELTA_RUNNING,
		DATA_SYNC_STARTED,
		UNSUPPORTED_CLIENT,
		//Adoption
		ADOPTION_STARTED;
		
		/**
		 * Returns value of this enum as it is stored in the DB.
		 * @return String representation of the enum.
		 */
		public String getDbValue() {
			return this.name();
		}
		
	}
}
