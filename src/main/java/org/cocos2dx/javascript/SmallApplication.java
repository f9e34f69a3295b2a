package org.cocos2dx.javascript;

import android.support.multidex.MultiDex;

import com.jaltano.bnsmallsdk.base.BnQd_Application;

public class SmallApplication extends BnQd_Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs MultiDex after the base class setup so secondary dex files are loaded before
        // app code needs them.
        MultiDex.install(this);
    }
}
