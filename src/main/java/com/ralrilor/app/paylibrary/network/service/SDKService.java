/*
 * Retrofit interface for one form-encoded POST: @Url sets the whole address per call, and
 * @FieldMap sends each entry as a form field and refuses a null value; the reply's data comes back
 * as text.
 */
package com.ralrilor.app.paylibrary.network.service;

import com.ralrilor.app.paylibrary.network.response.SDKCommonResponse;
import com.ralrilor.app.paylibrary.network.response.entity.SDKConfigBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The config server, asked by full URL.
 */
public interface SDKService {

    @FormUrlEncoded
    @POST
    Call<SDKCommonResponse<SDKConfigBean>> getSDKConfig(@Url String url, @FieldMap Map<String, String> params);
}
