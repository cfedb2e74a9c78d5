/*
 * Sends one Firebase Analytics event per pay-flow step through a lazily made shared instance. Each
 * public method builds a Bundle, the order events through orderBundle so they share key names, and
 * passes it to logEvent. logEvent fetches the SDK's context at send time and catches any exception
 * from Firebase so it does not reach the caller.
 */
package com.ralrilor.app.paylibrary.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

/**
 * Reports each step of the pay flow as one Firebase Analytics event. Status -1 marks a start, 0 a
 * failure and 1 a success. Nothing is sent while the SDK has no context.
 */
public class FirebaseLog {
    private static final String TAG = "[FirebaseLog]";
    private static volatile FirebaseLog instance;

    public static FirebaseLog getInstance() {
        if (instance == null) {
            synchronized (FirebaseLog.class) {
                if (instance == null) {
                    instance = new FirebaseLog();
                }
            }
        }
        return instance;
    }

    /**
     * Carries msg but no product id, unlike trackDeveloperPayStart, which carries a product id and
     * the placement's show type instead.
     */
    public void trackDeveloperPayInvoke(String placementId, int status, String clientId, String userId, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("status", status);
        bundle.putString("client_id", clientId);
        bundle.putString("user_id", userId);
        bundle.putString("msg", msg);
        logEvent("developer_pay_invoke", bundle);
    }

    public void trackDeveloperPayStart(String placementId, int placementShowType, String clientId, String userId, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement_id", placementId);
        bundle.putInt("placement_show_type", placementShowType);
        bundle.putString("client_id", clientId);
        bundle.putString("user_id", userId);
        bundle.putString("product_id", productId);
        logEvent("developer_pay_start", bundle);
    }

    public void trackCreateOrderStatus(int status, String placementId, OrderBean orderBean, String msg) {
        logEvent("create_order_status", orderBundle(status, placementId, orderBean, msg));
    }

    public void trackIAPSystemPayStatus(int status, String placementId, OrderBean orderBean, String msg) {
        logEvent("iap_system_pay_status", orderBundle(status, placementId, orderBean, msg));
    }

    /**
     * Adds retry_count on top of the order keys, so repeated checks of one order show as separate
     * events told apart by their count.
     */
    public void trackCheckUpStatus(int status, String placementId, OrderBean orderBean, int retryCount, String msg) {
        Bundle bundle = orderBundle(status, placementId, orderBean, msg);
        bundle.putInt("retry_count", retryCount);
        logEvent("check_up_status", bundle);
    }

    /**
     * Sends code under the status key and an empty msg, so this event's msg is always an empty
     * string.
     */
    public void trackIapCallback(int code, String placementId, OrderBean orderBean) {
        logEvent("iap_callback", orderBundle(code, placementId, orderBean, ""));
    }

    /**
     * Has no order, so it builds its own bundle; skuType and skuList go out as plain strings.
     */
    public void trackProductListFetchStatus(int status, String skuType, String skuList, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("sku_type", skuType);
        bundle.putString("sku_list", skuList);
        bundle.putString("msg", msg);
        logEvent("product_list_fetch_status", bundle);
    }

    private Bundle orderBundle(int status, String placementId, OrderBean orderBean, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("placement_id", placementId);
        bundle.putString("msg", msg);
        // With a null orderBean only status, placement_id and msg are sent, so a step that fails
        // before an order exists can still be logged.
        if (orderBean != null) {
            bundle.putString("order_num", orderBean.getOrderNum());
            bundle.putString("product_id", orderBean.getProductId());
            bundle.putString("user_id", orderBean.getUserId());
        }
        return bundle;
    }

    private void logEvent(String event, Bundle bundle) {
        Context context = PaySdk.getContext();
        // Checked at each send rather than cached: events sent before PaySdk has a context are
        // dropped with a debug log line, not queued.
        if (context == null) {
            SDKLog.log(TAG, "no context, event dropped:" + event);
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
