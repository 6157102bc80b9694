package com.mitebex.foundation.component.communication;

/**
 * Message that contains a service response
 */
@SuppressWarnings("serial")
public class ServiceResponseMessage extends MessageBusMessageImpl {

    /**
     * The response
     */
	private Object responseObject;
    
    /**
     * Constructor
     */
    public ServiceResponseMessage() {
        // A message built this way logs its response as "null" until setResponseObject is called.
        responseObject = null;
    }

    public ServiceResponseMessage(Object object) {
        this.responseObject = object;
    }

	/**
	 * Get the responseObject.
	 * @return the responseObject.
	 */
	public Object getResponseObject() {
		return responseObject;
	}

	/**
	 * Set the responseObject.
	 * @param responseObject The responseObject.
	 */
	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mitebex.foundation.component.communication.MessageBusMessage#logString()
	 */
	@Override
	public String logString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ServiceResponseMessage:");
        builder.append(" ResponseObject=");
        // The response object's toString() goes into the log line, and null prints as "null".
        builder.append(getResponseObject());
        return builder.toString();
	}
}
