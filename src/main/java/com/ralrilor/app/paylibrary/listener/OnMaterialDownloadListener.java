/*
 * As driven by MaterialManager, the start and progress callbacks carry the total material count
 * and the 1-based index of the current file, and success or failure ends the whole batch.
 */
package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.SDKError;

public interface OnMaterialDownloadListener {
    void onDownloadStart(int totalFileCount, int currentFileCount);
    void onProgress(int totalFileCount, int currentFileCount, int progress);
    void onDownloadSuccess();
    void onDownloadFailed(SDKError error);
}
