package com.ralrilor.app.paylibrary.network.service;

import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The pay server's order calls, relative to the host given to initSdk.
 */
public interface OrderService {

    @FormUrlEncoded
    @POST("order/save")
    Call<CommonResponse<OrderBean>> save(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("order/checkUpGoogle")
    Call<CommonResponse<GoogleCheckUpInfo>> checkUpGoogle(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("order/list")
    Call<CommonResponse<RetDate<AssetFlowBean>>> list(@FieldMap Map<String, Object> params);
}
