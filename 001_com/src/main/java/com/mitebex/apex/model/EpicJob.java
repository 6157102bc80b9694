package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.epic.EpicUploadDataType;

import java.util.Date;

/**
 * Represents a client synchronization upload.
 *
 */
public class EpicJob {
    /**
     * Plain mutable holder for the state and counters of one synchronization job; the class does
     * no validation.
     */
    private long id;
    private Organization organization;
    private String fileName;
    private String timeZone;
    private SynchronizationJobStatus status;
    private EpicUploadDataType type;
    private String manifest;
    /**
     * The times jobStarted, fileTransferred, loadStarted and jobConcluded stay null until each
     * stage is reached.
     */
    private Date jobStarted;
    private Date fileTransferred;
    /**
     * Only the load-start and conclusion times are used to compute the duration.
     */
    private Date loadStarted;
    private Date jobConcluded;
    private String synchronizerName;
    private String clientVersion;
    private String clientInternalAddress;
    private String clientExternalAddress;
    /**
     * The counters are boxed Integers and are null until set. getTotalRecords depends on two of
     * them.
     */
    private Integer totalRowFailures;
    private Integer totalDeletes;
    private Integer totalAddOrUpdates;
    private Integer totalFiles;
    private String currentOperation;
    private String currentFile;
    private Integer currentFileNumber;
    private Integer processedRecords;
    private Integer uploadedRecords;
    private Recipient submitter;
    private Integer maxErrors;

    /**
     * Gets the unique id.
     * @return The unique id.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the unique id.
     * @param id The unique id.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the organization that this upload is associated with.
     * @return The organization.
     */
    public Organization getOrganization() {
        return organization;
    }

    /**
     * Sets the organization that this upload is associated with.
     * @param organization Sets the organization.
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Gets the file name that was uploaded.
     * @return The file name that was uploaded.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name.
     * @param fileName The file name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gets the client's time zone.
     * @return The client's time zone.
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the client's time zone.
     * @param timeZone The client's time zone.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Gets the status of the upload. For example, if its pending, processing or cancelled.
     * @return The status of the upload. For example, if its pending, processing or cancelled.

     */
    public SynchronizationJobStatus getStatus() {
        return status;
    }

    /**
     * Sets the status of the upload.
     * @param status The status of the upload. For example, if its pending, processing or cancelled.
     */
    public void setStatus(SynchronizationJobStatus status) {
        this.status = status;
    }

    /**
     * Gets what type of upload this is. For example, manifest, upsert or delete.
     * @return What type of upload this is.
     */
    public EpicUploadDataType getType() {
        return type;
    }

    /**
     * Sets what type of upload this is.
     * @param type What type of upload this is.
     */
    public void setType(EpicUploadDataType type) {
        this.type = type;
    }
    
    /**
     * Gets the generated manifest.
     * @return The generated manifest.
     */
    public String getManifest() {
        return manifest;
    }

    /**
     * Sets the generated manifest.
     * @param manifest The generated manifest.
     */
    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    /**
     * Gets what time the file was uploaded for processing. If it has not been uploaded, then it will be null.
     * @return What time the file was uploaded for processing. If it has not been uploaded, then it will be null.
     */
    public Date getLoadStarted() {
        return loadStarted;
    }

    /**
     * Gets what time the job was transferred from the synchronizer.
     * @return What time the file was transferred.
     */
    public Date getFileTransferred() {
        // No setter exists for this value, so within this class it stays null until it is
        // populated through other means.
        return fileTransferred;
    }

    /**
     * Gets what time the upload concluded. This could either be successful or in failure.
     * @return What time the upload concluded.
     */
    public Date getJobConcluded() {
        return jobConcluded;
    }

    /**
     * Gets the name of the synchronizer associated with this client synchronization.
     * @return The name of the synchronizer.
     */
    public String getSynchronizerName() {
        return synchronizerName;
    }

    /**
     * Sets what time you started uploading.
     * @param loadStarted What time you started uploading.
     */
    public void setLoadStarted(Date loadStarted) {
        this.loadStarted = loadStarted;
    }

    /**
     * Sets what time the upload finished.
     * @param jobConcluded What time the upload finished.
     */
    public void setJobConcluded(Date jobConcluded) {
        this.jobConcluded = jobConcluded;
    }

    /**
     * Sets the name of the synchronizer associated with this client synchronization.
     * @param synchronizerName The synchronizer associated with this client synchronization.
     */
    public void setSynchronizerName(String synchronizerName) {
        this.synchronizerName = synchronizerName;
    }

    /**
     * Gets how long it took to process the upload, in whole minutes.
     * @return How long it took to process the upload, or an empty string if
     *         the load start or conclusion time is not known.
     */
    public String getDuration() {
        if (getJobConcluded() != null && getLoadStarted() != null) {
            // Elapsed milliseconds from load start to conclusion. The minutes are truncated, so
            // 179999 ms gives "2 min".
            long duration = getJobConcluded().getTime() - getLoadStarted().getTime();
            // A negative or zero span, such as clock skew, is shown as "0 min".
            duration = duration > 0 ? duration / 1000 / 60 : 0; //convert to minutes
            return duration + " min";
        }
        // Either time missing gives an empty string, never null.
        return "";
    }

    /**
     * Gets what time you started uploading the file to the server.
     * @return What time you started uploading the file to the server.
     */
    public Date getJobStarted() {
        return jobStarted;
    }

    /**
     * Sets what time you started uploading the file to the server.
     * @param jobStarted What time you started uploading the file to the server.
     */
    public void setJobStarted(Date jobStarted) {
        this.jobStarted = jobStarted;
    }

