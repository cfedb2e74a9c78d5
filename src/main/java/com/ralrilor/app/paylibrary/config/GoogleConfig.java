/*
 * Reads the Google config JSON from the app's pay_google_config string resource through a lazily
 * created instance and exposes its appId.
 */
package com.ralrilor.app.paylibrary.config;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.R;

public class GoogleConfig extends BaseConfig {
    private static final String FIELD_APPID = "appId";

    private static Singleton<GoogleConfig> singleton = new Singleton<GoogleConfig>() {
        @Override
        protected GoogleConfig create() {
            return new GoogleConfig();
        }
    };

    private GoogleConfig() {
        // The resource string is read through PaySdk's context when this constructor runs, so that
        // context must be available then.
        super(PaySdk.getContext().getString(R.string.pay_google_config));
    }

    public static GoogleConfig get() {
        return singleton.get();
    }

    public String getAppId() {
        // Throws a RuntimeException if the parsed JSON lacks appId, and returns null if the JSON
        // failed to parse.
        return get(FIELD_APPID);
    }
}
