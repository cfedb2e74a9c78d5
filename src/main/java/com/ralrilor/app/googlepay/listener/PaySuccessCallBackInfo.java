/*
 * Carries one verified purchase as four values fixed by the constructor; with no setters, every
 * reader sees the same data.
 */
package com.ralrilor.app.googlepay.listener;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

/**
 * A verified purchase: the server's order number, Google Play's purchase data and signature, and
 * the order it belongs to.
 */
public class PaySuccessCallBackInfo {
    private String orderNum;
    /**
     * Kept exactly as passed in, with nothing here parsing or altering it, so it stays paired with
     * signature.
     */
    private String purchaseData;
    private String signature;
    private OrderBean orderBean;

    public PaySuccessCallBackInfo(String orderNum, String purchaseData, String signature, OrderBean orderBean) {
        this.orderNum = orderNum;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.orderBean = orderBean;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }
}
