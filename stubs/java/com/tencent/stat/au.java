package com.tencent.stat;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the QQ SDK's statistics store (com.tencent.stat.au): gives the user info events
 * carry.
 */
public class au {

    private static au instance;

    private com.tencent.stat.common.a user;

    private au() {
    }

    public static synchronized au a(Context context) {
        if (instance == null) {
            instance = new au();
        }
        return instance;
    }

    /** The user info: the Android id as user id, no mac, user type 0. */
    public synchronized com.tencent.stat.common.a b(Context context) {
        if (user == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            user = new com.tencent.stat.common.a(androidId, null, 0);
        }
        return user;
    }
}
