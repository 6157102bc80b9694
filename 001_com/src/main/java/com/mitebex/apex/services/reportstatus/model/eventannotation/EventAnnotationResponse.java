/*
 * Wraps a single response string; the RESPONSE constant matches the field name.
 */
package com.mitebex.apex.services.reportstatus.model.eventannotation;

public class EventAnnotationResponse {
    public static final String RESPONSE = "response";
    private String response;
    
    public EventAnnotationResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }   
}
