/*
 * Describes one placement: its key, how it is shown, optional countdown and purchase-time window
 * settings, a local extra string and the ProductBean it offers. Defaults come from the field
 * initializers: show type -1, and every countdown and purchase-time flag and value 0. An entity
 * built without those fields therefore reports both features as off. isCountDownEnable and
 * isPurchaseTimeEnable turn the 0/1 flags into booleans.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class PlacementEntity {
    //广告位Key
    private String placementKey;
    //广告显示方式 -1: 无任何显示（默认空格） 0: 原生广告 1 : 服务端自定义支付页面 2 ： 服务端支付页跳转地址 3 ： 客户端支付页面
    private int placementShowType = -1;
    //全局广告位是否开启产品倒计时  0: 不开启 1: 开启
    private int placementCountDown = 0;
    //全局广告位产品倒计时时间
    private int placementCountDownTime = 0;
    //全局广告位弹窗是否开启限制购买时间  0: 不开启 1: 开启
    private int purchaseTime = 0;
    //限制购买时间开始时间
    private long purchaseTimeStart = 0;
    //限制购买时间结束时间
    private long purchaseTimeEnd = 0;
    /**
     * Set only through setLocalDeveloperExtra and null until then; toString includes it.
     */
    private String localDeveloperExtra;
    //该广告位对应的商品信息
    private ProductBean commodity;


    public String getLocalDeveloperExtra() {
        return localDeveloperExtra;
    }

    public void setLocalDeveloperExtra(String localDeveloperExtra) {
        this.localDeveloperExtra = localDeveloperExtra;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }

    public int getPlacementShowType() {
        return placementShowType;
    }

    public void setPlacementShowType(int placementShowType) {
        this.placementShowType = placementShowType;
    }

    public int getPlacementCountDown() {
        return placementCountDown;
    }

    public void setPlacementCountDown(int placementCountDown) {
        this.placementCountDown = placementCountDown;
    }

    public int getPlacementCountDownTime() {
        return placementCountDownTime;
    }

    public void setPlacementCountDownTime(int placementCountDownTime) {
        this.placementCountDownTime = placementCountDownTime;
    }

    public int getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(int purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPurchaseTimeStart() {
        return purchaseTimeStart;
    }

    public void setPurchaseTimeStart(long purchaseTimeStart) {
        this.purchaseTimeStart = purchaseTimeStart;
    }

    public long getPurchaseTimeEnd() {
        return purchaseTimeEnd;
    }

    public void setPurchaseTimeEnd(long purchaseTimeEnd) {
        this.purchaseTimeEnd = purchaseTimeEnd;
    }

    public ProductBean getCommodity() {
        return commodity;
    }

    public void setCommodity(ProductBean commodity) {
        this.commodity = commodity;
    }

    public boolean isCountDownEnable() {

        // True only for exactly 1; 0 or any other value, such as 2, reads as off. The countdown
        // time is not checked, so the countdown can be enabled with a time of 0.
        return placementCountDown == 1;
    }

    public boolean isPurchaseTimeEnable() {
        // Follows the countdown rule: only 1 enables it. The start and end values are not
        // compared, so a window whose end comes before its start still reports as enabled.
        return purchaseTime == 1;
    }

    @Override
    public String toString() {
        // Prints every field, nests the product's own toString, and puts localDeveloperExtra last.
        return "PlacementEntity{" +
                "placementKey='" + placementKey + '\'' +
                ", placementShowType=" + placementShowType +
                ", placementCountDown=" + placementCountDown +
                ", placementCountDownTime=" + placementCountDownTime +
                ", purchaseTime=" + purchaseTime +
                ", purchaseTimeStart=" + purchaseTimeStart +
                ", purchaseTimeEnd=" + purchaseTimeEnd +
                ", commodity=" + commodity +
                ", localDeveloperExtra='" + localDeveloperExtra + '\'' +
                '}';
    }
}
