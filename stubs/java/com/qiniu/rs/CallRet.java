// Stands in for the Qiniu Android SDK (old v6 API): the outcome of a request.
package com.qiniu.rs;

public class CallRet {
    private final int statusCode;
    private final Exception exception;

    /**
     * @param statusCode the HTTP status, or -1 when no answer came
     */
    public CallRet(int statusCode, Exception exception) {
        this.statusCode = statusCode;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Exception getException() {
        return exception;
    }
}
