/*
 * Wraps a Google Cloud Storage client bound to the one bucket that a StorageConfigResolver names.
 * The static create method reads the resolver's key, project and timeouts once into
 * StorageOptions. Each file operation then turns a Path into an object name by dropping a leading
 * slash, and calls the service obtained from those options. Directories are modelled as name
 * prefixes, with zero-length marker objects ending in a slash.
 */
package com.quabelor.google.cloud.storage;

import com.google.api.gax.paging.Page;
import com.google.api.gax.retrying.RetrySettings;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.WriteChannel;
import com.google.cloud.http.HttpTransportOptions;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.CopyWriter;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;
import com.quabelor.services.FileDetail;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.threeten.bp.Duration;

@Component
public class RemoteStorageServiceFactory {


  private static final Logger LOG = LoggerFactory.getLogger(RemoteStorageServiceFactory.class);

  /**
   * Holds the credentials, project, retry and transport settings; every operation calls
   * getService() on it rather than keeping its own client.
   */
  private final StorageOptions storageOptions;
  private final StorageConfigResolver storageConfigResolver;

  /**
   * Private, so create is the only way to get an instance with credentials already checked.
   */
  private RemoteStorageServiceFactory(StorageOptions storageOptions, StorageConfigResolver storageConfigResolver) {
    this.storageOptions = storageOptions;
    this.storageConfigResolver = storageConfigResolver;
  }

  public static RemoteStorageServiceFactory create(StorageConfigResolver storageConfigResolver) throws StorageServiceException {
    // The key is fetched first, so a missing key fails before any client is built; the message
    // names the project and bucket to show which configuration is incomplete.
    String objectAdminServiceAccountKey = storageConfigResolver.getObjectAdminServiceAccountKey();
    if(objectAdminServiceAccountKey == null) {
      throw new StorageServiceException(
              "ObjectAdminServiceAccountKey missing for project="+storageConfigResolver.getGcpProjectID()+" bucket="+storageConfigResolver.getBucketName());
    }
    try (InputStream jsonKeyStream =
                 new ByteArrayInputStream(objectAdminServiceAccountKey.getBytes())) {

      HttpTransportOptions transportOptions = StorageOptions.getDefaultHttpTransportOptions();
      // Connect and read timeouts are both 60000 ms, that is 60 s per HTTP call.
      transportOptions = transportOptions.toBuilder().setConnectTimeout(60000).setReadTimeout(60000).build();

      StorageOptions storageOptions = StorageOptions.newBuilder()
                                                    .setCredentials(GoogleCredentials.fromStream(jsonKeyStream))
                                                    .setProjectId(storageConfigResolver.getGcpProjectID())
                                                    .setRetrySettings(retrySettings())
                                                    .setTransportOptions(transportOptions)
                                                    .build();

      return new RemoteStorageServiceFactory(storageOptions, storageConfigResolver);

    } catch (IOException ex) {
      LOG.warn(ex.getMessage());
      // Credential parsing failures are logged and rethrown as the unchecked
      // StorageServiceException, keeping the IOException as cause.
      throw StorageServiceException.translate(ex);
    }
  }

  /**
   * The multiplier is 1.0, so every retry waits a fixed 250 ms and never nears the 30 s cap. At
   * most 10 attempts are made, all inside a 120 s total budget that also bounds each RPC.
   */
  private static RetrySettings retrySettings() {
    return RetrySettings.newBuilder()
                        .setMaxAttempts(10)
                        .setMaxRetryDelay(Duration.ofMillis(30000L))
                        .setTotalTimeout(Duration.ofMillis(120000L))
                        .setInitialRetryDelay(Duration.ofMillis(250L))
                        .setRetryDelayMultiplier(1.0)
                        .setInitialRpcTimeout(Duration.ofMillis(120000L))
                        .setRpcTimeoutMultiplier(1.0)
                        .setMaxRpcTimeout(Duration.ofMillis(120000L))
                        .build();
  }

  /**
   * Unchecked, so callers of create and of the translation are not forced to catch it.
   */
  public static class StorageServiceException extends RuntimeException {

    private static final long serialVersionUID = -7756074894502258736L;

    public StorageServiceException(String message) {
      super(message);
    }

    public StorageServiceException(String message, Throwable cause) {
      super(message, cause);
    }

    public static StorageServiceException translate(Exception ex) {
      return new StorageServiceException(ex.getMessage(), ex);
    }
  }

  /**
   * Writes an empty object whose name ends in "/" to act as a folder marker, for example "/a/b"
   * becomes "a/b/".
   */
  public void createDirectory(Path path) {
    LOG.info("Creating directory {}", path.toString());
    String processedPath = getFilePathString(path);
    BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(),
                              processedPath.endsWith("/") ? processedPath : processedPath + "/");
    BlobInfo blobInfo = BlobInfo.newBuilder(blobId).setContentType("text/plain").build();

