package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;

/**
 * Hosts the splash ad of BnAdSDK.showSplashAd in a full-screen container; every result goes back
 * through BnAdSDK.getSplashResult, and the page closes on error or dismiss.
 */
public class BnSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Needs the "bn_bundle" extra holding a Serializable "ad_data". Without the bundle,
        // onCreate throws a NullPointerException.
        final BnAdEntity bnAdEntity = (BnAdEntity) getIntent().getBundleExtra("bn_bundle").getSerializable("ad_data");
        BnAdSDK.getInstance().openSplashAd(bnAdEntity, container, new OnSplashResult() {
            @Override
            public void result(int code, String message) {
                BnAdSDK.getInstance().getSplashResult(bnAdEntity, code, message);
                // The result is passed on before finish. Other codes, such as show or click, leave
                // the page open.
                if (code == BN_Constant.AD_ERROR || code == BN_Constant.AD_CLOSE) {
                    finish();
                }
            }
        });
    }
}
