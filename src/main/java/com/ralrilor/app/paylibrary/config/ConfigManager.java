/*
 * Fetches the payment SDK's server configuration, parses it with Gson and keeps it in memory as
 * lookup maps: products and placements by placement key, plus ordered placement lists per page.
 * The getters return null or empty results until a requestServerConfig call has succeeded.
 * updatePlacementInfo later copies store prices into the cached ProductBean objects and uses
 * updateTempPlacementList to remember placements that did not match on the first call. The single
 * instance is created on first request without locking.
 */
package com.ralrilor.app.paylibrary.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.SDKBaseCallBack;
import com.ralrilor.app.paylibrary.network.response.entity.PagePlaceSortEntity;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.network.response.entity.SDKConfigBean;
import com.ralrilor.app.paylibrary.network.service.SDKService;
import com.ralrilor.app.paylibrary.utils.MathUtils;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigManager {
    private static final String TAG = "[ConfigManager]";
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private static ConfigManager instance;

    /**
     * Maps placement key to its commodity. Only saveConfigInfo fills it and nothing clears it, so
     * entries from earlier configs remain.
     */
    private Map<String, ProductBean> products = new HashMap<>();
    private Map<String, PlacementEntity> placements = new HashMap<>();

    /**
     * Maps page key to that page's placements in configured order; pagePlacePlacements holds the
     * same keys as strings, and getGroupPlacementInfos resolves those again.
     */
    private Map<String, LinkedList<PlacementEntity>> pagePlaceEntities = new HashMap<>();
    private Map<String, LinkedList<String>> pagePlacePlacements = new HashMap<>();
    /**
     * Keys of placements that did not match during the first updatePlacementInfo call; later calls
     * scan only these and remove each one as it matches.
     */
    private List<String> updateTempPlacementList = new ArrayList<>();

    private SDKConfigBean sdkConfigInfo;
    private ProductIdsBucket productIdsBucket;

    public void requestServerConfig(String appId, final OnConfigUpdateListener listener) {
        SDKLog.log(TAG, "requestServerConfig start -- appId:" + appId);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appid", appId);
        if (PaySdk.isNeedEncrypt()) {
            NetworkBase.paramEncrypt(paramMap);
        }
        String baseUrl = PaySdk.isSandbox() ? "https://sandbox.pay-config.example" : "https://pay-config.example";
        // A configured host overrides both the sandbox and the production default.
        if (PaySdk.getConfigHost() != null) {
            baseUrl = PaySdk.getConfigHost();
        }
        NetworkBase.createService(SDKService.class).getSDKConfig(baseUrl + "/material/obtain/listMaterial", paramMap)
                .enqueue(new SDKBaseCallBack<SDKConfigBean>() {
            @Override
            public void onSuccess(String result) {
                SDKLog.log(TAG, "requestServerConfig onSuccess body:" + result);
                // The raw body is parsed here. A null parse result or any exception in
                // saveConfigInfo reaches the listener as code -1 with the message "exception".
                try {
                    Gson gson = new Gson();
                    SDKConfigBean configInfo = gson.fromJson(result, SDKConfigBean.class);
                    saveConfigInfo(configInfo);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1, "exception");
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                super.onFail(errorCode, errorMessage);
                SDKLog.log(TAG, "requestServerConfig onFail code:"+errorCode+",message:"+errorMessage);
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Replaces sdkConfigInfo but only adds to the maps. A placement key seen again keeps the newer
     * entity, and keys missing from a newer config stay.
     */
    private void saveConfigInfo(SDKConfigBean configInfo){
        sdkConfigInfo = configInfo;
        ArrayList<PlacementEntity> placementList = configInfo.getPlacementList();
        if (placementList != null && placementList.size() > 0) {
            for(PlacementEntity entity : placementList){
                String key = entity.getPlacementKey();
                // The product is stored under the placement key, not its commodity key, so two
                // placements selling one commodity create two entries.
                ProductBean product = entity.getCommodity();
                products.put(key, product);
                placements.put(key, entity);
            }
        }

        ArrayList<PagePlaceSortEntity> pagePlaceSort = configInfo.getPagePlaceSort();
        if (pagePlaceSort != null && pagePlaceSort.size() > 0) {
            for(PagePlaceSortEntity entity : pagePlaceSort){
                String pageKey = entity.getPageKey();
                if(!TextUtils.isEmpty(pageKey)){
                    ArrayList<String> entityPlacementList = entity.getPlacementList();
                    LinkedList<PlacementEntity> list = new LinkedList<>();
                    LinkedList<String> placementKeys = new LinkedList<>();
                    if(entityPlacementList != null && entityPlacementList.size() > 0){
                        for (int i = 0 ; i < entityPlacementList .size() ; i++) {
                            String placementKey = entityPlacementList.get(i);
                            if(!TextUtils.isEmpty(placementKey) && entityPlacementList.contains(placementKey)){
                                // Pages keep only keys already in placements, so placementList
                                // must be processed before pagePlaceSort. For example, keys "a",
                                // "" and "x" with only "a" known store just [a].
                                PlacementEntity placement = placements.get(placementKey);
                                if(placement != null){
                                    list.add(placement);
                                    placementKeys.add(placementKey);
                                }
                            }
                        }
                    }

                    // A page with no valid keys still gets an empty list, which
                    // getGroupPlacementInfos reports as null.
                    pagePlaceEntities.put(pageKey, list);
                    pagePlacePlacements.put(pageKey, placementKeys);
                }
            }
        }
    }

    public SDKConfigBean getSdkConfigInfo() {
        return sdkConfigInfo;
    }

    public ArrayList<PlacementEntity> getAllPlacements(){
        // Null until a config has been saved.
        if(sdkConfigInfo == null){
            return  null;
        }
        return sdkConfigInfo.getPlacementList();
    }

    public Map<String,ProductBean> getAllPlacementIncludedProducts() {
        // Returns the internal map itself, so callers see later updates and any change they make
        // alters this manager's state.
        return products;
    }

    public List<ProductBean> getAllIncludedMaterialProducts() {
        List<ProductBean> materialProducts = new ArrayList<>();
        if (products != null && products.size() > 0) {
            for (ProductBean productBean : products.values()) {
                // Keeps products with a non-empty icon URL or a non-empty load URL. A product
                // shared by several placements appears once per placement.
                if(productBean != null && ((productBean.getIcon() != null && !TextUtils.isEmpty(productBean.getIcon().getUrl())) || ((productBean.getLoad() != null && !TextUtils.isEmpty(productBean.getLoad().getUrl()))))) {
                    materialProducts.add(productBean);
                }
            }
        }

        return materialProducts;
    }

    /**
     * Rebuilds the in-app id list on every call and stores it in the one cached bucket, so
     * previously returned buckets see it too. Duplicate commodity keys are kept, and subscription
     * ids are never filled here.
     */
    public ProductIdsBucket getAllIncludedProductsIds() {
        ArrayList<String> productIds = new ArrayList<>();
        if (products != null && products.size() > 0) {
            SDKLog.log(TAG, "getAllIncludedProductsIds products:" + products);
            for (ProductBean productBean : products.values()) {
                SDKLog.log(TAG, "getAllIncludedProductsIds productBean:" + productBean);
                if (productBean != null) {
                    String productId = productBean.getCommodityKey();
                    SDKLog.log(TAG, "getAllIncludedProductsIds productId:" + productId);
                    if (!TextUtils.isEmpty(productId)) {
                        productIds.add(productId);
                    }
                }
            }
        }

        if(productIdsBucket == null){
            productIdsBucket = new ProductIdsBucket();
        }
        SDKLog.log(TAG, "getAllIncludedProductsIds setIds:" + productIds);
        productIdsBucket.setInappProductIds(productIds);

        return productIdsBucket;
    }

    public ProductBean getProduct(String cfgProdId) {
        // The map is keyed by placement key, as filled in saveConfigInfo.
        if (products.containsKey(cfgProdId)) {
            return products.get(cfgProdId);
        } else {
            return null;
        }
    }

    public PlacementEntity getPlacementInfo(String cfgPlacementId) {
        if (placements.containsKey(cfgPlacementId)) {
            return placements.get(cfgPlacementId);
        } else {
            return null;
        }
    }

    /**
     * Each stored key is looked up again at call time, so the result follows the current
     * placements map. An unknown page or an empty list gives null.
     */
    public LinkedList<PlacementEntity> getGroupPlacementInfos(String pageKey){
        if (pagePlacePlacements.containsKey(pageKey)) {
            LinkedList<String> placementKeys = pagePlacePlacements.get(pageKey);
            if(placementKeys != null && placementKeys.size() > 0){
                LinkedList<PlacementEntity> list = new LinkedList<>();
                for (int i = 0 ; i < placementKeys.size() ; i++){
                    list.add(getPlacementInfo(placementKeys.get(i)));
                }
                return list;
            }else{
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Copies store data for one product id into every cached product with that commodity key. The
     * first call, with the queue empty, walks all placements and queues each non-matching key. If
     * every placement matches on that call, the queue stays empty and the next call walks
     * everything again.
     */
    public void updatePlacementInfo(String skuName, String productId, String priceMicro, String currencyCode, String formattedPrice) {
        SDKLog.log(TAG, "updatePlacementInfo skuName:" + skuName + ",skuId:" + productId + ",currency:"+currencyCode+",skuFormattedPrice:"+formattedPrice);
        if(updateTempPlacementList == null || updateTempPlacementList.size() == 0){
            Set<String> keys = placements.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                PlacementEntity placement = placements.get(key);
                boolean matchId = false;
                if(placement != null){
                    ProductBean product =  placement.getCommodity();
                    String cfgProdId = null;
                    if (product != null) {
                        cfgProdId = product.getCommodityKey();
                    }
                    matchId = cfgProdId != null && cfgProdId.equals(productId);
                    if (matchId) {
                        // The micro amount goes through MathUtils.div with 1000000. The pattern
                        // 0.00# prints two or three decimals, so a quotient of 1 becomes 1.00.
                        product.setProductPrice(new DecimalFormat("0.00#").format(MathUtils.div(priceMicro, "1000000", 2)));
                        product.setProductCurrency(currencyCode);
                        product.setProductName(skuName);
                        product.setFormattedPrice(formattedPrice);
                        SDKLog.log(TAG, "updatePlacementInfo empty change , skuId:" + productId);
                    }
                }
                // A placement that is null or has no commodity key also counts as unmatched and is
                // queued.
                if (!matchId){
                    updateTempPlacementList.add(key);
                }
            }
        }else{
            // Iterates over a copy because matches are removed from updateTempPlacementList inside
            // the loop, which would otherwise throw ConcurrentModificationException.
            List<String> tempKeys = new ArrayList<>();
            tempKeys.addAll(updateTempPlacementList);
            Iterator<String> tempIterator = tempKeys.iterator();
            while (tempIterator.hasNext()) {
                String tempKey = tempIterator.next();
                if(!TextUtils.isEmpty(tempKey)){
                    PlacementEntity tempPlacement = placements.get(tempKey);
                    if(tempPlacement != null){
                        ProductBean product =  tempPlacement.getCommodity();
                        String cfgProdId = null;
                        if (product != null) {
                            cfgProdId = product.getCommodityKey();
                        }
                        boolean matchId = cfgProdId != null && cfgProdId.equals(productId);
                        if (matchId) {
                            product.setProductPrice(new DecimalFormat("0.00#").format(MathUtils.div(priceMicro, "1000000", 2)));
                            product.setProductCurrency(currencyCode);
                            product.setProductName(skuName);
                            product.setFormattedPrice(formattedPrice);
                            updateTempPlacementList.remove(tempKey);
                            SDKLog.log(TAG,"updatePlacementInfo temp change , skuId:"+productId);
                        }
                    }
                }
            }
        }
    }
}
