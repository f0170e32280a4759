package com.melnolin.gPhone.VideoPhotoUtility;

/**
 * The outcome of making a feeling wall video: a result code and a message.
 */
public class ExportResult {
    private int code;
    private String message;

    public ExportResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
