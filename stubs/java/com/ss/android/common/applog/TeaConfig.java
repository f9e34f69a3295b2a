// Stand-in for ByteDance AppLog's TeaConfig: the values TeaAgent.init is given.
package com.ss.android.common.applog;

public class TeaConfig {

    String appName;
    String channel;
    int aid;

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public int getAid() {
        return aid;
    }
}
