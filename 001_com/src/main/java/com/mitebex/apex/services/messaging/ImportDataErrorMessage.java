/*
 * Builds a transient health notification of type USER_IMPORT_JOB_FAILURE for a failed import job,
 * capturing its name, creator target name and organization name at construction for later
 * reporting with the exception text.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.monitor.health.HealthNotificationType;
import com.mitebex.apex.model.dataimport.ImportJob;

public class ImportDataErrorMessage extends SystemHealthMessage {
	private final Exception exception;
	private final String jobName, creatorTargetName, orgName;

	public ImportDataErrorMessage(Exception e, ImportJob job){
		super(HealthNotificationType.USER_IMPORT_JOB_FAILURE);
		exception = e;
		// A null job puts the same placeholder in all three name fields, so the message can still
		// be built and reported.
		if(job == null){
			jobName = "<Undeterminable, failed loading job>";
			creatorTargetName = "<Undeterminable, failed loading job>";
			orgName = "<Undeterminable, failed loading job>";
		}else{
			jobName = job.getName();
			creatorTargetName = job.getCreator().getTargetName();
			orgName = job.getCreator().getOrganization().getName();
		}
		setTransient(true);
	}

	@Override
	public String[] getAmplifyingInfo() {
		// Values are in order: job, creator target, organization, exception.
		return new String[]{jobName, creatorTargetName, orgName, exception.toString()};
	}
}
