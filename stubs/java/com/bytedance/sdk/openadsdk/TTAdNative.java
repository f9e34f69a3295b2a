// Stand-in for the CSJ ad SDK's TTAdNative: loads an ad for a slot and calls back on the main
// thread, later, like the real network; no ad content is fetched.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

public class TTAdNative {

    /** Error of a load while TTAdSdk has no app id. */
    private static final int ERROR_NO_APP_ID = 40001;
    /** Error of a load whose slot has no code id. */
    private static final int ERROR_NO_CODE_ID = 40004;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        if (postError(adSlot, listener::onError)) {
            return;
        }
        final TTRewardVideoAd ad = new TTRewardVideoAd();
        handler.post(() -> listener.onRewardVideoAdLoad(ad));
        handler.post(listener::onRewardVideoCached);
    }

    public void loadBannerAd(AdSlot adSlot, final BannerAdListener listener) {
        if (postError(adSlot, listener::onError)) {
            return;
        }
        handler.post(() -> listener.onBannerAdLoad(new TTBannerAd(new FrameLayout(context))));
    }

    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener) {
        if (postError(adSlot, listener::onError)) {
            return;
        }
        handler.post(() -> listener.onSplashAdLoad(new TTSplashAd(new FrameLayout(context))));
    }

    /**
     * Posts the error a load ends with when TTAdSdk has no app id or the slot no code id.
     * Returns true if it did, so the load stops there.
     */
    private boolean postError(AdSlot adSlot, final ErrorCallback callback) {
        TTAdConfig config = TTAdSdk.getConfig();
        final int code;
        final String message;
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            code = ERROR_NO_APP_ID;
            message = "TTAdSdk is not initialised with an app id";
        } else if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
            code = ERROR_NO_CODE_ID;
            message = "the code id is empty";
        } else {
            return false;
        }
        Log.w("TTAdNative", "load error " + code + ": " + message);
        handler.post(() -> callback.onError(code, message));
        return true;
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener {

        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface BannerAdListener {

        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
