package com.tencent.open.a;

import java.io.File;

/**
 * Stand-in for the QQ SDK's log file config (com.tencent.open.a.b): where and how the writer a
 * stores entries.
 */
public class b {

    protected final File a;
    protected final String b;
    protected final int c;
    protected final int d;
    protected final int e;
    protected final String f;
    protected final long g;
    protected final int h;
    protected final String i;

    /**
     * @param rootFolder    folder of the log files
     * @param fileName      log file name without extension
     * @param maxFileSize   bytes after which the file is started anew
     * @param maxFileCount  number of log files kept
     * @param bufferSize    entries kept in memory before a flush
     * @param bufferName    name of the buffer file
     * @param flushInterval seconds between flushes
     * @param priority      priority of the writer
     * @param fileExt       log file extension
     */
    public b(File rootFolder, String fileName, int maxFileSize, int maxFileCount, int bufferSize,
             String bufferName, long flushInterval, int priority, String fileExt) {
        this.a = rootFolder;
        this.b = fileName;
        this.c = maxFileSize;
        this.d = maxFileCount;
        this.e = bufferSize;
        this.f = bufferName;
        this.g = flushInterval;
        this.h = priority;
        this.i = fileExt;
    }

    /** The log file. */
    public File a() {
        return new File(a, b + i);
    }
}
