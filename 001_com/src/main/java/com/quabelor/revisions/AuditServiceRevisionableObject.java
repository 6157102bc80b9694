/*
 * Contract for objects an AuditServiceRevision refers to, exposing a primitive long org id.
 */
package com.quabelor.revisions;

public interface AuditServiceRevisionableObject {
    long getOrgId();
}
