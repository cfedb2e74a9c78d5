/*
 * Turns a Retrofit reply wrapped in SDKCommonResponse into either onSuccess with a string payload
 * or onFail with a numeric code. When the server sends a non-empty sid, it is RSA-decrypted to get
 * an AES key that then decrypts the data. Every error, whether from HTTP, the server code,
 * decryption or transport, goes through onFail, whose default does nothing, so a subclass must
 * override it to see failures.
 */
package com.ralrilor.app.paylibrary.network;

import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ralrilor.app.paylibrary.network.response.SDKCommonResponse;
import com.ralrilor.app.paylibrary.utils.SecurityUtils;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 自定义基础回调，子类需要实现{@link #onSuccess(String data)}方法
 */
public abstract class SDKBaseCallBack<T> implements Callback<SDKCommonResponse<T>> {

    @Override
    public void onResponse(Call<SDKCommonResponse<T>> call, Response<SDKCommonResponse<T>> response) {
        if (response != null) {
            if (response.code() == 200) {
                //http success
                if (response.body() != null) {
                    //records success
                    switch (response.body().getCode()) {
                        case 0:
                            final SDKCommonResponse<T> responseBody = response.body();
                            // An empty sid means the data is passed on without decryption.
                            if (!TextUtils.isEmpty(responseBody.getSid())) {
                                try {
                                    final String key = SecurityUtils.RSA.decrypt(responseBody.getSid(), "RSA_PRIVATE_KEY_PLACEHOLDER");
                                    final String data = SecurityUtils.AES.decrypt(responseBody.getData(), key);
                                    onSuccess(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure in either decryption step becomes -1, the same
                                    // code used when the response itself is null.
                                    onFail(-1, "data parse exception");
                                }
                            } else {
                                onSuccess(responseBody.getData());
                            }
                            break;
                        case 10402:
                            onFail(10402, "");
                            break;
                        default:
                            // Nonzero codes other than 10402 are passed on with a fixed message
                            // rather than anything from the server.
                            onFail(response.body().getCode(), "Server response error");
                            break;
                    }
                } else {
                    onFail(-2, "response body is null");
                }
            } else {
                //http fail
                onFail(response.code(), response.message());
            }
        } else {
            onFail(-1, "response is null");
        }
    }

    @Override
    public void onFailure(Call<SDKCommonResponse<T>> call, Throwable t) {
        //http fail
        int errorCode = 1;
        String errorMsg = "";
        if (t instanceof HttpException) {
            errorCode = 1001;
            errorMsg = "http exception : " + ((HttpException) t).code();
        } else if (t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof ParseException) {
            errorCode = 1002;
            errorMsg = "parse error : " + t.getMessage();
        }
        onFail(errorCode, errorMsg);
    }

    /**
     * 成功回调，子类实现处理自己的逻辑
     *
     * @param data 业务数据
     */
    public abstract void onSuccess(String data);

    /**
     * 失败回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onFail(int code, String msg) {

    }


}
