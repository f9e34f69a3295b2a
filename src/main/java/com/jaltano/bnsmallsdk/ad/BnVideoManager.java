package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.bnad.BnFloatAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

/**
 * The SDK's own rewarded video (adunion 3): starts BnRewardVideoActivity, turns its page codes into
 * the BN_Constant ad codes for the game and handles the ad button click.
 */
public class BnVideoManager {

    /**
     * The field is volatile so that double-checked locking never hands another thread a half-built
     * manager.
     */
    private static volatile BnVideoManager bnVideoManager;

    public static BnVideoManager getInstance() {
        if (bnVideoManager == null) {
            synchronized (BnVideoManager.class) {
                if (bnVideoManager == null) {
                    bnVideoManager = new BnVideoManager();
                }
            }
        }
        return bnVideoManager;
    }

    // 当前展示的广告及其回调，供视频页面的结果和点击使用
    private BnAdEntity bnAdEntity;
    /**
     * One slot for both fields: a later showMoveAd replaces them, and every later result and click
     * goes to the newest callback. Before any showMoveAd they are null.
     */
    private OnMoveResult onMoveResult;

    /**
     * 展示激励视频：打开视频页面，横屏游戏传 orientation "0"，否则 "1"
     */
    public void showMoveAd(BnAdEntity bnAdEntity, OnMoveResult onMoveResult) {
        this.bnAdEntity = bnAdEntity;
        this.onMoveResult = onMoveResult;
        Context context = BnSmallManager.getInstance().getContext();
        // The orientation is read from the context's configuration at the moment of the call.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(context, BnRewardVideoActivity.class);
        intent.putExtra("orientation", landscape ? "0" : "1");
        Bundle bundle = new Bundle();
        // Only the obtain entity goes to the page. The full BnAdEntity stays here for reporting.
        bundle.putSerializable("ad_data", bnAdEntity.getAdObtainEntity());
        intent.putExtra("bn_bundle", bundle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 视频页面结果：0 开始、1 加载、8 缓存、2 展示、3 播放完成、4 激励、5 错误、6 关闭；
     * 只有展示、激励、错误、关闭转给游戏
     */
    public void bnVideoResult(int code, String msg) {
        SmallLog.show("BnVideoManager", "bn video result " + code + "  " + msg);
        // Codes 0, 1, 8 and 3 are only logged.
        switch (code) {
            case 2:
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onMoveResult.result(BN_Constant.AD_SHOW, msg);
                break;
            case 4:
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", null);
                onMoveResult.result(BN_Constant.AD_ENCOURAGE, msg);
                break;
            case 5:
                StatisticsSdk.getInstance().uploadAdError(11, msg, bnAdEntity.getUploadParams());
                onMoveResult.result(BN_Constant.AD_ERROR, msg);
                break;
            case 6:
                onMoveResult.result(BN_Constant.AD_CLOSE, msg);
                break;
        }
    }

    /**
     * 点击广告按钮：上报点击，jump_type "1" 下载应用，否则全屏打开链接
     */
    public void clickAdButton(Bitmap icon, String title, String jumpUrl, String packageName) {
        // The click is reported before the jump, so it is counted even when the download is
        // refused below.
        new StatisticsModel().uploadBnVideoClick(bnAdEntity.getAdObtainEntity().getBnAdinfo().getMonitor_url(), bnAdEntity.getAdObtainEntity().getAdunion_adid(), "3", bnAdEntity.getAdpos_id(), null);
        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
        onMoveResult.result(BN_Constant.AD_CLICK, "点击视频广告");

        if ("1".equals(bnAdEntity.getAdObtainEntity().getBnAdinfo().getJump_type())) {
            // The same url already downloading only shows a toast. No second download starts.
            if (BnDownloadManager.getInstance().isDownloading(jumpUrl)) {
                ToastUtils.show("应用正在下载，请勿重复下载");
                return;
            }
            BnFloatAdManager.getInstance().downloadApk(jumpUrl, title, icon, packageName);
        } else {
            BnFloatAdManager.getInstance().showWebView(jumpUrl);
        }
    }
}
