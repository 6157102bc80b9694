package com.mitebex.apex.services.reportstatus.audit;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EventAnnotationAudit extends Audit {

    /**
     * Unused here; ScriptEditorSidebarProperties keeps its own copy of the name "annotation".
     */
    private static final String CALLBACK_OBJECT_NAME="annotation";

    private Annotation annotation;


    /**
     * EventAnnotationAudit Constructor that sets the type of a specific Audit
     */
    public EventAnnotationAudit() {
        super(AuditType.EVENT_ANNOTATED);
    }

    /**
     * Retrieves the private 'annotation' field.
     * @return The annotation private field
     */
    public Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Sets the private 'annotation' field.
     * @param annotation the annotation to set
     */
    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    @JsonIgnore
    @Override
    public Event getEvent() {
        return annotation == null ? null : annotation.getEvent();
    }

}
