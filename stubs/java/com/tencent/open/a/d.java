package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

/**
 * Stand-in for the QQ SDK's log helpers (com.tencent.open.a.d): the level check and the external
 * storage info.
 */
public class d {

    /** Level check. */
    public static class a {

        /** True when every bit of level is in the mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    /** External storage. */
    public static class b {

        /** The external storage info, or null when it is not mounted. */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return new c(statFs.getAvailableBytes());
        }
    }

    /** Storage info. */
    public static class c {

        private final long availableBytes;

        public c(long availableBytes) {
            this.availableBytes = availableBytes;
        }

        /** Free bytes. */
        public long c() {
            return availableBytes;
        }
    }
}
