package org.cocos2dx.javascript;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.jaltano.bnsmallsdk.base.BnQd_Application;

public class SmallApplication extends BnQd_Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before onCreate so secondary dex files are loaded before the base class
        // setup and app code need them.
        MultiDex.install(this);
    }
}
