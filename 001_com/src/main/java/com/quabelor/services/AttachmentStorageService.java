package com.quabelor.services;

import com.mitebex.apex.model.location.Organization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

public interface AttachmentStorageService {
   
   /**
    * Stores the given file to the configured attachments storage location, using the provided organization's UploadPathing. 
    *   Missing directories will be created.
    *   
    * @param organization used to handle pathing of the file
    * @param path the path where the attachment should be stored
    * @param filename the name of the file
    * @param attachment InputStream of the file
    * @throws IOException
    */
   void saveAttachment(Organization organization, Path path, String filename, InputStream attachment) throws IOException;

   /**
    * Retrieves the InputStream of the requested file from the configured attachments configured storage location.
    * 
    * @param organization used to handle pathing of the file
    * @param path the directory path containing the attachment
    * @param filename the name of the file
    * @return InputStream of the file
    * @throws IOException
    */
   InputStream getAttachment(Organization organization, Path path, String filename) throws IOException;
   
   FileDetail getAttachmentDetails(Organization organization, Path path, String filename) throws IOException;

   /**
    * Copies the requested file from the source location to the destination location within configured attachments storage location.
    * 
    * @param organization used to handle pathing of the file
    * @param srcPath directory path where is the source file is located
    * @param srcFilename name of the source file
    * @param destPath directory path where the file is being copied to
    * @param destFilename name of the destination file
    * @throws IOException
    */
   void copyAttachment(Organization organization, Path srcPath, String srcFilename, Path destPath, String destFilename) throws IOException;

   /**
    * List the files of the requested directory from the configured attachments storage location.
    * 
    * @param organization used to handle pathing of the file
    * @param path the directory path to perform the list on
    * @return a list of file details
    * @throws IOException
    */
   List<FileDetail> listAttachments(Organization organization, Path path) throws IOException;
   
   /**
    * Deletes the requested file from the configured attachments storage location.
    * 
    * @param organization used to handle pathing of the file
    * @param path directory path that contains the file to be deleted
    * @param filename name of the file to be deleted
    * @throws IOException
    */
   void deleteAttachment(Organization organization, Path path, String filename) throws IOException;

   /**
    * Determines the total number of bytes from the configured attachments storage location for the given directory.
    *   A 0 size indicates an empty/non-existent directory.
    * 
    * @param organization used to handle pathing of the directory
    * @param path directory to perform the size calculation on
    * @return the number of bytes total from the files in the given directory
    * @throws IOException
    */
   long getSizeOfAllFilesInPath(Organization organization, Path path) throws IOException;

   /**
    * Deletes the directory from the configured attachments storage location, including all files and subdirectories.
    * 
    * @param organization used to handle pathing of the directory
    * @param path the directory path that should be deleted
    */
   void deleteAttachmentDirectory(Organization organization, Path path);

   /**
    * Creates a directory with the provided path and name
    * @param organization used to handle pathing of the directory
    * @param path the directory path that should be created
    */
   void createEPICDirectory(Organization organization, Path path) throws IOException;

   /**
    * Deletes the directory from the configured attachments storage location, including all files and subdirectories.
    * 
    * @param organization used to handle pathing of the directory
    * @param path the directory path that should be deleted
    */
   void deleteEPICDirectory(Organization organization, Path path) throws IOException;

   /**
    * Copies the files of a directory to another directory within the configured attachments storage location.
    * 
    * @param organization used to handle pathing of the directory
    * @param from the directory path that should be cloned
    * @param to the directory path that should contain the clone
    * @return true if the directory was cloned, false if not
    */
   boolean cloneDirectory(Organization organization, Path from, Path to) throws IOException;
}
