package com.app.common.http;

/**
 * Called on the download thread, except onStart which runs on the calling thread.
 */
public interface IDownloadCallback {

    void onStart();

    /**
     * Without a file path, readLength is the size of the chunk in buffer, for the callback to
     * write; with a file path, the file is written and readLength is the count read so far.
     */
    void onProgress(long total, int readLength, byte[] buffer);

    void onFinish();

    void onError(Exception e);
}
