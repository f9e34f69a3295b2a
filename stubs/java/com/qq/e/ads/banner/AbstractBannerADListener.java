// Stand-in for the GDT ad SDK's AbstractBannerADListener: the callbacks of a BannerView; a load
// result must be handled, the rest may be.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
