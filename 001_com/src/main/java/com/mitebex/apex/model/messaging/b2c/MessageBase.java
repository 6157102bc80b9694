package com.mitebex.apex.model.messaging.b2c;

import java.io.Serializable;

/**
 * Common identity of every message: event, org, device and format version; Serializable so
 * messages can be stored or sent.
 */
public interface MessageBase extends Serializable {
	
	/**
	 * Supported message format versions; BASE_VERSION is 0.
	 */
	public static enum Version{
		BASE_VERSION(0);
		
		private long supportVersion;
		
		private Version(long versionNumber){
			this.supportVersion = versionNumber;
		}
		
		public long getSupportVersion(){
			return this.supportVersion;
		}
		
		/**
		 * Compatibility is an exact match only, so version 1 is incompatible with BASE_VERSION.
		 */
		public boolean isVersionCompatible(long version){
			return version == this.supportVersion;
		}
	}
	
	/**
	 * @return the id of the AlarmPoint Event that cause this message to be created.  null if not associated to an event
	 */
	public Long getEventId();

	
	/**
	 * Return the versioning number of this message based version
	 */
	public long getVersion();
	
	
	/**
	 * @return the org id which sent this message
	 */
	public int getOrgId();
	
	
	/**
	 * @return the address/id of the device which is to receive the message
	 */
	public String getDevice();
	


}
