// Stand-in for the GDT ad SDK's RewardVideoAD: loads a rewarded video and calls back on the main
// thread, later, like the real network. Showing it plays nothing; it calls back as a fully watched
// video would.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    /** Error of a load with an empty app id or position id. */
    private static final int ERROR_PARAMS = 4001;
    /** How long a loaded video may wait to be shown, in ms. */
    private static final long VALID_TIME_MS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Calls back onError for an empty app id or position id, otherwise loaded and cached. */
    public void loadAD() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            Log.w("RewardVideoAD", "load error " + ERROR_PARAMS + ": the app id or position id is empty");
            handler.post(() -> listener.onError(new AdError(ERROR_PARAMS, "the app id or position id is empty")));
            return;
        }
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_TIME_MS;
        handler.post(listener::onADLoad);
        handler.post(listener::onVideoCached);
    }

    /** Calls back show, expose, video complete, reward and close, in that order. */
    public void showAD() {
        shown = true;
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        handler.post(listener::onVideoComplete);
        handler.post(listener::onReward);
        handler.post(listener::onADClose);
    }

    public boolean hasShown() {
        return shown;
    }

    /** The SystemClock.elapsedRealtime() at which the loaded video expires; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
