/*
 * Defines the greenDAO table of purchases whose report to the backend is being tracked, one row
 * per server order number. Each row keeps the Google purchase data, the user identity and an
 * orderStatus that takes the LoseOrderStatus codes. Two instances count as the same order when
 * their serviceOrderNum matches, whatever their other fields hold, and hashCode follows the same
 * rule.
 */
package com.ralrilor.app.googlepay.sql.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

//定义为数据库表
@Entity(indexes = {
        //为表中字段创建唯一键索引
        @Index(value = "serviceOrderNum DESC", unique = true)
})
public class LoseOrder {
    @Property
    private String placementId;
    @Property
    private String userId;
    @Property
    private String userToken;
    //谷歌订单mJsonData
    @Property
    private String purchaseData;
    @Property
    private int vipType;
    @Property
    private String transactionId;
    // Unique through the entity's index, so storing a second row with the same serviceOrderNum
    // violates the constraint. LoseOrderDao keys rows by it for update and delete, and it is the
    // only field equals compares.
    @Property
    private String serviceOrderNum;
    @Property
    private String orderData;
    //订单状态     0：上报后台成功    1：googleplay校验失败    2：上报后台失败    3:开始向后台发送
    @Property
    private int orderStatus = -1;

    public String getOrderData() {
        return orderData;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getServiceOrderNum() {
        return serviceOrderNum;
    }

    public void setServiceOrderNum(String serviceOrderNum) {
        this.serviceOrderNum = serviceOrderNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    // Leaves every String null and orderStatus at -1, so serviceOrderNum must be set before equals
    // is called on this instance.
    public LoseOrder() {
    }

    // Takes every field in declaration order, so orderStatus is whatever the caller passes, with
    // no check that it is one of the LoseOrderStatus codes.
    public LoseOrder(String placementId, String userId, String userToken, String purchaseData, int vipType, String transactionId, String serviceOrderNum, String orderData, int orderStatus) {
        this.placementId = placementId;
        this.userId = userId;
        this.userToken = userToken;
        this.purchaseData = purchaseData;
        this.vipType = vipType;
        this.transactionId = transactionId;
        this.serviceOrderNum = serviceOrderNum;
        this.orderData = orderData;
        this.orderStatus = orderStatus;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Also returns false for a null argument, because instanceof is false for null.
        if (!(obj instanceof LoseOrder)) {
            return false;
        }
        LoseOrder loseOrder = (LoseOrder) obj;
        // Compares only serviceOrderNum, so an order "A1" with status 1 and an order "A1" with
        // status 3 are equal; the receiver's serviceOrderNum must be non-null or this line throws
        // NullPointerException.
        return serviceOrderNum.equals(loseOrder.serviceOrderNum);
    }

    // Equal orders share a serviceOrderNum, so they hash alike.
    @Override
    public int hashCode() {
        return serviceOrderNum != null ? serviceOrderNum.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints every field, including userToken and the raw purchaseData, with each null shown
        // as the word null.
        return "LoseOrder{" +
                "placementId='" + placementId + '\'' +
                ", userId='" + userId + '\'' +
                ", userToken='" + userToken + '\'' +
                ", purchaseData='" + purchaseData + '\'' +
                ", vipType=" + vipType +
                ", transactionId='" + transactionId + '\'' +
                ", serviceOrderNum='" + serviceOrderNum + '\'' +
                ", orderData='" + orderData + '\'' +
                ", orderStatus=" + orderStatus +
                '}';
    }
}
