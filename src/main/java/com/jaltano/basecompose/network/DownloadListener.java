/*
 * Callbacks for a download: length at start, progress, completion path, failures.
 */
package com.jaltano.basecompose.network;

public interface DownloadListener {

    void start(long contentLength);

    //进度
    void loading(int progress);

    //完成
    void complete(String path);

    void loadfail(String response);

    //失败
    void fail(int code,String msg);


}
