/*
 * Mutable product record that one object carries through two stages: parsing the config sets the
 * commodity side with its icon and load materials, and the store's details are later copied into
 * the product side through the setters. The two prices are separate fields: commodityPrice is a
 * double in whole units, such as the test's 49.99 EUR, while productPrice and formattedPrice are
 * text.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * A placement's commodity. The commodity* fields and materials come from the config; the product*
 * fields and formattedPrice are filled from the store.
 */
public class ProductBean {
    /**
     * The store product id: the subscription test sets vip_year here, and the success it hears
     * reports vip_year as its product id.
     */
    private String commodityKey;
    private String commodityName;
    /**
     * The test sets 8.2 here and expects 8200000 millionths in the order history while the store
     * lists 49990000, so this value, not the store price, is what the order records.
     */
    private double commodityPrice;
    private String currencyType;
    private int commodityType;
    private MaterialBean icon;
    private MaterialBean load;

    /**
     * These are strings and stay null until set, so arithmetic or comparison with commodityPrice
     * needs a parse and a null check first.
     */
    private String productPrice;
    private String productCurrency;
    private String productName;
    private String formattedPrice;

    public String getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(String commodityKey) {
        this.commodityKey = commodityKey;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public double getCommodityPrice() {
        return commodityPrice;
    }

    public void setCommodityPrice(double commodityPrice) {
        this.commodityPrice = commodityPrice;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public MaterialBean getIcon() {
        return icon;
    }

    public void setIcon(MaterialBean icon) {
        this.icon = icon;
    }

    public MaterialBean getLoad() {
        return load;
    }

    public void setLoad(MaterialBean load) {
        this.load = load;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    /**
     * Nests each MaterialBean's own toString, or prints null for a missing icon or load.
     */
    @Override
    public String toString() {
        return "ProductBean{" +
                "commodityKey='" + commodityKey + '\'' +
                ", commodityName='" + commodityName + '\'' +
                ", commodityPrice=" + commodityPrice +
                ", currencyType='" + currencyType + '\'' +
                ", commodityType=" + commodityType +
                ", icon=" + icon +
                ", load=" + load +
                ", productPrice='" + productPrice + '\'' +
                ", productCurrency='" + productCurrency + '\'' +
                ", productName='" + productName + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                '}';
    }
}
