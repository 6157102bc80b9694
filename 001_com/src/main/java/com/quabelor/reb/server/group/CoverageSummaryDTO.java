package com.quabelor.reb.server.group;

import java.io.Serializable;

/**
 * Summary of one coverage of a group member.
 */
public class CoverageSummaryDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
