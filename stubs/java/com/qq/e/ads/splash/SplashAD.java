// Stand-in for the GDT ad SDK's SplashAD: fetches and shows a splash in the given container as
// soon as it is made, calling back on the main thread, later, like the real network.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** Error of a fetch with an empty app id or position id. */
    private static final int ERROR_PARAMS = 4001;
    /** How long the splash stays before it is dismissed, in ms. */
    private static final long SHOW_TIME_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * fetchDelay is how long the fetch may take, in ms; the stand-in's fetch takes no time, so it
     * is not used. Calls back onNoAD for an empty app id or position id; otherwise adds an empty
     * view to the container (a click on it is the ad's click), then present and exposure, and
     * dismissed SHOW_TIME_MS later.
     */
    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            Log.w("SplashAD", "fetch error " + ERROR_PARAMS + ": the app id or position id is empty");
            handler.post(() -> listener.onNoAD(new AdError(ERROR_PARAMS, "the app id or position id is empty")));
            return;
        }
        handler.post(() -> {
            FrameLayout view = new FrameLayout(container.getContext());
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            handler.postDelayed(listener::onADDismissed, SHOW_TIME_MS);
        });
    }
}
