/*
 * Stores, reads, copies, lists, sizes and deletes per-customer attachment files, choosing on every
 * public call between a remote storage backend and the local file system according to
 * gcsService.useGcs(). Each relative path is first mapped through the customer's upload pathing.
 * Local operations use organizationService's pathing and java.io files, while remote operations
 * use gcsService's pathing and a RemoteStorageServiceFactory built from a config resolver for the
 * organization. Copy, clone and remote sizing are built from the get, save and list helpers of the
 * same backend, and the three services must be injected through the setters before any call.
 */
package com.quabelor.services;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.google.cloud.storage.AttachmentsStorageConfigResolver;
import com.quabelor.google.cloud.storage.CustomerConfigStorageConfigResolver;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.userupload.UploadPathing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentStorageServiceImpl implements AttachmentStorageService {

   private static final Logger LOG = LoggerFactory.getLogger(AttachmentStorageServiceImpl.class);

   /* Service dependencies */
   private GcsService gcsService;
   /**
    * Maps a customer id string to its local upload pathing; the EPIC directory methods use it on
    * the remote branch as well.
    */
   private OrganizationService organizationService;
   /**
    * Passed, together with the organization, to every storage config resolver built in this class.
    */
   private CompanyConstantService companyConstantService;

   //----------------------------------------------------------------------------------------------------------------
   // AttachmentStorageService implementation

   @Override
   public void saveAttachment(Organization organization, Path path, String filename, InputStream attachment) throws IOException {
      // The backend is chosen anew on each call, so a change in useGcs() takes effect on the next
      // call; the byte count returned by either save helper is discarded here.
      if (gcsService.useGcs())
         doSaveGcs(organization, path, filename, attachment);
      else
         doSaveLocal(organization, path, filename, attachment);
   }

   /**
    * The caller owns the returned stream and must close it; on the local backend a missing file
    * surfaces as the FileNotFoundException thrown by FileInputStream.
    */
   @Override
   public InputStream getAttachment(Organization organization, Path path, String filename) throws IOException {
      return gcsService.useGcs() ? doGetGcs(organization, path, filename) : doGetLocal(organization, path, filename);
   }

   /**
    * Returns null instead of throwing when the file is not found, and declares no IOException
    * although the interface method does.
    */
   @Override
   @Nullable
   public FileDetail getAttachmentDetails(Organization organization, Path path, String filename) {
      return gcsService.useGcs() ? doGetDetailsGcs(organization, path, filename) : doGetDetailsLocal(organization, path, filename);
   }

   @Nullable 
   private FileDetail doGetDetailsGcs(Organization organization, Path path, String filename) {
      // Lists the file's own full path with the directory flag off and treats exactly one result
      // as the match, so zero or several results give null.
      List<FileDetail> list = doListGcs(organization, Paths.get(path.toString(), filename), false);
      return list.size() == 1 ? list.get(0) : null;
   }

   @Nullable 
   private FileDetail doGetDetailsLocal(Organization organization, Path path, String filename) {
      String customerId = organization.getCustomerId().toString();
      final Path uploadPath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path);
      // The filename is checked against the customer's mapped upload directory before the File is
      // built; only the name and length are reported.
      File file = new File(requireWithin(uploadPath, Paths.get(uploadPath.toString(), filename), filename).toString());
      return file.exists() ? new FileDetail(file.getName(), file.length()) : null;
   }

   /**
    * Both paths are made absolute and normalized, and the candidate must start with the directory
    * name by name. For example, directory /up/c1 with filename "a.txt" gives /up/c1/a.txt and
    * passes, while "../x.txt" normalizes to /up/x.txt and throws IllegalArgumentException; since
    * Path.startsWith compares whole names, /up/c10 does not count as inside /up/c1. The
    * unnormalized candidate is returned.
    */
   private static Path requireWithin(Path directory, Path candidate, String filename) {
      Path normalizedDirectory = directory.toAbsolutePath().normalize();
      Path normalizedCandidate = candidate.toAbsolutePath().normalize();
      if (!normalizedCandidate.startsWith(normalizedDirectory))
         throw new IllegalArgumentException("Attachment filename resolves outside of its directory: " + filename);
      return candidate;
   }


   @Override
   public void copyAttachment(Organization organization, Path srcPath, String srcFilename, Path dstPath, String dstFilename) throws IOException {
      // Source and destination are always on the same backend; nothing here copies between local
      // and remote storage.
      if (gcsService.useGcs())
         doCopyGcs(organization, srcPath, srcFilename, dstPath, dstFilename);
      else
         doCopyLocal(organization, srcPath, srcFilename, dstPath, dstFilename);
   }

   @Override
   public List<FileDetail> listAttachments(Organization organization, Path path) throws IOException {
      // The remote listing passes the directory flag on, unlike the single-file lookup in
      // doGetDetailsGcs.
      return gcsService.useGcs() ? doListGcs(organization, path, true) : doListLocal(organization, path);
   }

   @Override
   public void deleteAttachment(Organization organization, Path path, String filename) {
      if (gcsService.useGcs())
         doDeleteGcs(organization, path, filename);
      else
         doDeleteLocal(organization, path, filename);
   }

   @Override
   public void deleteAttachmentDirectory(Organization organization, Path path) {
      if (gcsService.useGcs())
         doDeleteDirGcs(organization, path);
      else
         doDeleteDirLocal(organization, path);
   }

   @Override
   public void createEPICDirectory(Organization organization, Path path) throws IOException {
      if (gcsService.useGcs()) 
         doCreateEpicDirectoryGcs(organization, path);
      else
         doCreateEpicDirectoryLocal(organization, path);
   }

   @Override
   public void deleteEPICDirectory(Organization organization, Path path) throws IOException {
      if (gcsService.useGcs()) 
         doDeleteEPICFileStorageGcs(organization, path);
      else
         doDeleteEPICFileStorageLocal(organization, path);
   }

   @Override
   public boolean cloneDirectory(Organization organization, Path from, Path to) throws IOException {
      return gcsService.useGcs() ? doCloneDirectoryGcs(organization, from, to) : doCloneDirectoryLocal(organization, from, to);
   }

   @Override
   public long getSizeOfAllFilesInPath(Organization organization, Path path) throws IOException {
      return gcsService.useGcs() ? doSizeOfAllFilesInPathGcs(organization, path) : doSizeOfAllFilesInPathLocal(organization, path);
   }

   private long doSizeOfAllFilesInPathLocal(Organization organization, Path path) throws IOException {
      String customerId = organization.getCustomerId().toString();
      Path fullPath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path);
      // The directory is created when missing, so an absent path yields 0 and leaves an empty
      // directory behind.
      if (!Files.exists(fullPath))
         Files.createDirectories(fullPath);
      // FileUtils.sizeOfDirectory also counts files in subdirectories.
      return FileUtils.sizeOfDirectory(fullPath.toFile());
   }

   private long doSizeOfAllFilesInPathGcs(Organization organization, Path path) throws IOException {
      long totalBytes = 0;
      // Goes through the public listAttachments, which checks useGcs() again and, with the remote
      // backend still selected, lists through doListGcs; for example files of 100 and 250 bytes
      // give a total of 350.
      List<FileDetail> attachments = listAttachments(organization, path);
      for (FileDetail detail : attachments) {
         totalBytes += detail.getSize();
      }
      return totalBytes;
   }

   //----------------------------------------------------------------------------------------------------------------
   // Delete Directory

   private void doDeleteDirGcs(Organization organization, Path path) {
      Path uploadPath = gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(path);
      RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new AttachmentsStorageConfigResolver(companyConstantService, organization));
      remoteStorageServiceFactory.deleteDirectory(uploadPath);
   }

   private void doDeleteDirLocal(Organization organization, Path path) {
      String customerId = organization.getCustomerId().toString();
      final String filepath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path).toString();
      
      File dir = new File(filepath);
      try {
         // Failures are only logged: a false return, an IOException or a SecurityException never
         // reaches the caller, so deleteAttachmentDirectory returns normally whether or not
         // anything was removed.
         if (FileUtilities.delete(dir)) {
            LOG.info("Successful deleting RE attachment directory: " + filepath);
         } else {
            LOG.warn("Unable to delete RE attachment directory. It may not exist: " + filepath);
         }
      } catch (IOException e) {
         LOG.error("Error in deleting RE attachment directory: " + filepath, e);
      } catch (SecurityException e) {
         LOG.error("Error in deleting Re attachment directory: " + filepath, e);
      }
   }

   //----------------------------------------------------------------------------------------------------------------
   // Delete File

   private void doDeleteLocal(Organization organization, Path path, String filename) {
      String customerId = organization.getCustomerId().toString();
      final Path uploadPath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path);
      File file = new File(requireWithin(uploadPath, Paths.get(uploadPath.toString(), filename), filename).toString());
      // A missing file is a no-op, and the method reports nothing either way.
      if (file.exists())
         file.delete();
   }

   private void doDeleteGcs(Organization organization, Path path, String filename) {
      Path uploadPath = gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(path);
      RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new AttachmentsStorageConfigResolver(companyConstantService, organization));
      // The remote object path is the mapped directory joined with the filename.
      remoteStorageServiceFactory.delete(Paths.get(uploadPath.toString(), filename));
   }

   //----------------------------------------------------------------------------------------------------------------
   // List Directory

   private List<FileDetail> doListLocal(Organization organization, Path path) throws IOException {
      String customerId = organization.getCustomerId().toString();
      final Path uploadPath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path);

      ArrayList<FileDetail> result = new ArrayList<>();

      File dir = new File(uploadPath.toString());
      // A missing directory yields an empty list rather than an error.
      if (dir.exists()) {
         File[] files = FileUtilities.listFiles(dir, ".*");
         for (File file : files) {
            result.add(new FileDetail(file.getName(), file.length()));
         }
      }

      return result;
   }

   private List<FileDetail> doListGcs(Organization organization, Path path, boolean directory) {
      Path uploadPath = gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(path);
      RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new AttachmentsStorageConfigResolver(companyConstantService, organization));
      return remoteStorageServiceFactory.listDirectory(uploadPath, directory);
   }

   //----------------------------------------------------------------------------------------------------------------
   // Get InputStream

   private InputStream doGetLocal(Organization organization, Path path, String filename) throws IOException {
      String customerId = organization.getCustomerId().toString();
      Path srcFullPath = Paths.get(path.toString(), filename);
      UploadPathing uploadPathing = organizationService.getUploadPathingForCustomer(customerId);
      final Path uploadPath = uploadPathing.getUploadPath(srcFullPath);
      // The full path is mapped as a whole and then checked against the mapping of the directory
      // alone, so a filename that resolves outside that directory is rejected before any file is
      // opened.
      requireWithin(uploadPathing.getUploadPath(path), uploadPath, filename);
      
      return new FileInputStream(uploadPath.toString());
   }

   private InputStream doGetGcs(Organization organization, Path path, String filename) throws IOException {
      Path uploadPath = gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(path);
      RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new AttachmentsStorageConfigResolver(companyConstantService, organization));
      return remoteStorageServiceFactory.streamDownload(Paths.get(uploadPath.toString(), filename));
   }

   //----------------------------------------------------------------------------------------------------------------
   // Copy

   private void doCopyLocal(Organization organization, Path srcPath, String srcFilename, Path dstPath, String dstFilename) throws IOException {
      // The try-with-resources closes the source stream after the save completes or fails, since
      // doSaveLocal does not close the stream it is given.
      try (InputStream inputStream = doGetLocal(organization, srcPath, srcFilename)) {
         doSaveLocal(organization, dstPath, dstFilename, inputStream);
      }
   }

   private void doCopyGcs(Organization organization, Path srcPath, String srcFilename, Path dstPath, String dstFilename) throws IOException {
      // Same pattern as the local copy: the downloaded stream is uploaded to the destination and
      // then closed.
      try (InputStream inputStream = doGetGcs(organization, srcPath, srcFilename)) {
         doSaveGcs(organization, dstPath, dstFilename, inputStream);
      }
   }

   //----------------------------------------------------------------------------------------------------------------
   // Save

   private long doSaveLocal(Organization organization, Path path, String filename, InputStream attachment) throws IOException {
      String customerId = organization.getCustomerId().toString();
      final Path uploadPath = organizationService.getUploadPathingForCustomer(customerId).getUploadPath(path);
      String outputFilename = requireWithin(uploadPath, Paths.get(uploadPath.toString(), filename), filename).toString();

      File file = new File(outputFilename);
      File parentFile = file.getParentFile();
      // Fails with DirectoryCreationFailedException when the file has no parent, or when the
      // parent is missing and mkdirs fails; the exception carries the parent's absolute path, or
      // null when there is no parent.
      if (parentFile == null || (!parentFile.exists() && !parentFile.mkdirs())) {
         String dirPath = parentFile == null ? null : parentFile.getAbsolutePath();
         throw new DirectoryCreationFailedException(dirPath);
      }

      // FileOutputStream replaces any existing file of the same name, and the input stream stays
      // open for the caller to close.
      try (FileOutputStream outStream = new FileOutputStream(file)) {
         LOG.debug("Save upload file to " + outputFilename);
         // Returns the number of bytes copied; copyLarge counts with a long, so sizes beyond the
         // int range are reported correctly.
         return IOUtils.copyLarge(attachment, outStream);
      } catch (IOException e) {
         // An IOException while opening or writing is rethrown as an unchecked
         // IllegalStateException, so it is not caught by callers that only handle IOException.
         throw new IllegalStateException("unable to store content");
      }
   }

   private long doSaveGcs(Organization organization, Path path, String filename, InputStream attachment) throws IOException {
      Path uploadPath = gcsService.getGcsUploadPathing(organization.getCustomerId()).getUploadPath(path);
      RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new AttachmentsStorageConfigResolver(companyConstantService, organization));
      // Returns whatever count the remote upload reports for the stream.
      return remoteStorageServiceFactory.upload(Paths.get(uploadPath.toString(), filename), attachment);
   }

   private boolean doCloneDirectoryLocal(Organization organization, Path source, Path destination) {
      // Stays false unless at least one file was copied.
      boolean directoryCloned = false;
      String customerId = organization.getCustomerId().toString();
      UploadPathing uploadPathing = organizationService.getUploadPathingForCustomer(customerId);
      String directory = source.toString();
      String newDirectoryName = destination.toString();
      // Both paths must be non-empty strings; otherwise nothing is created and false is returned.
      if (!StringUtility.isEmptyString(directory) && !StringUtility.isEmptyString(newDirectoryName))
      {
         // clone the directory
         File dir = uploadPathing.getSavedPath(Paths.get(directory)).toFile();
         // The source is resolved through getSavedPath while the destination is resolved through
         // getUploadPath.
         File newDir = uploadPathing.getUploadPath(Paths.get(newDirectoryName)).toFile();
         try
         {
            // Create new RE attachment directory
            FileUtils.forceMkdir(newDir);

            // Only the entries listed directly in the source are copied, each under its own name;
            // an empty source still leaves the new directory created but returns false.
            File[] files = FileUtilities.listFiles(dir, ".*");
            if (files != null && files.length > 0)
            {
               // Copy all contents of existing RE attachment directory to the new RE attachment directory.
               for (File file : files)
               {
                  File newDest = new File(newDir, file.getName());
                  FileUtilities.copy(file, newDest);
               }
               directoryCloned = true;
            }
         }
         catch (IOException | SecurityException | FoundationRuntimeException e)
         {
            LOG.error("Error occurred when copying an existing RE attachment directory from : " + directory + " to : " + newDirectoryName, e);
         }
      }
      // Logged for every false result, including an empty source directory or blank paths.
      if (!directoryCloned)
         LOG.error("Unable to clone RE attachment directory. This might due to an unexpected error or file storage location not being configured correctly.");
      return directoryCloned;
   }

   private boolean doCloneDirectoryGcs(Organization organization, Path from, Path to) throws IOException {
      // Each listed file is copied under the same name; an exception stops the loop and leaves the
      // files already copied in place, and the method returns true whenever it finishes, even for
      // an empty source.
      List<FileDetail> fileDetails = doListGcs(organization, from, true);
      for (FileDetail fileDetail : fileDetails) {
         doCopyGcs(organization, from, fileDetail.getFilename(), to, fileDetail.getFilename());
      }
      return true;
   }

   private void doCreateEpicDirectoryLocal(Organization organization, Path path) throws IOException {
      final Path fullPath = organizationService.getUploadPathingForCustomer(organization.getCustomerId().toString()).getUploadPath(path);
      // forceMkdir creates any missing parent directories and does nothing when the directory
      // already exists.
      FileUtils.forceMkdir(fullPath.toFile());
   }

   private void doCreateEpicDirectoryGcs(Organization organization, Path path) {
      // Unlike the other remote helpers, this uses CustomerConfigStorageConfigResolver and maps
      // the path with organizationService's upload pathing rather than gcsService's.
      RemoteStorageServiceFactory factory = gcsService.getRemoteStorage(new CustomerConfigStorageConfigResolver(companyConstantService, organization));
      final Path fullPath = organizationService.getUploadPathingForCustomer(organization.getCustomerId().toString()).getUploadPath(path);
      factory.createDirectory(fullPath);
   }

   private void doDeleteEPICFileStorageLocal(Organization organization, Path path) throws IOException {
      final Path fullPath = organizationService.getUploadPathingForCustomer(organization.getCustomerId().toString()).getUploadPath(path);
      // Removes the directory and everything below it.
      FileUtils.deleteDirectory(fullPath.toFile());
   }

   private void doDeleteEPICFileStorageGcs(Organization organization, Path path) {
      RemoteStorageServiceFactory factory = gcsService.getRemoteStorage(new CustomerConfigStorageConfigResolver(companyConstantService, organization));
      final Path fullPath = organizationService.getUploadPathingForCustomer(organization.getCustomerId().toString()).getUploadPath(path);
      // Uses the same resolver and pathing as doCreateEpicDirectoryGcs, so it removes the
      // directory created there for the same path.
      factory.deleteDirectory(fullPath);
   }

   /**
    * Injected
    */
   public void setGcsService(GcsService gcsService) {
      // Every public method reads gcsService first to pick the backend, so it must be set before
      // any call.
      this.gcsService = gcsService;
   }

   public void setOrganizationService(OrganizationService organizationService) {
      this.organizationService = organizationService;
   }

   public void setCompanyConstantService(CompanyConstantService companyConstantService) {
      this.companyConstantService = companyConstantService;
   }

}
