/*
 * @Streaming returns the body unbuffered, so the caller reads the file as a stream and must close
 * the ResponseBody.
 */
package com.ralrilor.app.paylibrary.network.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Fetches a file by full URL, streamed rather than held in memory.
 */
public interface DownloadService {

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