    storageOptions.getService().create(blobInfo);
  }

  /**
   * Copies input in 1 KB chunks and returns the byte count written. The content type is probed
   * from the path's name, with text/plain as the fallback. Closing the writer finishes the upload;
   * input itself is left open.
   */
  public int upload(Path path, InputStream input) throws IOException {
    LOG.info("Uploading file {}", path.toString());
    BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(path));
    String type = Files.probeContentType(path);
    BlobInfo blobInfo = BlobInfo.newBuilder(blobId).setContentType(type == null ? "text/plain" : type).build();

    int size = 0;

    try (WriteChannel writer = storageOptions.getService().writer(blobInfo)) {
      byte[] buffer = new byte[1024];
      int limit;
      while ((limit = input.read(buffer)) >= 0) {
        size += limit;
        writer.write(ByteBuffer.wrap(buffer, 0, limit));
      }
    }

    return size;
  }

  /**
   * Performs a copy followed by a delete of the source, not one atomic step. It returns false if
   * the source is absent or the copy yields no blob; otherwise it returns the delete result.
   */
  public boolean move(Path pathToMoveFrom, Path pathToMoveTo) {
    LOG.info("Moving file from {} to {}", pathToMoveFrom.toString(), pathToMoveTo.toString());
    BlobId fromBlobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(pathToMoveFrom));
    Blob fromBlob = storageOptions.getService().get(fromBlobId);
    if (fromBlob == null) {
      return false;
    }
    CopyWriter copyWriter = fromBlob.copyTo(storageConfigResolver.getBucketName(), getFilePathString(pathToMoveTo));
    Blob copiedBlob = copyWriter.getResult();
    if (copiedBlob == null) {
      return false;
    }

    return fromBlob.delete();
  }

  public boolean delete(Path deleteFrom) {
    LOG.info("Deleting file {}", deleteFrom.toString());
    return storageOptions.getService()
                         .delete(BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(deleteFrom)));
  }

  /**
   * Deletes every listed object whose name starts with the prefix, as given, with no slash
   * appended. Entries reported as directories are skipped.
   */
  public void deleteDirectory(Path deleteFrom) {
    LOG.info("Deleting directory {}", deleteFrom.toString());
    Storage storage = storageOptions.getService();

    String prefix = getFilePathString(deleteFrom);
    Page<Blob> blobs =
        storage.list(storageConfigResolver.getBucketName(), Storage.BlobListOption.prefix(prefix));

    for (Blob blob : blobs.iterateAll()) {
      if (!blob.isDirectory()) {
        storage.delete(blob.getBlobId());
      }
    }
  }

  /**
   * Reads lazily through a channel; the caller must close the returned stream.
   */
  public InputStream streamDownload(Path downloadTo) throws IOException {
    LOG.info("Downloading file {}", downloadTo.toString());
    BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(downloadTo));
    Blob blob = storageOptions.getService().get(blobId);

    if (blob == null) {
      throw new FileNotFoundException("File not found: " + downloadTo.toString());
    }

    return Channels.newInputStream(blob.reader());
  }

  public InputStream downloadAll(Path downloadTo) throws FileNotFoundException {
    LOG.info("Downloading file {}", downloadTo.toString());
    BlobId blobId = BlobId.of(storageConfigResolver.getBucketName(), getFilePathString(downloadTo));
    Blob blob = storageOptions.getService().get(blobId);

    if (blob == null) {
      throw new FileNotFoundException("File not found: " + downloadTo.toString());
    }

    // Loads the whole object into memory. generationMatch ties the read to the generation returned
    // by get, so an overwrite in between fails instead of returning newer content.
    return new ByteArrayInputStream(blob.getContent(Blob.BlobSourceOption.generationMatch()));
  }

  public List<FileDetail> listDirectory(Path path, boolean directory) {
    Storage storage = storageOptions.getService();
    ArrayList<FileDetail> result = new ArrayList<>();

    String prefix = getFilePathString(path);
    // With directory true, "/a/b" becomes prefix "a/b/" and currentDirectory limits results to its
    // immediate children. Subfolders come back as directories and are left out, so only file names
    // and sizes are returned.
    if (directory) {
      prefix += "/";
    }

    Page<Blob> blobs =
        storage.list(storageConfigResolver.getBucketName(), Storage.BlobListOption.currentDirectory(), Storage.BlobListOption.prefix(prefix));
    for (Blob blob : blobs.iterateAll()) {
      if (!blob.isDirectory()) {
        result.add(new FileDetail(Paths.get(blob.getName()).getFileName().toString(), blob.getSize()));
      }
    }
    return result;
  }

  private String getFilePathString(Path path) {
    // Strips one leading slash, for example "/a/b.txt" becomes "a/b.txt".
    return path.toString().startsWith("/") ? path.toString().substring(1) : path.toString();
  }
}
