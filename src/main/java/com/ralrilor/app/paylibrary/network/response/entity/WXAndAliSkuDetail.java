/*
 * Wraps one WXSkuDetail array, which is null until set and is stored by reference; the class has
 * no other state.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 微信和支付宝专用
 */
public class WXAndAliSkuDetail {
    private WXSkuDetail[] wxSkuDetails;

    public WXSkuDetail[] getWxSkuDetails() {
        return wxSkuDetails;
    }

    public void setWxSkuDetails(WXSkuDetail[] wxSkuDetails) {
        this.wxSkuDetails = wxSkuDetails;
    }

}
