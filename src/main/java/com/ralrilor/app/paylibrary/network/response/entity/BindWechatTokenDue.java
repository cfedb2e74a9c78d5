/*
 * Wraps a single code string that is given at construction and can be replaced through the setter;
 * the class has no other state.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

public class BindWechatTokenDue {
    private String wechatCode;

    public BindWechatTokenDue(String wechatCode) {
        this.wechatCode = wechatCode;
    }

    public String getWechatCode() {
        return wechatCode;
    }

    public void setWechatCode(String wechatCode) {
        this.wechatCode = wechatCode;
    }
}
