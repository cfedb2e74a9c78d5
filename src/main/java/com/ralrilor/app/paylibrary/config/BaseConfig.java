/*
 * Wraps a JSON string as a config object whose subclasses read string fields by key, with version
 * available to all of them.
 */
package com.ralrilor.app.paylibrary.config;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {
    private static final String FIELD_VERSION = "version";
    protected JSONObject jsonObject;

    public BaseConfig(String jsonString) {
        // A null or unparseable string leaves jsonObject null, and after that every get returns
        // null instead of throwing.
        if (null != jsonString) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getVersion() {
        return get(FIELD_VERSION);
    }

    protected String get(String key) {
        if (null != jsonObject) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                // Once JSON has parsed, a missing key is treated as fatal and becomes an unchecked
                // exception.
                throw new RuntimeException("missing the config value key = " + key);
            }
        } else {
            return null;
        }
    }
}
