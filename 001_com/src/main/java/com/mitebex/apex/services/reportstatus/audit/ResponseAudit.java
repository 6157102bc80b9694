package com.mitebex.apex.services.reportstatus.audit;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ResponseAudit extends Audit {

    private Response response;


    /**
     * ResponseAudit Constructor that sets the given Response Audit Type.
     */
    public ResponseAudit() {
        super(AuditType.RESPONSE_RECEIVED);
    }

    /**
     * Retrieve the container Event object of this Response Audit.
     * @return The Event object
     */
    @JsonIgnore
    @Override
    public Event getEvent() {
        // With no response set this returns null; @JsonIgnore keeps the event out of the audit's
        // own JSON.
        return response == null ? null : response.getEvent();
    }

    /**
     * @return the response
     */
    public Response getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(Response response) {
        this.response = response;
    }

}
