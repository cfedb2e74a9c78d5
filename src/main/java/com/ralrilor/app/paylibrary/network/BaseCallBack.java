/*
 * Turns a Retrofit reply wrapped in CommonResponse into one of three hooks: onSuccess with the
 * payload when the server code is 0, onFail with a code and message for other server codes or HTTP
 * statuses, and onError for empty replies and transport failures. The default onFail hands its
 * message to onError, so a subclass that overrides only onError still hears about every failure.
 */
package com.ralrilor.app.paylibrary.network;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.ralrilor.app.paylibrary.network.response.CommonResponse;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 自定义基础回调，子类需要实现{@link #onSuccess(T data)}方法
 *
 * @param <T> 数据泛型
 */
public abstract class BaseCallBack<T> implements Callback<CommonResponse<T>> {

    @Override
    public void onResponse(Call<CommonResponse<T>> call, Response<CommonResponse<T>> response) {
        if (response != null) {
            // Retrofit calls onResponse for any HTTP status, so a status other than 200 goes to
            // onFail with that status, e.g. 500 gives onFail(500, "response error").
            if (response.code() == 200) {
                if (response.body() != null) {
                    switch (response.body().getC()) {
                        case 0:
                            onSuccess(response.body().getD());
                            break;
                        // 10402 is reported with an empty message; other nonzero codes carry the
                        // server message, or an empty string when it is null.
                        case 10402:
                            onFail(10402, "");
                            break;
                        default:
                            onFail(response.body().getC(), response.body().getM() != null ? response.body().getM() : "");
                            break;
                    }
                } else {
                    onError("");
                }
            } else {
                onFail(response.code(), "response error");
            }
        } else {
            onError("");
        }
    }

    @Override
    public void onFailure(Call<CommonResponse<T>> call, Throwable t) {
        if (t instanceof HttpException
                || t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof ParseException) {
        }
        // Every transport or parsing failure ends here with an empty message, whatever the
        // throwable type.
        onError("");
    }

    /**
     * 成功回调，子类实现处理自己的逻辑
     *
     * @param data 业务数据
     */
    public abstract void onSuccess(T data);

    /**
     * c 不为0时回调 onFail() ，正常不用管，没有服务端返回的有msg 则 回调 onError()
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onFail(int code, String msg) {
        onError(msg);
    }

    /**
     * 服务端没有返回 msg 以及 数据返回为空 或者回调失败的信息
     *
     * @param msg 失败提示
     */
    public void onError(String msg) {

    }

}
