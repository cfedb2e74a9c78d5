/*
 * Groups a CashModule, which holds long amounts, with a CoinModule, which holds a double amount.
 * Both are given at construction, stored as passed and replaceable through setters, and nothing
 * stops either from being null.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class WalletBean {
    private CashModule cashModule;
    private CoinModule coinModule;

    public WalletBean(CashModule cashModule, CoinModule coinModule) {
        this.cashModule = cashModule;
        this.coinModule = coinModule;
    }

    public CoinModule getCoinModule() {
        return coinModule;
    }

    public void setCoinModule(CoinModule coinModule) {
        this.coinModule = coinModule;
    }

    public CashModule getCashModule() {
        return cashModule;
    }

    public void setCashModule(CashModule cashModule) {
        this.cashModule = cashModule;
    }
}
