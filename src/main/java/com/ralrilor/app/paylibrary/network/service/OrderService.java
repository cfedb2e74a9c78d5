/*
 * Retrofit interface for the pay server's three order POSTs, each answered inside a CommonResponse
 * envelope. save returns the created OrderBean, checkUpGoogle a GoogleCheckUpInfo whose status 0
 * means verified, and list one RetDate page of AssetFlowBean history rows.
 */
package com.ralrilor.app.paylibrary.network.service;

import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The pay server's order calls, relative to the host given to initSdk. The parameters go as a
 * JSON body, where a null value (an order number a purchase without a server order lacks) is
 * left out; a form field map would refuse it.
 */
public interface OrderService {

    @POST("order/save")
    Call<CommonResponse<OrderBean>> save(@Body Map<String, Object> params);

    @POST("order/checkUpGoogle")
    Call<CommonResponse<GoogleCheckUpInfo>> checkUpGoogle(@Body Map<String, Object> params);

    @POST("order/list")
    Call<CommonResponse<RetDate<AssetFlowBean>>> list(@Body Map<String, Object> params);
}
