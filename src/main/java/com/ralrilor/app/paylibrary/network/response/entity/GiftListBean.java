/*
 * Bundles a coin balance, two int counts and two lists, one of Double values and one of
 * BaseGiftBean. The two constructors differ only in whether the gift list is passed, and both
 * store the lists as given rather than copying them.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

import java.util.List;

public class GiftListBean {
    private double coinValidAmount;
    private int likeValidAmount;
    private int sendLikeMaxAmount;
    private List<Double> wheatGiftList;
    /**
     * Null when the object is built with the four-argument constructor, so check it before
     * iterating.
     */
    private List<BaseGiftBean> giftList;

    /**
     * The arguments come in a different order from the fields: the Double list is third and
     * sendLikeMaxAmount is fourth, so (5.0, 3, list, 10, gifts) sets sendLikeMaxAmount to 10.
     */
    public GiftListBean(double coinValidAmount, int likeValidAmount, List<Double> wheatGiftList, int sendLikeMaxAmount, List<BaseGiftBean> giftList) {
        this.coinValidAmount = coinValidAmount;
        this.likeValidAmount = likeValidAmount;
        this.wheatGiftList = wheatGiftList;
        this.sendLikeMaxAmount = sendLikeMaxAmount;
        this.giftList = giftList;
    }

    public List<BaseGiftBean> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<BaseGiftBean> giftList) {
        this.giftList = giftList;
    }

    /**
     * Leaves giftList null; call setGiftList when the gift list is needed.
     */
    public GiftListBean(double coinValidAmount, int likeValidAmount, List<Double> wheatGiftList, int sendLikeMaxAmount) {
        this.coinValidAmount = coinValidAmount;
        this.likeValidAmount = likeValidAmount;
        this.wheatGiftList = wheatGiftList;
        this.sendLikeMaxAmount = sendLikeMaxAmount;
    }

    public int getSendLikeMaxAmount() {
        return sendLikeMaxAmount;
    }

    public void setSendLikeMaxAmount(int sendLikeMaxAmount) {
        this.sendLikeMaxAmount = sendLikeMaxAmount;
    }

    public double getCoinValidAmount() {
        return coinValidAmount;
    }

    public void setCoinValidAmount(double coinValidAmount) {
        this.coinValidAmount = coinValidAmount;
    }

    public int getLikeValidAmount() {
        return likeValidAmount;
    }

    public void setLikeValidAmount(int likeValidAmount) {
        this.likeValidAmount = likeValidAmount;
    }

    public List<Double> getWheatGiftList() {
        return wheatGiftList;
    }

    public void setWheatGiftList(List<Double> wheatGiftList) {
        this.wheatGiftList = wheatGiftList;
    }
}
