/*
 * Holds one file attached to a scenario as a serializable bean: an id, the owning scenario, the
 * file's name and the path it is saved at. Every field is set and read through plain accessors,
 * with no checks on null or empty values.
 */
package com.mitebex.apex.model.messaging;

import java.io.Serializable;

/**
 * A file attached to a scenario: its name and the path it is saved at, relative to the organization's upload location.
 */
public class FileAttachment implements Serializable {

    private static final long serialVersionUID = 737850230627194525L;

    private long id;
    private Scenario scenario;
    private String fileName;
    private String relativePath;
    /**
     * Starts at -1 rather than null, so a new attachment reports -1 until a caller sets another
     * value; setDeletedId may still store null.
     */
    private Long deletedId = -1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Scenario getScenario() {
        return scenario;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public Long getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(Long deletedId) {
        this.deletedId = deletedId;
    }
}
