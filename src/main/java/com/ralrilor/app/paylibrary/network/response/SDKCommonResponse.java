/*
 * Envelope of SDKService.getSDKConfig with no setters; data stays raw text, so the caller must
 * decode it before parsing, and SecurityUtils holds the decryption for it.
 */
package com.ralrilor.app.paylibrary.network.response;

/**
 * The config server's reply: code is 0 on success; data is text, encrypted when sid is not empty.
 */
public class SDKCommonResponse<T> {
    private int code;
    private String sid;
    private String data;

    public int getCode() {
        return code;
    }

    public String getSid() {
        return sid;
    }

    public String getData() {
        return data;
    }
}
