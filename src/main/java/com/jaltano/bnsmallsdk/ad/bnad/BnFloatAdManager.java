/*
 * Lazily created singleton that prepares and handles clicks on floating ads described by a
 * BnAdEntity. loadingImg checks that the entity carries an ad id and a cover image, stores a
 * loading id and that image in the entity's AdLoadingResult, uploads a "load" statistic and
 * reports state 5. showFloatAd handles a click: it sends a click monitor statistic, then either
 * starts an app download (jump type "1") or opens a full-screen web dialog (jump type "2"), and
 * reports state 3. Failures upload an error with code 11 and report state 0. Both methods do
 * nothing at all when the callback is null.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

public class BnFloatAdManager {

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static BnFloatAdManager getInstance() {
        if (bnFloatAdManager == null) {
            synchronized (BnFloatAdManager.class) {
                if (bnFloatAdManager == null) {
                    bnFloatAdManager = new BnFloatAdManager();
                }
            }
        }
        return bnFloatAdManager;
    }

    /**
     * Must stay volatile so a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile BnFloatAdManager bnFloatAdManager;

    //bn浮动广告加载
    public void loadingImg(final BnAdEntity bnAdEntity, final OnLoadCallBack callBack) {
        // With no callback nothing happens, not even the error or load statistics.
        if (callBack == null)
            return;

        String id = null;
        String img = null;
        // Any exception from a missing nested object is swallowed here, leaving id or img null so
        // the emptiness check below reports it as a data failure.
        try {
            //获取广告id
            id = bnAdEntity.getAdObtainEntity().getAdunion_adid();
            //获取图片地址
            img = bnAdEntity.getAdObtainEntity().getBnAdinfo().getCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(img)) {
            //上传服务器错误日志
            StatisticsSdk.getInstance().uploadAdError(11, "悬浮广告加载失败，数据获取失败", bnAdEntity.getUploadParams());
            callBack.result(0, "数据获取失败", null, bnAdEntity);
            return;
        }

        //生成广告对应的loadingId
        final String loadingId = id + TimeUtil.unixTime();
        //加载结果
        BnAdEntity.AdLoadingResult adLoadingResult = new BnAdEntity.AdLoadingResult();
        adLoadingResult.setLoadingId(loadingId);
        adLoadingResult.setFloatPic(img);
        bnAdEntity.setAdLoadingResult(adLoadingResult);
        // The load statistic is uploaded before the callback, and success uses state 5 together
        // with the new loadingId.
        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
        callBack.result(5, "加载图片成功", loadingId, bnAdEntity);
    }

    //显示浮动广告
    public void showFloatAd(BnAdEntity bnAdEntity, final OnShowAdCallBack callBack) {
        if (callBack == null)
            return;

        if (bnAdEntity == null || bnAdEntity.getAdObtainEntity() == null || bnAdEntity.getAdObtainEntity().getBnAdinfo() == null) {
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            //上传服务器错误日志
            StatisticsSdk.getInstance().uploadAdError(11, "悬浮广告展示失败，数据获取失败", bnAdEntity.getUploadParams());
            callBack.result(0, "数据获取失败", bnAdEntity);
            return;
        }

        //上传点击统计
        StatisticsModel statisticsModel = new StatisticsModel();
        // The click statistic is sent before the jump checks below, so it is uploaded even when
        // the click then fails.
        statisticsModel.uploadBnVideoClick(bnAdEntity.getAdObtainEntity().getBnAdinfo().getMonitor_url(), bnAdEntity.getAdObtainEntity().getAdunion_adid(), "3", bnAdEntity.getAdpos_id(), null);

        // Jump type chooses the click action and jump url is its target, a download link or a web
        // page.
        final String type = bnAdEntity.getAdObtainEntity().getBnAdinfo().getJump_type();
        final String url = bnAdEntity.getAdObtainEntity().getBnAdinfo().getJump_url();

        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            //上传服务器错误日志
            StatisticsSdk.getInstance().uploadAdError(11, "悬浮广告展示失败，数据获取失败", bnAdEntity.getUploadParams());
            callBack.result(0, "数据获取失败", bnAdEntity);
            return;
        }

        //1:下载  2：链接
        if ("1".equals(type)) {
            //下载任务正在进行中
            if (BnDownloadManager.getInstance().isDownloading(url)) {
                SmallLog.show("BnFloatAdManager", "show float error, the url is download now");
                //上传服务器错误日志
                StatisticsSdk.getInstance().uploadAdError(11, "当前正在下载该应用，请勿重复下载", bnAdEntity.getUploadParams());
                callBack.result(0, "应用正在下载，请勿重复下载", bnAdEntity);
                return;
            }

            final String name = bnAdEntity.getAdObtainEntity().getBnAdinfo().getApp_title();
            final String icon = bnAdEntity.getAdObtainEntity().getBnAdinfo().getApp_icon();
            final String packName = bnAdEntity.getAdObtainEntity().getBnAdinfo().getPackage_name();
            //下载图标
            BnVideoModel.downloadPic(icon, new OnDownloadPicCallback() {
                @Override
                public void result(int state, Bitmap bitmap) {
                    if (state == 1 && bitmap != null) {
                        downloadApk(url, name, bitmap, packName);
                    } else {
                        downloadApk(url, name, null, packName);
                    }
                }
            });
        } else if ("2".equals(type)) {
            showWebView(url);
        } else {
            //上传服务器错误日志
            StatisticsSdk.getInstance().uploadAdError(11, "悬浮广告不存在点击类型", bnAdEntity.getUploadParams());
            // An unknown jump type fails after the click monitor statistic has already been sent.
            callBack.result(0, "点击失败，获取点击类型错误", bnAdEntity);
            return;
        }

        //点击成功统计，上传服务器
        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
        callBack.result(3, "点击成功", bnAdEntity);
    }

    //显示网页
    public void showWebView(String url) {
        // The SDK context is cast to Activity, so it must be an Activity for the dialog to get a
        // fragment manager.
        BnFullscreenWebDialog bnFullscreenWebDialog = BnFullscreenWebDialog.newInstance();
        bnFullscreenWebDialog.setData(url);
        bnFullscreenWebDialog.setIsHideBar(1);
        bnFullscreenWebDialog.show(((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager(), "fullscreen_web_dialog");
    }

    //下载应用
    public void downloadApk(String url, String name, Bitmap icon, String packName) {
        // Only start (a toast) and complete, fail and loadfail (log lines) react; the other
        // download events are ignored.
        BnDownloadHelper.OnDownloadListener listener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long size) {
                ToastUtils.show("开始下载");
            }

            @Override
            public void loading(int progress) {
            }

            @Override
            public void complete(String path) {
                SmallLog.show("BnFloatAdManager", "download apk complete");
            }

            @Override
            public void fail(int state, String message) {
                SmallLog.show("BnFloatAdManager", "download apk fail " + state + "  " + message);
            }

            @Override
            public void loadfail(String message) {
                SmallLog.show("BnFloatAdManager", "download apk loadfail " + message);
            }

            @Override
            public void startInstall() {
            }

            @Override
            public void openApp() {
            }

            @Override
            public void startAgain() {
            }

            @Override
            public void close() {
            }

            @Override
            public void stop() {
            }

            @Override
            public void installError(String message) {
            }
        };
        // Download type 0 with the notice enabled, using the app name and the possibly null icon;
        // the file goes into a "download" directory under the SD card path from BnFileUtils.
        BnDownloadHelper bnDownloadHelper = new BnDownloadHelper.Builder(BnSmallManager.getInstance().getContext())
                .setDownloadType(0)
                .setNotice(true, icon, name)
                .setUrl(url)
                .setOnDownloadListener(listener)
                .setPackName(packName)
                .setPath(BnFileUtils.getSDCardPath("samplevendor/Ad/test") + "/download")
                .build();
        bnDownloadHelper.download();
    }

    /**
     * State 0 means failure with a null loadingId; state 5 means success with the generated
     * loadingId.
     */
    public interface OnLoadCallBack {
        void result(int state, String message, String loadingId, BnAdEntity entity);
    }

    /**
     * State 0 means failure; state 3 means the click was handled.
     */
    public interface OnShowAdCallBack {
        void result(int state, String message, BnAdEntity entity);
    }
}
