/*
 * Downloads a file over HTTP into the app's external files directory under update, naming it by
 * the MD5 of its URL, and resumes a partial file by requesting a byte range. update() measures the
 * existing file and asks BnHttpHelper to download from that offset. In the OkHttp callback it then
 * writes the body at the right position and reports start, complete or failure to the
 * DownloadListener. cancel() cancels the stored call, and setStop(true) silences the failure
 * reports that follow.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 更新包下载
 */
public class UpdateModel {
    private Context context;
    /**
     * Holds only the latest call; a second update() replaces it, so cancel() reaches only that
     * one.
     */
    private Call call;
    private boolean isStop;

    public UpdateModel(Context context){
        this.context = context;
    }

    public void cancel(){
        if (call != null){
            if (!call.isCanceled()){
                call.cancel();
            }
        }
    }

    public void update(final String url, final DownloadListener downloadListener){
        // Failure message strings come from the SDK-wide context, while file locations use the
        // context given to the constructor.
        final Context context = BnSmallManager.getInstance().getContext();
        long startsPoint = getFileStart(url);
        // Resumes one byte before the end of the partial file: with 1000 bytes already saved, the
        // range starts at 999 and the last byte is rewritten. An empty or missing file gives 0,
        // which means a full download.
        if (startsPoint > 0){
            startsPoint = startsPoint - 1;
        }
        final long finalStartsPoint = startsPoint;
        call = new BnHttpHelper.Builder()
                .build()
                .download(url, downloadListener, startsPoint, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // An IOException after a stop, such as the one a cancelled call produces,
                        // is not reported.
                        if (!isStop) {
                            downloadListener.fail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // A non-2xx status is reported with its HTTP code; isStop is not checked
                        // on this path.
                        if (!response.isSuccessful()) {
                            response.close();
                            downloadListener.fail(response.code(), response.message());
                            return;
                        }
                        // A server that ignores the range answers 200 with the whole file.
                        final long start = response.code() == 206 ? finalStartsPoint : 0;
                        // fileSize is the length of this response body, not of the whole file. A
                        // value of 0 means nothing is left to send, so the existing file counts as
                        // complete.
                        long fileSize = response.body().contentLength();
                        if (fileSize == 0){
                            if (getFile(url) != null){
                                downloadListener.complete(String.valueOf(getFile(url).getAbsoluteFile()));
                            }else {
                                downloadListener.fail(-1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_find_filepath)));
                            }
                            return;
                        }else {
                            // The total passed to start is the body length plus the offset: with
                            // start 999 and 4001 bytes still to come, max is 5000.
                            downloadListener.start(fileSize + start);
                        }

                        byte[] buf = new byte[2048];
                        int len;
                        InputStream inputStream = null;
                        BufferedInputStream bufferedInputStream = null;
                        RandomAccessFile randomAccessFile = null;
                        try {
                            inputStream = response.body().byteStream();
                            bufferedInputStream = new BufferedInputStream(inputStream);
                            File apkFile = getFile(url);
                            if (apkFile == null){
                                downloadListener.fail(-1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_find_filepath)));
                                return;
                            }

                            //打开文件，返回RandomAccessFile对象
                            randomAccessFile = new RandomAccessFile(apkFile, "rwd");
                            // The file was opened in rwd mode, so each write reaches storage
                            // synchronously. With a 200 response start is 0, and the body
                            // overwrites the file from its beginning.
                            randomAccessFile.seek(start);//跳过已经下载的字节
                            while ((len = bufferedInputStream.read(buf)) != -1) {
                                randomAccessFile.write(buf, 0, len);
                            }
                            // complete fires only once the stream is exhausted; any read or write
                            // exception goes to loadfail unless the model has been stopped.
                            downloadListener.complete(String.valueOf(apkFile.getAbsoluteFile()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!isStop) {
                                downloadListener.loadfail(e.getMessage());
                            }
                        } finally {
                            // Closing is best effort: an exception from one close skips the later
                            // closes and is only printed.
                            try {
                                if (inputStream != null){
                                    inputStream.close();
                                }
                                if (bufferedInputStream != null){
                                    bufferedInputStream.close();
                                }
                                if (randomAccessFile != null){
                                    randomAccessFile.close();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Returns null when external storage is unavailable, the URL is empty or the hash comes back
     * empty; update() turns null into a cannot-find-filepath failure.
     */
    private File getFile(String url){
        File file = context.getExternalFilesDir("update");
        if (file != null && !TextUtils.isEmpty(url)){
            String folder = file.getPath();
            String fileName = HashUtils.md5(url);
            if (!TextUtils.isEmpty(fileName)){
                return new File(folder, fileName);
            }
        }

        return null;
    }

    /**
     * Builds its path through BnFileUtils.getOutsideFilePath rather than getExternalFilesDir, so
     * resuming relies on both naming the same directory. Any exception yields 0, which means a
     * fresh download.
     */
    private long getFileStart(String url){
        try {
            String path = BnFileUtils.getOutsideFilePath(context, "update");
            File file = new File(path, HashUtils.md5(url));
            return file.length();
        }catch (Exception e){
            SmallLog.show("UpdateModel","get file size error: " + e.toString());
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Only gates the onFailure and loadfail reports. It neither cancels the call nor resets
     * itself, so a reused instance must clear it before another update().
     */
    public void setStop(boolean stop) {
        isStop = stop;
    }
}
