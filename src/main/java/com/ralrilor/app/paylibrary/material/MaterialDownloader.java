/*
 * Static helpers that map each material to a cache file, start its download and check a cached
 * file against a server hash. The file path is the app cache directory, then the "material"
 * folder, then the material key joined directly to the mode type, then "." and the file type. The
 * external cache directory is preferred, and the internal one is the fallback. A cached file is
 * valid only if the SHA-256 of its bytes, written as 64 hex digits, matches the server hash with
 * case ignored. No state is kept between calls.
 */
package com.ralrilor.app.paylibrary.material;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralrilor.app.paylibrary.network.download.DownloadListener;
import com.ralrilor.app.paylibrary.network.download.Downloader;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MaterialDownloader {

    private static final String TAG = "[MaterialDownloader]";
    /**
     * Name of the subfolder under the cache directory that holds all material files.
     */
    public static final String MATERIAL_BASE_CACHE_PATH = "material";

    /**
     * Uses the same path formula as MaterialManager.checkAndDealMaterialBean, so a finished
     * download lands exactly where the next cache check looks for it.
     */
    public static void downloadMaterial(Context context, MaterialBean bean, DownloadListener listener) {
        String url = bean.getUrl();
        String fileType = bean.getFileType();
        String filePath = getMaterialCachePath(context, bean.getMaterialKey(), bean.getModeType()) + "." + fileType;
        Downloader.download(url, filePath, listener);
    }

    /**
     * The file name joins the key and the mode type with no separator, so key "p1" with type 0
     * gives ".../material/p10". The method returns null if no cache directory is available or
     * building the path throws.
     */
    public static String getMaterialCachePath(Context context, String materialKey, int modeType) {
        try {
            String name = materialKey + modeType;
            String baseCachePath = getCacheDir(context);
            if (TextUtils.isEmpty(baseCachePath)) {
                return null;
            }
            return baseCachePath + File.separator + MATERIAL_BASE_CACHE_PATH + File.separator + name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * External cache is tried when storage is mounted or not removable.
     * Context.getExternalCacheDir can still return null, so the internal cache dir is the
     * fallback. The result is null only if both are unavailable.
     */
    private static String getCacheDir(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Streams the file through SHA-256 in 8 KB chunks, so large files are never loaded whole. It
     * returns null if the algorithm is unavailable, the file cannot be opened or a read fails.
     */
    private static String getFileSignature(File file) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] buffer = new byte[8192];
        int length;
        try {
            while ((length = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, length);
            }

            byte[] digest = messageDigest.digest();
            // Signum 1 makes the digest read as a positive number, so the hex has no minus sign. A
            // digest whose first byte is 0x0f prints as 63 digits, and the padding below restores
            // the leading '0'.
            BigInteger bigInt = new BigInteger(1, digest);
            String result = bigInt.toString(16);
            // SHA-256 is 64 hex digits; pad leading zeros lost by BigInteger
            result = String.format("%64s", result).replace(' ', '0');
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the read-error paths once the stream has been opened.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a missing file or an empty server hash. It also returns false when hashing
     * fails, because equalsIgnoreCase(null) is false. Case is ignored because BigInteger prints
     * lowercase hex while the server value may use either case.
     */
    public static boolean checkFileIsValid(String filePath, String serverHash) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        String localHash = getFileSignature(file);
        SDKLog.log(TAG,
                "checkFileIsValid cachePath:" + filePath + ",sha256:" + localHash
                        + ",server sha256:" + serverHash);
        if (TextUtils.isEmpty(serverHash)) {
            return false;
        }
        return serverHash.equalsIgnoreCase(localHash);
    }
}
