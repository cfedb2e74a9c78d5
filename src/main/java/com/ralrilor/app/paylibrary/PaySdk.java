/*
 * Static entry point for an in-app payment library that keeps all of its state in static fields.
 * initSdk stores the host, ids and Application, then fetches the server config; on success it
 * starts time-limit countdowns and material downloads. initIAP stores a result listener and hooks
 * a callback into NoxPay, and isInitSuccess needs both steps done. startPay,
 * monitorProductLimitStatus, refreshProductLimitStatus, createOrder and checkUpGoogle check
 * isInitSuccess before doing their work. startPay sets isPaying and hands the product to NoxPay,
 * whose callback later maps result codes onto the one shared payResultListener and clears
 * isPaying.
 */
package com.ralrilor.app.paylibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralrilor.app.googlepay.NoxPay;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.listener.PaySuccessCallBackInfo;
import com.ralrilor.app.googlepay.sql.LoseOrderStatus;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.config.OnConfigUpdateListener;
import com.ralrilor.app.paylibrary.config.ProductIdsBucket;
import com.ralrilor.app.paylibrary.listener.OnInitListener;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.listener.OnPayResultListener;
import com.ralrilor.app.paylibrary.listener.OnProductLimitListener;
import com.ralrilor.app.paylibrary.material.MaterialManager;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.network.service.OrderService;
import com.ralrilor.app.paylibrary.paysdk.CreateOrderListener;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;
import com.ralrilor.app.paylibrary.timelimit.TimeLimitManager;
import com.ralrilor.app.paylibrary.utils.FirebaseLog;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import retrofit2.Call;

/**
 * Pay sdk interface class
 *
 */

public class PaySdk {
    public final static String NOXPAYLOG = "noxPayLog";
    private static final String TAG = "[PaySdk]";
    /**
     * Written by setDebug and read back through isDebug; no branch in this class depends on it.
     */
    private static boolean isDebug;
    /**
     * Chooses between the two default hosts in the four-argument initSdk, so it must be set before
     * that call to have any effect on mHost.
     */
    private static boolean isSandbox;
    private static String configHost;
    /**
     * Becomes true only in the config onSuccess callback and is forced false on config failure or
     * exception, which lets a failed init be retried.
     */
    private static boolean isInitialized;
    /**
     * Raised before the config request and lowered on each outcome, so a second initSdk made while
     * a request is outstanding returns without calling its listener.
     */
    private static boolean isInitializing;
    /**
     * Set by initIAP once the NoxPay callback is registered; isInitSuccess needs it together with
     * isInitialized.
     */
    private static boolean isIAPInit;
    /**
     * The Application from initSdk; registerPayStatusListener passes it to NoxPay.init through
     * getContext, so it is still null if initIAP runs before initSdk.
     */
    private static Application mContext;
    /**
     * Guards startPay against overlapping payments; startPay sets it, and resetPayState clears it
     * on each early exit and on every NoxPay result except codes 1 and 6.
     */
    private static boolean isPaying;
    /**
     * One listener slot shared by registerInitPayResultListener and startPay; startPay overwrites
     * it, and most results null it after calling it, so later results reach no listener until the
     * next registration.
     */
    private static OnPayResultListener payResultListener;
    /**
     * Put into every order, check-up and list request map as clientId.
     */
    private static String clientId;
    /**
     * Sent only with the server-config request in initSdk.
     */
    private static String appId;
    /**
     * Stored by initSdk, whichever overload chose it, and returned by getHost.
     */
    private static String mHost;
    /**
     * Set on result code 1 and never reset in this class; once true, result code 6 no longer
     * starts a goods-detail query.
     */
    private static boolean hasQueryGoods;
    //加解密开关
    private static boolean isNeedEncrypt = true;
    //倒计时日志开关
    private static boolean isCountDownLogEnable = true;

    /**
     * list reads the flag through this getter, while createOrder and checkUpGoogle read the field
     * directly; nothing in this class assigns it, so it keeps its initial true.
     */
    public static boolean isNeedEncrypt() {
        return isNeedEncrypt;
    }

    public static void setCountDownLogEnable(boolean countDownLogEnable) {
        isCountDownLogEnable = countDownLogEnable;
    }

    public static boolean isCountDownLogEnable() {
        return isCountDownLogEnable;
    }

    /**
     * Enables or disables debug mode
     *
     * @param open open or not
     */
    public static void setDebug(boolean open) {
        isDebug = open;
    }

    /**
     * Get server host set in initSdk
     *
     * @return host
     */
    public static String getHost() {
        return mHost;
    }

