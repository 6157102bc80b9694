package com.quabelor.reb.client.reporting.drillthrough;

public enum PersonDeliveryStatus {

	RESPONDED("Responded"),
    /** The delivered. */
    DELIVERED("Delivered"),
    /** The pending. */
    PENDING("Pending"),
    /** The failed. */
    FAILED("Failed");

    /**
     * Display text, returned by getStatus; lookup does not match against it.
     */
    private String status;
    
    /** 
     * Gets the PersonDeliveryStatus based on string name of enum value.
     * 
     * @param status the status
     * @return the person delivery status
     */
    public static PersonDeliveryStatus lookup(String status) {
        for (PersonDeliveryStatus dstatus : values()) {
            // Matches the constant name ignoring case, not the display text; for example "pending"
            // and "PENDING" both find PENDING, and an unknown or null input returns null.
            if (dstatus.name().equalsIgnoreCase(status)) {
                return dstatus;
            }
        }
        return null;
    }
    
    private PersonDeliveryStatus(String status) {
        this.status = status;
    }

	/**
	 * Gets the status text.
	 *
	 * @return the status text
	 */
    public String getStatus() {
        return status;
    }       

}
