package com.quabelor.reb.client.reporting;

import java.io.Serializable;

/**
 * Shared base of the event property report DTOs.
 */
public class EventPropertyReportBaseDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
