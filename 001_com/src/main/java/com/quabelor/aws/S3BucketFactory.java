/*
 * Builds S3Bucket descriptors from configuration: each method reads a bucket name, directory, CDN
 * path, protocol and shared credentials from either global constants or per-organization company
 * constants, keyed mostly by strings from S3Context.getConsulKey, and derives a directory path. A
 * bucket is created only when name, access key and secret key are all non-empty; otherwise the
 * method returns null, so callers must check for it. The three services are injected through
 * setters and must be set before any lookup, and environment details feed only the legacy
 * directory layouts.
 */
package com.quabelor.aws;

import static com.quabelor.aws.S3Context.IMAGES;
import static com.quabelor.aws.S3Context.SAML;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.aws.S3Context.S3Property;

import java.util.Objects;

public class S3BucketFactory {

	/**
	 * Used only by the organization-scoped lookups for icons and images.
	 */
	private CompanyConstantService companyConstantService;
	/**
	 * Used by the generic, legacy-image and SAML lookups.
	 */
	private GlobalConstantsService globalConstantsService;
	/**
	 * Supplies environment name and type for the two legacy directory layouts only.
	 */
	private EnvironmentDetailsService environmentDetailsService;

	/**
	 * For example, LOGO reads S3_LOGO_NAME, S3_LOGO_DIRECTORY, S3_LOGO_CDN_PATH and
	 * S3_LOGO_PROTOCOL but the context-free S3_ACCESS_KEY and S3_SECRET_KEY, and uses the
	 * configured directory unchanged.
	 */
	public S3Bucket getS3Bucket(S3Context context) {

		S3Bucket s3Bucket = null;
		String name = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_NAME));
		String directory = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_DIRECTORY));
		String accessKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_ACCESS_KEY));
		String secretKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_SECRET_KEY));
		String cdnPath = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_CDN_PATH));
		String protocol = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(context, S3Property.S3_PROTOCOL));

		// Directory, CDN path and protocol may be empty; S3Util then falls back to the bucket host
		// and to http.
		if (!StringUtility.isEmptyString(name) && !StringUtility.isEmptyString(accessKey) && !StringUtility.isEmptyString(secretKey)) {
			s3Bucket = new S3Bucket(name, directory, cdnPath, accessKey, secretKey, protocol);
		}

		return s3Bucket;

	}
	
	/**
	 * IMAGES and any other value map to the images bucket; a null library throws
	 * NullPointerException from the switch.
	 */
	public S3Bucket getS3BucketForImageLibrary(Organization org, ImageLibrary library) {
		switch (library) {
		case SCRIPT_ICONS:
			return getS3BucketForIcons(org);
		case IMAGES:
		default:
			return getS3BucketForImages(org);
		}
	}
	
	public S3Bucket getS3BucketForIcons(Organization org) {
		S3Bucket s3Bucket = null;

		// Name and CDN path come from ConstantKey entries, while the protocol below is looked up
		// by the IMAGES consul key string through the other getConstantValue overload.
		String name = companyConstantService.getConstantValue(org, ConstantKey.S3_IMAGES_NAME);
		String iconDir = companyConstantService.getConstantValue(org, ConstantKey.S3_SCRIPT_ICONS_DIRECTORY);
		// Scopes icons per customer, e.g. icon directory "icons" and customer id 42 give
		// "icons/customers/42".
		String directory = iconDir + "/customers/" + org.getCustomerId();

		String accessKey = companyConstantService.getConstantValue(org, ConstantKey.S3_ACCESS_KEY);
		String secretKey = companyConstantService.getConstantValue(org, ConstantKey.S3_SECRET_KEY);
		String cdnPath = companyConstantService.getConstantValue(org, ConstantKey.S3_IMAGES_CDN_PATH);
		String protocol = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_PROTOCOL));

		if (!StringUtility.isEmptyString(name) && !StringUtility.isEmptyString(accessKey) && !StringUtility.isEmptyString(secretKey)) {
			s3Bucket = new S3Bucket(name, directory, cdnPath, accessKey, secretKey, protocol);
		}

		return s3Bucket;
	}

	/**
	 * Same rules as the icon lookup, but every key comes from getConsulKey with the IMAGES
	 * context; the directory key S3_IMAGES_DIRECTORY is built without a context.
	 */
	public S3Bucket getS3BucketForImages(Organization org) {
		Objects.requireNonNull(org);

		S3Bucket s3Bucket = null;

		String name = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_NAME));
		String imageDir = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_IMAGES_DIRECTORY));
		String directory = imageDir + "/customers/" + org.getCustomerId();

		String accessKey = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_ACCESS_KEY));
		String secretKey = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_SECRET_KEY));
		String cdnPath = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_CDN_PATH));
		String protocol = companyConstantService.getConstantValue(org, S3Context.getConsulKey(IMAGES, S3Property.S3_PROTOCOL));

		if (!StringUtility.isEmptyString(name) && !StringUtility.isEmptyString(accessKey) && !StringUtility.isEmptyString(secretKey)) {
			s3Bucket = new S3Bucket(name, directory, cdnPath, accessKey, secretKey, protocol);
		}

		return s3Bucket;

	}

	/**
	 * Reads global constants and builds imageDir/envName/envType/prefix/images, e.g.
	 * "img/prod/web/acme/images", so the path depends on the running environment instead of a
	 * customer id.
	 */
	@Deprecated
	public S3Bucket getS3BucketForLegacyImages(String orgHostnamePrefix) {
		S3Bucket s3Bucket = null;

		String name = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_NAME));
		String imageDir = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_IMAGES_DIRECTORY));
		String directory = imageDir +
				"/" +
				environmentDetailsService.getEnvName() +
				"/" +
				environmentDetailsService.getEnvType() +
				"/" +
				orgHostnamePrefix +
				"/images";

		String accessKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_ACCESS_KEY));
		String secretKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_SECRET_KEY));
		String cdnPath = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_CDN_PATH));
		String protocol = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(IMAGES, S3Property.S3_PROTOCOL));

		if (!StringUtility.isEmptyString(name) && !StringUtility.isEmptyString(accessKey) && !StringUtility.isEmptyString(secretKey)) {
			s3Bucket = new S3Bucket(name, directory, cdnPath, accessKey, secretKey, protocol);
		}

		return s3Bucket;

	}

	/**
	 * SAML buckets never carry a CDN path or protocol; only the directory varies, e.g. customer id
	 * 42 gives "saml/42".
	 */
	public S3Bucket getSamlS3Bucket(String customerId) {
		S3Bucket s3Bucket = null;
		String name = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(SAML, S3Property.S3_NAME));
		String directory = "saml/" + customerId;
		String accessKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(SAML, S3Property.S3_ACCESS_KEY));
		String secretKey = globalConstantsService.getGlobalConstantValue(S3Context.getConsulKey(SAML, S3Property.S3_SECRET_KEY));
		String cdnPath = null;
		String protocol = null;

		if (!StringUtility.isEmptyString(name) && !StringUtility.isEmptyString(accessKey) && !StringUtility.isEmptyString(secretKey)) {
			s3Bucket = new S3Bucket(name, directory, cdnPath, accessKey, secretKey, protocol);
		}

		return s3Bucket;
	}

	/**
	 * Relies on getSamlS3Bucket returning a bucket, which needs the SAML name and both credentials
	 * configured; the directory it set is then replaced by envName/envType/prefix/saml.
	 */
	public S3Bucket getSamlLegacyBucket(String orgHostnamePrefix) {
		S3Bucket s3Bucket = getSamlS3Bucket("");

		s3Bucket.setDirectory(
				environmentDetailsService.getEnvName() +
				"/" +
				environmentDetailsService.getEnvType() +
				"/" +
				orgHostnamePrefix +
				"/saml");

		return s3Bucket;
	}

	/**
	 * @return the companyConstantService
	 */
	public CompanyConstantService getCompanyConstantService() {
		return companyConstantService;
	}

	/**
	 * @param companyConstantService the companyConstantService to set
	 */
	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	/**
	 * @return the globalConstantsService
	 */
	public GlobalConstantsService getGlobalConstantsService() {
		return globalConstantsService;
	}

	/**
	 * @param globalConstantsService the globalConstantsService to set
	 */
	public void setGlobalConstantsService(
			GlobalConstantsService globalConstantsService) {
		this.globalConstantsService = globalConstantsService;
	}

	/**
	 * @return the environmentDetailsService
	 */
	public EnvironmentDetailsService getEnvironmentDetailsService() {
		return environmentDetailsService;
	}

	/**
	 * @param environmentDetailsService the environmentDetailsService to set
	 */
	public void setEnvironmentDetailsService(
			EnvironmentDetailsService environmentDetailsService) {
		this.environmentDetailsService = environmentDetailsService;
	}

}
