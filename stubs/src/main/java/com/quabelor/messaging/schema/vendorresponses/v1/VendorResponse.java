/*
 * Stand-in for the message schema library (messaging.schema, Avro records): a delivery
 * vendor's report on a message (status, detail, when it was received, any error).
 */
package com.quabelor.messaging.schema.vendorresponses.v1;

import java.util.Date;

public class VendorResponse {

    private VendorResponseStatus status;
    private String detail;
    private Date received;
    private String errorCode;
    private String errorMessage;

    public VendorResponseStatus getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    public Date getReceived() {
        return received;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
