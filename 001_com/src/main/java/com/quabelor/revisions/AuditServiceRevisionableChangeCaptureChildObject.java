/*
 * Change-capture object that also gets and sets the UUID of a revisionable object it is tied to.
 */
package com.quabelor.revisions;

import java.util.UUID;

public interface AuditServiceRevisionableChangeCaptureChildObject extends AuditServiceRevisionableChangeCaptureObject {

    UUID getRevisionableObjectUuid();
    
    void setRevisionableObjectUuid(UUID revisionableObjectUuid);
}
