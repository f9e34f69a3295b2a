/*
 * Drives three kinds of ads from the com.qq.e ad SDK (rewarded video, banner and splash) and turns
 * each SDK event into a statistics upload plus an integer result code for the caller. Each entry
 * point first checks its callback, then reads the ad unit ID from the entity and the app ID from
 * BnSmallManager's init entity, and reports code 0 when either is empty. Rewarded video has two
 * phases. Loading builds a GdtAdMoveHelper and, once the SDK reports the ad loaded, registers it
 * with gdtAdModel under the ad position ID. Showing fetches that helper, loading one first if none
 * is ready, and plays it. The moveLoadState and moveState fields are shared by all calls on one
 * manager and block overlapping loads and plays.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.OnSplashResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

/**
 * Result codes used below: 0 failure, 1 ad shown, 2 closed, 3 clicked, 4 video watched with
 * reward, 5 video loaded. Failures found before the SDK is reached are uploaded to statistics with
 * error code 11; SDK errors are uploaded with the SDK's own code.
 */
public class GdtAdManager extends BaseAdManager {

    //视频播放状态 0:无视频播放,1:开始视频播放,2:视频播放完成,3:触发奖励
    private int moveState = 0;
    /**
     * 0 when no rewarded-video load is running and 1 while one is; only loadingMoveAd and its
     * callbacks change it.
     */
    private int moveLoadState = 0;
    /**
     * Holds loaded helpers by ad position ID; showMoveAd and the invalid() retry read from it, and
     * the load callback writes to it.
     */
    private GdtAdModel gdtAdModel;

    public GdtAdManager() {
        gdtAdModel = new GdtAdModel();
    }

