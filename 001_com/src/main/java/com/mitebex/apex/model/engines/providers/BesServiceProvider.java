/*
 * Pager-style provider for the BES protocol that holds the MDS host address and port, a device
 * port, a notification URL and the post method. Before storing a value, the setters run the base
 * class's length or range checks. Fields that are never set keep their defaults: MDS host port
 * 8080, device port 7874 and the SINGLE post method.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class BesServiceProvider extends PagerServiceProvider {
	
	private static final long serialVersionUID = -8232402557579598459L;
	
	/**
	 * Each constant carries a label listing the versions it applies to; getName returns that
	 * label, while toString still returns the constant name.
	 */
	public enum BesPostMethod {
		SINGLE("4.x, 5.x"), 
		DOUBLE("6.x and higher");
		
		private final String name;

		BesPostMethod(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Instance final fields, used only as the starting values of the two port fields below.
	 */
	private final int DEFAULT_MDS_HOST_PORT = 8080;
	private final int DEFAULT_DEVICE_PORT = 7874;

    private String mdsHostAddress;

	private int mdsHostPort = DEFAULT_MDS_HOST_PORT;

    private int devicePort = DEFAULT_DEVICE_PORT;
	
    private String notificationURL;
    
    private BesPostMethod postMethod = BesPostMethod.SINGLE;
    
    /**
     * Returns the enum constant name, "SINGLE" or "DOUBLE", not the version label from getName; it
     * throws NullPointerException if the post method was set to null.
     */
    public String getPost() {
    	return getPostMethod().toString();
    }

    public BesServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.BES);
    }
    
    public int getDevicePort() {
        return devicePort;
    }
    
    public void setDevicePort(int devicePort) {
        // The range check runs before the assignment, with 0 as the lower bound; setMdsHostPort
        // uses the same check.
        checkRange("Device Port", devicePort, 0, null);
        this.devicePort = devicePort;
    }

    public String getMdsHostAddress() {
        return mdsHostAddress;
    }

    public void setMdsHostAddress(String mdsHostAddress) {
        checkLength("MDS Host Address", mdsHostAddress, 0, 100);
        this.mdsHostAddress = mdsHostAddress;
    }

    public int getMdsHostPort() {
        return mdsHostPort;
    }

    public void setMdsHostPort(int mdsHostPort) {
        checkRange("MDS Host Port", mdsHostPort, 0, null);
        this.mdsHostPort = mdsHostPort;
    }

    public String getNotificationURL() {
        return notificationURL;
    }

    public void setNotificationURL(String notificationURL) {
        // The URL may be up to 256 characters, compared with 100 for the MDS host address.
        checkLength("Notification URL", notificationURL, 0, 256);
        this.notificationURL = notificationURL;
    }

	public BesPostMethod getPostMethod() {
		return postMethod;
	}

	public void setPostMethod(BesPostMethod postMethod) {
		this.postMethod = postMethod;
	}
}
