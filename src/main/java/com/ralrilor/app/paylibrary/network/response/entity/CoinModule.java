/*
 * Holds one double amount given at construction. As a double it can carry fractions, unlike the
 * long amounts in CashModule.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class CoinModule {
    private double validAmount;

    public CoinModule(double validAmount) {
        this.validAmount = validAmount;
    }

    public double getValidAmount() {
        return validAmount;
    }

    public void setValidAmount(double validAmount) {
        this.validAmount = validAmount;
    }
}
