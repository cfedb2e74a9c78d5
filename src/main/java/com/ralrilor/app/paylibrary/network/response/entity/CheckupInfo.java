/*
 * Carries the data for one payment check: order number, purchase data, transaction ID, pay mode,
 * type and signature, plus an attached OrderBean. Each of the three constructors fills a different
 * subset, and any field left out keeps its default: null for strings and 0 for ints. So payMode
 * reads as 0, Alipay by the field comment, unless it is set. toString prints every field and nests
 * the OrderBean's own toString.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 校验成功之后返回的需要发货的商品信息
 */
public class CheckupInfo {
    //订单编号
    private String serviceOrderNum;
    //支付凭证
    private String purchaseData;
    //交易ID
    private String transactionId;
    //支付方式  0：支付宝，1：微信, 2:google
    private int payMode;
    //后台对应商品的商品类型
    private int vipType;
    //支付签名 如果支付类型为支付宝或者微信则将该签名传递到后台
    private String signature;
    /**
     * Null unless setOrderBean is called; toString then prints orderBean=null.
     */
    private OrderBean orderBean;


    public CheckupInfo() {
    }

    //局部刷单查询接口
    public CheckupInfo(String serviceOrderNum, int payMode) {
        // Only the order number and pay mode are set here; purchaseData, transactionId and
        // signature stay null, and vipType stays 0.
        this.serviceOrderNum = serviceOrderNum;
        this.payMode = payMode;
    }

    /**
     * Pay mode is not set here, so it stays 0 until setPayMode is called; the first argument is
     * stored as serviceOrderNum.
     */
    public CheckupInfo(String orderNum, String purchaseData, String transactionId, String signature) {
        this.serviceOrderNum = orderNum;
        this.purchaseData = purchaseData;
        this.transactionId = transactionId;
        this.signature = signature;
    }


    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }


    public String getServiceOrderNum() {
        return serviceOrderNum;
    }

    public void setServiceOrderNum(String serviceOrderNum) {
        this.serviceOrderNum = serviceOrderNum;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "CheckupInfo{" +
                "serviceOrderNum='" + serviceOrderNum + '\'' +
                ", purchaseData='" + purchaseData + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", payMode=" + payMode +
                ", vipType=" + vipType +
                ", signature='" + signature + '\'' +
                ", orderBean=" + orderBean +
                '}';
    }
}
