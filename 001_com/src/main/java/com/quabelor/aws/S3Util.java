/*
 * Builds public URLs for objects in an S3Bucket and generates or parses the key names used for
 * images and logos. URLs use the bucket's CDN host when one is set, otherwise its s3.amazonaws.com
 * host, with http when no protocol is set; a missing bucket, bucket name or key yields an empty
 * string.
 */
package com.quabelor.aws;

import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class S3Util {

	public static final String THUMBNAIL_IMAGE_NAME_PREFIX = "IMAGE__T";
	public static final String IMAGE_FILENAME_PREFIX = "IMAGE";
	public static final String IMAGE_FILENAME_TIMESTAMP_FORMAT = "yyyyMMddHHmmssSSS";

	private static final String S3_LOGO_PREFIX = "XMS3-";

	private static final String S3_OBJECT_URL = "%s://%s.s3.amazonaws.com/%s/%s";
	private static final String CDN_OBJECT_URL = "%s://%s/%s/%s";
	private static final String S3_IMAGE_URL = "%s://%s.s3.amazonaws.com/%s";
	private static final String CDN_IMAGE_URL = "%s://%s/%s";
	private static final String DEFAULT_PROTOCOL = "http";

	public static String getObjectUrl(S3Bucket bucket, String loginLogo){
		if(!isS3Filename(loginLogo)){
			return loginLogo;
		}

		String url = "";

		if (bucket != null && 
				!StringUtility.isEmptyString(bucket.getName()) && 
				!StringUtility.isEmptyString(loginLogo)) {
			if (StringUtility.isEmptyString(bucket.getCdnPath())) {
				url = String.format(S3_OBJECT_URL, getProtocol(bucket), bucket.getName(), bucket.getDirectory(), loginLogo);
			} else {
				url = String.format(CDN_OBJECT_URL, getProtocol(bucket), bucket.getCdnPath(), bucket.getDirectory(), loginLogo);
			}
		}

		return url;
	}

	/**
	 * Unlike getObjectUrl, no bucket directory is inserted, so imageKey must already hold the full
	 * object path.
	 */
	public static String getImageUrl(S3Bucket bucket, String imageKey){
		String url = "";

		if (bucket != null &&
				!StringUtility.isEmptyString(bucket.getName()) &&
				!StringUtility.isEmptyString(imageKey)) {
			if (StringUtility.isEmptyString(bucket.getCdnPath())) {
				url = String.format(S3_IMAGE_URL, getProtocol(bucket), bucket.getName(), imageKey);
			} else {
				url = String.format(CDN_IMAGE_URL, getProtocol(bucket), bucket.getCdnPath(), imageKey);
			}
		}

		return url;
	}

	public static String getImageFilename(String imageUrl) {

		// A string with no slash is returned whole, because lastIndexOf gives -1 and the substring
		// starts at 0.
		String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		return filename;
	}

	public static String generateImageFilename(String filename) {

		// Created per call because SimpleDateFormat is not thread-safe; the timestamp uses the
		// default time zone.
		Format formatter = new SimpleDateFormat(IMAGE_FILENAME_TIMESTAMP_FORMAT);

		return IMAGE_FILENAME_PREFIX + "__" +
				formatter.format(new Date()) + "__" +
				filename;
	}

	public static String generateThumbnailImageFilename(String filename) {
		// Turns "IMAGE__<timestamp>__a.png" into "IMAGE__T__<timestamp>__a.png"; replaceFirst
		// reads the prefix as a regex, which has no special characters here.
		return filename.replaceFirst(IMAGE_FILENAME_PREFIX, THUMBNAIL_IMAGE_NAME_PREFIX);
	}

	/**
	 * Joins the prefix that isS3Filename tests with two UUIDs.
	 */
	public static String generateS3Filename() {
		return S3_LOGO_PREFIX +
				UuidGeneratorHelper.uuid() +
				UuidGeneratorHelper.uuid();
	}

	public static boolean isS3Filename(String key) {
		return !StringUtility.isEmptyString(key) && key.startsWith(S3_LOGO_PREFIX);
	}

	private static String getProtocol(S3Bucket bucket) {
		if (StringUtility.isEmptyString(bucket.getProtocol())) {
			return DEFAULT_PROTOCOL;
		}
		return bucket.getProtocol();
	}

}