    /**
     * Current status is debug
     *
     * @return is debug
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置测试模式
     * 测试模式下使用测试的url
     *
     * @param isSandbox true 测试模式，false 非测试模式
     */
    public static void setSandboxMode(boolean isSandbox) {
        // Only initSdk calls made afterwards without an explicit host are affected, because the
        // host is chosen once and stored in mHost.
        PaySdk.isSandbox = isSandbox;
    }

    /**
     * 是否处于测试模式
     *
     * @return boolean
     * true 是测试模式；
     * false 非测试模式
     */
    public static boolean isSandbox() {
        return isSandbox;
    }

    /**
     * Points the config requests at another host, such as a test server; null keeps the default
     * host that the sandbox mode chooses.
     *
     * @param host config host, e.g. "http://127.0.0.1:8080"
     */
    public static void setConfigHost(String host) {
        configHost = host;
    }

    public static String getConfigHost() {
        return configHost;
    }


    /**
     * Get clientId set in initSdk.
     *
     * @return client Id
     */
    public static String getClientId() {
        return clientId;
    }


    /**
     * Get appId set in initSdk.
     *
     * @return app Id
     */
    public static String getAppId() {
        return appId;
    }


    /**
     * Get main application set in initSdk
     *
     * @return application
     */
    public static Context getContext() {
        // Returns null until initSdk has stored the Application.
        return mContext;
    }

    /**
     * init pay sdk with the default host
     *
     * @param context      application context
     * @param clientId     clientId
     * @param appId        appId
     * @param initListener init status listener
     */
    public static void initSdk(Application context, String clientId,
                               String appId, final OnInitListener initListener) {
        // The host is picked when this overload runs, so setSandboxMode must come before it; the
        // five-argument overload uses whatever host it is given.
        String host = PaySdk.isSandbox() ? "https://paysandbox.example" : "https://pay.example";
        initSdk(context, host, clientId, appId, initListener);
    }

