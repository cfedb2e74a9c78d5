/*
 * Drives SDKBaseCallBack.onResponse directly with Retrofit success responses parsed from JSON, and
 * records what reaches onSuccess or onFail in two fields, so each test sees which branch ran. An
 * empty sid with code 0 passes data on unchanged, a non-empty sid with data fails with -1, a
 * nonzero code fails with that code, and a null body fails with -2.
 */
package com.ralrilor.app.paylibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.ralrilor.app.paylibrary.network.response.SDKCommonResponse;
import com.ralrilor.app.paylibrary.network.response.entity.SDKConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SDKBaseCallBackTest {

    private String success;
    private Integer failCode;

    private final SDKBaseCallBack<SDKConfigBean> callBack = new SDKBaseCallBack<SDKConfigBean>() {
        @Override
        public void onSuccess(String data) {
            success = data;
        }

        @Override
        public void onFail(int code, String msg) {
            failCode = code;
        }
    };

    private void reply(String json) {
        // A null json gives Response.success(null), which is the missing-body case.
        SDKCommonResponse<SDKConfigBean> body = json == null ? null : new Gson().fromJson(json, SDKCommonResponse.class);
        callBack.onResponse(null, Response.success(body));
    }

    @Test
    public void plainDataIsHandedOnAsIs() {
        reply("{\"code\":0,\"sid\":\"\",\"data\":\"{\\\"productKey\\\":\\\"k\\\"}\"}");
        assertEquals("{\"productKey\":\"k\"}", success);
        assertNull(failCode);
    }

    @Test
    public void encryptedDataFailsWhileTheKeyIsAPlaceholder() {
        reply("{\"code\":0,\"sid\":\"c2lk\",\"data\":\"ZGF0YQ==\"}");
        assertNull(success);
        assertEquals(Integer.valueOf(-1), failCode);
    }

    @Test
    public void serverCodeAndMissingBodyFailWithTheirCodes() {
        reply("{\"code\":10404,\"sid\":\"\",\"data\":null}");
        assertEquals(Integer.valueOf(10404), failCode);
        // The same callback serves both replies, so failCode goes from 10404 to -2 while success
        // stays null throughout.
        reply(null);
        assertEquals(Integer.valueOf(-2), failCode);
        assertNull(success);
    }
}
