package com.quabelor.reb.client.reporting;

import java.io.Serializable;

/**
 * A callback made for an event, as the event property report lists it.
 */
public class CallbackItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
