/*
 * Manages Google Play Billing for the pay SDK as a process-wide singleton: it connects a
 * BillingClient, looks up product details, launches purchase flows and reports each outcome as an
 * integer code to a GooglePayResultListener. After each successful connection it queries owned
 * inapp and subs purchases, and once both lists are in, order records stored through LoseOrderMgr
 * are re-sent to the server through PaySdk.checkUpGoogle, with matched purchases consumed and
 * leftover inapp purchases consumed afterwards. New purchases arrive in onPurchasesUpdated, which
 * matches them to the order set by setupGooglePay or saved from an earlier pending state, and
 * classifies them by the SKU lists filled in queryGoogleSkuDetail. setupGooglePay only works for
 * products already cached by queryGoogleSkuDetail.
 */
package com.ralrilor.app.googlepay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralrilor.app.googlepay.listener.GooglePayResultInfo;
import com.ralrilor.app.googlepay.listener.GooglePayResultListener;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.sql.LoseOrderStatus;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.utils.FirebaseLog;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GooglePay的管理类
 */
public class GooglePay implements PurchasesUpdatedListener {
    private static final String TAG = "[GooglePay]";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile GooglePay googlePay;

    /**
     * Assigned together with mBillingClient in initBillingClient and kept afterwards, so later
     * calls can call setListener on it again.
     */
    private BillingClient.Builder builder;

    /**
     * Null until initBillingClient runs and again after endConnection; many calls check isReady()
     * before use, and isConnected(true) builds or reconnects it.
     */
    private BillingClient mBillingClient;

    /**
     * Google支付成功的时候，是一次补单、订阅、还是状态未知的监听对象
     */
    private GooglePayResultListener googlePayResultListener;

    /**
     * 查询结果回调
     */
    private NoxPayBaseCallBack noxPayBaseCallBack;

    /**
     * Inapp内购的商品Id列表
     */
    private List<String> inAppSKUS = new ArrayList<>();

    /**
     * 订阅的商品Id列表
     */
    private List<String> subsSKUS = new ArrayList<>();

    /**
     * 等待谷歌返回的Placement相关信息
     */
    private Map<String, OrderBean> pendingOrderMap = new HashMap<>();

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 记录失败重连的次数
     */
    private int connectNum = 0;

    /**
     * 消耗型的商品是否已经进行了消耗
     */
    private boolean isConsumed = false;

    /**
     * 购买中的订单信息
     */
    private OrderBean purchasingOrderBean;

    /**
     * 谷歌商品列表缓存
     */
    private Map<String, SkuDetails> googleSkuDetailsMap = new HashMap<>();

    /**
     * 未处理完的inapp的购买列表
     */
    private List<Purchase> loseInappPurchaseList = new ArrayList<>();

    /**
     * 未处理完的subs的购买列表
     */
    private List<Purchase> loseSubsPurchaseList = new ArrayList<>();

    /**
     * inapp的补单与订阅查单是否处理完
     */
    private boolean isQueryInappFinish = false;
    /**
     * Set by the subs query callback; handleLoseOrder runs only once both this and
     * isQueryInappFinish are true, and neither flag is set back to false, so after the first pair
     * of results every later successful query of either type runs handleLoseOrder again.
     */
    private boolean isQuerySubsFinish = false;

    /**
     * 升降级原有的订阅的purchaseToken
     */
    private String purchaseToken;

