/*
 * Receives the outcome of ConfigManager.requestServerConfig; onFailed gets -1 when parsing fails.
 */
package com.ralrilor.app.paylibrary.config;

public interface OnConfigUpdateListener {

    void onSuccess();

    void onFailed(int code,String message);
}
