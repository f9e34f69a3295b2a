// Stand-in for the CSJ ad SDK's TTSplashAd: a loaded splash, an empty view the caller places,
// that shows and then counts down to its time over; a click on it is the ad's click.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    /** How long the splash counts down before onAdTimeOver, in ms. */
    private static final long SHOW_TIME_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View splashView;

    TTSplashAd(View splashView) {
        this.splashView = splashView;
    }

    public View getSplashView() {
        return splashView;
    }

    /**
     * Calls back the show once the caller has put the splash view in a parent, then the time
     * over SHOW_TIME_MS later.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        handler.post(() -> {
            if (splashView.getParent() == null) {
                return;
            }
            splashView.setOnClickListener(v -> listener.onAdClicked(v, 0));
            listener.onAdShow(splashView, 0);
            handler.postDelayed(listener::onAdTimeOver, SHOW_TIME_MS);
        });
    }

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