    /**
     * init pay sdk
     *
     * @param context      your application
     * @param host         host
     * @param clientId     clientId
     * @param appId        appId
     * @param initListener init status listener
     */
    public static void initSdk(Application context, String host, String clientId,
                               String appId, final OnInitListener initListener) {
        // Error is caught as well as Exception; any throw before the config request returns resets
        // both flags and reports SDKError.EXCEPTION to the listener.
        try {
            SDKLog.log(TAG, "initSdk start");
            // After a successful init, later calls return here without calling initListener, so a
            // caller that waits on its listener gets no callback.
            if (isInitialized) {
                SDKLog.log(TAG, "initSdk has initialized");
                Log.w("NoxPaySdk", "sdk has initialized");
                return;
            }
            if (isInitializing) {
                SDKLog.log(TAG, "initSdk is initializing");
                Log.w("NoxPaySdk", "sdk is initializing");
                return;
            }
            // Raised before any field is written, so a call made while the request is out stops at
            // the check above; each callback and the catch lower it again.
            isInitializing = true;
            // The fields are written before the config request, so they are already in place when
            // its callbacks run.
            PaySdk.mHost = host;
            PaySdk.mContext = context;
            PaySdk.appId = appId;
            PaySdk.clientId = clientId;
            ConfigManager.getInstance().requestServerConfig(appId, new OnConfigUpdateListener() {
                @Override
                public void onSuccess() {
                    SDKLog.log(TAG, "initSdk success");
                    try {
                        // Countdowns and material downloads have their own try, so a failure in
                        // them is only printed and init still counts as successful.
                        TimeLimitManager.getInstance().startAllTimeLimitCountDown();
                        MaterialManager.getInstance().downloadMaterials();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    // The flags change before onInitSuccess runs, so isInitialized already reads
                    // true inside it; isInitSuccess still also needs initIAP.
                    isInitializing = false;
                    isInitialized = true;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    SDKLog.log(TAG, "initSdk failed code:" + code + ",message:" + message);
                    // Leaving isInitialized false lets a later initSdk call run the whole sequence
                    // again.
                    isInitializing = false;
                    isInitialized = false;
                    if (initListener != null) {
                        initListener.onInitFailed(code, message);
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "initSdk exception");
            isInitializing = false;
            isInitialized = false;
            if (initListener != null) {
                initListener.onInitFailed(SDKError.EXCEPTION.getCode(), SDKError.EXCEPTION.getMessage());
            }
        }
    }

    /**
     * 是否已经初始化成功（initSdk 与 initIAP 均已完成）
     *
     * @return boolean
     * true，成功；
     * false，未成功
     */
    public static boolean isInitSuccess() {
        // Both initSdk's config success and initIAP are needed; for example, calling initIAP alone
        // makes startPay fail with "SDK is not initialized".
        return isInitialized && isIAPInit;
    }


    /**
     * 初始化应用内支付，注册支付结果监听
     *
     * @param initPayResultListener 支付结果监听
     */
    public static void initIAP(OnPayResultListener initPayResultListener) {
        SDKLog.log(TAG, "initIAP start");
        // Second and later calls return at once, so the listener they pass is not stored;
        // registerInitPayResultListener or startPay can replace it instead.
        if (isIAPInit) {
            SDKLog.log(TAG, "initIAP has initialized");
            Log.w("NoxPaySdk", "iap sdk has initialized");
            return;
        }
        // 谷歌支付项初始化
        registerInitPayResultListener(initPayResultListener);
        // NoxPay.init gets getContext(), which holds a context only if initSdk ran first.
        registerPayStatusListener();

        // Set regardless of what NoxPay.init did, since that call reports nothing back here.
        isIAPInit = true;

    }


    /**
     * Registers one NoxPayBaseCallBack whose queryResult turns each result code into a pay-state
     * change, a FirebaseLog event and, for most codes, a call on payResultListener.
     */
    private static void registerPayStatusListener() {
        SDKLog.log(TAG, "registerPayStatusListener start");
        NoxPay.getInstance().init(getContext(), new NoxPayBaseCallBack() {
            @Override
            public void queryResult(final int resultCode, Object bean) {
                SDKLog.log(TAG, "registerPayStatusListener get result code:" + resultCode);
                // Placement id and extra start as empty strings and are filled only when the bean
                // is an OrderBean; codes 2 and -13 read them from their own wrapper types instead.
                boolean isOrderBean = bean instanceof OrderBean;
                String placementId = "";
                String extra = "";
                if (isOrderBean) {
                    OrderBean orderBean = (OrderBean) bean;
                    placementId = orderBean.getPlacementId();
                    extra = orderBean.getDeveloperExtra();
                }
                switch (resultCode) {
                    // Code 2 is the success path: the bean is read as a PaySuccessCallBackInfo
                    // whose order bean, when present, supplies product id, placement id and extra,
                    // and the third PayResultInfo argument is passed as an empty string.
                    case 2: {
                        PaySuccessCallBackInfo callBackInfo = (PaySuccessCallBackInfo) bean;
                        String productId = "";
                        String orderNum = callBackInfo.getOrderNum();
                        OrderBean orderBean = callBackInfo.getOrderBean();
                        if (null != orderBean) {
                            productId = orderBean.getProductId();
                            placementId = orderBean.getPlacementId();
                            extra = orderBean.getDeveloperExtra();
                        }
                        PayResultInfo payResultInfo = new PayResultInfo(placementId,
                                productId,
                                "",
                                orderNum,
                                extra);
                        // isPaying is cleared before the listener runs, so a pay started from
                        // inside onPaySuccess passes the isPaying check.
                        resetPayState();
                        // Success is logged with 1 rather than the raw result code 2.
                        FirebaseLog.getInstance().trackIapCallback(1, placementId, callBackInfo.getOrderBean());
                        if (payResultListener != null) {
                            payResultListener.onPaySuccess(payResultInfo);
                        }
                        payResultListener = null;
                        break;
                    }
                    // Code 1 only records that a goods-query result arrived; pay state and
                    // listener stay as they are.
                    case 1:
                        hasQueryGoods = true;
                        break;
                    // Code 6 queries goods details only while hasQueryGoods is false, and only the
                    // in-app ids from the config bucket; a null bucket means no query.
                    case 6:
                        if (hasQueryGoods) {
                            break;
                        }
                        SDKLog.log(TAG, "registerPayStatusListener query goods detail start");

                        ProductIdsBucket productIdsBucket = ConfigManager.getInstance().getAllIncludedProductsIds();

                        if (productIdsBucket != null) {
                            SDKLog.log(TAG, "registerPayStatusListener query goods detail start bucket:" + productIdsBucket);
                            ArrayList<String> inAppIdList = productIdsBucket.getInappProductIds();
                            SDKLog.log(TAG, "registerPayStatusListener query goods detail start inapp list:" + inAppIdList);
                            NoxPay.getInstance().queryGoodsDetail(inAppIdList, GoogleSkuType.SKUTYPE_INAPP);
                        }
                        break;
                    // isPaying is still cleared here, so startPay can run again, and the listener
                    // stays registered for later results. The bean is cast to CheckupInfo, and
                    // placement id and extra come from its wrapped order bean.
                    case -13: {
                        // the listener is kept for this result
                        resetPayState();
                        OrderBean orderBean = ((CheckupInfo) bean).getOrderBean();
                        if (orderBean != null) {
                            placementId = orderBean.getPlacementId();
                            extra = orderBean.getDeveloperExtra();
                        }
                        // The raw code -13 goes to both FirebaseLog and onPayFailed, paired with
                        // the generic PAY_ERROR message.
                        FirebaseLog.getInstance().trackIapCallback(resultCode, placementId, orderBean);
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(placementId,
                                    extra,
                                    resultCode,
                                    SDKError.PAY_ERROR.getMessage());
                        }
                        break;
                    }
                    // Code -3 is the one result reported with SDKError.TOKEN_INVALID's code and
                    // message instead of the raw result code.
                    case -3:
                        resetPayState();
                        FirebaseLog.getInstance().trackIapCallback(resultCode, placementId, (OrderBean) bean);
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(placementId,
                                    extra,
                                    SDKError.TOKEN_INVALID.getCode(),
                                    SDKError.TOKEN_INVALID.getMessage());
                        }
                        payResultListener = null;
                        break;
                    // These eleven codes share one path: the raw code goes to onPayFailed with
                    // PAY_ERROR's message, and the listener is dropped afterwards.
                    case -17:
                    case -15:
                    case -12:
                    case -11:
                    case -10:
                    case -9:
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -2:
                        resetPayState();
                        FirebaseLog.getInstance().trackIapCallback(resultCode, placementId, (OrderBean) bean);
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(placementId,
                                    extra,
                                    resultCode,
                                    SDKError.PAY_ERROR.getMessage());
                        }
                        payResultListener = null;
                        break;
                    // Any other code is reported as PAY_ERROR_UNKNOWN with the raw code prefixed
                    // to its message, e.g. code -8 gives "-8" followed by that message; the bean
                    // is logged only when it is an OrderBean.
                    default:
                        resetPayState();
                        if (isOrderBean) {
                            FirebaseLog.getInstance().trackIapCallback(resultCode, placementId, (OrderBean) bean);
                        } else {
                            FirebaseLog.getInstance().trackIapCallback(resultCode, placementId, null);
                        }
                        if (payResultListener != null) {
                            payResultListener.onPayFailed(placementId,
                                    extra,
                                    SDKError.PAY_ERROR_UNKNOWN.getCode(),
                                    resultCode + SDKError.PAY_ERROR_UNKNOWN.getMessage());
                        }
                        payResultListener = null;
                        break;

                }
            }
        });
    }


    /***
     * 根据标识获取本地配置的相关数据
     *
     * @param placementKey 标识
     * @return PlacementInfo
     */
    public static PlacementInfo getPlacementInfo(String placementKey) {
        // Returns null when the config lookup gives null, because the transform maps null to null.
        return transformPlacementEntityToPlacementInfo(ConfigManager.getInstance().getPlacementInfo(placementKey));
    }


    /***
     * 根据分组标识获取本地配置的相关数据
     *
     * @param groupKey 标识
     * @return PlacementInfo 列表
     */
    public static LinkedList<PlacementInfo> getPlacementInfos(String groupKey) {
        // Entries are converted in order; a null or empty group yields an empty list, never null,
        // while a null entry inside the group becomes a null element.
        LinkedList<PlacementEntity> placementGroupInfo = ConfigManager.getInstance().getGroupPlacementInfos(groupKey);
        LinkedList<PlacementInfo> list = new LinkedList<>();
        if (placementGroupInfo != null && placementGroupInfo.size() > 0) {
            for (int i = 0; i < placementGroupInfo.size(); i++) {
                list.add(transformPlacementEntityToPlacementInfo(placementGroupInfo.get(i)));
            }
        }
        return list;
    }

    /**
     * Converts a placement entity to a PlacementInfo
     *
     * @param placementBean placementBean
     */
    private static PlacementInfo transformPlacementEntityToPlacementInfo(PlacementEntity placementBean) {
        if (placementBean == null) {
            return null;
        }
        // At least two and at most three decimals: 5 formats as 5.00, 0.5 as 0.50 and 4.995 as
        // 4.995; the default locale's symbols apply, so the separator may be a comma.
        DecimalFormat priceFormat = new DecimalFormat("0.00#");
        SDKLog.log(TAG, "transformPlacementEntityToPlacementInfo : " + placementBean);
        // Placement id, show type and countdown flag are copied even when no commodity is
        // attached, in which case every product field stays unset.
        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(placementBean.getPlacementKey());
        placementInfo.setPlacementShowType(placementBean.getPlacementShowType());
        placementInfo.setCountDownEnable(placementBean.isCountDownEnable());
        ProductBean productBean = placementBean.getCommodity();
        // Currency and name follow the same rule as the price: a non-empty store value wins,
        // otherwise the configured commodity value is used.
        if (productBean != null) {
            placementInfo.setProductId(productBean.getCommodityKey());
            placementInfo.setProductType(productBean.getCommodityType());
            placementInfo.setOriginProductName(productBean.getCommodityName());
            placementInfo.setOriginProductPrice(productBean.getCommodityPrice());
            placementInfo.setOriginProductCurrency(productBean.getCurrencyType());

            try {
                // A store price that is empty, zero or not a number falls back to the configured
                // commodity price, formatted with priceFormat.
                if (TextUtils.isEmpty(productBean.getProductPrice()) || Double.parseDouble(productBean.getProductPrice()) == 0) {
                    // For example, store price "0" or "0.00" with commodity price 4.99 yields
                    // "4.99", while store price "3.49" is kept as it is.
                    placementInfo.setProductPrice(priceFormat.format(productBean.getCommodityPrice()));
                } else {
                    placementInfo.setProductPrice(productBean.getProductPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
                placementInfo.setProductPrice(priceFormat.format(productBean.getCommodityPrice()));
            }
            if (TextUtils.isEmpty(productBean.getProductCurrency())) {
                placementInfo.setProductCurrency(productBean.getCurrencyType());
            } else {
                placementInfo.setProductCurrency(productBean.getProductCurrency());
            }

            if (TextUtils.isEmpty(productBean.getProductName())) {
                placementInfo.setProductName(productBean.getCommodityName());
            } else {
                placementInfo.setProductName(productBean.getProductName());
            }
            if (TextUtils.isEmpty(productBean.getFormattedPrice())) {
                // With no formatted price, the literal USD is joined to the raw store price with
                // no space, so store price 4.99 gives "USD4.99".
                placementInfo.setProductFormattedPrice("USD" + productBean.getProductPrice());
            } else {
                placementInfo.setProductFormattedPrice(productBean.getFormattedPrice());
            }
        }
        SDKLog.log(TAG, "transformPlacementEntityToPlacementInfo end: " + placementInfo);

        return placementInfo;
    }

    /**
     * 重置支付状态
     */
    private static void resetPayState() {
        // Only the busy flag is cleared; each caller decides on its own whether to drop
        // payResultListener.
        isPaying = false;
    }

    /**
     * 注册支付结果监听
     */
    public static void registerInitPayResultListener(OnPayResultListener listener) {
        // Overwrites the one listener slot; the next startPay replaces it again with its own
        // listener.
        payResultListener = listener;
    }

    /**
     * @param activity       activity调用
     * @param placementId    广告标识
     * @param userId         用户id
     * @param accessToken    用户token
     * @param payResultLater 支付监听
     */
    public static void startPay(Activity activity,
                                String placementId,
                                String userId,
                                String accessToken,
                                OnPayResultListener payResultLater) {
        // Delegates with an empty developer extra.
        startPay(activity, placementId, userId, accessToken, "", payResultLater);
    }

    /**
     * @param activity       activity调用
     * @param placementId    广告标识
     * @param userId         用户id
     * @param accessToken    用户token
     * @param extra          开发者附加信息
     * @param payResultLater 支付监听
     */
    public static void startPay(Activity activity,
                                String placementId,
                                String userId,
                                String accessToken,
                                String extra,
                                OnPayResultListener payResultLater) {
        try {
            SDKLog.log(TAG, "startPay start");
            // Logged before any check with status -1, so rejected calls are counted too; later
            // failures log status 0 with a reason.
            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, -1, clientId, userId, "");
            // A pay already in flight is rejected with code -1 without touching isPaying or the
            // stored listener, so the running pay still reports to its own listener.
            if (isPaying) {
                if (payResultLater != null) {
                    payResultLater.onPayFailed(placementId, extra, -1, "paying now,can not call \"startPay\"");
                }
                return;
            }
            // Set before the init check, which is why each early return below calls resetPayState.
            isPaying = true;
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "startPay not init");
                resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, userId, "not init");
                if (payResultLater != null) {
                    payResultLater.onPayFailed(placementId, extra, -1, "SDK is not initialized,call \"initSdk\" first!");
                }
                return;
            }

            // The caller's listener replaces whatever initIAP stored; results arrive later through
            // the callback set up in registerPayStatusListener.
            payResultListener = payResultLater;

            try {
                // An order for this placement with status PENDING in the lost-order table blocks a
                // new pay with code -2. If the lookup throws, the pay goes ahead.
                LoseOrder loseOrder = LoseOrderMgr.queryData(placementId);
                if (loseOrder != null && LoseOrderStatus.PENDING == loseOrder.getOrderStatus()) {
                    resetPayState();
                    if (payResultLater != null) {
                        payResultLater.onPayFailed(placementId, extra, -2, "Order is dealing");
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both the product and the placement must be found in the config; if either is
            // missing, the call fails with -1 "no product config".
            ProductBean productBean = ConfigManager.getInstance().getProduct(placementId);
            PlacementEntity placementInfo = ConfigManager.getInstance().getPlacementInfo(placementId);
            if (productBean == null || placementInfo == null) {
                resetPayState();
                FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, userId, "no product config");
                if (payResultLater != null) {
                    payResultLater.onPayFailed(placementId, extra, -1, "no product config");
                }
                return;
            }
            int placementShowType = placementInfo.getPlacementShowType();
            String commodityKey = productBean.getCommodityKey();
            // The extra travels on the placement entity handed to NoxPay; fillOrderBean copies an
            // entity's local extra into the order beans it fills.
            placementInfo.setLocalDeveloperExtra(extra);
            FirebaseLog.getInstance().trackDeveloperPayStart(placementId, placementShowType, clientId, userId, commodityKey);
            // Returns right after the hand-off; isPaying stays true until a result code other than
            // 1 or 6 comes back through the callback.
            NoxPay.getInstance().startInAppPay(activity, userId, accessToken, placementId, placementInfo, productBean);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "startPay exception");
            resetPayState();
            FirebaseLog.getInstance().trackDeveloperPayInvoke(placementId, 0, clientId, userId, "pay exception");
            if (payResultLater != null) {
                payResultLater.onPayFailed(placementId, extra, SDKError.EXCEPTION.getCode(), SDKError.EXCEPTION.getMessage());
            }
        }

    }


