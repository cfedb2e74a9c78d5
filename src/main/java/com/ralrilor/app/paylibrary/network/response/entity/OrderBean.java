/*
 * Extends ProductInfo with order fields and converts itself to and from JSON with Gson.
 * toJsonString serializes the whole object, and Gson includes the inherited ProductInfo fields.
 * parseOrderBean rebuilds an OrderBean from such a string, so the pair can store an order as text
 * and read it back.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

import com.google.gson.Gson;

public class OrderBean extends ProductInfo {
    //用户订单号
    private String developerExtra;
    //第三方的订单号  后台用不到  便于第三方做对账审计留的字段
    private String thirdOrderNum = "";
    private String userId;
    //客服系统订单号
    private String orderNum;
    //1: 待支付 2: 已支付  3：已发货  4：已使用  5: 已取消 6: 支付失败 7：退款中 8：已退款
    private int orderStatus;

    public String getDeveloperExtra() {
        return developerExtra;
    }

    public void setDeveloperExtra(String developerExtra) {
        this.developerExtra = developerExtra;
    }

    public String getThirdOrderNum() {
        return thirdOrderNum;
    }

    public void setThirdOrderNum(String thirdOrderNum) {
        this.thirdOrderNum = thirdOrderNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String toJsonString() {
        // A new Gson instance is built on each call, and the result starts as "" so the method
        // never returns null.
        String result = "";
        try {
            result = new Gson().toJson(this);
        } catch (Exception e) {
            // serialization failure yields an empty string
        }
        return result;
    }

    public static OrderBean parseOrderBean(String value) {
        // Unlike toJsonString, this catches nothing, so malformed JSON throws to the caller; a
        // null or empty input makes Gson return null.
        return new Gson().fromJson(value, OrderBean.class);
    }

    @Override
    public String toString() {
        // Prints the product fields through the inherited getters plus the order number and
        // status, and leaves out developerExtra, thirdOrderNum and userId.
        return "OrderBean{" +
                "placementId='" + getPlacementId() + '\'' +
                ", placementType=" + getPlacementType() +
                ", productId='" + getProductId() + '\'' +
                ", productName='" + getProductName() + '\'' +
                ", currency='" + getCurrency() + '\'' +
                ", price=" + getPrice() +
                ", orderNum='" + orderNum + '\'' +
                ", orderStatus=" + orderStatus +
                '}';
    }
}
