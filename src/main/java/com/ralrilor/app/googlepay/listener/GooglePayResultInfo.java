/*
 * Carries the outcome of one Google Play purchase together with the order the server issued for
 * it, so a listener can receive everything in a single object. Every field can be changed through
 * its setter after construction. The two constructors differ only in developerPayload: the shorter
 * one leaves it null, and the longer one takes it between purchaseToken and signature. toString
 * renders the purchase fields but leaves out placementId and orderBean.
 */
package com.ralrilor.app.googlepay.listener;

import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

public class GooglePayResultInfo {
    private String orderNum;
    private String purchaseData;
    private String originTransactionId;
    private String transactionId;
    private String developerPayload;
    private String purchaseToken;
    /**
     * Kept as an int and passed through unchanged; nothing here checks its range.
     */
    private int skuType;
    private String signature;

    /**
     * Returns the reference the object holds, which setOrderBean replaces as a whole.
     */
    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    /**
     * 服务器下发的订单数据
     */
    private OrderBean orderBean;
    /**
     * Set only through a constructor or setPlacementId; it is one of the two fields that toString
     * leaves out.
     */
    private String placementId;

    /**
     * Leaves developerPayload null, so getDeveloperPayload returns null until setDeveloperPayload
     * is called.
     */
    public GooglePayResultInfo(String placementId, int skuType, String orderNum, String purchaseData, String originTransactionId, String transactionId, String purchaseToken, String signature, OrderBean orderBean) {
        this.placementId = placementId;
        this.skuType = skuType;
        this.orderNum = orderNum;
        this.purchaseData = purchaseData;
        this.originTransactionId = originTransactionId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.orderBean = orderBean;
    }

    /**
     * Most parameters are Strings passed by position, so swapping two of them, for example
     * purchaseToken and developerPayload, still compiles and stores each value in the other's
     * field.
     */
    public GooglePayResultInfo(String placementId, int skuType, String orderNum, String purchaseData, String originTransactionId, String transactionId, String purchaseToken, String developerPayload, String signature, OrderBean orderBean) {
        this.placementId = placementId;
        this.skuType = skuType;
        this.orderNum = orderNum;
        this.purchaseData = purchaseData;
        this.originTransactionId = originTransactionId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.signature = signature;
        this.orderBean = orderBean;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSkuType() {
        return skuType;
    }

    public void setSkuType(int skuType) {
        this.skuType = skuType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getOriginTransactionId() {
        return originTransactionId;
    }

    public void setOriginTransactionId(String originTransactionId) {
        this.originTransactionId = originTransactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so a null field appears as the word null, and
        // skuType is printed unquoted as a number.
        return "GooglePayResultInfo{" +
                "orderNum='" + orderNum + '\'' +
                ", purchaseData='" + purchaseData + '\'' +
                ", originTransactionId='" + originTransactionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", skuType=" + skuType +
                ", signature='" + signature + '\'' +
                '}';
    }
}
