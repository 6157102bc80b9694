/*
 * Synchronizer audit event at the job-details sync level that carries a job status and up to three
 * text parameters. The parameters live in three separate fields. setParamList fills them from a
 * list and cuts each one to 255 characters, and getParamList rebuilds a list from whichever fields
 * are non-null.
 */
package com.mitebex.apex.audit;

import com.mitebex.foundation.epic.SynchronizationJobStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DatasyncJobDetailsAuditEvent extends SynchronizerAuditEvent {
    
    /**
     * Maximum length kept for each parameter set through setParamList; the single-field setters do
     * not apply it.
     */
    private static final int PARAM_DB_LENGTH = 255;

    private String param1;
    private String param2;
    private String param3;
    
    private SynchronizationJobStatus jobDetailsStatus;
    
    /**
     * Leaves the sync level unset, unlike the public constructors.
     */
    DatasyncJobDetailsAuditEvent() {}
    
    public DatasyncJobDetailsAuditEvent(Long orgId) {
        super(orgId);
        this.setSyncLevel(AlarmPointSyncLevelType.JOB_DETAILS);
        // Passing null clears all three parameters.
        this.setParamList(null);
    }
    
    public DatasyncJobDetailsAuditEvent(String synchronizationName, SynchronizationJobStatus jobDetailsStatus, Long orgId) {
        this(orgId);
        
        this.setSynchronizationName(synchronizationName);
        this.setJobDetailsStatus(jobDetailsStatus);
    }

    /**
     * Null fields are skipped, so gaps close up: with param1 null and param2 "b" the result is
     * ["b"], and passing that back to setParamList moves "b" into param1.
     */
    public List<String> getParamList() {
        List<String> paramList = new ArrayList<>();
        if (param1 != null) {
            paramList.add(param1);
        }
        if (param2 != null) {
            paramList.add(param2);
        }
        if (param3 != null) {
            paramList.add(param3);
        }
        return paramList;
    }

    /**
     * Elements after the third are dropped, and a shorter list leaves the remaining fields null.
     */
    public void setParamList(List<String> params) {
        this.param1 = getListElement(params, 0);
        this.param2 = getListElement(params, 1);
        this.param3 = getListElement(params, 2);
    }
    
    private String getListElement(List<String> params, int index) {
        // A null element stays null; a 300-character element keeps only its first 255 characters.
        return (params != null && params.size() > index)
            ? StringUtils.substring(params.get(index), 0, PARAM_DB_LENGTH)
            : null;
    }

    @Override
    public String getAuditMessage() {
        return super.getAuditMessage();
    }

    public String getParam3() {
        return param3;
    }

    /**
     * Stored as given, without the 255-character cut.
     */
    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }
    
    public SynchronizationJobStatus getJobDetailsStatus() {
        return jobDetailsStatus;
    }
    
    public void setJobDetailsStatus(SynchronizationJobStatus jobDetailsStatus) {
        this.jobDetailsStatus = jobDetailsStatus;
    }
}
