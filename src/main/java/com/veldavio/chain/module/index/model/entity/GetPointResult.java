/*
 * A Jackson bean for the complete response of a call that earns points, status and error fields
 * included rather than just its payload; resultData reuses the study module's CommentResponse.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.study.model.entity.CommentResponse;

/**
 * The whole response envelope of a call that earns points; resultData carries getPoint and exchangeRate
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPointResult {

    /**
     * false when the key is missing; errorCode and errorMessage then stay null.
     */
    private boolean resultStatus;
    private String errorCode;
    private String errorMessage;
    /**
     * Null when the response has no resultData.
     */
    private CommentResponse resultData;

    public boolean isResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(boolean resultStatus) {
        this.resultStatus = resultStatus;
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

    public CommentResponse getResultData() {
        return resultData;
    }

    public void setResultData(CommentResponse resultData) {
        this.resultData = resultData;
    }
}
