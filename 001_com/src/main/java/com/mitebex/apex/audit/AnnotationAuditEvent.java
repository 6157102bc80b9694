/*
 * Audit event that carries an optional person id and a Response, typed EVENT_ANNOTATION whenever
 * it is built through the static factories.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.server.annotation.Response;

public class AnnotationAuditEvent extends ProcessAuditEvent {

	private Long personId;
	private Response response;

	public AnnotationAuditEvent() {
		super();
	}

	/**
	 * Private so that outside code gets a typed instance only through createAudit.
	 */
	private AnnotationAuditEvent(AlarmPointAuditEventType auditEventType, Long orgId) {
		super(auditEventType, orgId);
	}

	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public static AnnotationAuditEvent createAudit(AbstractEvent event) {
		// The company id is cast to long and then boxed to serve as the Long org id.
		AnnotationAuditEvent audit = new AnnotationAuditEvent(AlarmPointAuditEventType.EVENT_ANNOTATION, (long)event.getCompanyId());
		populateFromEvent(audit, event);
		return audit;
	}

	/**
	 * Unlike the event overload, this skips populateFromEvent, so only the type and org id are
	 * set.
	 */
	public static AnnotationAuditEvent createAudit(Long orgId) {
		AnnotationAuditEvent audit = new AnnotationAuditEvent(AlarmPointAuditEventType.EVENT_ANNOTATION, orgId);
		return audit;
	}
}
