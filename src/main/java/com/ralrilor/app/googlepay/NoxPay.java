/*
 * Runs a payment flow through Google Play and the pay server. A caller starts a purchase, which
 * asks the server to create an order, stores a local LoseOrder record for it and hands the order
 * to GooglePay. GooglePay reports back through payResult, which updates or deletes the local
 * record and forwards a result code to the NoxPayBaseCallBack given to init. Successful purchases
 * are checked with the server through checkUpGoogleReal, retried on the main thread a few times,
 * and only then consumed or reported as paid. init must run before any other instance method,
 * since googlePay and baseCallBack are set there.
 */
package com.ralrilor.app.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrilor.app.googlepay.listener.GooglePayResultInfo;
import com.ralrilor.app.googlepay.listener.GooglePayResultListener;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.googlepay.listener.PaySuccessCallBackInfo;
import com.ralrilor.app.googlepay.sql.LoseOrderStatus;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.BaseCallBack;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.CheckupInfo;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.paysdk.CreateOrderListener;
import com.ralrilor.app.paylibrary.paysdk.NoxPayBaseCallBack;
import com.ralrilor.app.paylibrary.utils.FirebaseLog;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Lazily created singleton that is also the GooglePay result listener, so every purchase outcome
 * comes back through payResult on this one instance.
 */
public class NoxPay implements GooglePayResultListener {

    private static final String TAG = "[NoxPay]";

    private Context mContext;
    private static NoxPay instance;
    private GooglePay googlePay;
    /**
     * User id and token from the most recent startPay call; saveTempData, the order record updates
     * and deleteOrder read these fields rather than taking them as parameters.
     */
    private String userId;
    private String userToken;
    /**
     * Checkup attempt counter per placement id. It is shared by every checkup on the same
     * placement and is reset to 0 whenever a checkup sequence ends without success.
     */
    private Map<String, Integer> checkUpRetryTimeMap = new HashMap<>();
    /**
     * Retries are posted on the main looper, so delayed checkups run on the UI thread.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());
    private NoxPayBaseCallBack baseCallBack;


    public static NoxPay getInstance() {
        if (instance == null) {
            instance = new NoxPay();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the given one, and registers this instance as the
     * listener GooglePay reports purchase results to.
     */
    public void init(Context context, final NoxPayBaseCallBack baseCallBack) {
        this.baseCallBack = baseCallBack;
        mContext = context.getApplicationContext();
        googlePay = GooglePay.getInstance(context);
        googlePay.initGooglePay(this, baseCallBack);
    }


    /**
     * 支付前检查，返回 true 表示可直接继续，否则发起订阅升级
     *
     * @param activity
     * @param pid                   广告位id
     * @param productInfo           商品信息
     * @param isResidentMem         常驻会员
     * @param placementShowType     广告位展示方式
     * @param subPurchaseToken
     * @param activityDeveloperType 广告位会员类型
     */
    public boolean preStartPay(Activity activity, String pid, ProductBean productInfo, boolean isResidentMem,
                               int placementShowType, String subPurchaseToken, int activityDeveloperType) {

        // Resident members, and the listed pairs of show type and developer type, need no upgrade,
        // so the caller may go on with its own purchase.
        if (isResidentMem) {
           return true;
        } else if ((placementShowType == 4 ||
                placementShowType == 15) &&
                (activityDeveloperType == 10 ||
                        activityDeveloperType == 5 ||
                        activityDeveloperType == 8)) {
           return true;
        } else if (placementShowType == 10 &&
                (activityDeveloperType == 5 ||
                activityDeveloperType == 8)) {
           return true;
        } else {
            // Any other case starts a subscription upgrade at once and returns false. userId here
            // is the field last written by startPay, and the order gets placement type 1 rather
            // than one read from placement data.
            OrderBean orderBean = new OrderBean();
            orderBean.setPlacementId(pid);
            //订单中透传用户id userId
            orderBean.setUserId(userId);
            //订单中priceId
            orderBean.setProductId(productInfo.getCommodityKey());
            orderBean.setPrice(productInfo.getCommodityPrice());
            orderBean.setPlacementType(1);
            googleSubUpgrade(activity, pid, orderBean, subPurchaseToken, GoogleSkuType.SKUTYPE_SUBS);
            return false;
        }
    }


