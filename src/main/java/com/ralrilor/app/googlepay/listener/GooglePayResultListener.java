/*
 * Single-method callback; the receiver must cast data to the type its code implies.
 */
package com.ralrilor.app.googlepay.listener;

/**
 * Receives GooglePay's results; the type of data depends on the code.
 */
public interface GooglePayResultListener {
    void payResult(int code, Object data);
}
