package com.ralrilor.app.paylibrary.listener;

import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;

/**
 * A failure carries the product id, scene, code and message. A success passes one result object.
 */
public interface OnPayResultListener {
    void onPayFailed(String productId, String scene, int code, String errorMessage);
    void onPaySuccess(PayResultInfo resultInfo);
}
