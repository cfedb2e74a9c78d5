/*
 * Downloads a URL to a local file and reports start, percent progress, success or failure through
 * a DownloadListener. download fires onDownloadStart on the caller's thread, enqueues the request
 * on a dedicated Retrofit client, and writeResponse then streams the body to disk. Because that
 * client delivers callbacks on a single-thread executor, every later listener call runs on that
 * background thread, and the writing of concurrent downloads happens one at a time.
 */
package com.ralrilor.app.paylibrary.network.download;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.network.service.DownloadService;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 文件下载工具类
 */
public class Downloader {

    /**
     * Built once on first use, separate from the main SDK client, so downloads use neither its
     * interceptor nor its timeout.
     */
    private static Retrofit retrofit;

    /**
     * 下载，回调在单独的线程中
     *
     * @param url              下载地址
     * @param path             文件保存路径
     * @param downloadListener 回调
     */
    public static void download(String url, final String path, final DownloadListener downloadListener) {
        downloadListener.onDownloadStart();
        // For a non-2xx status Retrofit leaves body() null, so such replies reach the listener as
        // "response is null".
        createService(DownloadService.class).download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                writeResponse(response, path, downloadListener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The message may be null when the throwable carries none.
                downloadListener.onDownloadFailed(-1, t.getMessage());
            }
        });
    }

    private static void writeResponse(Response<ResponseBody> response, String path, DownloadListener downloadListener) {
        if (response == null || response.body() == null) {
            downloadListener.onDownloadFailed(-1, "response is null");
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            // The directories and file are created here only when the parent is missing; mkdirs
            // makes every missing level.
            if (!file.getParentFile().exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The body is closed before returning so its connection is released.
                    response.body().close();
                    downloadListener.onDownloadFailed(-1, "createNewFile IOException");
                    return;
                }
            }
        }
        InputStream is;
        OutputStream os = null;
        is = response.body().byteStream();
        long total = response.body().contentLength();
        long sum = 0;
        int oldProgress = 0;
        try {
            // FileOutputStream truncates an existing file, so an earlier download at the same path
            // is overwritten.
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                // sum and total are longs, so sum * 100 stays exact past about 21 MB, where an int
                // product would overflow.
                sum += len;
                // Integer percent, e.g. 5120 of 10240 bytes gives 50. onProgress fires only when
                // the percent changes, and never when the length is unknown (-1).
                int progress = total > 0 ? (int) (sum * 100 / total) : oldProgress;
                if (progress != oldProgress) {
                    downloadListener.onProgress(progress);
                    oldProgress = progress;
                }
            }
            // Flushed first, so the listener finds the whole file on disk.
            os.flush();
            downloadListener.onDownloadSuccess(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write failure is reported without removing the partly written file.
            downloadListener.onDownloadFailed(-1, "IOException");
        } finally {
            try {
                // is is never null here, since it is assigned before the try; closing it releases
                // the connection.
                is.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Retrofit will not build without a base URL; this one applies only when a request's
            // URL is not absolute.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://test.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClient())
                    .callbackExecutor(Executors.newSingleThreadExecutor())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel((PaySdk.isDebug() || SDKLog.isDebug()) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    private static <T> T createService(final Class<T> serviceClass) {
        if (serviceClass == null) {
            throw new RuntimeException("serviceClass can not be null");
        }
        return getRetrofit().create(serviceClass);
    }

}
