package com.mitebex.apex.dao.nosql.esclient;

/**
 * Result of an ES operation: the raw JSON response, whether the operation succeeded and, when it
 * did not, why.
 */
public class ESResult {

    private String json;

    private boolean success;

    private String errorMessage;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