    /**
     * 添加素材点监听
     *
     * @param materialDownloadListener materialDownloadListener
     */
    public static void addMaterialDownloadListener(OnMaterialDownloadListener materialDownloadListener) {
        // There is no init check; a throw while adding is reported to the listener as
        // onDownloadFailed with SDKError.EXCEPTION.
        try {
            SDKLog.log(TAG, "addMaterialDownloadListener");
            MaterialManager.getInstance().addDownloadListener(materialDownloadListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "addMaterialDownloadListener exception");
            if (materialDownloadListener != null) {
                materialDownloadListener.onDownloadFailed(SDKError.EXCEPTION);
            }
        }

    }


    /**
     * 获取缓存的素材
     *
     * @param materialKey  标识
     * @param materialType 类型
     * @return 缓存的素材，出现异常时为 null
     */
    public static MaterialBean getCachedMaterial(String materialKey, int materialType) {
        try {
            SDKLog.log(TAG, "getCachedMaterial");

            // Any throw from the lookup is turned into a null return below.
            return MaterialManager.getInstance().getCachedMaterial(materialKey, materialType);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "getCachedMaterial exception");
            return null;
        }
    }

    /**
     * 限时商品剩余时间监听
     *
     * @param productKey           商品标识
     * @param productLimitListener 监听
     */
    public static void monitorProductLimitStatus(String productKey, OnProductLimitListener productLimitListener) {
        try {
            SDKLog.log(TAG, "monitorProductLimitStatus");
            // Before init succeeds, the listener gets NOT_INIT and is not registered with
            // TimeLimitManager.
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "monitorProductLimitStatus not init");
                if (productLimitListener != null) {
                    productLimitListener.onError(SDKError.NOT_INIT);
                }
                return;
            }
            TimeLimitManager.getInstance().addProductLimitListener(productKey, productLimitListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "monitorProductLimitStatus exception");
            if (productLimitListener != null) {
                productLimitListener.onError(SDKError.EXCEPTION);
            }
        }

    }


    /**
     * 限时商品剩余时间监听移除
     *
     * @param productKey 商品标识
     */
    public static void removeProductLimitStatusListener(String productKey) {
        // Has no init check and no try, so anything thrown by TimeLimitManager reaches the caller.
        TimeLimitManager.getInstance().removeProductLimitListener(productKey);
    }


    /**
     * 刷新限时商品状态
     *
     * @param productKey 商品标识
     */
    @Deprecated
    public static void refreshProductLimitStatus(String productKey) {
        try {
            SDKLog.log(TAG, "refreshProductLimitStatus");
            // Before init it returns silently, and errors are only printed, so the caller gets no
            // signal either way.
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "refreshProductLimitStatus not init");
                return;
            }
            TimeLimitManager.getInstance().refreshTimeLimitInfo(productKey);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "refreshProductLimitStatus exception");
        }
    }

    /**
     * Creates a server order from the commodity's configured price, currency, key and name;
     * googleSubscribe, the only caller, passes clientType 2. createOrderListener receives 1 on
     * success, 2 for a missing order number, a transport failure or an unmapped status, 3 for
     * status 10004, and 10402 or 101005 unchanged; local failures give NOT_INIT or EXCEPTION
     * codes.
     */
    private static void createOrder(String userId, String accessToken,
                                    String placementId, int userVipType,
                                    int clientType, final PlacementEntity placementEntity, ProductBean productBean,
                                    final CreateOrderListener createOrderListener) {
        SDKLog.log(TAG, "createOrder start");
        if (!isInitSuccess()) {
            SDKLog.log(TAG, "createOrder not init");
            if (createOrderListener != null) {
                // The NOT_INIT report carries a null bean, unlike every other path, which sends a
                // filled OrderBean.
                createOrderListener.createOrderResult(SDKError.NOT_INIT.getCode(), null);
            }
            return;
        }
        // productBean must be non-null: it is read before the try, so a null here is thrown to the
        // caller instead of reaching the catch.
        final double productPriceF = productBean.getCommodityPrice();
        final String currencyTypeF = productBean.getCurrencyType();
        final String productId = productBean.getCommodityKey();
        final String productName = productBean.getCommodityName();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("clientId", getClientId());
            params.put("uid", userId);
            params.put("accessToken", accessToken);
            params.put("vipType", userVipType);
            params.put("clientType", clientType);
            // Price is sent in millionths, rounded to the nearest: 4.99 becomes 4990000 and 8.2
            // becomes 8200000.
            params.put("amount", Math.round(productPriceF * 1e6));
            params.put("currencyType", currencyTypeF);
            params.put("noxmobiProductName", productName);
            params.put("noxmobiProductId", productId);
            params.put("noxmobiPlacementId", placementId);
            // Runs after all keys are added, so every parameter goes through paramEncrypt.
            if (isNeedEncrypt) {
                NetworkBase.paramEncrypt(params);
            }
            NetworkBase.createService(OrderService.class).save(params)
                    .enqueue(new BaseCallBack<OrderBean>() {

                        @Override
                        public void onFail(int status, String message) {
                            // The base class handles the failure first; the listener is called
                            // after it.
                            super.onFail(status, message);
                            SDKLog.log(TAG, "createOrder onFail code:" + status + ",message:" + message);
                            OrderBean orderBean = new OrderBean();
                            fillOrderBean(orderBean, placementId, placementEntity, productId, productName, productPriceF, currencyTypeF, userId);
                            // Server status 10004 becomes 3, 10402 and 101005 pass through
                            // unchanged, and anything else becomes 2; e.g. status 500 is reported
                            // as 2.
                            switch (status) {
                                case 10004:
                                    createOrderListener.createOrderResult(3, orderBean);
                                    break;
                                case 10402:
                                    createOrderListener.createOrderResult(10402, orderBean);
                                    break;
                                case 101005:
                                    createOrderListener.createOrderResult(101005, orderBean);
                                    break;
                                default:
                                    createOrderListener.createOrderResult(2, orderBean);
                                    break;
                            }

                        }

                        @Override
                        public void onSuccess(OrderBean value) {
                            // A reply with no order data gets a local bean, as onFail does.
                            OrderBean orderBean = value != null ? value : new OrderBean();
                            // Local placement, product, price and user values overwrite those keys
                            // in the reply, so only fields fillOrderBean leaves alone, such as the
                            // order number, come from the server.
                            fillOrderBean(orderBean, placementId, placementEntity, productId, productName, productPriceF, currencyTypeF, userId);
                            SDKLog.log(TAG, "createOrder success orderBean:" + orderBean.toString());
                            // A reply without an order number is reported as 2, the same code as a
                            // failure.
                            if (orderBean == null || TextUtils.isEmpty(orderBean.getOrderNum())) {
                                createOrderListener.createOrderResult(2, orderBean);
                                return;
                            }
                            // The success report is sent only for clientType 2, the value
                            // googleSubscribe passes.
                            if (clientType == 2) {
                                createOrderListener.createOrderResult(1, orderBean);
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<OrderBean>> call, Throwable t) {
                            // A transport failure is reported as 2 with a locally filled bean
                            // after the base class runs.
                            super.onFailure(call, t);
                            SDKLog.log(TAG, "createOrder onFailure");
                            OrderBean orderBean = new OrderBean();
                            fillOrderBean(orderBean, placementId, placementEntity, productId, productName, productPriceF, currencyTypeF, userId);
                            createOrderListener.createOrderResult(2, orderBean);
                        }
                    });

        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "createOrder exception");
            OrderBean orderBean = new OrderBean();
            // The bean is filled here too, so the listener still learns placement and product on a
            // local exception.
            fillOrderBean(orderBean, placementId, placementEntity, productId, productName, productPriceF, currencyTypeF, userId);
            if (createOrderListener != null) {
                createOrderListener.createOrderResult(SDKError.EXCEPTION.getCode(), orderBean);
            }
        }


    }

    /**
     * placementEntity must be non-null, since placement type and developer extra come from it;
     * every other field comes from the arguments.
     */
    private static void fillOrderBean(OrderBean orderBean,
                                      String placementId,
                                      PlacementEntity placementEntity,
                                      String productId,
                                      String productName,
                                      double productPrice,
                                      String currencyType,
                                      String userId) {
        orderBean.setPlacementId(placementId);
        orderBean.setPlacementType(placementEntity.getPlacementShowType());
        orderBean.setProductId(productId);
        orderBean.setProductName(productName);
        orderBean.setPrice(productPrice);
        orderBean.setCurrency(currencyType);
        orderBean.setUserId(userId);
        orderBean.setDeveloperExtra(placementEntity.getLocalDeveloperExtra());
    }

    /**
     * Creates the order with clientType 2, so a successful reply reaches createOrderListener as
     * result 1.
     */
    public static void googleSubscribe(String userID,
                                       String accessToken,
                                       String placementId,
                                       int vipType,
                                       final PlacementEntity placementEntity,
                                       ProductBean productBean,
                                       final CreateOrderListener createOrderListener) {
        createOrder(userID, accessToken, placementId, vipType, 2, placementEntity, productBean, createOrderListener);
    }


    /**
     * 谷歌支付校验接口
     */
    public static void checkUpGoogle(final String productId,
                                     final int type,
                                     String purchaseData,
                                     final String signature,
                                     final String accessToken,
                                     String userId,
                                     String orderNum,
                                     BaseCallBack<GoogleCheckUpInfo> callBack) {
        // Sends a purchase check-up whose outcome reaches callBack through enqueue; a failed init
        // check or a local throw instead calls callBack.onFail with NOT_INIT or EXCEPTION.
        try {
            SDKLog.log(TAG, "checkUpGoogle start");
            if (!isInitSuccess()) {
                SDKLog.log(TAG, "checkUpGoogle not init");
                if (callBack != null) {
                    callBack.onFail(SDKError.NOT_INIT.getCode(), SDKError.NOT_INIT.getMessage());
                }
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("purchaseData", purchaseData);
            params.put("clientId", getClientId());
            // The signature argument is sent under the transactionId key.
            params.put("transactionId", signature);
            params.put("accessToken", accessToken);
            params.put("uid", userId);
            params.put("orderNum", orderNum);
            // type 0 is sent as purchaseType 2, and any other value as 1.
            int purchaseType = type == 0 ? 2 : 1;
            params.put("purchaseType", purchaseType);
            // the access token is left out of the log
            HashMap<String, Object> logParams = new HashMap<>(params);
            logParams.remove("accessToken");
            SDKLog.log(TAG, "checkUpGoogle params:" + logParams.toString());
            if (isNeedEncrypt) {
                NetworkBase.paramEncrypt(params);
            }
            // callBack is passed on as is, so the network outcome goes straight to the caller.
            NetworkBase
                    .createService(OrderService.class)
                    .checkUpGoogle(params)
                    .enqueue(callBack);
        } catch (Exception | Error e) {
            e.printStackTrace();
            SDKLog.log(TAG, "checkUpGoogle exception");
            if (callBack != null) {
                callBack.onFail(SDKError.EXCEPTION.getCode(), SDKError.EXCEPTION.getMessage());
            }
        }


    }

    /**
     * Requests asset-flow records from offset 1 with size 10000 in one call; there is no init
     * check and no try, so errors raised while building the request reach the caller.
     */
    public static void list(String uid,
                            String accessToken,
                            BaseCallBack<RetDate<AssetFlowBean>> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("clientId", getClientId());
        params.put("uid", uid);
        params.put("offset", 1);
        params.put("size", 10000);
        params.put("accessToken", accessToken);
        // Encryption happens after every key is in place, as in createOrder and checkUpGoogle.
        if (PaySdk.isNeedEncrypt()) {
            NetworkBase.paramEncrypt(params);
        }
        NetworkBase
                .createService(OrderService.class)
                .list(params)
                .enqueue(callBack);
    }

}
