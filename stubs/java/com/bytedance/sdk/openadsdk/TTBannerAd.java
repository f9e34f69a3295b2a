// Stand-in for the CSJ ad SDK's TTBannerAd: a loaded banner, an empty view the caller places; a
// click on it is the ad's click, a click on its dislike icon (its first child) the dislike choice.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Calls back the show (of slide 0) once the caller has put the banner view in a parent, and a
     * click when the banner view is clicked.
     */
    public void setBannerInteractionListener(final AdInteractionListener listener) {
        bannerView.setOnClickListener(v -> listener.onAdClicked(v, 0));
        handler.post(() -> {
            if (bannerView.getParent() != null) {
                listener.onAdShow(bannerView, 0);
            }
        });
    }

    /** Shows the dislike icon; a click on it is the user's first dislike choice. */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
        View icon = new View(bannerView.getContext());
        icon.setOnClickListener(v -> this.dislikeCallback.onSelected(0, "dislike"));
        ((ViewGroup) bannerView).addView(icon, 0);
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int index);

        void onAdShow(View view, int index);
    }
}
