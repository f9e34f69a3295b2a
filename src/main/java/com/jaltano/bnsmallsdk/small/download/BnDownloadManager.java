/*
 * Process-wide registry of running OkHttp calls keyed by download URL, so code can ask whether a
 * URL is already downloading and cancel its call. Entries are added by saveDownload and leave only
 * through removeDownload; closeDownload cancels a call but keeps its entry.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * apk下载管理
 */
public class BnDownloadManager {
    /**
     * Created lazily with double-checked locking; volatile keeps the published instance visible
     * across threads.
     */
    public static volatile BnDownloadManager bnDownloadManager = null;
    private HashMap<String, Call> executings = new HashMap<>(16);

    public static BnDownloadManager getInstance(){
        if (bnDownloadManager == null) {
            synchronized (BnDownloadManager.class){
                if (bnDownloadManager == null){
                    bnDownloadManager = new BnDownloadManager();
                }
            }
        }

        return bnDownloadManager;
    }


    /**
     * Empty URLs are ignored, and the first call stored for a URL is kept, so a second save for
     * the same URL does not replace it.
     */
    public void saveDownload(String downloadUrl, Call call) {
        SmallLog.show("BnDownloadManager", "save download " + downloadUrl);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (executings.containsKey(downloadUrl)) {
            return;
        }

        executings.put(downloadUrl, call);
    }

    public void removeDownload(String downloadUrl) {
        SmallLog.show("BnDownloadManager", "remove download " + downloadUrl);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (!executings.containsKey(downloadUrl)) {
            return;
        }

        executings.remove(downloadUrl);
    }

    public boolean isDownloading(String downloadUrl) {
        SmallLog.show("BnDownloadManager", "is download now " + downloadUrl);
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }

        return executings.containsKey(downloadUrl);
    }

    /**
     * After cancelling, isDownloading still reports true until removeDownload is called for that
     * URL.
     */
    public void closeDownload(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (!executings.containsKey(downloadUrl)) {
            return;
        }

        Call call = executings.get(downloadUrl);
        if (call != null) {
            try {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
