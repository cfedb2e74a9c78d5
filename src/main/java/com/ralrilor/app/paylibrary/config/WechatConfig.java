/*
 * Reads the WeChat config JSON from the pay_wx_config string resource through a lazily created
 * instance and exposes its appId and appSecret.
 */
package com.ralrilor.app.paylibrary.config;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.R;

public class WechatConfig extends BaseConfig {
    private static final String FIELD_APPID = "appId";
    private static final String FIELD_APPSECRET = "appSecret";

    private static Singleton<WechatConfig> singleton = new Singleton<WechatConfig>() {
        @Override
        protected WechatConfig create() {
            return new WechatConfig();
        }
    };

    public static WechatConfig get() {
        return singleton.get();
    }

    private WechatConfig() {
        // The resource string is read through PaySdk's context when this constructor runs.
        super(PaySdk.getContext().getString(R.string.pay_wx_config));
    }

    public String getAppId() {
        return get(FIELD_APPID);
    }

    public String getAppSecret() {
        // As with every BaseConfig key, parsed JSON without appSecret throws a RuntimeException
        // instead of returning null.
        return get(FIELD_APPSECRET);
    }
}
