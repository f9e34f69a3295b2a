package com.tencent.stat;

/**
 * Stand-in for the QQ SDK's StatSpecifyReportedInfo: per-report values overriding StatConfig.
 */
public class StatSpecifyReportedInfo {

    private String appKey;
    private String installChannel;
    private String version;
    private boolean important;

    public String getAppKey() {
        return appKey;
    }

    public String getInstallChannel() {
        return installChannel;
    }

    public String getVersion() {
        return version;
    }

    public boolean isImportant() {
        return important;
    }
}
