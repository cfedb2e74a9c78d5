/*
 * Routes SDK messages to Log.d under the PaySdk.NOXPAYLOG tag and checks PaySdk.isDebug() on every
 * call, so debug can be switched at run time; the one-argument log adds no tag prefix.
 */
package com.ralrilor.app.paylibrary.utils;

import android.util.Log;

import com.ralrilor.app.paylibrary.PaySdk;

/**
 * The SDK's log: written under PaySdk.NOXPAYLOG only while debug is on.
 */
public class SDKLog {

    public static boolean isDebug() {
        return PaySdk.isDebug();
    }

    public static void log(String tag, String msg) {
        if (isDebug()) {
            Log.d(PaySdk.NOXPAYLOG, tag + " " + msg);
        }
    }

    public static void log(String msg) {
        if (isDebug()) {
            Log.d(PaySdk.NOXPAYLOG, msg);
        }
    }
}
