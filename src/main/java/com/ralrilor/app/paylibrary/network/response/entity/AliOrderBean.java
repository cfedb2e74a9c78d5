/*
 * Plain holder that pairs an order number with an order-info string. It has no constructor with
 * arguments, so both fields stay null until their setters run.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class AliOrderBean {
    private String serviceOrderNum;
    private String aliOrderInfo;

    public String getServiceOrderNum() {
        return serviceOrderNum;
    }

    public void setServiceOrderNum(String serviceOrderNum) {
        this.serviceOrderNum = serviceOrderNum;
    }

    public String getAliOrderInfo() {
        return aliOrderInfo;
    }

    public void setAliOrderInfo(String aliOrderInfo) {
        this.aliOrderInfo = aliOrderInfo;
    }

}
