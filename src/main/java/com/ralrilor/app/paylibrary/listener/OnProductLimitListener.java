/*
 * Callback that receives a remaining time as a long, or an SDKError when that cannot be reported.
 */
package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.SDKError;

public interface OnProductLimitListener {
    void onTimeLeft(long time);
    void onError(SDKError error);
}
