package com.quabelor.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;

/**
 * An S3 bucket with the directory (key prefix) used in it, the CDN path that serves it, the
 * credentials to reach it and the protocol of its URLs; built by S3BucketFactory.
 */
public class S3Bucket {

	private final String name;
	private String directory;
	private final String cdnPath;
	private final AWSCredentials credentials;
	private final String protocol;

	public S3Bucket(String name, String directory, String cdnPath, String accessKey, String secretKey, String protocol) {
		this.name = name;
		this.directory = directory;
		this.cdnPath = cdnPath;
		this.credentials = new BasicAWSCredentials(accessKey, secretKey);
		this.protocol = protocol;
	}

	public String getName() {
		return name;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getCdnPath() {
		return cdnPath;
	}

	public AWSCredentials getCredentials() {
		return credentials;
	}

	public String getProtocol() {
		return protocol;
	}
}
