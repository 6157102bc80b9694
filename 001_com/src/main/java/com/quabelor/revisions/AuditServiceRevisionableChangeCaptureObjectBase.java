package com.quabelor.revisions;

/**
 * Marker interface shared by the revisionable change capture objects.
 */
public interface AuditServiceRevisionableChangeCaptureObjectBase {

}
