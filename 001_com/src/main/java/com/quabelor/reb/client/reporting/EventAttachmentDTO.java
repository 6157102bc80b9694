/*
 * Describes one attachment of an event: the owning event id, file name, comment, size, relative
 * path, whether the file is still present, and a download URL. The four-argument constructor fills
 * only the id, name, comment and path. Size, existence flag and URL stay at 0, false and null
 * until their setters run. getComment is the only accessor that alters what it returns.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;

/**
 * 
 * @Description:This DTO represents a single attachment item.
 */
public class EventAttachmentDTO implements Serializable{
    private static final long serialVersionUID = 7299120391212174022L;

    private long eventId;
    private String fileName;
    private String comment;
    /**
     * Stays 0 unless setFileSizeBytes is called, because the four-argument constructor does not
     * set it.
     */
    private long fileSizeBytes;
    private String relativeFilePath;
    private boolean fileExists;    //true if the file system still has this attachment
    private String downloadUrl;

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public EventAttachmentDTO(){}

    public EventAttachmentDTO(long eventId, String fileName, String comment, String relativePath){
        this.eventId=eventId;
        this.fileName=fileName;
        this.comment=comment;
        this.relativeFilePath=relativePath;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getComment() {
        // Gives an empty string instead of null, so callers can display or concatenate the comment
        // without a null check. The stored field itself can still be null.
        return (comment!=null?comment:"");
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getFileSizeBytes() {
        return fileSizeBytes;
    }

    public void setFileSizeBytes(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }

    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    public void setRelativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
