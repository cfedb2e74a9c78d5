/*
 * Reports a finished pay: the placement, the product, two separate order numbers and an extra
 * text, all fixed by the constructor with no setters, so every reader sees the values as they were
 * created.
 */
package com.ralrilor.app.paylibrary.paysdk;

/**
 * What the app's onPaySuccess is told about a finished pay.
 */
public class PayResultInfo {
    private String placementId;
    private String productId;
    private String thirdOrderNum;
    private String orderNum;
    private String extra;

    public PayResultInfo(String placementId, String productId, String thirdOrderNum, String orderNum, String extra) {
        this.placementId = placementId;
        this.productId = productId;
        this.thirdOrderNum = thirdOrderNum;
        this.orderNum = orderNum;
        this.extra = extra;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getProductId() {
        return productId;
    }

    public String getThirdOrderNum() {
        return thirdOrderNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Quotes every field, so a missing order number prints as orderNum='null' rather than being
     * left out.
     */
    @Override
    public String toString() {
        return "PayResultInfo{" +
                "placementId='" + placementId + '\'' +
                ", productId='" + productId + '\'' +
                ", thirdOrderNum='" + thirdOrderNum + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
