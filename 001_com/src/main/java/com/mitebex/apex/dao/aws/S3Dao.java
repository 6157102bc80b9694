/*
 * Stores, reads, lists and deletes objects in the S3 bucket an S3Bucket describes, which supplies
 * the bucket name, an optional directory used as key prefix, and the credentials. Every public
 * method builds a new AmazonS3 client from the bucket's credentials through AmazonS3ClientWrapper,
 * which returns an interface proxy that records call metrics to this class's logger. Methods that
 * take file names turn them into keys with getS3Key, while the folder and key methods work on raw
 * keys. The upload, download and delete methods log failures with bucket and key and then rethrow
 * the AmazonS3Exception unchanged.
 */
package com.mitebex.apex.dao.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.mitebex.apex.component.scheduling.metrics.Metrics;
import com.mitebex.apex.component.scheduling.metrics.ServiceCallMetricsInvocationHandler;
import com.mitebex.apex.component.scheduling.metrics.splunk.SplunkMetricsFactory;
import com.mitebex.apex.component.scheduling.metrics.splunk.WriteMetricsToFormattedLogger;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.aws.S3Bucket;
import com.quabelor.aws.S3Util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class S3Dao {

    // cache images for a 1 year
    private static final String DEFAULT_CACHE_AGE = "max-age=31536000,public";
    /**
     * Used when shouldCache is false: with a max-age of zero the object is stale at once, so
     * caches must revalidate before reusing it.
     */
    private static final String NO_CACHE = "max-age=0,public";

    /**
     * Also handed to the metrics writer in AmazonS3ClientWrapper.wrap, so S3 call metrics show up
     * in this class's log.
     */
    private static FormattedLogging LOGGER = FormattedLogging.getLogger(S3Dao.class);

    /**
     * On success returns fileName exactly as passed, not the directory-prefixed key, and returns
     * null without uploading when bucket is null.
     */
    public String putFile(S3Bucket bucket, String fileName, byte[] file, String contentType, boolean shouldCache) {
        if (bucket == null) {
            return null;
        }
        ObjectMetadata metadata = new ObjectMetadata();
        // The content length is taken from the array so S3 is told the exact size of the in-memory
        // stream up front.
        metadata.setContentLength(file.length);
        metadata.setContentType(contentType);
        metadata.setCacheControl(shouldCache ? DEFAULT_CACHE_AGE : NO_CACHE);
        // Example: directory "images" and fileName "a.png" give the key "images/a.png".
        String key = getS3Key(bucket.getDirectory(), fileName);
        PutObjectRequest objRequest = new PutObjectRequest(bucket.getName(), key, new ByteArrayInputStream(file), metadata);
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        try {
            client.putObject(objRequest);
            return fileName;
        } catch (AmazonS3Exception e) {
            LOGGER.error("Failed to upload file to " + bucket.getName() + "/" + key, e);
            throw e;
        }
    }

    public void deleteFile(S3Bucket bucket, String fileName) {
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        String key = getS3Key(bucket.getDirectory(), fileName);
        try {
            client.deleteObject(bucket.getName(), key);
        } catch (AmazonS3Exception e) {
            LOGGER.error("Failed to delete file from " + bucket.getName() + "/" + key, e);
            throw e;
        }
    }

    /**
     * Maps each name to its directory-prefixed key and removes them all in one DeleteObjects
     * request rather than one call per file.
     */
    public void deleteFiles(S3Bucket bucket, List<String> fileNames) {
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        List<String> fileKeys = fileNames.stream().map(f -> getS3Key(bucket.getDirectory(), f)).collect(Collectors.toList());
        DeleteObjectsRequest request = new DeleteObjectsRequest(bucket.getName()).withKeys(fileKeys.toArray(new String[fileKeys.size()]));
        try {
            client.deleteObjects(request);
        } catch (AmazonS3Exception e) {
            LOGGER.error("Failed to delete files " + fileNames.toString() + " from " + bucket.getName(), e);
            throw e;
        }
    }

    /**
     * Keys are used exactly as given, with no directory prefix added; deleteObjectsInFolder passes
     * full keys taken straight from a listing.
     */
    public void deleteFilesFromKeys(S3Bucket bucket, List<String> keys) {
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        DeleteObjectsRequest request = new DeleteObjectsRequest(bucket.getName()).withKeys(keys.toArray(new String[keys.size()]));
        try {
            client.deleteObjects(request);
        } catch (AmazonS3Exception e) {
            LOGGER.error("Failed to delete files " + keys.toString() + " from " + bucket.getName(), e);
            throw e;
        }
    }

    /**
     * The returned S3Object holds an open content stream, so the caller must close it once it has
     * read the data.
     */
    public S3Object getFile(S3Bucket bucket, String fileName) {
        S3Object file = null;
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        String key = getS3Key(bucket.getDirectory(), fileName);
        try {
            file = client.getObject(bucket.getName(), key);
        } catch (AmazonS3Exception e) {
            LOGGER.error("Failed to download file from " + bucket.getName() + "/" + key, e);
            throw e;
        }

        return file;
    }

    /**
     * Builds the prefix by joining the directory, '/' and imageNamePrefix directly rather than
     * through getS3Key, then reads the single page that one listObjects call returns.
     */
    public List<String> getImageUrls(S3Bucket bucket, String imageNamePrefix) {
        List<String> keys = new ArrayList<String>();
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest().withBucketName(bucket.getName())
                .withPrefix(bucket.getDirectory() + "/" + imageNamePrefix);
        ObjectListing objectListing = client.listObjects(listObjectsRequest);
        for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
            // Zero-byte objects, such as folder placeholders, are skipped, so only objects with
            // content become URLs.
            if (objectSummary.getSize() > 0) {
                String aUrl = S3Util.getImageUrl(bucket, objectSummary.getKey());
                keys.add(aUrl);
                LOGGER.debug("URL of image in S3: " + aUrl);
            }
        }
        return keys;
    }

    /**
     * folderPath is used as a raw key prefix and is not joined with the bucket directory; the
     * result holds full keys from a single listing page.
     */
    public List<String> listObjectKeysInFolder(S3Bucket bucket, String folderPath) {
        AmazonS3 client = AmazonS3ClientWrapper.createAmazonS3Client(bucket.getCredentials());
        List<String> fileNames = new ArrayList<>();

        for (S3ObjectSummary file : client.listObjects(bucket.getName(), folderPath).getObjectSummaries()) {
            fileNames.add(file.getKey());
        }

        return fileNames;
    }

    /**
     * Lists the keys under folderPath, then removes them in one batch; when the listing is empty,
     * no delete request is sent.
     */
    public void deleteObjectsInFolder(S3Bucket bucket, String folderPath) {
        List<String> keys = listObjectKeysInFolder(bucket, folderPath);
        if (keys != null && keys.size() > 0) {
            deleteFilesFromKeys(bucket, keys);
        }
    }

    /**
     * An empty directory, as judged by StringUtility, yields the bare fileName; otherwise the two
     * are joined with '/'.
     */
    private String getS3Key(String directory, String fileName) {
        if (StringUtility.isEmptyString(directory)) {
            return fileName;
        } else {
            return directory + '/' + fileName;
        }
    }

    /**
     * Builds plain SDK clients and hands back a metrics proxy, so callers only ever see the
     * AmazonS3 interface type.
     */
    private static class AmazonS3ClientWrapper {
        private static AmazonS3 createAmazonS3Client(AWSCredentials awsCredentials) {
            AmazonS3Client client = new AmazonS3Client(awsCredentials);
            return wrap(AmazonS3.class, client);
        }

        /**
         * Each wrapped client gets its own Metrics object, tagged with service "AmazonS3Client"
         * and operation "execute" and written through LOGGER; the proxy implementing
         * targetInterface comes from ServiceCallMetricsInvocationHandler.
         */
        private static <T> T wrap(Class<T> targetInterface, T target) {
            Metrics parentMetrics = SplunkMetricsFactory
                    .builder()
                    .withOperationName("execute")
                    .withServiceName("AmazonS3Client")
                    .withWriteFunction(WriteMetricsToFormattedLogger
                            .builder()
                            .withLogger(LOGGER)
                            .build())
                    .build().createMetrics();

            ServiceCallMetricsInvocationHandler<T> svcHandler =
                    ServiceCallMetricsInvocationHandler.wrap(target, parentMetrics);

            return svcHandler.createProxy(targetInterface);
        }
    }

}
