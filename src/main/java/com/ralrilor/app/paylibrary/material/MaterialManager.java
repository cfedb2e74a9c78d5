/*
 * Finds which product materials need fetching and downloads them one after another, tracking the
 * outcome for listeners. downloadMaterials collects each product's icon and load material from the
 * config. checkAndDealMaterialBean keeps cached files whose hash matches and queues the rest.
 * downloadNextMaterial then downloads the queue in order, starting each file from the previous
 * file's success callback. Every ready material goes into cachedMaterial under the product id
 * joined with its type. Start, progress and the final result are posted to registered listeners on
 * the main thread. hasDealFinish and hasDealSuccess record the final outcome, so a listener added
 * later still gets it.
 */
package com.ralrilor.app.paylibrary.material;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.network.download.DownloadListener;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaterialManager {
    private static final String TAG = "[MaterialManager]";
    /**
     * A copy-on-write list lets the delivery loops remove listeners while iterating, because each
     * loop walks a snapshot and cannot throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnMaterialDownloadListener> downloadListeners =
            new CopyOnWriteArrayList<>();
    /**
     * 物料是否处理完成
     */
    private boolean hasDealFinish = false;
    /**
     * 物料是否处理成功
     */
    private boolean hasDealSuccess = false;
    /**
     * Keyed by product id joined with the material type, for example "p1" and ICON (0) give "p10".
     * It is filled by cache hits and by finished downloads.
     */
    private Map<String, MaterialBean> cachedMaterial = new HashMap<>();
    /**
     * Every delivery method posts through this handler, so listener callbacks always run on the
     * main looper thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static MaterialManager instance;

    /**
     * The flags, listener list and material map all live in this one lazily created instance.
     */
    public static MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    /**
     * Once processing has finished, the stored result is posted immediately. That post reaches
     * every listener still registered, not only the new one, and removes them. Before finishing,
     * the listener just waits for later events.
     */
    public void addDownloadListener(OnMaterialDownloadListener listener) {
        downloadListeners.add(listener);
        if (isMaterialDealFinish()) {
            if (isMaterialDealSuccess()) {
                deliveryDownloadSuccess();
            } else {
                deliveryDownloadFail(SDKError.DOWNLOAD_FAIL);
            }
        }
    }

    public void removeDownloadListener(OnMaterialDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * Uses the same pid-plus-type key as the map writers. It returns null until that material is
     * cached or downloaded.
     */
    public MaterialBean getCachedMaterial(String pid, int type) {
        String key = pid + type;
        if (cachedMaterial.containsKey(key)) {
            return cachedMaterial.get(key);
        }
        return null;
    }

    /**
     * Each listener hears the failure once and is then unregistered. A caller must add the
     * listener again to hear any later result.
     */
    private void deliveryDownloadFail(final SDKError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    for (OnMaterialDownloadListener listener : downloadListeners) {
                        if (listener != null) {
                            listener.onDownloadFailed(error);
                            removeDownloadListener(listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Like the failure path, each listener is unregistered after its success call, so final
     * results are one-shot per registration.
     */
    private void deliveryDownloadSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    for (OnMaterialDownloadListener listener : downloadListeners) {
                        if (listener != null) {
                            listener.onDownloadSuccess();
                            removeDownloadListener(listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Progress and start deliveries keep listeners registered, because only the final result ends
     * a registration.
     */
    private void deliveryDownloadProgress(final int totalCount, final int currentCount,
            final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    for (OnMaterialDownloadListener listener : downloadListeners) {
                        if (listener != null) {
                            listener.onProgress(totalCount, currentCount, progress);
                        }
                    }
                }
            }
        });
    }

    private void deliveryDownloadStart(final int totalCount, final int currentCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    for (OnMaterialDownloadListener listener : downloadListeners) {
                        if (listener != null) {
                            listener.onDownloadStart(totalCount, currentCount);
                        }
                    }
                }
            }
        });
    }

    public boolean isMaterialDealFinish() {
        return hasDealFinish;
    }

    public boolean isMaterialDealSuccess() {
        return hasDealSuccess;
    }

    /**
     * If there are no products, or every material is already cached and valid, the batch is marked
     * finished and successful at once and success is posted.
     */
    public void downloadMaterials() {
        SDKLog.log(TAG, "downloadMaterials start");
        List<MaterialBean> materials = calculateAndArrangeMaterial();
        if (materials == null || materials.size() == 0) {
            SDKLog.log(TAG, "downloadMaterials failed,no material need to download");
            hasDealFinish = true;
            hasDealSuccess = true;
            deliveryDownloadSuccess();
            return;
        }
        checkAndUpdateMaterials(materials);
    }

    /**
     * Counts are 1-based: with 3 queued materials the downloads run as 1/3, 2/3 and 3/3.
     */
    private void checkAndUpdateMaterials(final List<MaterialBean> materials) {
        int currentFileCount = 1;
        int totalFileCount = materials.size();
        downloadNextMaterial(currentFileCount, totalFileCount, materials);
    }

    private void downloadNextMaterial(final int currentFileCount, final int totalFileCount,
            final List<MaterialBean> materials) {
        SDKLog.log(TAG, "downloadNextMaterial ready to start ------ total:" + totalFileCount
                + ",current:" + currentFileCount);
        // Converts the 1-based count to a list index, so count 1 reads element 0.
        final MaterialBean materialBean = materials.get(currentFileCount - 1);
        MaterialDownloader.downloadMaterial(PaySdk.getContext(), materialBean,
                new DownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        SDKLog.log(TAG, "downloadNextMaterial start ------ total:" + totalFileCount
                                + ",current:" + currentFileCount);
                        deliveryDownloadStart(totalFileCount, currentFileCount);
                    }

                    @Override
                    public void onProgress(int progress) {
                        SDKLog.log(TAG,
                                "downloadNextMaterial ------ total:" + totalFileCount + ",current:"
                                        + currentFileCount + ",progress:" + progress);
                        deliveryDownloadProgress(totalFileCount, currentFileCount, progress);
                    }

                    @Override
                    public void onDownloadSuccess(String filePath) {
                        SDKLog.log(TAG,
                                "downloadNextMaterial success ------ total:" + totalFileCount + ","
                                        + "current:" + currentFileCount + ",filePath:" + filePath);
                        // The path and map entry are recorded before the next download starts, so
                        // getCachedMaterial can return this material as soon as its own file
                        // completes.
                        materialBean.setCachedPath(filePath);
                        cachedMaterial.put(
                                materialBean.getMaterialKey() + materialBean.getModeType(),
                                materialBean);
                        // Example with a total of 3: success at count 2 starts count 3, and
                        // success at count 3 sets both flags and posts success. Starting the next
                        // file only from here keeps the downloads strictly one at a time.
                        if (currentFileCount >= totalFileCount) {
                            SDKLog.log(TAG, "downloadNextMaterial success callback");
                            hasDealFinish = true;
                            hasDealSuccess = true;
                            deliveryDownloadSuccess();
                        } else {
                            downloadNextMaterial(currentFileCount + 1, totalFileCount, materials);
                        }
                    }

                    // The first failure ends the batch: later materials are never tried, and every
                    // listener gets DOWNLOAD_FAIL whatever the code. Materials already downloaded
                    // stay in cachedMaterial.
                    @Override
                    public void onDownloadFailed(int code, String desc) {
                        SDKLog.log(TAG,
                                "downloadNextMaterial failed ------ total:" + totalFileCount
                                        + ",current:" + currentFileCount + ",code:" + code
                                        + ",message:" + desc);
                        hasDealFinish = true;
                        hasDealSuccess = false;
                        deliveryDownloadFail(SDKError.DOWNLOAD_FAIL);
                    }
                });
    }

    /**
     * Returns null when the config has no products, which the caller treats the same as an empty
     * list. Null product entries are skipped, and each product contributes at most an icon and a
     * load material.
     */
    private List<MaterialBean> calculateAndArrangeMaterial() {
        Map<String, ProductBean> products =
                ConfigManager.getInstance().getAllPlacementIncludedProducts();
        if (products == null || products.size() == 0) {
            return null;
        }
        List<MaterialBean> materials = new ArrayList<>();
        for (String pid : products.keySet()) {
            ProductBean productBean = products.get(pid);
            if (null == productBean) {
                continue;
            }
            checkAndDealMaterialBean(pid, MaterialType.ICON, productBean.getIcon(), materials);
            checkAndDealMaterialBean(pid, MaterialType.LOAD, productBean.getLoad(), materials);
        }
        return materials;
    }

    /**
     * A material with no bean or an empty URL is dropped without being queued or cached.
     */
    private void checkAndDealMaterialBean(String pid, @MaterialType final int type,
            MaterialBean materialBean, List<MaterialBean> materials) {
        SDKLog.log(TAG, "check material start for pid:" + pid + ",type:" + type);
        if (materialBean == null || TextUtils.isEmpty(materialBean.getUrl())) {
            SDKLog.log(TAG, "check material failed null,for pid:" + pid + ",type:" + type);
            return;
        }
        SDKLog.log(TAG,
                "check material start for pid:" + pid + ",type:" + type + ",url:"
                        + materialBean.getUrl());
        // Stamping the key and type here lets MaterialDownloader.downloadMaterial rebuild the same
        // path, and lets the success callback form the same map key.
        materialBean.setMaterialKey(pid);
        materialBean.setModeType(type);
        // Matches the download path formula, so a file fetched on an earlier run is found here and
        // passes the hash check.
        String localPath =
                MaterialDownloader.getMaterialCachePath(PaySdk.getContext(), pid, type) + "."
                        + materialBean.getFileType();
        boolean isValidFile = MaterialDownloader.checkFileIsValid(localPath, materialBean.getHash());
        // A valid cached file goes straight into the map and is never re-downloaded. A missing
        // file or one with a wrong hash is queued for download.
        if (isValidFile) {
            SDKLog.log(TAG,
                    "check material has cache,local path:" + localPath + ",url:" + materialBean
                            .getUrl());
            materialBean.setCachedPath(localPath);
            cachedMaterial.put(pid + type, materialBean);
        } else {
            SDKLog.log(TAG, "check material need load:" + materialBean.getUrl());
            materials.add(materialBean);
        }
    }
}
