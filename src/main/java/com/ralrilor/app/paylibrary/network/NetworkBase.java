/*
 * Builds one shared Retrofit client on the SDK host and prepares request parameters so the server
 * can verify them. createService hands out API interfaces from that client, and paramEncrypt
 * stamps a request time, signs the plain values and then AES-encrypts them in place. The client is
 * created on first use, so the host and debug flags are read only at that moment.
 */
package com.ralrilor.app.paylibrary.network;

import android.text.TextUtils;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.security.AESUtils;
import com.ralrilor.app.paylibrary.security.SecurityUtil;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求基础类
 */
public class NetworkBase {

    /**
     * Created lazily under the class lock in getRetrofit and kept for the life of the process;
     * later changes to the host do not reach it.
     */
    private static Retrofit retrofit;

    private static WeakHashMap<Class, Object> serviceCache = new WeakHashMap<>();

    private synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(PaySdk.getHost())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClient())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient getClient() {
        // Bodies are logged in full only when either debug flag is set; the connect timeout is ten
        // seconds.
        return new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel((PaySdk.isDebug() || SDKLog.isDebug()) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new BaseInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static <T> T createService(final Class<T> serviceClass) {
        if (serviceClass == null) {
            throw new RuntimeException("serviceClass can not be null");
        }
        return getRetrofit().create(serviceClass);
    }

    /**
     * 处理请求参数，以满足服务端验证需要
     *
     * @param params 需要加密处理的参数
     */
    public static void paramEncrypt(Map params) {
        if (params != null) {
            // Seconds since the epoch, added before signing so the time is covered by the
            // signature.
            params.put("requestTime", System.currentTimeMillis() / 1000L);
            // getSign runs before "sign" is put, so the signature never covers itself. Example:
            // {b=2, a=1} with requestTime=1000 sorts to a, b, requestTime and yields "121000"
            // before SecurityUtil.getSign.
            params.put("sign", SecurityUtil.getSign(getSign(params)));
            // A snapshot of the keys is walked while values are replaced. Keys are cast to
            // CharSequence, so every key must be a string.
            Object[] keys = params.keySet().toArray();
            if (keys != null) {
                for (Object key : keys) {
                    if (!TextUtils.equals((CharSequence) key, "requestTime") && !TextUtils.equals((CharSequence) key, "sign")) {
                        final Object value = params.get(key);
                        // Values are encrypted only after signing, so the signature covers
                        // plaintext; null values stay null, though the signature saw them as
                        // "null".
                        if (value != null) {
                            params.put(key, AESUtils.getInstance().encrypt(value.toString()));
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取数据签名主要信息
     *
     * @param params 参数
     * @return 签名主要信息
     */
    private static String getSign(Map params) {
        StringBuilder sb = new StringBuilder();
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        // 对所有传入参数按照字段名从小到大排序
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null && o2 != null) {
                    return -1;
                } else if (o1 != null && o2 == null) {
                    return 1;
                }
                // Ordering is by key string; values are then joined with no separator in that
                // order.
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> entry : entries) {
            sb.append(String.valueOf(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 基础拦截器
     */
    static class BaseInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Forwards the request unchanged.
            return chain.proceed(chain.request());
        }
    }

}
