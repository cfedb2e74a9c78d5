/*
 * Reports whether a WeChat account is bound, together with the bound account and two long
 * withdrawal values: a service charge and the minimum for a single withdrawal. The two-argument
 * constructor leaves both long values at 0.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class IsBindWechat {
    /**
     * Read through isBinding() and written through setBinding(); the accessor names drop the
     * field's leading "is".
     */
    private boolean isBinding;
    private BindWechatInfo weChatAccount;
    private long withdrawServiceCharge;
    //单次最低提现兔币
    private long limitWithdrawCashAmount;

    public IsBindWechat(boolean isBinding, BindWechatInfo weChatAccount, long withdrawServiceCharge, long limitWithdrawCashAmount) {
        this.isBinding = isBinding;
        this.weChatAccount = weChatAccount;
        this.withdrawServiceCharge = withdrawServiceCharge;
        this.limitWithdrawCashAmount = limitWithdrawCashAmount;
    }

    /**
     * withdrawServiceCharge and limitWithdrawCashAmount stay 0 here, so the reported minimum is 0
     * unless the setters are used.
     */
    public IsBindWechat(boolean isBinding, BindWechatInfo weChatAccount) {
        this.isBinding = isBinding;
        this.weChatAccount = weChatAccount;
    }

    public long getWithdrawServiceCharge() {
        return withdrawServiceCharge;
    }

    public void setWithdrawServiceCharge(long withdrawServiceCharge) {
        this.withdrawServiceCharge = withdrawServiceCharge;
    }

    public long getLimitWithdrawCashAmount() {
        return limitWithdrawCashAmount;
    }

    public void setLimitWithdrawCashAmount(long limitWithdrawCashAmount) {
        this.limitWithdrawCashAmount = limitWithdrawCashAmount;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setBinding(boolean binding) {
        isBinding = binding;
    }

    public BindWechatInfo getWeChatAccount() {
        return weChatAccount;
    }

    public void setWeChatAccount(BindWechatInfo weChatAccount) {
        this.weChatAccount = weChatAccount;
    }
}
