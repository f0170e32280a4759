/*
 * Holds a response body and an optional ApiError; consumers such as RecordTimer treat a non-null
 * getError() as failure.
 */
package com.melnolin.MelnolinApi;

public class ApiResponse {
    private String body;
    private ApiError error;

    public ApiResponse() {
    }

    public ApiResponse(String body) {
        this.body = body;
        // A body-only response has no error, so getError() returns null.
        this.error = null;
    }

    public String getBody() {
        return body;
    }

    public ApiError getError() {
        return error;
    }

    public void setError(ApiError error) {
        this.error = error;
    }
}
