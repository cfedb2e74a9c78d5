/*
 * One ranking entry: a nickname, an id string, an avatar string and a coin amount stored as a
 * double. All four values are given at construction, and each can be replaced through its setter.
 * Nothing here orders or compares entries, so any ranking order comes from whatever list holds
 * them.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class CoinRankBean {
    private String nickname;
    private String originalUid;
    private String avatar;
    private double coinAmount;

    public CoinRankBean(String nickname, String originalUid, String avatar, double coinAmount) {
        this.nickname = nickname;
        this.originalUid = originalUid;
        this.avatar = avatar;
        this.coinAmount = coinAmount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOriginalUid() {
        return originalUid;
    }

    public void setOriginalUid(String originalUid) {
        this.originalUid = originalUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }
}