    /**
     * 普通支付
     */
    public void startInAppPay(Activity activity, String userId, String userToken, String pid,
                              PlacementEntity pidInfo, ProductBean productInfo) {
        // In-app purchases use subscription type 0 and an empty purchase token.
        startPay(activity, userId, userToken, pid, pidInfo, productInfo, 0, "", GoogleSkuType.SKUTYPE_INAPP);

    }

    /**
     * 订阅支付
     */
    public void startSubPay(Activity activity, String userId, String userToken, String pid, int subType,
                            PlacementEntity pidInfo, ProductBean productInfo, String subPurchaseToken) {
        startPay(activity,userId,userToken,pid,pidInfo,productInfo,subType,subPurchaseToken,GoogleSkuType.SKUTYPE_SUBS);
    }


    /**
     * Stores the user credentials for later steps, then asks the server to create an order. Only
     * an order the server accepts reaches Google Play; a failure is reported to the callback
     * without any local record being written.
     */
    public void startPay(final Activity activity, final String userId, final String userToken,
                         final String placementId, final PlacementEntity pidInfo,
                         final ProductBean productBean, int subsType,final String subPurchaseToken,final int skuType) {
        SDKLog.log(TAG, "startPay start");
        this.userId = userId;
        this.userToken = userToken;
        //创建订单请求
        final OrderBean orderBean = new OrderBean();
        orderBean.setPlacementId(placementId);
        //订单中透传用户id userId
        orderBean.setUserId(userId);
        //订单中priceId
        orderBean.setProductId(productBean.getCommodityKey());
        orderBean.setPrice(productBean.getCommodityPrice());
        orderBean.setPlacementType(pidInfo.getPlacementShowType());
        orderBean.setDeveloperExtra(pidInfo.getLocalDeveloperExtra());
        FirebaseLog.getInstance().trackCreateOrderStatus(-1, placementId, orderBean, "start");
        PaySdk.googleSubscribe(userId, userToken, placementId, subsType, pidInfo, productBean,
                new CreateOrderListener<OrderBean>() {
                    @Override
                    public void createOrderResult(int code, OrderBean bean) {
                        // Code 1 means the server created the order. The local record is saved
                        // before Google Play starts, so an interrupted purchase still leaves a
                        // START record behind.
                        if (1 == code) {
                            SDKLog.log(TAG, "startPay createOrder success orderNum:" +
                                    bean.getOrderNum());
                            FirebaseLog.getInstance().trackCreateOrderStatus(1,
                                    placementId, bean, "success");
                            /**
                             * 创建GooglePay支付流程
                             */
                            saveTempData(bean);
                            googlePay.setupGooglePay(activity, placementId, bean, subPurchaseToken, skuType);
                        } else if (10402 == code) {
                            SDKLog.log(TAG, "startPay createOrder failed : token expire");
                            FirebaseLog.getInstance().trackCreateOrderStatus(0,
                                    placementId, bean, "token expire");
                            if (baseCallBack != null) {
                                baseCallBack.queryResult(-3, bean);
                            }
                        } else {
                            SDKLog.log(TAG, "startPay createOrder failed code:" + code);
                            FirebaseLog.getInstance().trackCreateOrderStatus(0,
                                    placementId, bean, "fail code:" + code);
                            if (baseCallBack != null) {
                                baseCallBack.queryResult(-4, bean);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the START record for a new order. Purchase data and transaction id are empty and
     * vipType is 0 until Google Play reports back.
     */
    private void saveTempData(OrderBean orderBean) {
        if (null == orderBean) {
            return;
        }
        // The record is written before setupGooglePay is called. Its status is START here, SUCCESS
        // after Google Play reports success, PENDING for a pending purchase and FAILED on deletion.
        LoseOrder order = new LoseOrder(orderBean.getPlacementId(),
                userId, userToken, "",
                0,"", orderBean.getOrderNum(),
                orderBean.toJsonString(), LoseOrderStatus.START);
        LoseOrderMgr.insertOrder(order);
    }

    //google订阅升级
    public void googleSubUpgrade(Activity activity, final String placementId, OrderBean orderBean,
                                 String purchaseToken, int skuType) {
        googlePay.setupGooglePay(activity, placementId, orderBean, purchaseToken, skuType);
    }


    /**
     * 查询sku
     *
     * @param skuList 可以多个一起查询,skuList 商品id集合
     */
    public void queryGoodsDetail(ArrayList<String> skuList, int skuType) {
        //int skuType;inapp为应用内购,subs为订阅,默认为应用内购
        String skuTypeName;
        if (skuType == GoogleSkuType.SKUTYPE_SUBS) {
            //订阅
            skuTypeName = "subs";
        } else {
            skuTypeName = "inapp";
        }

        FirebaseLog.getInstance().trackProductListFetchStatus(-1,
                skuTypeName, skuList.toString(), "");

        // When Google Play is not connected, only a failed tracking event is logged and the
        // callback gets no result.
        if (googlePay.isConnected(false)) {
            if (GoogleSkuType.SKUTYPE_SUBS == skuType) {
                googlePay.queryGoogleSkuDetail(skuList, "subs", baseCallBack);
            } else {
                googlePay.queryGoogleSkuDetail(skuList, "inapp", baseCallBack);
            }

        } else {
            FirebaseLog.getInstance().trackProductListFetchStatus(0,
                    skuTypeName, skuList.toString(), "not connected in noxpay");
        }
    }

    @Override
    public void payResult(int code, Object data) {
        SDKLog.log(TAG, "payResult code:" + code);
        if (baseCallBack == null) return;
        switch (code) {
            // A Google Play success is not reported yet; it first goes through the server checkup.
            case 2:
                successOrderDeal((GooglePayResultInfo) data);
                break;
            // Code 3 is ignored on purpose and produces no callback.
            case 3:
                break;
            // Code 5 comes after a verified subscription, or after a consumed in-app purchase as
            // the consume path is set up here, and is passed on as result 2 with the data needed
            // to confirm the payment.
            case 5:
                CheckupInfo cInfo = (CheckupInfo) data;
                SDKLog.log(TAG, "payResult finish listener:" + baseCallBack + ",obj:" + cInfo);
                baseCallBack.queryResult(2, new PaySuccessCallBackInfo(
                        cInfo.getServiceOrderNum(), cInfo.getPurchaseData(),cInfo.getSignature(),
                        cInfo.getOrderBean()));
                break;
            case 6:
                baseCallBack.queryResult(6, null);
                break;
            case -15:
                cancelOrderDeal(data);
                break;
            case -14:
                OrderBean failedBean = (OrderBean) data;
                deleteOrder(failedBean);
                baseCallBack.queryResult(-14, failedBean);
                break;
            case -13:
                pendingOrderDeal(data);
                break;
            case -6:
                // Codes -6, -4, -3 and -2 pass the data on only when it is an OrderBean. For
                // example, payResult(-4, "x") gives queryResult(-4, null) and deletes no record.
                if (data instanceof OrderBean) {
                    baseCallBack.queryResult(-6,data);
                }else {
                    baseCallBack.queryResult(-6,null);
                }
                break;
            case -5:
                // Unlike the nearby cases, -5 casts its data without a type check, so its data
                // must be an OrderBean or null.
                baseCallBack.queryResult(-5, (OrderBean) data);
                break;
            case -4:
                if (data instanceof OrderBean) {
                    deleteOrder((OrderBean) data);
                    baseCallBack.queryResult(-4,data);
                } else {
                    baseCallBack.queryResult(-4,null);
                }
                break;
            case -3:
                if (data instanceof OrderBean) {
                    deleteOrder((OrderBean) data);
                    baseCallBack.queryResult(-3,data);
                } else {
                    baseCallBack.queryResult(-3,null);
                }
                break;
            case -2:
                if (data instanceof OrderBean) {
                    deleteOrder((OrderBean) data);
                    baseCallBack.queryResult(-2,data);
                } else {
                    baseCallBack.queryResult(-2,null);
                }
                break;
            case -1:
                baseCallBack.queryResult(-1, null);
                break;
            // Any other code is passed on unchanged, with the data only if it is an OrderBean.
            default:
                if (data instanceof OrderBean) {
                    baseCallBack.queryResult(code, data);
                } else {
                    baseCallBack.queryResult(code, null);
                }
                break;
        }
    }

    /**
     * Moves the order record to SUCCESS with purchase data and transaction id, then starts the
     * server checkup. Subscriptions use vipType 4 and in-app items vipType 0; apart from that the
     * two branches do the same.
     */
    private void successOrderDeal(GooglePayResultInfo obj) {
        SDKLog.log(TAG, "payResult success obj:" + obj);
        if (obj == null) return;
        CheckupInfo info = new CheckupInfo();
        info.setPurchaseData(obj.getPurchaseData());
        info.setServiceOrderNum(obj.getOrderNum());
        info.setTransactionId(obj.getTransactionId());
        info.setSignature(obj.getSignature());
        info.setOrderBean(obj.getOrderBean());
        final String placementId = obj.getPlacementId();
        if (obj.getSkuType() == GoogleSkuType.SKUTYPE_SUBS) {
            SDKLog.log(TAG, "payResult subs ready to checkup order:" + obj.toString());
            LoseOrder order = new LoseOrder(placementId,
                    userId, userToken, obj.getPurchaseData(),
                    4, obj.getTransactionId(), obj.getOrderNum(),
                    obj.getOrderBean().toJsonString(), LoseOrderStatus.SUCCESS);
            LoseOrderMgr.updateOrder(order);
            info.setVipType(4);
            checkUpGoogle(userId, userToken, placementId, info, obj);
        } else {
            SDKLog.log(TAG, "payResult inapp ready to consume order:" + obj.toString());
            LoseOrder order = new LoseOrder(placementId,
                    userId, userToken, obj.getPurchaseData(),
                    0, obj.getTransactionId(), obj.getOrderNum(),
                    obj.getOrderBean().toJsonString(), LoseOrderStatus.SUCCESS);
            LoseOrderMgr.updateOrder(order);
            info.setVipType(0);
            checkUpGoogle(userId, userToken, placementId, info, obj);
        }
    }

    /**
     * Pending purchases are not checked with the server. A CheckupInfo passes on only its
     * OrderBean, while a GooglePayResultInfo marks the record PENDING and passes a full
     * CheckupInfo; any other data gives null.
     */
    private void pendingOrderDeal(Object data) {
        if (data instanceof CheckupInfo) {
            baseCallBack.queryResult(-13, ((CheckupInfo) data).getOrderBean());
        } else if (data instanceof GooglePayResultInfo) {
            GooglePayResultInfo obj = (GooglePayResultInfo) data;
            if (obj == null) return;
            CheckupInfo info = new CheckupInfo();
            info.setPurchaseData(obj.getPurchaseData());
            info.setServiceOrderNum(obj.getOrderNum());
            info.setTransactionId(obj.getTransactionId());
            info.setSignature(obj.getSignature());
            info.setOrderBean(obj.getOrderBean());
            final String placementId = obj.getPlacementId();
            if (obj.getSkuType() == GoogleSkuType.SKUTYPE_SUBS) {
                SDKLog.log(TAG, "payResult subs ready to checkup order:" + obj.toString());
                LoseOrder order = new LoseOrder(placementId,
                        userId, userToken, obj.getPurchaseData(),
                        4, obj.getTransactionId(), obj.getOrderNum(),
                        obj.getOrderBean().toJsonString(), LoseOrderStatus.PENDING);
                LoseOrderMgr.updateOrder(order);
                info.setVipType(4);
            } else {
                SDKLog.log(TAG, "payResult inapp ready to consume order:" + obj.toString());
                LoseOrder order = new LoseOrder(placementId,
                        userId, userToken, obj.getPurchaseData(),
                        0, obj.getTransactionId(), obj.getOrderNum(),
                        obj.getOrderBean().toJsonString(), LoseOrderStatus.PENDING);
                LoseOrderMgr.updateOrder(order);
                info.setVipType(0);
            }
            baseCallBack.queryResult(-13, info);
        } else {
            baseCallBack.queryResult(-13, null);
        }
    }

    /**
     * deleteOrder catches its own errors, so the catch here covers the cast and the callback. It
     * reports -15 again and puts in an empty OrderBean when data is null.
     */
    private void cancelOrderDeal(Object data) {
        try {
            deleteOrder((OrderBean) data);
            baseCallBack.queryResult(-15, data);
        } catch (Exception e) {
            e.printStackTrace();
            if (data == null) {
                data = new OrderBean();
            }
            baseCallBack.queryResult(-15, (OrderBean) data);
        }
    }

    /**
     * The FAILED record carries only placement id, order number and the stored user fields, which
     * is what deleteOrder is given to find the row. Any error, including a null orderBean, is
     * logged and swallowed.
     */
    private void deleteOrder(OrderBean orderBean) {
        try {
            LoseOrder order = new LoseOrder(orderBean.getPlacementId(),
                    userId, userToken, "", 0,
                    "", orderBean.getOrderNum(),
                    "", LoseOrderStatus.FAILED);
            LoseOrderMgr.deleteOrder(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 验单流程
     *
     * @param userId        用户码
     * @param userToken     用户token
     * @param placementId   广告位id
     * @param info          验单信息
     * @param resultInfo    google play 支付结果
     */
    public void checkUpGoogle(final String userId, final String userToken, final String placementId,
                              final CheckupInfo info, final GooglePayResultInfo resultInfo) {
        checkUpGoogleReal(userId, userToken, placementId, info,resultInfo, 0);
    }

    /**
     * 获取重试次数
     */
    private int getCheckUpRetryTime(String placementId) {
        int retryTime = 0;
        if (checkUpRetryTimeMap.containsKey(placementId)) {
            retryTime = checkUpRetryTimeMap.get(placementId).intValue();
        } else {
            checkUpRetryTimeMap.put(placementId, retryTime);
        }
        return retryTime;
    }


    /**
     * 验单流程重试
     *  @param placementId   广告位id
     * @param userId        用户码
     * @param userToken     用户token
     * @param info          验单请求信息
     * @param resultInfo    google play
     */
    public void checkUpRetry(final String placementId, final String userId, final String userToken,
                             final CheckupInfo info, final GooglePayResultInfo resultInfo) {
        int retryTime = getCheckUpRetryTime(placementId);
        if (retryTime > 3) {
            checkUpRetryTimeMap.put(placementId, 0);
            return;
        }
        SDKLog.log(TAG + " work for pid:" + placementId + ",third load retry ready,retry time:" + retryTime);
        final int saveRetryTime = retryTime + 1;
        checkUpRetryTimeMap.put(placementId, saveRetryTime);
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpGoogleReal(userId, userToken, placementId, info, resultInfo, saveRetryTime);
            }
        }, 3000);
    }

    /**
     * 是否超过验单重试次数
     */
    public boolean isOverCheckUp(String placementId) {
        int retryTime = getCheckUpRetryTime(placementId);
        if (retryTime > 3) {
            checkUpRetryTimeMap.put(placementId, 0);
            return true;
        }
        return false;
    }

    /**
     * Asks the server to verify the purchase. Worked trace: attempt 0 fails, the map goes 0 to 1
     * and attempt 1 runs 3 s later, then 2 and 3; when attempt 3 fails, checkUpRetryCount < 3 is
     * false, so the map is reset and the caller gets the final code. That makes at most four
     * requests per purchase.
     */
    private void checkUpGoogleReal(final String userId, final String userToken, final String placementId,
                                   final CheckupInfo info, final GooglePayResultInfo resultInfo, final int checkUpRetryCount) {
        SDKLog.log(TAG, "checkUpGoogle start");
        final OrderBean oBean = resultInfo.getOrderBean();
        FirebaseLog.getInstance().trackCheckUpStatus(-1, placementId, oBean,
                checkUpRetryCount, "start");
        // The map counter normally matches checkUpRetryCount, so this guard triggers only when the
        // map already holds more than 3 for this placement.
        if (isOverCheckUp(placementId)) {
            FirebaseLog.getInstance().trackCheckUpStatus(0, placementId, oBean,
                    checkUpRetryCount, "-1 checkup times over");
            baseCallBack.queryResult(-7, oBean);
            return;
        }
        if (info == null) {
            FirebaseLog.getInstance().trackCheckUpStatus(0, placementId, oBean,
                    checkUpRetryCount, "-1 checkup info null");
            baseCallBack.queryResult(-7, oBean);
            return;
        }
        SDKLog.log(TAG, "checkUpGoogle info:" + info.toString());
        PaySdk.checkUpGoogle(placementId, info.getVipType(), info.getPurchaseData(), info.getTransactionId(),
                userToken, userId, info.getServiceOrderNum(),
                new BaseCallBack<GoogleCheckUpInfo>() {
                    @Override
                    public void onSuccess(GoogleCheckUpInfo googleCheckUpInfo) {
                        SDKLog.log(TAG, "checkUpGoogle success:" + googleCheckUpInfo.toString());
                        // Only status 0 with a registered callback counts as verified. Any other
                        // status takes the failure path with the same retry count rules.
                        if (baseCallBack != null && googleCheckUpInfo.getStatus() == 0) {
                            //验单成功再消耗
                            LoseOrder order = new LoseOrder(placementId,
                                    userId, userToken, info.getPurchaseData(),
                                    info.getVipType(), info.getTransactionId(), info.getServiceOrderNum(),
                                    info.getOrderBean().toJsonString(), LoseOrderStatus.SUCCESS);
                            // The local record is deleted before consuming, so a verified purchase
                            // is not found again among lost orders.
                            LoseOrderMgr.deleteOrder(order);
                            FirebaseLog.getInstance().trackCheckUpStatus(1, placementId, oBean,
                                    checkUpRetryCount, "success");
                            // Subscriptions are never consumed: they are reported at once. In-app
                            // items are consumed only after the server has accepted the purchase
                            // and the local record is deleted, and reported once consumed.
                            if (resultInfo.getSkuType() != GoogleSkuType.SKUTYPE_SUBS) {
                                googlePay.consumePurchase(resultInfo.getDeveloperPayload(),
                                        resultInfo.getPurchaseToken(), info, true);
                            } else {
                                payResult(5, info);
                            }
                        } else {
                            FirebaseLog.getInstance().trackCheckUpStatus(0, placementId, oBean,
                                    checkUpRetryCount, "-7 checkup failed");
                            // After the last allowed attempt the counter is reset so the next
                            // purchase on this placement starts from 0.
                            if (checkUpRetryCount < 3) {
                                checkUpRetry(placementId, userId, userToken, info, resultInfo);
                            } else {
                                checkUpRetryTimeMap.put(placementId, 0);
                                baseCallBack.queryResult(-7, oBean);
                            }
                        }

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        SDKLog.log(TAG, "checkUpGoogle fail code:" + code + ",msg:" + msg);
                        FirebaseLog.getInstance().trackCheckUpStatus(0, placementId, oBean,
                                checkUpRetryCount, code + msg);
                        // Code 10001 is never retried. Other codes, 10402 included, are retried
                        // first, so -8 is reported only when 10402 comes back on attempt 3.
                        if (10001 != code && checkUpRetryCount < 3) {
                            checkUpRetry(placementId, userId, userToken, info, resultInfo);
                        } else {
                            checkUpRetryTimeMap.put(placementId, 0);
                            switch (code) {
                                case 10402:
                                    // Unlike the other final codes, -8 passes the CheckupInfo
                                    // rather than the OrderBean.
                                    baseCallBack.queryResult(-8, info);
                                    break;
                                // On 10001 the record is deleted and the purchase consumed with
                                // the flag set to false, the opposite of the success path, and the
                                // caller gets -16.
                                case 10001:
                                    //移除订单，消耗购买
                                    LoseOrder order = new LoseOrder(placementId,
                                            userId, userToken, info.getPurchaseData(),
                                            info.getVipType(), info.getTransactionId(), info.getServiceOrderNum(),
                                            info.getOrderBean().toJsonString(), LoseOrderStatus.SUCCESS);
                                    LoseOrderMgr.deleteOrder(order);
                                    googlePay.consumePurchase(resultInfo.getDeveloperPayload(),
                                            resultInfo.getPurchaseToken(), info, false);
                                    baseCallBack.queryResult(-16, oBean);
                                    break;
                                default:
                                    baseCallBack.queryResult(-7, oBean);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<GoogleCheckUpInfo>> call, Throwable t) {
                        super.onFailure(call, t);
                        SDKLog.log(TAG, "checkUpGoogle onFailure exception:" + t.getMessage());
                        FirebaseLog.getInstance().trackCheckUpStatus(0, placementId, oBean,
                                checkUpRetryCount, "-11" + t.getMessage());
                        // Transport failures retry the same way. After the last attempt -11 is
                        // reported only if the throwable is an Exception, so an Error gives the
                        // caller no result.
                        if (checkUpRetryCount < 3) {
                            checkUpRetry(placementId, userId, userToken, info, resultInfo);
                        } else {
                            checkUpRetryTimeMap.put(placementId, 0);
                            if (t instanceof Exception && baseCallBack != null) {
                                baseCallBack.queryResult(-11, oBean);
                            }
                        }
                    }
                });
    }


    /**
     * Static pass-through to the server order list; it uses neither the singleton nor the stored
     * credentials.
     */
    public static void queryOrderList(String userId, String userToken, BaseCallBack<RetDate<AssetFlowBean>> callBack) {
        PaySdk.list(userId, userToken, callBack);
    }
}
