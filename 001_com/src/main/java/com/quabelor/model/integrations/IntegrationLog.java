/*
 * Log entry for an integration job, tied by id to an organisation, application and integration,
 * with creation and completion times, a JSON job result and a UUID. The members are plain
 * accessors that store and return values without checks or copies.
 */
package com.quabelor.model.integrations;

import com.quabelor.reb.helper.AbstractModelWithId;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class IntegrationLog extends AbstractModelWithId {


	private static final long serialVersionUID = 1L;
	
	private long orgId;
	private long applicationId;
	private long integrationId;
	/**
	 * The creation time is held twice, once as a Date and once as a Timestamp; nothing here keeps
	 * the two in step, so each must be set separately.
	 */
	private Date createdDate;	
	private Timestamp whenCreated;
	private Timestamp jobCompletedTime;
	
	/**
	 * Held by reference, so later edits the caller makes to the JSONObject show up in this log.
	 */
	private JSONObject jobResult;
	
	private UUID uuid;


	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public long getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(long integrationId) {
		this.integrationId = integrationId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Timestamp getWhenCreated() {
		return whenCreated;
	}

	public void setWhenCreated(Timestamp whenCreated) {
		this.whenCreated = whenCreated;
	}

	public Timestamp getJobCompletedTime() {
		return jobCompletedTime;
	}

	public void setJobCompletedTime(Timestamp jobCompletedTime) {
		this.jobCompletedTime = jobCompletedTime;
	}

	public JSONObject getJobResult() {
		return jobResult;
	}

	public void setJobResult(JSONObject jobResult) {
		this.jobResult = jobResult;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

}
