package com.quabelor.reb.client.reporting;

import java.io.Serializable;

/**
 * One level of a hierarchy property value in a report.
 */
public class NameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;
}
