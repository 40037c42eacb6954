package com.alroto.android.model.dto;

/**
 * What HttpUtil.callServices got back: a status (200 with the body, or one of HttpUtil's error
 * codes with the exception and the server's error text). A new object has status 0, which the
 * runnables treat as a failure.
 */
public class ResponseDTO {
    private int statusCode;
    private String response;
    private Exception exception;
    private String errorMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
