/*
 * Plain data holder for one payment placement and its product: ids, name, currency, price as text
 * and as a formatted string, product type, a countdown flag and a show type. It also keeps an
 * origin name, currency and numeric price alongside the display values. No field is derived from
 * another inside this class; each value is set and read only through its own setter and getter.
 */
package com.ralrilor.app.paylibrary;

public class PlacementInfo {
    private String placementId;
    private String productId;
    private String productName;
    private String productCurrency;
    /**
     * Kept as a String, unlike originProductPrice, which is a double; this class does no
     * conversion between the two.
     */
    private String productPrice;
    private String productFormattedPrice;
    /**
     * Stays -1 until setProductType is called, so -1 marks a type that was never set.
     */
    private int productType = -1;

    /**
     * 倒计时开关
     */
    private boolean isCountDownEnable = false;
    /**
     * Also defaults to -1 until it is set.
     */
    private int placementShowType = -1;

    /**
     * The origin fields are set separately and are never filled from the product fields here.
     */
    private String originProductCurrency;
    private double originProductPrice;
    private String originProductName;


    public String getOriginProductCurrency() {
        return originProductCurrency;
    }

    public void setOriginProductCurrency(String originProductCurrency) {
        this.originProductCurrency = originProductCurrency;
    }

    public double getOriginProductPrice() {
        return originProductPrice;
    }

    public void setOriginProductPrice(double originProductPrice) {
        this.originProductPrice = originProductPrice;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getPlacementShowType() {
        return placementShowType;
    }

    public void setPlacementShowType(int placementShowType) {
        this.placementShowType = placementShowType;
    }


    public boolean isCountDownEnable() {
        return isCountDownEnable;
    }

    /**
     * Setter for the countdown switch, which stays false unless this is called.
     */
    public void setCountDownEnable(boolean countDownEnable) {
        isCountDownEnable = countDownEnable;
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

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductFormattedPrice() {
        return productFormattedPrice;
    }

    public void setProductFormattedPrice(String productFormattedPrice) {
        this.productFormattedPrice = productFormattedPrice;
    }

    public String getOriginProductName() {
        return originProductName;
    }

    public void setOriginProductName(String originProductName) {
        this.originProductName = originProductName;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        // Prints every field on one line and wraps string fields in single quotes, so a null
        // string shows as 'null' inside quotes.
        return "PlacementInfo{" +
                "placementId='" + placementId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productCurrency='" + productCurrency + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productFormattedPrice='" + productFormattedPrice + '\'' +
                ", productType=" + productType +
                ", isCountDownEnable=" + isCountDownEnable +
                ", placementShowType=" + placementShowType +
                ", originProductCurrency='" + originProductCurrency + '\'' +
                ", originProductPrice=" + originProductPrice +
                ", originProductName='" + originProductName + '\'' +
                '}';
    }
}
