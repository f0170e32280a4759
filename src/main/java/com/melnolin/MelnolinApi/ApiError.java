/*
 * Pairs a numeric error code with a message, with no setters, and is attached to an ApiResponse
 * through setError.
 */
package com.melnolin.MelnolinApi;

public class ApiError {
    private int code;
    private String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
