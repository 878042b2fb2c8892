/*
 * Carries a call's success flag, error code, error message and result data. Presenters can fill it
 * through the setters, or Jackson can bind it from a response, ignoring fields it does not know.
 */
package com.veldavio.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The outcome of a call: filled by presenters, or parsed from a whole response
 * (resultStatus, errorCode, errorMessage, resultData).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResult {

    /**
     * The JSON key is resultStatus, while the Java name is success, so isSuccess reads that key.
     */
    @JsonProperty("resultStatus")
    private boolean success;

    private String errorCode;

    private String errorMessage;

    private String resultData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getResultData() {
        return resultData;
    }

    /**
     * Accepts any JSON value and always stores it as a String. A JSON string keeps only its
     * content, so "abc" becomes abc. Objects, arrays and numbers keep their JSON text, so {"a":1}
     * is stored as {"a":1}. Both a missing node and JSON null become null.
     */
    @JsonProperty("resultData")
    public void setResultData(JsonNode resultData) {
        this.resultData = resultData == null || resultData.isNull() ? null
                : resultData.isTextual() ? resultData.asText() : resultData.toString();
    }
}
