package com.quabelor.reb.util;

import java.io.Serializable;

/**
 * Details of a call as the telephony provider reports them.
 */
public class TwilioCallInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
