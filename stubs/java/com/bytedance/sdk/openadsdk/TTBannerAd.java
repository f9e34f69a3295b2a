// Stand-in for the CSJ ad SDK's TTBannerAd: a loaded banner, an empty view the caller places.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTBannerAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View bannerView;
    private int slideIntervalTime;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTBannerAd(View bannerView) {
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Kept; the stand-in's banner has a single slide. */
    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }

    /** Calls back the show (of slide 0) once the caller has put the banner view in a parent. */
    public void setBannerInteractionListener(final AdInteractionListener listener) {
        handler.post(() -> {
            if (bannerView.getParent() != null) {
                listener.onAdShow(bannerView, 0);
            }
        });
    }

    /** Kept; called only when a user dislikes the ad, which nothing does here. */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int index);

        void onAdShow(View view, int index);
    }
}
