package com.quabelor.webservices;

import java.io.Serializable;

/**
 * The delivery status of one recipient's notifications as reported over HTTP to the report
 * status callbacks; filled by ReportStatusDAO.
 */
public class HttpReportStatusDTO implements Serializable {

    private static final long serialVersionUID = -4175862012489716343L;
}
