package com.ralrilor.app.paylibrary.network.download;

/**
 * 文件下载回调接口
 */
public interface DownloadListener {

    /**
     * 下载开始
     */
    void onDownloadStart();

    /**
     * 下载进度，只有在下载中才会回调
     *
     * @param progress 进度 int
     */
    void onProgress(int progress);

    /**
     * 下载成功
     *
     * @param localPath 文件本地路径
     */
    void onDownloadSuccess(String localPath);

    /**
     * 下载失败
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onDownloadFailed(int errorCode, String msg);
}
