package com.tencent.open.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the QQ SDK's log file writer (com.tencent.open.a.a): keeps entries in memory and
 * appends them to the config's file when the buffer is full or on a().
 */
public class a {

    private final b config;
    private final StringBuilder buffer = new StringBuilder();
    private int count;

    public a(b config) {
        this.config = config;
    }

    /** Adds one entry; a full buffer is written out. */
    public synchronized void b(int level, Thread thread, long time, String tag, String message, Throwable throwable) {
        buffer.append(a(level, thread, time, tag, message, throwable));
        count++;
        if (count >= config.e) {
            a();
        }
    }

    /** Writes the buffered entries to the log file, starting it anew once over its size limit. */
    public synchronized void a() {
        if (count == 0) {
            return;
        }
        File file = config.a();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean append = file.length() < config.c;
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.setLength(0);
        count = 0;
    }

    /** Drops what is still buffered. */
    public synchronized void b() {
        buffer.setLength(0);
        count = 0;
    }

    /** One line: time, level, thread, tag, message and the stack trace if any. */
    static String a(int level, Thread thread, long time, String tag, String message, Throwable throwable) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yy.MM.dd.HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(level)
                .append(" [").append(thread == null ? "" : thread.getName()).append("] ")
                .append(tag).append(": ").append(message).append('\n');
        if (throwable != null) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