    /**
     * Gets the total number of failures that occured.
     * @return The total number of failures that occured.
     */
    public Integer getTotalRowFailures() {
        return totalRowFailures;
    }

    /**
     * Sets the total number of failures that occured.
     * @param totalRowFailures The total number of failures that occured.
     */
    public void setTotalRowFailures(Integer totalRowFailures) {
        this.totalRowFailures = totalRowFailures;
    }

    /**
     * Gets the total number of deletes that have been made.
     * @return The total number of deletes that have been made.
     */
    public Integer getTotalDeletes() {
        return totalDeletes;
    }

    /**
     * Sets the total number of deletes that have been made.
     * @param totalDeletes The total number of deletes.
     */
    public void setTotalDeletes(Integer totalDeletes) {
        this.totalDeletes = totalDeletes;
    }

    /**
     * Gets the total number of adds or updates that have been made.
     * @return The total number of adds or updates that have been made.
     */
    public Integer getTotalAddOrUpdates() {
        return totalAddOrUpdates;
    }

    /**
     * Sets the total number of adds or updates.
     * @param totalAddOrUpdates The total number of add or updates that have been processed.
     */
    public void setTotalAddOrUpdates(Integer totalAddOrUpdates) {
        this.totalAddOrUpdates = totalAddOrUpdates;
    }

    /**
     * Gets the number of files in the synchronization job.
     * @return The number of files in the synchronization job.
     */
    public Integer getTotalFiles() {
        return totalFiles;
    }

    /**
     * Sets the number of files in the synchronization job.
     * @param totalFiles The number of files in the synchronization job.
     */
    public void setTotalFiles(Integer totalFiles) {
        this.totalFiles = totalFiles;
    }

    /**
     * Gets the current operation of the synchronizer.
     * @return The current operation of the synchronizer.
     */
    public String getCurrentOperation() {
        return currentOperation;
    }

    /**
     * Sets the current operation of the synchronizer.
     * @param currentOperation The current operation of the synchronizer.
     */
    public void setCurrentOperation(String currentOperation) {
        this.currentOperation = currentOperation;
    }

    /**
     * Gets the name of the file currently being processed.
     * @return The name of the file currently being processed.
     */
    public String getCurrentFile() {
        return currentFile;
    }

    /**
     * Sets the name of the file currently being processed.
     * @param currentFile The name of the file currently being processed.
     */
    public void setCurrentFile(String currentFile) {
        this.currentFile = currentFile;
    }

    /**
     * Gets the number associated with the file currently being processed.
     * @return The number associated with the file currently being processed.
     */
    public Integer getCurrentFileNumber() {
        return currentFileNumber;
    }

    /**
     * Sets the number associated with the file currently being processed.
     * @param currentFileNumber The number associated with the file currently being processed.
     */
    public void setCurrentFileNumber(Integer currentFileNumber) {
        this.currentFileNumber = currentFileNumber;
    }

    /**
     * Gets the total number of records processed.
     * @return The total number of records processed.
     */
    public Integer getProcessedRecords() {
        return processedRecords;
    }

    /**
     * Sets the total number of records processed.
     * @param processedRecords The total number of records processed.
     */
    public void setProcessedRecords(Integer processedRecords) {
        this.processedRecords = processedRecords;
    }

    /**
     * Gets the total number of records uploaded.
     * @return The total number of records uploaded.
     */
    public Integer getUploadedRecords() {
        return uploadedRecords;
    }

    /**
     * Sets the total number of uploaded records.
     * @param uploadedRecords The total number of uploaded records.
     */
    public void setUploadedRecords(Integer uploadedRecords) {
        this.uploadedRecords = uploadedRecords;
    }

    /**
     * Gets the total number of records, the sum of adds or updates and deletes.
     * @return The total number of records.
     */
    public Integer getTotalRecords() {
        // Unboxing throws NullPointerException if either count is still null; an int overflow
        // would wrap.
        return totalAddOrUpdates + totalDeletes;
    }

    /**
     * Gets the external client address.
     * @return The external client address.
     */
    public String getClientExternalAddress() {
        return clientExternalAddress;
    }

    /**
     * Sets the external client address.
     * @param clientExternalAddress The external client address.
     */
    public void setClientExternalAddress(String clientExternalAddress) {
        this.clientExternalAddress = clientExternalAddress;
    }

    /**
     * Gets the internal client address.
     * @return The internal client address.
     */
    public String getClientInternalAddress() {
        return clientInternalAddress;
    }

    /**
     * Sets the internal client address.
     * @param clientInternalAddress The internal client address.
     */
    public void setClientInternalAddress(String clientInternalAddress) {
        this.clientInternalAddress = clientInternalAddress;
    }

    /**
     * Gets the version of the client (ie. synchronizer).
     * @return The version of the client (ie. synchronizer).
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Sets the version of the client (ie. synchronizer).
     * @param clientVersion The version of the client (ie. synchronizer).
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Gets the user who submitted this job.
     * @return The user who submitted this job.
     */
    public Recipient getSubmitter() {
        return submitter;
    }

    /**
     * Sets who submitted this job.
     * @param submitter The user who submitted this job.
     */
    public void setSubmitter(Recipient submitter) {
        this.submitter = submitter;
    }

    /**
     * Gets the maximum number of errors allowed.
     * @return The maximum number of errors allowed.
     */
    public Integer getMaxErrors() {
        return maxErrors;
    }

    /**
     * Sets the maximum number of errors allowed.
     * @param maxErrors The maximum number of errors allowed.
     */
    public void setMaxErrors(Integer maxErrors) {
        this.maxErrors = maxErrors;
    }
}
