package com.quabelor.reb.client.deploy;

import java.io.Serializable;
import java.util.List;

/**
 * Files uploaded with a deployment, to be attached to the event: the directory they were stored
 * in and their names.
 */
public class DocumentUpload implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String filepath;

    private List<String> filenames;

    public String getFilepath()
    {
        return filepath;
    }

    public List<String> getFilenames()
    {
        return filenames;
    }
}
