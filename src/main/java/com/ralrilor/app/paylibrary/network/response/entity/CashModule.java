/*
 * Holds two long counts, an integral and an amount, both 0 until their setters run. With no
 * constructor that takes arguments, it is filled only through setters.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class CashModule {
    private long validIntegral;
    private long validAmount;

    public long getValidIntegral() {
        return validIntegral;
    }

    public void setValidIntegral(long validIntegral) {
        this.validIntegral = validIntegral;
    }

    public long getValidAmount() {
        return validAmount;
    }

    public void setValidAmount(long validAmount) {
        this.validAmount = validAmount;
    }

}
