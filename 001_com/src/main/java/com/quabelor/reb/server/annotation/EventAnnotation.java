/*
 * Serializable record of annotation text tied to an event id, with a creation date, a Response, a
 * person id and organisation ids. It also implements the audit interface's organisation and
 * updated-by uuid accessors. It only stores values; its uuid comes from AbstractModelWithUuid.
 */
package com.quabelor.reb.server.annotation;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.UUID;

public class EventAnnotation extends AbstractModelWithUuid implements AuditServiceRevisionableChangeCaptureObject {

	private static final long serialVersionUID = 2L;

	private Date creationDate;
	private String textAnnotation;
	private Long eventId;
	private Response response;
	private Long personId;
	/**
	 * Primitive, so it reads 0 until set, while orgUuid stays null until set.
	 */
	private long orgId;
	private UUID orgUuid;
	private UUID updatedByUuid;

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Unboxes the Long field, so calling this before any person id is set throws a
	 * NullPointerException; the setter takes a primitive, so it never stores null.
	 */
	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public String getTextAnnotation() {
		return textAnnotation;
	}

	public void setTextAnnotation(String textAnnotation) {
		this.textAnnotation = textAnnotation;
	}

	public long getOrgId() {
		return orgId;
	}
	
	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	@Override
	public UUID getOrgUuid() {
		return orgUuid;
	}

	@Override
	public void setOrgUuid(UUID organizationUuid) {
		this.orgUuid = organizationUuid;
	}

	@Override
	public UUID getUpdatedByUuid() {
		return updatedByUuid;
	}

	@Override
	public void setUpdatedByUuid(UUID updatedByUuid) {
		this.updatedByUuid = updatedByUuid;
	}

}
