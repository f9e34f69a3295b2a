// Stand-in for the GDT ad SDK's BannerView: a view the caller places; loading it calls back on
// the main thread, later, like the real network, with no ad content. A click on it is the ad's
// click; with setShowClose(true) its first child is the close button.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    /** Error of a load with an empty app id or position id. */
    private static final int ERROR_PARAMS = 4001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize adSize;
    private final String appId;
    private final String posId;
    private int refresh;
    private boolean showClose;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize adSize, String appId, String posId) {
        super(activity);
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
    }

    /** Kept; the stand-in's banner never changes. */
    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    /** With true, adds the close button (the first child); a click on it closes the ad. */
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if (showClose) {
            FrameLayout close = new FrameLayout(getContext());
            close.setOnClickListener(v -> listener.onADClosed());
            addView(close, 0);
        }
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back onNoAD for an empty app id or position id; otherwise onADReceiv, then the
     * exposure if the caller has put this view in a parent by then; clicks count from then on.
     */
    public void loadAD() {
        final AbstractBannerADListener l = listener;
        if (l == null) {
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            Log.w("BannerView", "load error " + ERROR_PARAMS + ": the app id or position id is empty");
            handler.post(() -> l.onNoAD(new AdError(ERROR_PARAMS, "the app id or position id is empty")));
            return;
        }
        handler.post(() -> {
            setOnClickListener(v -> l.onADClicked());
            l.onADReceiv();
            if (getParent() != null) {
                l.onADExposure();
            }
        });
    }
}
