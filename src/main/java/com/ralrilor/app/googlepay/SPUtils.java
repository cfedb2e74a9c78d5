/*
 * Stores strings in a private SharedPreferences file named SP_NAME through one lazily made
 * instance; put fetches the file through PaySdk.getContext() on each call, so that context must
 * exist first.
 */
package com.ralrilor.app.googlepay;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrilor.app.paylibrary.PaySdk;

/**
 * Key-value store in the SDK's own SharedPreferences, read from PaySdk's context.
 */
public class SPUtils {
    private static final String SP_NAME = "googlepay_sp";
    private static volatile SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        SharedPreferences sp = PaySdk.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, so put does not wait for the write.
        sp.edit().putString(key, value).apply();
    }
}
