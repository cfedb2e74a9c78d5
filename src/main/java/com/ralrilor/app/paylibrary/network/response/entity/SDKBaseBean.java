/*
 * Two private strings, an app id and a token, with no accessors or constructor.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 每次请求后台接口的基类
 */
public class SDKBaseBean {
    private String appid;
    private String token;
}
