/*
 * Names the S3 settings in configuration: a context and a property combine through getConsulKey
 * into the key string that S3BucketFactory looks up.
 */
package com.quabelor.aws;

public enum S3Context {

	LOGO, 
	IMAGES, 
	SAML;

	private static final String S3_PREFIX = "S3_";
	
	public enum S3Property {
		S3_NAME("NAME"), 
		S3_DIRECTORY("DIRECTORY"), 
		S3_ACCESS_KEY("ACCESS_KEY"), 
		S3_SECRET_KEY("SECRET_KEY"), 
		S3_CDN_PATH("CDN_PATH"),
		S3_PROTOCOL("PROTOCOL"),
		S3_IMAGES_DIRECTORY("IMAGES_DIRECTORY");
		
		private String propertyName;
		
		private S3Property(String propertyName) {
			this.propertyName = propertyName;
		}
		
		public String getPropertyName() {
			return propertyName;
		}
	}
	
	/**
	 * Context-free properties give "S3_" plus the property name, e.g. "S3_ACCESS_KEY", so context
	 * may be null for them; others give e.g. "S3_IMAGES_CDN_PATH" for IMAGES and S3_CDN_PATH.
	 */
	public static String getConsulKey(S3Context context, S3Property property) {
		String key = null;
		switch(property) {
		// Credentials are shared by all contexts.
		case S3_ACCESS_KEY:
		case S3_SECRET_KEY:
			key = S3_PREFIX + property.getPropertyName();
			break;
			
		case S3_IMAGES_DIRECTORY:
			key = S3_PREFIX + property.getPropertyName();
			break;

		default:
			key = S3_PREFIX + context.name() + "_" + property.getPropertyName();
			break;

		}
		return key;
	}

}
