/*
 * Downloads an ad file over HTTP into the directory in path, resuming from the size of any partial
 * file saved there under the MD5 hash of the URL, and separately fetches one image as a Bitmap.
 * downloadApk stores url, path and listener in fields so that getFile, getFileStart and
 * restartDownload can reuse them. The returned Call is kept for stop() and registered in
 * BnDownloadManager under the URL, and the callbacks remove that entry when they finish. File
 * results go to the DownloadListener; image results go to OnDownloadPicCallback as 1 with a bitmap
 * or 0 with null.
 */
package com.jaltano.bnsmallsdk.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

//广告下载拉取类
public class BnVideoModel {
    private String url;
    /**
     * Directory for saved files; getFile and getFileStart read this field rather than a parameter,
     * so it must be set before either is called.
     */
    private String path;
    private DownloadListener downloadListener;
    private Call call;


    /**
     * 下载拉取 广告
     *
     * @param url
     * @param path
     * @param downloadListener
     */
    public void downloadApk(final String url, final String path, final DownloadListener downloadListener) {
        this.url = url;
        this.path = path;
        this.downloadListener = downloadListener;
        // A one-element array lets the anonymous callback reset the offset, since captured locals
        // must be effectively final.
        final long[] startsPoints = {0}; // 开始下载位置
        // Resumes one byte before the saved length, so that byte is fetched again. For example, a
        // 1000-byte partial file is requested from 999, while a missing or empty file starts at 0.
        if (getFileStart(url) > 0) {
            startsPoints[0] = getFileStart(url) - 1;
        } else {
            startsPoints[0] = getFileStart(url);
        }
        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        // Each callback keeps its own streams; stop() ends the copy by cancelling the call.
        call = bnHttpHelper.download(url, downloadListener, startsPoints[0], new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloadListener.fail(-1, e.getMessage());
                BnDownloadManager.getInstance().removeDownload(url);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An error status is a failed download, not file content.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadListener.fail(response.code(), response.message());
                    BnDownloadManager.getInstance().removeDownload(url);
                    return;
                }
                // A server that ignores the range answers 200 with the whole file, written from
                // the start.
                if (response.code() != 206) {
                    startsPoints[0] = 0;
                }
                // A zero-length body means there is nothing left to fetch, so the file already on
                // disk is reported as complete.
                long total = response.body().contentLength();
                if (total == 0) {
                    if (getFile(url) != null) {
                        downloadListener.complete(String.valueOf(getFile(url).getAbsoluteFile()));
                    } else {
                        downloadListener.fail(-1, "无法找到文件路径");
                    }
                    BnDownloadManager.getInstance().removeDownload(url);
                    return;
                }
                // The body only covers the remaining bytes, so the offset is added to give the
                // full size. For example, 999 + 4001 = 5000.
                total += startsPoints[0];
                downloadListener.start(total);
                InputStream is = null;
                RandomAccessFile randomAccessFile = null;
                BufferedInputStream bis = null;
                byte[] bytes = new byte[2048];
                int length;
                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    File file = getFile(url);
                    if (file != null) {
                        // The "rwd" mode writes content synchronously to storage. Seeking to the
                        // offset overwrites from the resume point, or from 0 after a 200 reply.
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        randomAccessFile.seek(startsPoints[0]);
                        while ((length = bis.read(bytes)) != -1) {
                            randomAccessFile.write(bytes, 0, length);
                        }
                        downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    } else {
                        downloadListener.fail(-1, "无法找到文件路径");
                        BnDownloadManager.getInstance().removeDownload(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read or write errors, including those caused by stop() cancelling the call
                    // mid-stream, go to loadfail rather than fail.
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The manager entry is dropped in finally, so both a finished copy and a
                    // failed copy clear it.
                    BnDownloadManager.getInstance().removeDownload(url);
                }
            }
        });
        // The call is registered under its URL after the request has been handed off.
        BnDownloadManager.getInstance().saveDownload(url, call);
    }


    /**
     * 下载拉取 图片
     *
     * @param url
     * @param onDownloadPicCallback
     */
    public static void downloadPic(String url, final OnDownloadPicCallback onDownloadPicCallback) {
        // Without a callback there is nobody to report to, so no request is made.
        if (onDownloadPicCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onDownloadPicCallback.result(0, null);
            return;
        }
        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        Call call = bnHttpHelper.httpget(url, null);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadPicCallback.result(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a plain 200 is accepted; any other status, including a 206, reports 0.
                if (response.code() != 200) {
                    response.close();
                    onDownloadPicCallback.result(0, null);
                    return;
                }
                // A missing body counts as zero length. An unknown length (-1) is not zero, so
                // decoding is still attempted.
                long total = response.body() != null ? response.body().contentLength() : 0;
                if (total == 0) {
                    response.close();
                    onDownloadPicCallback.result(0, null);
                    return;
                }
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // decodeStream yields null for data it cannot decode, and that case is
                    // reported as a failure.
                    if (bitmap != null) {
                        onDownloadPicCallback.result(1, bitmap);
                    } else {
                        onDownloadPicCallback.result(0, null);
                    }
                } catch (Exception e) {
                    onDownloadPicCallback.result(0, null);
                    SmallLog.show("BnVideoModel", "load pic error " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }

            }
        });
    }

    public void restartDownload() {
        // Repeats the last request with the stored fields. Because the file now holds the earlier
        // bytes, the new request resumes from the new offset.
        downloadApk(url, path, downloadListener);
    }

    public void stop() {
        try {
            SmallLog.show("BnVideoModel", "download close");
            // The field is cleared only when this method cancels the call, so a later stop() is a
            // no-op.
            if (call != null) {
                if (!call.isCanceled()) {
                    call.cancel();
                    call = null;
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnVideoModel", "download close error " + e.getMessage());
            e.printStackTrace();
        }
    }

    //创建文件
    private File getFile(String url) {
        // Creates the directory as a side effect but not the file itself; RandomAccessFile creates
        // that when it is opened.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = HashUtils.md5(url);
        File saveFile = new File(path, fileName);
        return saveFile;
    }

    //开始位置
    public long getFileStart(String url) {
        try {
            String fname = HashUtils.md5(url);
            // Builds the same path that getFile uses, so the offset refers to the file that will
            // be written. A missing file or an exception gives 0.
            String filePath = path + "/" + fname;
            File file = new File(filePath);
            if (!file.exists()) {
                return 0;
            } else {
                return file.length();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
