package com.tencent.open.a;

/**
 * Stand-in for the QQ SDK's log settings (com.tencent.open.a.c): level mask, folder, file and
 * buffer sizes used by the logger f.
 */
public class c {

    /** Levels written to the file: info, warn, error and assert (see d.a). */
    public static int b = 4 | 8 | 16 | 32;
    /** Entries kept in memory before the writer flushes them. */
    public static int c = 64;
    /** Log folder, under external storage or the app files directory. */
    public static String d = "tencent/openSDK_LOG";
    /** Priority of the writer. */
    public static int e = Thread.NORM_PRIORITY;
    /** External storage is used only with more free bytes than this. */
    public static long f = 8L * 1024 * 1024;
    /** Largest size of one log file in bytes. */
    public static int g = 1024 * 1024;
    /** Number of log files kept. */
    public static int h = 3;
    /** Name of the buffer file. */
    public static String i = ".buffer";
    /** Name of the log file. */
    public static String m = "openSDK_LOG";
    /** Extension of the log file. */
    public static String n = ".log";
}
