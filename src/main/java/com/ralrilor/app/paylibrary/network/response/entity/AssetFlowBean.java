/*
 * One read-only row of the order/list reply, set only by parsing. amount counts millionths of a
 * unit: the test's 8.2 order is listed as 8200000, and MathUtils.div("8200000", "1000000", 2)
 * turns it back into 8.2.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * One entry of a user's order history.
 */
public class AssetFlowBean {
    private String orderNum;
    private String productId;
    private String productName;
    //金额，百万分之一
    private long amount;
    private String currency;
    //1: 待支付 2: 已支付
    private int orderStatus;

    public String getOrderNum() {
        return orderNum;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
