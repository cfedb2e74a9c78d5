/*
 * Mutable pairing of a placement with the product sold through it, every field readable and
 * settable so the object can be filled step by step. price is a double in whole currency units
 * next to a currency code, unlike AssetFlowBean.amount, which counts millionths.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * The placement and product an order is for.
 */
public class ProductInfo {
    private String placementId;
    private int placementType;
    private String productId;
    private String productName;
    private String currency;
    /**
     * A double holds most decimal prices only approximately; MathUtils.div yields one rounded to a
     * set scale, such as 0.99.
     */
    private double price;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getPlacementType() {
        return placementType;
    }

    public void setPlacementType(int placementType) {
        this.placementType = placementType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
