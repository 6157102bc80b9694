package com.quabelor.services;

/**
 * The name and size in bytes of a stored file (an attachment, locally or in cloud storage).
 */
public class FileDetail {

    private final String filename;
    private final long size;

    public FileDetail(String filename, long size) {
        this.filename = filename;
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }
}