    /**
     * On a rejection or failure the callback gets code 0 with a message; after onADLoad it gets
     * code 5 with the ad position ID. The lock covers the check and set of moveLoadState, but the
     * SDK callbacks that clear it run later, outside this method.
     */
    public synchronized void loadingMoveAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        SmallLog.show("GdtAdManager", "start loading gdt move Ad");
        // Without a callback there is nowhere to report, so nothing is loaded and moveLoadState is
        // left as it was.
        if (onMoveLoadingResult == null) {
            return;
        }
        // moveLoadState is 1 while a load is in flight and is cleared in both the loaded and error
        // callbacks, or when starting the load throws; a second call during that time is rejected
        // with code 0 rather than queued.
        if (moveLoadState != 0) {
            SmallLog.show("GdtAdManager", "the moveLoadState is not 0");
            String message = "视频正在加载，请勿重复加载";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, message, null);
            return;
        }

        String codeId = null;
        // Any failure while reading the nested ad unit ID is swallowed, leaving codeId null, so it
        // ends in the same empty-ID error as a blank value.
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            SmallLog.show("GdtAdManager", "the codeId is null");
            String message = "获取广告位ID为空，请传入有效的广告位ID";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, message, null);
            return;
        }

        // A null init entity gives a null app ID, which fails the same emptiness check as a blank
        // one.
        String appId = BnSmallManager.getInstance().getInitEntity() != null ? BnSmallManager.getInstance().getInitEntity().getAdgdt_appid() : null;
        if (TextUtils.isEmpty(appId)) {
            String message = "广告播放失败，获取广告AppId失败";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, message, null);
            return;
        }
        // Set before any SDK object exists; each exit after this point (load success, load error,
        // or the catch) sets it back to 0.
        moveLoadState = 1;
        try {
            final GdtAdMoveHelper gdtAdMoveHelper = new GdtAdMoveHelper();
            // Resets the helper's adState to 0 so its listener treats any early onError as a load
            // failure rather than a show failure.
            gdtAdMoveHelper.loadingAd();
            // The helper's own listener is passed in, so every SDK event for this ad goes through
            // the helper, which forwards it to whichever callback is attached at the time.
            RewardVideoAD rewardVideoAD = new RewardVideoAD(BnSmallManager.getInstance().getContext(),
                    appId, codeId, gdtAdMoveHelper.getRewardVideoADListener());
            gdtAdMoveHelper.setRewardVideoAD(rewardVideoAD);
            // The loading callback must be attached before loadAD is called below; onADLoad skips
            // a null callback, which would leave moveLoadState stuck at 1.
            gdtAdMoveHelper.setOnRewardLoadingCallBack(new OnRewardLoadingCallBack() {
                @Override
                public void loading() {
                    moveLoadState = 0;
                    String adposId = bnAdEntity.getAdpos_id();
                    // Registers the now-ready helper so showMoveAd can find it with getAd under
                    // the same ad position ID.
                    gdtAdModel.loading(adposId, gdtAdMoveHelper);
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                    onMoveLoadingResult.result(5, "广告加载成功", adposId);
                }

                @Override
                public void error(AdError error) {
                    moveLoadState = 0;
                    // SDK load failures go to the caller with the SDK error code folded into the
                    // message; unlike the checks above, they are not uploaded to statistics.
                    onMoveLoadingResult.result(0, BaseModel.getHttpErrorMsg(error.getErrorCode(), "视频加载失败，" + error.getErrorMsg()), null);
                }
            });
            rewardVideoAD.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            moveLoadState = 0;
            String message = "广告加载失败 " + e.getMessage();
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            // The caller gets a generic message; the exception text goes only to the statistics
            // upload.
            onMoveLoadingResult.result(0, "广告加载失败", null);
        }

    }

    /**
     * Plays a ready rewarded video for the entity's ad position, loading one first when gdtAdModel
     * has none ready; every outcome arrives through onMoveResult.
     */
    public void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        SmallLog.show("GdtAdManager", "start show gdt move Ad");
        if (onMoveResult == null) {
            return;
        }
        // moveState stays non-zero from exposure until close or error, so a show request during
        // playback gets code 0.
        if (moveState != 0) {
            SmallLog.show("GdtAdManager", "the moveState is not 0");
            String message = "视频正在播放，请勿重复播放";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveResult.result(0, message);
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            SmallLog.show("GdtAdManager", "the codeId is null");
            String message = "获取广告位ID为空，请传入有效的广告位ID";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveResult.result(0, message);
            return;
        }

        String appId = BnSmallManager.getInstance().getInitEntity() != null ? BnSmallManager.getInstance().getInitEntity().getAdgdt_appid() : null;
        if (TextUtils.isEmpty(appId)) {
            String message = "广告播放失败，获取广告AppId失败";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onMoveResult.result(0, message);
            return;
        }

        GdtAdMoveHelper gdtAdMoveHelper = gdtAdModel.getAd(bnAdEntity.getAdpos_id());
        // Falls back to loading when nothing is registered or the helper is not ready. isLoading
        // is true only after the helper's onADLoad has fired and before showAd is called, so a
        // helper that was already shown, or whose load failed, is not reused.
        if (gdtAdMoveHelper == null || !gdtAdMoveHelper.isLoading()) {
            loadingMoveAd(bnAdEntity, new OnMoveLoadingResult() {
                @Override
                public void result(int code, String message, String adposId) {
                    SmallLog.show("BnAdSDK", "the loading ad result on OnMoveResult " + code + "  " + message);
                    // Any code other than 5 is forwarded unchanged, including the duplicate-load
                    // rejection; a code 5 without an ad position ID cannot be looked up.
                    if (code != 5 || TextUtils.isEmpty(adposId)) {
                        onMoveResult.result(code, message);
                        return;
                    }
                    // The fresh helper is reachable only through the model, so it is looked up
                    // again by the returned ad position ID.
                    GdtAdMoveHelper gdtAdMoveHelper = gdtAdModel.getAd(adposId);
                    if (gdtAdMoveHelper == null || !gdtAdMoveHelper.isLoading()) {
                        onMoveResult.result(0, "播放广告错误");
                        return;
                    }
                    playMove(gdtAdMoveHelper, bnAdEntity, onMoveResult);
                }
            });
            return;
        }
        playMove(gdtAdMoveHelper, bnAdEntity, onMoveResult);
    }

    /**
     * 播放广告
     * */
    public void playMove(GdtAdMoveHelper gdtAdMoveHelper, final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        // showAd marks the helper as showing (adState 2) before its own checks, so after this call
        // the same helper never counts as ready again. Playback events reach the callbacks below
        // through the helper's listener.
        gdtAdMoveHelper.showAd(new OnRewardShowCallBack() {
            @Override
            public void onADExpose() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onMoveResult.result(1, "展示激励视频");
                // moveState becomes 1 only on exposure, after the caller has already been told
                // code 1.
                moveState = 1;
            }

            @Override
            public void onReward() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", null);
                // 3 marks the reward as earned; onVideoComplete never overwrites it, so reward
                // followed by completion still closes as a success.
                moveState = 3;
            }

            @Override
            public void onADClick() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onMoveResult.result(3, "视频广告点击");
            }

            @Override
            public void onVideoComplete() {
                // Completion without a reward gives 2; an earned reward (3) is kept.
                if (moveState != 3) {
                    moveState = 2;
                }
            }

            @Override
            public void onADClose() {
                // Close sends one verdict and then always code 2. State 2 (finished, no reward)
                // gives 0; state 3 gives 4; states 0 or 1 (closed before finishing) give 0. For
                // example, expose, reward, complete, close yields codes 1, 4, 2.
                if (moveState == 2) {
                    onMoveResult.result(0, "触发激励失败");
                } else if (moveState == 3) {
                    onMoveResult.result(4, "视频观看成功");
                } else if (moveState < 2) {
                    onMoveResult.result(0, "视频播放失败");
                }
                onMoveResult.result(2, "关闭视频");
                // Cleared last so the next showMoveAd call passes the moveState check.
                moveState = 0;
            }

            @Override
            public void onError(AdError error) {
                // A playback error also clears moveState, so a new show can start after it.
                moveState = 0;
                StatisticsSdk.getInstance().uploadAdError(error.getErrorCode(), error.getErrorMsg(), bnAdEntity.getUploadParams());
                onMoveResult.result(0, BaseModel.getHttpErrorMsg(error.getErrorCode(), "视频播放失败，" + error.getErrorMsg()));
            }

            @Override
            public void invalid() {
                // Retries with whatever helper the model now holds for this ad position; if it is
                // a different, ready helper it is played, otherwise the caller gets code 0 and
                // moveState is cleared.
                GdtAdMoveHelper gdtAdMoveHelper = gdtAdModel.getAd(bnAdEntity.getAdpos_id());
                // showAd has already set the failed helper's adState to 2, so that same helper
                // fails isLoading here. The recursion therefore ends unless the model now holds
                // another ready helper.
                if (gdtAdMoveHelper != null && gdtAdMoveHelper.isLoading()) {
                    playMove(gdtAdMoveHelper, bnAdEntity, onMoveResult);
                } else {
                    moveState = 0;
                    String message = "广告播放失败，无效广告";
                    StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
                    onMoveResult.result(0, message);
                }
            }
        });
    }

    /**
     * Builds a banner from the entity's params, starts its load and adds it to the main content
     * view straight away; results come later through listener codes 0, 1, 2 and 3. Params are read
     * as Strings; a missing, non-String or unparsable value keeps its default.
     */
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null) {
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            String message = "获取广告位ID为空，请传入有效的广告位ID";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onBannerAdResult.result(0, message);
            return;
        }

        String appId = BnSmallManager.getInstance().getInitEntity() != null ? BnSmallManager.getInstance().getInitEntity().getAdgdt_appid() : null;
        if (TextUtils.isEmpty(appId)) {
            String message = "广告播放失败，获取广告AppId失败";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onBannerAdResult.result(0, message);
            return;
        }

        HashMap<String, Object> adParams = bnAdEntity.getParams();
        // Default position key, turned into a layout gravity by getBannerLocation from the base
        // class.
        String locationStr = "7";
        // Defaults: without parameters the banner spans the width and wraps its height.
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int hight = FrameLayout.LayoutParams.WRAP_CONTENT;
        int offsetX = 0;
        int offsetY = 0;
        boolean isClose = false;
        int interval = 0;
        // Screen size in pixels, used to turn the percentage params into sizes and margins.
        int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
        int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
        if (adParams != null) {
            if (adParams.containsKey("location")) {
                locationStr = (String) adParams.get("location");
            }
            if (adParams.containsKey("offsetX")) {
                try {
                    int offsetXInt = Integer.parseInt((String) adParams.get("offsetX"));
                    // Percentage of screen width, dividing first: a screenWidth of 1080 with
                    // offsetX "50" gives 1080 / 100 = 10, then 10 * 50 = 500 pixels of left
                    // margin.
                    offsetX = screenWidth / 100 * offsetXInt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (adParams.containsKey("offsetY")) {
                try {
                    int offsetYInt = Integer.parseInt((String) adParams.get("offsetY"));
                    // Same conversion against the height: a screenHeight of 1920 with offsetY "10"
                    // gives 19 * 10 = 190 pixels of top margin.
                    offsetY = screenHeight / 100 * offsetYInt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Width and height are converted only when the screen size is known, so a zero size
            // keeps MATCH_PARENT or WRAP_CONTENT instead of giving a zero-pixel banner.
            if (adParams.containsKey("width") && screenWidth != 0) {
                try {
                    int widthInt = Integer.parseInt((String) adParams.get("width"));
                    width = screenWidth / 100 * widthInt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The height param is read under the key "hight".
            if (adParams.containsKey("hight") && screenHeight != 0) {
                try {
                    int hightInt = Integer.parseInt((String) adParams.get("hight"));
                    hight = screenHeight / 100 * hightInt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (adParams.containsKey("interval")) {
                try {
                    int intervalInt = Integer.parseInt((String) adParams.get("interval"));
                    // Seconds to milliseconds for setRefresh: "30" gives 30000. Without the param,
                    // 0 is passed.
                    interval = intervalInt * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (adParams.containsKey("closable")) {
                try {
                    isClose = "1".endsWith((String) adParams.get("closable"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Gravity for the layout params below, derived from the location string.
        int location = getBannerLocation(locationStr);

        // The cast requires the context held by BnSmallManager to be an Activity.
        final BannerView bv = new BannerView((Activity) BnSmallManager.getInstance().getContext(), ADSize.BANNER, appId, codeId);
        bv.setRefresh(interval);
        bv.setShowClose(isClose);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                // A failed fetch is uploaded with the SDK's error code and reported as code 0.
                SmallLog.show("GdtAdManager", "onNoAD " + adError.getErrorCode());
                StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMsg(), bnAdEntity.getUploadParams());
                onBannerAdResult.result(0, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg()));
            }
            @Override
            public void onADExposure() {
                super.onADExposure();
                SmallLog.show("GdtAdManager", "onADExposure");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onBannerAdResult.result(1, "Banner广告展示");
            }

            @Override
            public void onADReceiv() {
                // Receipt is uploaded as "load" only; the caller gets no code until exposure.
                SmallLog.show("GdtAdManager", "onADReceiv");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                SmallLog.show("GdtAdManager", "onADClicked");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onBannerAdResult.result(3, "点击广告");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                SmallLog.show("GdtAdManager", "onADClosed");
                onBannerAdResult.result(2, "关闭广告");
            }
        });
        // The load starts before the view is laid out and attached; the listener above is already
        // in place for its events.
        bv.loadAD();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, hight);
        // Margins are measured from the left and top edges, combined with the gravity from the
        // location param.
        layoutParams.gravity = location;
        layoutParams.leftMargin = offsetX;
        layoutParams.topMargin = offsetY;
        bv.setLayoutParams(layoutParams);

        // The manager keeps no reference to bv once it is added to the view returned by
        // SdkUtils.getMainContentView.
        SdkUtils.getMainContentView().addView(bv);

    }

    /**
     * Shows a splash ad inside the caller's container. Constructing SplashAD with the listener and
     * the display time is the only SDK call made here; every later outcome arrives through the
     * listener.
     */
    public void showSplashAd(final BnAdEntity bnAdEntity, ViewGroup container, final OnSplashResult onSplashResult) {
        SmallLog.show("GdtAdManager", "start show gdt splash Ad");
        if (onSplashResult == null) {
            return;
        }
        // Checked before the IDs, so a missing container is reported even when the IDs are also
        // missing.
        if (container == null) {
            String message =  "加载开屏页错误，无展示页面";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onSplashResult.result(0, message);
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            String message = "获取广告位ID为空，请传入有效的广告位ID";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onSplashResult.result(0, message);
            return;
        }

        String appId = BnSmallManager.getInstance().getInitEntity() != null ? BnSmallManager.getInstance().getInitEntity().getAdgdt_appid() : null;
        if (TextUtils.isEmpty(appId)) {
            String message = "广告播放失败，获取广告AppId失败";
            StatisticsSdk.getInstance().uploadAdError(11, message, bnAdEntity.getUploadParams());
            onSplashResult.result(0, message);
            return;
        }
        // Display time defaults to 5 and is overridden by a parsable "showTime" param; it is
        // passed as the last SplashAD argument.
        int time = 5;
        if (bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("showTime")) {
            try {
                time = Integer.parseInt((String) bnAdEntity.getParams().get("showTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A one-element array lets the anonymous listener change a flag that it captures as a
        // final local.
        final boolean[] isExposures = {false};
        SplashAD splashAD = new SplashAD((Activity) BnSmallManager.getInstance().getContext(), container, appId, codeId,
                new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        SmallLog.show("GdtAdManager", "splash onADDismissed " + isExposures[0]);
                        // Dismissal after exposure is a normal close (code 2); dismissal with no
                        // exposure is reported as failure code 0.
                        if (isExposures[0]) {
                            onSplashResult.result(2, "广告关闭");
                        } else {
                            onSplashResult.result(0, "广告未曝光");
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        SmallLog.show("GdtAdManager", "splash onNoAD, " + adError.getErrorMsg());
                        StatisticsSdk.getInstance().uploadAdError(adError.getErrorCode(), adError.getErrorMsg(), bnAdEntity.getUploadParams());
                        // The SDK error code is folded into the message and also uploaded to
                        // statistics.
                        onSplashResult.result(0, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "广告加载失败：" + adError.getErrorMsg()));
                    }

                    @Override
                    public void onADPresent() {
                        SmallLog.show("GdtAdManager", "splash onADPresent");
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                        // Presentation is uploaded as "view" and reported as code 1.
                        onSplashResult.result(1, "展示开屏页");
                    }

                    @Override
                    public void onADClicked() {
                        SmallLog.show("GdtAdManager", "splash onADClicked");
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                        onSplashResult.result(3, "点击开屏页");
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {}

                    @Override
                    public void onADExposure() {
                        SmallLog.show("GdtAdManager", "splash onADExposure");
                        // Exposure is uploaded as "load" and sets the flag that onADDismissed
                        // checks; the caller gets no code here.
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                        isExposures[0] = true;
                    }
                }, time);
    }

    /**
     * Load-phase outcome from a helper to the manager: loading() after onADLoad, error() for any
     * SDK error before showAd is called.
     */
    public interface OnRewardLoadingCallBack {
        void loading();
        void error(AdError error);
    }

    /**
     * Show-phase events from a helper; invalid() fires instead of playback when the ad was already
     * shown or is within one second of expiring.
     */
    public interface OnRewardShowCallBack {
        void onADExpose();
        void onReward();
        void onVideoComplete();
        void onADClick();
        void onADClose();
        void onError(AdError error);
        void invalid();
    }

    /**
     * Wraps one RewardVideoAD and routes its SDK events to the loading callback or the show
     * callback. adState is 0 while not loaded, 1 when loaded and ready, and 2 once showAd has been
     * called.
     */
    public static class GdtAdMoveHelper {

        private int adState = 0;
        private RewardVideoAD rewardVideoAD;
        private OnRewardLoadingCallBack onRewardLoadingCallBack;
        private OnRewardShowCallBack onRewardShowCallBack;
        /**
         * Created with the helper and handed to the RewardVideoAD constructor; each method
         * forwards to the matching callback only if one is attached.
         */
        private RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                SmallLog.show("GdtAdManager", "move onADLoad");
                // Marked ready before the callback runs, because that callback leads to showMoveAd
                // checking isLoading on this same helper.
                adState = 1;
                if (onRewardLoadingCallBack != null) {
                    onRewardLoadingCallBack.loading();
                }
            }

            @Override
            public void onVideoCached() {
                SmallLog.show("GdtAdManager", "move onVideoCached");
            }

            @Override
            public void onADShow() {
                SmallLog.show("GdtAdManager", "move onADShow");
            }

            @Override
            public void onADExpose() {
                SmallLog.show("GdtAdManager", "move onADExpose");
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.onADExpose();
                }
            }

            @Override
            public void onReward() {
                SmallLog.show("GdtAdManager", "move onReward");
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.onReward();
                }
            }

            @Override
            public void onADClick() {
                SmallLog.show("GdtAdManager", "move onADClick");
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.onADClick();
                }
            }

            @Override
            public void onVideoComplete() {
                SmallLog.show("GdtAdManager", "move onVideoComplete");
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                SmallLog.show("GdtAdManager", "move onADClose");
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.onADClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                // Errors after showAd go to the show callback. Any earlier error counts as a load
                // failure and resets adState to 0, so the helper never becomes ready.
                if (adState == 2) {
                    SmallLog.show("GdtAdManager", "move show onError");
                    if (onRewardShowCallBack != null) {
                        onRewardShowCallBack.onError(adError);
                    }
                } else {
                    adState = 0;
                    SmallLog.show("GdtAdManager", "move loading onError");
                    if (onRewardLoadingCallBack != null) {
                        onRewardLoadingCallBack.error(adError);
                    }
                }
            }

        };

        public void loadingAd() {
            // Puts the helper back in the not-loaded state before its ad object is created.
            adState = 0;
        }

        public boolean isLoading() {
            // Ready only when the ad object has been set and onADLoad has fired without a later
            // showAd.
            return rewardVideoAD != null && adState == 1;
        }

        public void showAd(OnRewardShowCallBack onRewardShowCallBack) {
            // Set before the checks, so even a helper whose checks fail here counts as showing,
            // and its later SDK errors are routed to the show callback.
            adState = 2;
            this.onRewardShowCallBack = onRewardShowCallBack;
            // An ad that has already been shown cannot be played again and goes to invalid().
            if (!rewardVideoAD.hasShown()) {
                long delta = 1000;//过期前预留的时间(毫秒)
                // Plays only if at least one second remains before expiry: elapsedRealtime 50000
                // against an expiry of 52000 gives 50000 < 51000, so it plays; against an expiry
                // of 50800 it gives 50000 < 49800, false, so invalid() fires.
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    if (onRewardShowCallBack != null) {
                        onRewardShowCallBack.invalid();
                    }
                    SmallLog.show("GdtAdManager", "the video is overdue");
                }
            } else {
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.invalid();
                }
                SmallLog.show("GdtAdManager", "the video has show");
            }
        }

        public void setRewardVideoAD(RewardVideoAD mRewardVideoAD) {
            this.rewardVideoAD = mRewardVideoAD;
        }

        public void setOnRewardLoadingCallBack(OnRewardLoadingCallBack onRewardLoadingCallBack) {
            this.onRewardLoadingCallBack = onRewardLoadingCallBack;
        }

        public RewardVideoADListener getRewardVideoADListener() {
            return rewardVideoADListener;
        }
    }

}
