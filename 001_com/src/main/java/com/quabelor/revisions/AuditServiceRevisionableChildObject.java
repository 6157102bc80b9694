/*
 * Contract for objects that can return the AuditServiceRevisionableObject they belong to.
 */
package com.quabelor.revisions;

public interface AuditServiceRevisionableChildObject {
    AuditServiceRevisionableObject getRevisionableObject();
}
