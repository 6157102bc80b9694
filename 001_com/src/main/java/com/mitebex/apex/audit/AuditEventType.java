package com.mitebex.apex.audit;

/**
 * Broad category of an audit event, held in AuditEventImpl's type field.
 */
public enum AuditEventType {
    /* LiveServer to FoundationServer data synchronization audit events */
    SYNCHRONIZATION,

    /* LiveServer to Node Based Data Sync. */
    NODE,
    
    /*
     * When the user interacts via the web console. 
     * This will be audit events like logging in, acknowledging an event,
     * changing security roles, etc.
     * */
    WEB,
    
    
    /*
     * For audit events that happen on the FoundationServer.
     * 
     * Like when a sync occurs and we change the overrides or restrictions, etc.
     */
    FOUNDATION
    
}
