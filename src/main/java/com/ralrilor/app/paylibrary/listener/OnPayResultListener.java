package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;

/**
 * A failure carries the placement id, the developer's extra, a code and a message. A success passes one result object.
 */
public interface OnPayResultListener {
    void onPayFailed(String placementId, String extra, int code, String errorMessage);
    void onPaySuccess(PayResultInfo resultInfo);
}
