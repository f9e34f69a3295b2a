package com.tencent.stat.common;

/**
 * Stand-in for the QQ SDK's statistics user info (com.tencent.stat.common.a): user id, mac and
 * user type.
 */
public class a {

    private final String userId;
    private final String mac;
    private final int userType;

    public a(String userId, String mac, int userType) {
        this.userId = userId;
        this.mac = mac;
        this.userType = userType;
    }

    public String b() {
        return userId;
    }

    public String c() {
        return mac;
    }

    public int d() {
        return userType;
    }
}