    /**
     * Private so instances come only from getInstance; the context is kept for the life of the
     * singleton and used for every later client build.
     */
    private GooglePay(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces both callbacks on each call, then builds the client if none exists or reconnects an
     * existing one that is not ready; a ready client is left as it is.
     */
    public void initGooglePay(GooglePayResultListener googlePayResultListener, NoxPayBaseCallBack noxPayBaseCallBack) {
        this.googlePayResultListener = googlePayResultListener;
        this.noxPayBaseCallBack = noxPayBaseCallBack;
        if (this.mBillingClient == null)
            initBillingClient(this.mContext);
        else if (!this.mBillingClient.isReady())
            startConnection();
    }

    /**
     * Builds the client only while mBillingClient is null, checked again inside the class lock
     * against a racing caller, with pending purchases enabled, which the Billing library requires
     * before build(), and this object as the PurchasesUpdatedListener. Every path ends in
     * startConnection.
     */
    private void initBillingClient(Context context) {
        if (this.mBillingClient == null) {
            synchronized (GooglePay.class) {
                if (this.mBillingClient == null) {
                    this.builder = BillingClient.newBuilder(context);
                    this.builder.enablePendingPurchases();
                    this.mBillingClient = this.builder.setListener(this).build();
                } else {
                    this.builder.setListener(this);
                }
            }
        } else {
            this.builder.setListener(this);
        }
        startConnection();
    }

    /**
     * Double-checked lazy singleton: the context passed on the first call is the one kept, and
     * contexts passed on later calls are ignored.
     */
    public static GooglePay getInstance(Context context) {
        if (googlePay == null)
            synchronized (GooglePay.class) {
                if (googlePay == null)
                    googlePay = new GooglePay(context);
            }
        return googlePay;
    }

    /**
     * Does nothing when the client is already ready. A null client is built first, and
     * initBillingClient calls back into this method, which then sees a non-null client.
     */
    public void startConnection() {
        SDKLog.log(TAG, "startConnection start");

        if (this.mBillingClient == null) {
            initBillingClient(this.mContext);
            return;
        }

        if (!this.mBillingClient.isReady())
            this.mBillingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {
                    SDKLog.log(TAG, "startConnection result:" + billingResult.getResponseCode());
                    // Any non-OK setup result reports -6 and stops here, so no purchase queries
                    // are made and connectNum is not reset.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        if (googlePayResultListener != null) {
                            Log.e(PaySdk.NOXPAYLOG, "connectFailCode====>" + billingResult.getResponseCode() + "connectFailMsg===>" + billingResult.getDebugMessage());
                            googlePayResultListener.payResult(-6, null);
                        }
                        return;
                    }

                    if (googlePayResultListener != null) {
                        //连接谷歌成功
                        googlePayResultListener.payResult(6, null);
                    }

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Both queries start on every successful connection; their results feed
                        // handleLoseOrder once both have arrived.
                        queryPurchaseInApp();
                        queryPurchaseSubs();
                        // Resetting here gives the next run of disconnects a fresh budget of
                        // reconnects.
                        connectNum = 0;
                    }
                }

                public void onBillingServiceDisconnected() {
                    SDKLog.log(TAG, "startConnection disconnect");
                    // Counts disconnects since the last successful setup. Example: five
                    // disconnects in a row each trigger a rebuild or reconnect, while the sixth
                    // only raises the counter to 6 and nothing reconnects.
                    connectNum++;
                    if (connectNum <= 5 && mContext != null)
                        initBillingClient(mContext);
                }
            });
    }

    /**
     * 处理丢单
     */
    private void handleLoseOrder() {
        // Runs after both purchase queries finish. With no stored records, the Google-side lists
        // are processed at once; otherwise each non-FAILED record goes to checkUpGoogle, and the
        // server success of the record flagged as last handles the leftover Google purchases.
        List<LoseOrder> list = LoseOrderMgr.queryAllData();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                LoseOrder loseOrder = list.get(i);
                // FAILED records are only deleted. Every other record is sent to the server
                // again.
                if (LoseOrderStatus.FAILED == loseOrder.getOrderStatus()) {
                    //已经补单成功了，数据库里还存在的
                    LoseOrderMgr.deleteOrder(loseOrder);
                } else {
                    // Example: with three records that are not FAILED, indexes 0 and 1 are sent
                    // with isLastOrder false and index 2 with true.
                    if (i == list.size() - 1) {
                        checkUpGoogle(loseOrder, true);
                    } else {
                        checkUpGoogle(loseOrder, false);
                    }
                }
            }
        } else {
            dealLeftPurchases();
        }
    }

    /**
     * 根据OrderId从查丢单的Purchase中取出查询结果
     *
     * @param orderId
     * @return
     */
    private Purchase getLosePurchaseByOrderId(String orderId) {
        // Searches inapp first, then subs. Removing inside the for-each does not disturb iteration
        // because the method returns right after, before the iterator advances; a removed purchase
        // is then left out of dealLeftPurchases.
        for (Purchase purchase : loseInappPurchaseList) {
            if (TextUtils.equals(purchase.getOrderId(), orderId)) {
                loseInappPurchaseList.remove(purchase);
                return purchase;
            }
        }

        for (Purchase purchase : loseSubsPurchaseList) {
            if (TextUtils.equals(purchase.getOrderId(), orderId)) {
                loseSubsPurchaseList.remove(purchase);
                return purchase;
            }
        }
        return null;
    }

    /**
     * 查丢单结果（Inapp和Subs）中，DB里没有存储的，并且谷歌侧有记录的单子进行处理
     */
    private void dealLeftPurchases() {
        // Only inapp purchases in PURCHASED state lead to an action, a consume; handlePurchase
        // does nothing for the subs entries. The lists are not cleared here.
        for (Purchase purchase : loseInappPurchaseList) {
            handlePurchase(purchase, BillingClient.SkuType.INAPP);
        }

        for (Purchase purchase : loseSubsPurchaseList) {
            handlePurchase(purchase, BillingClient.SkuType.SUBS);
        }
    }

    /**
     * 将购买信息上报到服务器，失败时在重新上报实现补单
     *
     * @param loseOrder
     */
    public void checkUpGoogle(final LoseOrder loseOrder, final boolean isLastOrder) {
        // Sends one stored record to the server and removes it from the database on status 0 or on
        // certain failure codes; a record that stays is sent again the next time handleLoseOrder
        // runs. A null record goes straight to dealLeftPurchases.
        SDKLog.log(TAG, "checkUpGoogle start");
        if (loseOrder == null) {
            SDKLog.log(TAG, "checkUpGoogle no order info");
            dealLeftPurchases();
            return;
        }

        try {
            // A START record is filled from Google's side. The first inapp purchase whose first
            // SKU equals the order's productId gives the transaction id and purchase JSON. If two
            // purchases share that SKU, the first one wins.
            if (LoseOrderStatus.START == loseOrder.getOrderStatus()) {
                for (Purchase purchase : loseInappPurchaseList) {
                    String skuId = purchase.getSkus().get(0);
                    OrderBean orderBean = OrderBean.parseOrderBean(loseOrder.getOrderData());
                    if (orderBean != null && skuId.equals(orderBean.getProductId())) {
                        String orderId = purchase.getOrderId();
                        String purchaseData = purchase.getOriginalJson();
                        loseOrder.setTransactionId(orderId);
                        loseOrder.setPurchaseData(purchaseData);
                        // The Google order id also becomes the OrderBean's third-party order
                        // number, and the updated JSON is written back into the in-memory record
                        // so the parses below see it.
                        orderBean.setThirdOrderNum(orderId);
                        loseOrder.setOrderData(orderBean.toJsonString());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception here is only printed; the record is still sent with whatever fields it
            // already had.
            e.printStackTrace();
        }

        final String placementName = loseOrder.getPlacementId();
        FirebaseLog.getInstance().trackCheckUpStatus(-1,
                placementName, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, "start");

        // The record's own fields are sent, including the transaction id and purchase data filled
        // in above for START records.
        PaySdk.checkUpGoogle(placementName, loseOrder.getVipType(), loseOrder.getPurchaseData(), loseOrder.getTransactionId(), loseOrder.getUserToken(), loseOrder.getUserId(),loseOrder.getServiceOrderNum(), new BaseCallBack<GoogleCheckUpInfo>() {
            @Override
            public void onSuccess(GoogleCheckUpInfo checkUpInfo) {
                SDKLog.log(TAG, "checkUpGoogle success :" + checkUpInfo.toString());

                // Only status 0 removes the record; any other status keeps it for a later run, and
                // the steps below still run in either case.
                if (checkUpInfo.getStatus() == 0) {
                    //已处理成功或者已处理过
                    LoseOrderMgr.deleteOrder(loseOrder);
                }

                //上报补单结果
                FirebaseLog.getInstance().trackCheckUpStatus(1, placementName, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, "success");
                // The transaction id is the Google order id; when it matches a queried purchase,
                // that purchase is taken out of the leftover lists and consumed with isLose true,
                // so the consume result causes no listener call.
                String orderId = loseOrder.getTransactionId();
                CheckupInfo checkupInfo = new CheckupInfo();
                checkupInfo.setVipType(loseOrder.getVipType());
                checkupInfo.setServiceOrderNum(loseOrder.getServiceOrderNum());
                checkupInfo.setTransactionId(loseOrder.getTransactionId());
                checkupInfo.setPurchaseData(loseOrder.getPurchaseData());
                checkupInfo.setOrderBean(OrderBean.parseOrderBean(loseOrder.getOrderData()));
                if (!TextUtils.isEmpty(orderId)) {
                    Purchase purchase = getLosePurchaseByOrderId(orderId);
                    if (purchase != null) {
                        //补单成功的inapp消耗订单
                        consumePurchase(purchase, checkupInfo, true);
                    }
                }

                // Only the record flagged as last reports 5 with its own CheckupInfo and triggers
                // the leftover handling; earlier records report nothing to the result listener.
                if (isLastOrder) {
                    dealLeftPurchases();
                    if (googlePayResultListener != null) {
                        googlePayResultListener.payResult(5, checkupInfo);
                    }
                }

            }

            @Override
            public void onFail(int code, String message) {
                super.onFail(code, message);
                SDKLog.log(TAG, "checkUpGoogle failed code:" + code + ",message:" + message);
                FirebaseLog.getInstance().trackCheckUpStatus(0, placementName, OrderBean.parseOrderBean(loseOrder.getOrderData()), 0, code + message);

                // 10402 reports -8 through the query callback and keeps the record, the listed
                // codes delete it, and any other code keeps it for a later run.
                switch (code) {
                    case 10402:
                        if (noxPayBaseCallBack != null) {
                            CheckupInfo checkupInfo = new CheckupInfo();
                            checkupInfo.setVipType(loseOrder.getVipType());
                            checkupInfo.setServiceOrderNum(loseOrder.getServiceOrderNum());
                            checkupInfo.setTransactionId(loseOrder.getTransactionId());
                            checkupInfo.setPurchaseData(loseOrder.getPurchaseData());
                            checkupInfo.setOrderBean(OrderBean.parseOrderBean(loseOrder.getOrderData()));

                            noxPayBaseCallBack.queryResult(-8,checkupInfo);
                        }
                        break;
                    case 40013:
                    case 40004:
                    case 40005:
                    case 10001:
                    case 10002:
                    case 40001:
                        //删除该丢单记录
                        LoseOrderMgr.deleteOrder(loseOrder);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        SDKLog.log(TAG, "onPurchasesUpdated result:" + billingResult.getResponseCode());

        if (googlePayResultListener == null) return;

        // Every branch that calls the listener returns, so at most one purchase from the list is
        // reported per call; a purchase whose SKU type is unknown is only tracked and the loop
        // moves on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
            // item newly purchased
            for (final Purchase purchase : list) {
                String skuId = purchase.getSkus().get(0);
                // A pending purchase is stored under its SKU as a copy of the current order made
                // by a JSON round trip, so the later completed update for that SKU still matches
                // this order after purchasingOrderBean has been replaced by a newer flow.
                if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
                    if (this.purchasingOrderBean != null) {
                        this.purchasingOrderBean.setThirdOrderNum(purchase.getOrderId());
                        //保存orderBean到Map
                        OrderBean bean = OrderBean.parseOrderBean(this.purchasingOrderBean.toJsonString());
                        if (!TextUtils.isEmpty(skuId)) {
                            this.pendingOrderMap.put(skuId, bean);
                        }
                    }

                    //延迟状态需上报firebase
                    FirebaseLog.getInstance().trackIAPSystemPayStatus(0, this.purchasingOrderBean.getPlacementId(), this.purchasingOrderBean, "-1 pay pending");
                    this.googlePayResultListener.payResult(-13, new GooglePayResultInfo(this.purchasingOrderBean.getPlacementId(), GoogleSkuType.SKUTYPE_INAPP, this.purchasingOrderBean.getOrderNum(), purchase.getOriginalJson(), "", purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getSignature(), this.purchasingOrderBean));
                    return;
                }

                //返回的skuId可能不是自己想要购买的skuId
                OrderBean orderBean;
                // A SKU found in pendingOrderMap takes its saved order, otherwise the current
                // flow's order is used; the entry is removed either way, so a saved pending order
                // is matched at most once.
                if (pendingOrderMap.containsKey(skuId)) {
                    orderBean = pendingOrderMap.get(skuId);
                } else {
                    orderBean = purchasingOrderBean;
                }

                pendingOrderMap.remove(skuId);

                // With neither a saved nor a current order, an empty OrderBean is used so that the
                // tracking and result calls below have an object.
                if (orderBean == null) {
                    orderBean = new OrderBean();
                }

                if (skuId != null) {
                    //获得购买的sku类型
                    String skuType = getSkuType(skuId);

                    if (skuType != null) {
                        if (orderBean != null) {
                            orderBean.setThirdOrderNum(purchase.getOrderId());
                        }

                        FirebaseLog.getInstance().trackIAPSystemPayStatus(1, orderBean.getPlacementId(), orderBean, "success");

                        // Inapp purchases are reported with code 2 and are neither consumed nor
                        // acknowledged in this method.
                        if (skuType.equals(BillingClient.SkuType.INAPP)) {
                            SDKLog.log(TAG, "onPurchasesUpdated inapp success");
                            googlePayResultListener.payResult(2, new GooglePayResultInfo(orderBean.getPlacementId(), GoogleSkuType.SKUTYPE_INAPP, orderBean.getOrderNum(), purchase.getOriginalJson(), "", purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getSignature(), orderBean));
                            return;
                        }
                        if (skuType.equals(BillingClient.SkuType.SUBS)) {
                            SDKLog.log(TAG, "onPurchasesUpdated subs success");
                            //保存订阅的purchaseToken
                            SPUtils.getInstance().put(purchase.getSkus().get(0), purchase.getPurchaseToken());
                            // Play refunds a subscription that is not acknowledged.
                            acknowledgePurchase(purchase);

                            // Example: an order id "X..0" gives payOrderNum "X"; an id without
                            // ".." leaves payOrderNum empty.
                            String orderId = purchase.getOrderId();
                            String payOrderNum = "";
                            if (orderId.contains("..")) {
                                String[] split = orderId.split("\\.\\.");
                                payOrderNum = split[0];
                            }

                            googlePayResultListener.payResult(2, new GooglePayResultInfo(orderBean.getPlacementId(), GoogleSkuType.SKUTYPE_SUBS, orderBean.getOrderNum(), purchase.getOriginalJson(), payOrderNum, orderId, purchase.getPurchaseToken(), purchase.getSignature(), orderBean));
                            return;
                        }
                    }
                }

                FirebaseLog.getInstance().trackIAPSystemPayStatus(0, orderBean.getPlacementId(), orderBean, "-1 no sku or skuType");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
            // The cancel and failure branches pass purchasingOrderBean, the order set by
            // setupGooglePay or subSkuQuery, as the result object.
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, this.purchasingOrderBean.getPlacementId(), this.purchasingOrderBean, "-15 user cancel");
            googlePayResultListener.payResult(-15, this.purchasingOrderBean);
        } else {
            // Handle any other error codes.
            SDKLog.log(TAG, "onPurchasesUpdated failed code:" + billingResult.getResponseCode());
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, this.purchasingOrderBean.getPlacementId(), this.purchasingOrderBean, billingResult.getResponseCode() + ":-2 buy failed");
            googlePayResultListener.payResult(-2, this.purchasingOrderBean);
        }

    }


    /**
     * 消除商品
     */
    public void consumePurchase(String skuId, String purchaseToken, final CheckupInfo checkupInfo, final boolean isCallback) {
        // Consumes by purchase token. With isCallback false the result only marks isConsumed and
        // nothing is reported; when not connected, isConnected(true) starts a reconnect and -6 is
        // reported only when isCallback is true.
        SDKLog.log(TAG, "consumePurchase start");
        if (googlePayResultListener == null) return;

        if (isConnected(true)) {
            // isConsumed is shared with the private consumePurchase and reset at the start of each
            // consume, so it tells whether the latest consume has had a result yet.
            isConsumed = false;
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchaseToken);
            mBillingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    SDKLog.log(TAG, "consumePurchase result:" + billingResult.getResponseCode());
                    if (!isCallback) {
                        //补单，不需要callBack消耗的结果
                        isConsumed = true;
                        return;
                    }

                    // Result codes map to listener codes: OK to 5, DEVELOPER_ERROR to -13,
                    // SERVICE_DISCONNECTED to -6, and any other code to -17.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //消耗成功，谷歌支付成功
                        isConsumed = true;
                        googlePayResultListener.payResult(5, checkupInfo);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        //谷歌支付状态未知
                        isConsumed = true;
                        googlePayResultListener.payResult(-13, checkupInfo);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        //service断开连接
                        if (!isConsumed) {
                            isConsumed = true;
                            googlePayResultListener.payResult(-6, checkupInfo);
                        }
                    } else {
                        isConsumed = true;
                        //消耗失败
                        googlePayResultListener.payResult(-17, checkupInfo);
                    }
                }
            });
        } else {
            SDKLog.log(TAG, "consumePurchase disconnect");
            if (!isCallback) {
                //补单，不需要callBack连接google失败的结果
                return;
            }
            googlePayResultListener.payResult(-6, null);
        }
    }

    /**
     * 向Google查询商品Sku
     *
     * @param noxPayBaseCallBack QueryResult回调
     * @param skuType            inapp/subs
     * @param skuids             查询的商品的id列表
     */
    public void queryGoogleSkuDetail(final ArrayList<String> skuids, final String skuType, final NoxPayBaseCallBack noxPayBaseCallBack) {
        // Looks up details for the given ids and type, caches them and pushes name and price into
        // the placement config, then calls back with 1 and the list, or with -1 on a non-OK
        // result.
        SDKLog.log(TAG, "queryGoogleSkuDetail start skuids:" + skuids);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!isConnected(true)) {
                    SDKLog.log(TAG, "queryGoogleSkuDetail disconnect");
                    FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, skuids.toString(), "not connect in googlepay");
                    if (noxPayBaseCallBack != null) {
                        noxPayBaseCallBack.queryResult(-6, null);
                    }
                    return;
                }

                // The requested ids, not the ids Google returns, replace the list for that type,
                // and onPurchasesUpdated classifies SKUs by these lists. Any type other than INAPP
                // is treated as subs, and each query replaces the previous list of its type.
                if (skuType.equals(BillingClient.SkuType.INAPP)) {
                    inAppSKUS.clear();
                    inAppSKUS.addAll(skuids);
                } else {
                    subsSKUS.clear();
                    subsSKUS.addAll(skuids);
                }

                SkuDetailsParams.Builder skuParam = SkuDetailsParams.newBuilder();
                skuParam.setSkusList(skuids).setType(skuType);

                mBillingClient.querySkuDetailsAsync(skuParam.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) {
                        SDKLog.log(TAG, "queryGoogleSkuDetail result:" + billingResult.getResponseCode() + ",list:" + (list == null ? "" : list.toString()));
                        // Without a callback nothing is cached, even when the query succeeds.
                        if (noxPayBaseCallBack != null) {
                            List<String> skuNames = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                for (SkuDetails skuDetails : list) {
                                    skuNames.add(skuDetails.getSku());
                                }
                            }
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                saveGoogleSkuDetails(list);
                                FirebaseLog.getInstance().trackProductListFetchStatus(1, skuType, skuNames.toString(), "success");
                                noxPayBaseCallBack.queryResult(1, list);
                            } else {
                                int failCode = billingResult.getResponseCode();
                                String failMsg = billingResult.getDebugMessage();
                                Log.e(PaySdk.NOXPAYLOG, "failCode===>" + failCode + failMsg);
                                FirebaseLog.getInstance().trackProductListFetchStatus(0, skuType, skuNames.toString(), failCode + failMsg);
                                noxPayBaseCallBack.queryResult(-1, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 保存google的商品信息
     *
     * @param skuDetailsList
     */
    private void saveGoogleSkuDetails(List<SkuDetails> skuDetailsList) {
        // Entries are added or overwritten by SKU and never removed, so the cache keeps details
        // from every successful query.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            return;
        }

        SDKLog.log(TAG, "saveGoogleSkuDetails");

        for (SkuDetails skuDetails : skuDetailsList) {
            googleSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
            fillGoodsList(skuDetails);
        }
    }

    /**
     * 将google返回的商品信息填入Placement列表
     *
     * @param skuDetails
     */
    private void fillGoodsList(SkuDetails skuDetails) {
        String googleSku = skuDetails.getSku();
        String googleCurrency = skuDetails.getPriceCurrencyCode();
        // Example: a price of 1.99 gives getPriceAmountMicros() 1990000, passed on as the string
        // "1990000".
        String googlePrice = String.valueOf(skuDetails.getPriceAmountMicros());
        String googleSkuName = skuDetails.getTitle();

        SDKLog.log(TAG, "fillGoodsList googleSku:" + googleSku + ",googleCurrency:" + googleCurrency
                + ",googlePrice:" + googlePrice + ",googleSkuName:" + googleSkuName);

        try {
            // A non-empty "name" field in the raw JSON replaces the title; unparsable JSON keeps
            // the title.
            JSONObject jsonObj = new JSONObject(skuDetails.getOriginalJson());
            String name = jsonObj.optString("name");
            if (!TextUtils.isEmpty(name)) {
                googleSkuName = name;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String googleFormattedPrice = skuDetails.getPrice();

        SDKLog.log(TAG, "fillGoodsList googleSkuName:" + googleSkuName + ",googleFormattedPrice:" + googleFormattedPrice);

        // ConfigManager receives name, SKU, price in micros, currency code and the display price
        // already formatted by Google.
        ConfigManager.getInstance().updatePlacementInfo(googleSkuName, googleSku, googlePrice, googleCurrency, googleFormattedPrice);
    }

    private SkuDetails getGoogleSkuDetails(String skuId) {
        // Null for any SKU not returned by an earlier successful queryGoogleSkuDetail whose
        // callback was set.
        if (googleSkuDetailsMap.containsKey(skuId)) {
            return googleSkuDetailsMap.get(skuId);
        }
        return null;
    }

    /**
     * 查询非消耗型商品（内购商品）是否购买
     */
    public void queryPurchaseInApp() {
        queryPurchase(BillingClient.SkuType.INAPP);
    }

    /**
     * 查询订阅商品是否订阅了
     */
    public void queryPurchaseSubs() {
        queryPurchase(BillingClient.SkuType.SUBS);
    }

    /**
     * 查询google返回的已购买商品
     *
     * @param skuType inapp or subs
     */
    public void queryPurchase(final String skuType) {
        // Returns silently when the client is not ready; on a non-OK result neither the list nor
        // the finish flag changes, so handleLoseOrder waits for a later successful query of that
        // type.
        SDKLog.log(TAG, "queryPurchase start");
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "queryPurchase is not ready");
            return;
        }
        mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                SDKLog.log(TAG, "queryPurchase result:" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //方便对补单和查询订阅结果需要进行的处理
                    if (skuType.equals(BillingClient.SkuType.INAPP)) {
                        // Results are appended to the list; entries are removed only by
                        // getLosePurchaseByOrderId.
                        loseInappPurchaseList.addAll(list);
                        isQueryInappFinish = true;
                    } else if (skuType.equals(BillingClient.SkuType.SUBS)) {
                        loseSubsPurchaseList.addAll(list);
                        isQuerySubsFinish = true;
                    }

                    if (isQueryInappFinish && isQuerySubsFinish) {
                        handleLoseOrder();
                    }
                }

            }
        });
    }

    /**
     * 消耗已购买的inapp商品
     *
     * @param purchase
     */
    public void handlePurchase(Purchase purchase, String skuType) {
        // Only PURCHASED inapp purchases are consumed, with isLose true so the result is not
        // reported; pending purchases and subs are left alone.
        if (purchase == null) return;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (skuType.equals(BillingClient.SkuType.INAPP)) {
                //补单的商品，和购买未消耗的商品都需要进行消耗
                consumePurchase(purchase, null, true);
            }
        }
    }

    /**
     * 向google服务器提交确认，创建google侧的支付订单,订阅商品才需要提交这一步
     *
     * @param purchase
     */
    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledges a subscription by its token; when the client is not ready it returns
        // without retrying, and the result is only logged.
        SDKLog.log(TAG, "acknowledgePurchase start");
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "acknowledgePurchase is not ready");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                SDKLog.log(TAG, "acknowledgePurchase result:" + billingResult.getResponseCode());
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }


    /**
     * 消除商品
     */
    private void consumePurchase(Purchase purchase, final CheckupInfo checkupInfo, final boolean isLose) {
        // Unlike the public overload, it does not reconnect when the client is not ready and just
        // returns. With isLose true the result is ignored entirely, isConsumed included; otherwise
        // codes map as in the public overload.
        SDKLog.log(TAG, "consumePurchase1 start");
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SDKLog.log(TAG, "consumePurchase1 is not ready");
            return;
        }

        isConsumed = false;
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                SDKLog.log(TAG, "consumePurchase1 result:" + billingResult.getResponseCode());
                if (isLose) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消耗成功，谷歌支付成功
                    isConsumed = true;
                    googlePayResultListener.payResult(5, checkupInfo);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    //谷歌支付状态未知
                    isConsumed = true;
                    googlePayResultListener.payResult(-13, checkupInfo);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    //service断开连接
                    if (!isConsumed) {
                        isConsumed = true;
                        googlePayResultListener.payResult(-6, checkupInfo);
                    }
                } else {
                    isConsumed = true;
                    //消耗失败
                    googlePayResultListener.payResult(-17, checkupInfo);
                }

            }
        };
        mBillingClient.consumeAsync(builder.build(), listener);
    }

    /**
     * 查询GP商品详情并弹起支付
     *
     * @param activity
     * @param subId
     */
     public void subSkuQuery(Activity activity, String subId,final int skuType) {
        // Queries a single product id of the given type and, if details come back, starts its
        // purchase with an empty placement using the first detail; a failed query or an empty list
        // reports -1.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!isConnected(true)) {
                    if (googlePayResultListener != null) {
                        googlePayResultListener.payResult(-6, null);
                    }
                    return;
                }
                final ArrayList<String> skuIdList = new ArrayList<>();
                skuIdList.add(subId);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Any skuType other than SKUTYPE_SUBS is queried and bought as inapp.
                if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
                    params.setSkusList(skuIdList).setType(BillingClient.SkuType.SUBS);
                } else {
                    params.setSkusList(skuIdList).setType(BillingClient.SkuType.INAPP);
                }

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.size() <= 0) {
                            Log.e(PaySdk.NOXPAYLOG, "failCode===>" + billingResult.getResponseCode() + "failMsg===>" + billingResult.getDebugMessage());
                            if (googlePayResultListener != null) {
                                googlePayResultListener.payResult(-1, null);
                            }
                            return;
                        }
                        // Flows launched from here carry an empty placement, no old token and an
                        // empty OrderBean of their own, so no earlier flow's order is checked.
                        purchasingOrderBean = new OrderBean();
                        purchaseToken = null;
                        if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
                            purchaseSubs(activity, "", null, list.get(0));
                        } else {
                            purchaseInApp(activity, "", null, list.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * 弹起谷歌内购
     *
     * @param placementId
     * @param activity
     */
    public void purchaseInApp(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        // Inapp needs no feature check and goes straight to the shared flow.
        purchase(activity, placementId, orderBean, skuDetails);
    }

    /**
     * 弹起谷歌订阅
     *
     * @param placementId
     * @param activity
     */
    public void purchaseSubs(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        // A non-OK answer from isFeatureSupported means the device cannot buy subscriptions, so -5
        // is reported with the order and no flow is launched.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            //手机不支持
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-5 device not support");
            if (googlePayResultListener != null) {
                googlePayResultListener.payResult(-5, orderBean);
            }
            return;
        }
        purchase(activity, placementId, orderBean, skuDetails);
    }

    /**
     * 弹起谷歌支付
     *
     * @param activity
     * @param orderBean
     * @param skuDetails
     */
    private void purchase(Activity activity, String placementId, OrderBean orderBean, SkuDetails skuDetails) {
        // Opens the Google purchase screen; its outcome arrives later in onPurchasesUpdated, not
        // as a return value. When not connected, it starts a reconnect and reports -6.
        SDKLog.log(TAG, "purchase start");
        if (isConnected(true)) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
            // The replacement uses IMMEDIATE_AND_CHARGE_PRORATED_PRICE, so the new plan takes
            // effect at once and the prorated price difference is charged.
            if (!TextUtils.isEmpty(purchaseToken)) {
                //订阅升降级时替换原有订阅
                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(purchaseToken)
                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                        .build());
            }
            BillingFlowParams params = builder.build();
            SDKLog.log(TAG, "purchase real start");
            mBillingClient.launchBillingFlow(activity, params);
        } else {
            SDKLog.log(TAG, "purchase failed disconnect");
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementId, orderBean, "-6 connect fail");
            if (googlePayResultListener != null) {
                googlePayResultListener.payResult(-6, orderBean);
            }
        }
    }

    /**
     * 外部调用
     * 设置google内购参数，根据sku类型弹起谷歌支付弹窗
     *
     * @param activity
     * @param placementName
     * @param orderBean
     * @param purchaseToken
     * @param skuType       inapp or subs
     */
    public void setupGooglePay(Activity activity, String placementName, OrderBean orderBean, String purchaseToken, int skuType) {
        // The order set here is the one that onPurchasesUpdated and the cancel and failure reports
        // use. The product must already be cached by queryGoogleSkuDetail; otherwise -14 is
        // reported and nothing is launched.
        this.purchasingOrderBean = orderBean;
        // Each flow carries the token its caller gave: an old subscription's token for an
        // upgrade, "" otherwise.
        this.purchaseToken = purchaseToken;

        //调用谷歌支付，记录未知状态
        FirebaseLog.getInstance().trackIAPSystemPayStatus(-1, placementName, orderBean, "");

        SkuDetails skuDetails = getGoogleSkuDetails(orderBean.getProductId());

        if (skuDetails == null) {
            //未查找到对应的商品信息
            FirebaseLog.getInstance().trackIAPSystemPayStatus(0, placementName, orderBean, "-14 no product found");
            googlePayResultListener.payResult(-14, orderBean);
            return;
        }

        // Any skuType other than SKUTYPE_SUBS goes through the inapp path.
        if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
            SDKLog.log(TAG, "setupGooglePay subs");
            purchaseSubs(activity, placementName, orderBean, skuDetails);
        } else {
            SDKLog.log(TAG, "setupGooglePay inapp");
            purchaseInApp(activity, placementName, orderBean, skuDetails);
        }
    }

    /**
     * 与google连接正常时执行runnable
     *
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        // Runs the request only when the client is already ready. Otherwise isConnected(true)
        // starts a reconnect and the runnable is neither run nor queued, so none of its callbacks
        // fire for that call.
        if (isConnected(true)) {
            runnable.run();
        }
    }

    /**
     * 判断是inapp还是subs
     *
     * @param skuId
     * @return
     */
    private String getSkuType(String skuId) {
        // Inapp is checked first, so an id in both lists counts as inapp; null means no query has
        // listed the id.
        if (inAppSKUS.contains(skuId)) {
            return BillingClient.SkuType.INAPP;
        } else if (subsSKUS.contains(skuId)) {
            return BillingClient.SkuType.SUBS;
        }
        return null;
    }

    /**
     * 检测与google的连接是否存在
     *
     * @param reconnect 没有连接是否重连
     * @return
     */
    public boolean isConnected(boolean reconnect) {
        // With reconnect true, a missing client is built and an existing one reconnected through
        // initBillingClient, but the call still returns false because connecting finishes
        // asynchronously.
        if (mBillingClient != null && mBillingClient.isReady()) {
            return true;
        }
        if (reconnect) {
            initBillingClient(mContext);
        }
        return false;
    }

    /**
     * google服务断开
     */
    public void endConnection() {
        // Ends only a ready client, then drops it so that the next initBillingClient builds a new
        // one; a client that is not ready is left in place.
        if (mBillingClient != null && isConnected(false)) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * 释放监听
     */
    public void releaseGooglePay() {
        // After this, onPurchasesUpdated and the public consumePurchase return at once, and
        // connection results are no longer reported.
        if (googlePayResultListener != null) {
            googlePayResultListener = null;
        }
    }
}
