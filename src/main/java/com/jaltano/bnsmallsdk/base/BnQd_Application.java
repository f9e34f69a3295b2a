/*
 * Application subclass that logs its creation and passes itself to BnSdkManager.AppCreate.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Application;
import android.util.Log;

import com.jaltano.bnsmallsdk.small.BnSdkManager;

public class BnQd_Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("BN_SMALL", "[BnQd_Application] small application onCreate");

        BnSdkManager.AppCreate(this);

    }
}
