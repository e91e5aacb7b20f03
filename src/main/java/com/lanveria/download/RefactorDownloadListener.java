package com.lanveria.download;

import java.io.File;

/**
 * Callbacks for one download. onDownloadFailed receives one of the ERROR_ constants below (0 to
 * 4). Sizes are ints, so they are limited to Integer.MAX_VALUE bytes.
 */
public interface RefactorDownloadListener {
    /**
     * 得到目标下载文件大小事件
     * @param totalSize 目标下载文件大小
     */
    void onGetTargetDownloadFileSize(int totalSize);

    /**
     * 下载成功时的回调
     * @param target 成功下载下来的文件
     * @param contentType 文件内容类型
     */
    void onDownloadSuccess(File target, String contentType);

    /**
     * 下载失败时的回调
     * @param errorCode 下载失败错误代码(此处列出5种常见的错误，具体内容请考研常量列表)
     */
    void onDownloadFailed(int errorCode);

    /**
     * 下载时回调
     * @param downloadedLength 已下载文件大小
     * @param totalSize 目标下载文件大小
     */
    void onDownloadingSize(int downloadedLength, int totalSize);

    /**
     * 此次下载过程中,发生未知错误
     */
    int ERROR_UNKNOWN_ERROR = 0;

    /**
     * 此次下载过程中,无法确定下载文件大小
     */
    int ERROR_UNKNOWN_FILE_SIZE = 1;

    /**
     * 此次下载过程中,下载读取Server InputStream时,连接被中断,下载中止.
     */
    int ERROR_SERVER_NO_RESPONSE = 2;

    /**
     * 此次下载过程中,发生ProtocolException
     */
    int ERROR_PROTOCOL_EXCEPTION = 3;

    /**
     * 此次下载的Url错误
     */
    int ERROR_INCORRECT_URL = 4;
}
