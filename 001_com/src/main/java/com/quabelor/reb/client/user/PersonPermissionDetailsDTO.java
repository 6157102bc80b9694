/*
 * Plain holder of three permission flags, view-or-edit, delete and supervisor, each false until
 * its setter is called.
 */
package com.quabelor.reb.client.user;

public class PersonPermissionDetailsDTO {
    
    boolean hasViewOrEditPermission;
    boolean hasDeletePermission;
    boolean isSupervisor;
    
    public boolean isHasViewOrEditPermission() {
        return hasViewOrEditPermission;
    }
    /**
     * The parameter sets the combined view-or-edit flag; no separate edit-only flag exists.
     */
    public void setHasViewOrEditPermission(boolean hasEditPermission) {
        this.hasViewOrEditPermission = hasEditPermission;
    }
    public boolean isHasDeletePermission() {
        return hasDeletePermission;
    }
    public void setHasDeletePermission(boolean hasDeletePermission) {
        this.hasDeletePermission = hasDeletePermission;
    }
    public boolean isSupervisor() {
        return isSupervisor;
    }
    public void setSupervisor(boolean isSupervisor) {
        this.isSupervisor = isSupervisor;
    }
    
    
}
