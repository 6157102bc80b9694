package com.quabelor.reb.services.integrations;

import java.io.Serializable;

/**
 * The HTTP status code that a ServiceNow instance answered to a credentials check (404 when the
 * endpoint is invalid or its host unknown).
 */
public class ServiceNowCredsValidationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;

    public void setCode(Integer code) {
        this.code = code;
    }
}
