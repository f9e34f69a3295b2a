/*
 * Process-wide logger. Static helpers fetch the lazily created singleton and pass a level, tag,
 * message and optional throwable to one instance method. That method always sends the entry to
 * e.a, and also sends it to a file writer when d.a.a accepts the level against c.b. The first
 * entry after each creation is preceded by a package-name header at level 32. b() closes the
 * writer and drops the singleton.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f
{
  public static volatile f a_4;
  private static volatile boolean headerPending;
  /**
   * Built during class initialization, so c() picks the log directory once for the life of the
   * process.
   */
  protected static final b config = new b(c(), c.m, c.g, c.h, c.c, c.i, 10, c.e, c.n);
  protected a writer = new a(config);
  
  public static f a()
  {
    if (a_4 == null) {
      synchronized (f.class)
      {
        if (a_4 == null)
        {
          a_4 = new f();
          // Set inside the lock together with the new instance, so every fresh singleton,
          // including one made after b(), writes the header again.
          headerPending = true;
        }
      }
    }
    return a_4;
  }
  
  private f() {}
  
  protected void a(int level, String tag, String message, Throwable throwable)
  {
    // The first entry written after creation records the package name and SDK version
    if (headerPending)
    {
      String str = Global.getPackageName();
      if (!TextUtils.isEmpty(str))
      {
        str = str + " SDK_VERSION:2.0.3.game";
        // With no writer, returning here drops both the header and this entry, and headerPending
        // stays true.
        if (this.writer == null) {
          return;
        }
        e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        this.writer.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        headerPending = false;
      }
    }
    e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
    // e.a receives every entry; the writer only gets those whose level d.a.a accepts for c.b.
    if (d.a.a(c.b, level))
    {
      if (this.writer == null) {
        return;
      }
      this.writer.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, throwable);
    }
  }
  
  public static final void a(String tag, String message)
  {
    a().a(1, tag, message, null);
  }
  
  public static final void b(String tag, String message)
  {
    a().a(2, tag, message, null);
  }
  
  public static final void a(String tag, String message, Throwable throwable)
  {
    a().a(2, tag, message, throwable);
  }
  
  public static final void c(String tag, String message)
  {
    a().a(4, tag, message, null);
  }
  
  public static final void d(String tag, String message)
  {
    a().a(8, tag, message, null);
  }
  
  public static final void e(String tag, String message)
  {
    a().a(16, tag, message, null);
  }
  
  public static final void b(String tag, String message, Throwable throwable)
  {
    a().a(16, tag, message, throwable);
  }
  
  public static void b()
  {
    synchronized (f.class)
    {
      // a() creates an instance if none exists, so there is always one to close before the
      // reference is cleared.
      a().d();
      if (a_4 != null) {
        a_4 = null;
      }
      return;
    }
  }
  
  protected static File c()
  {
    String str = c.d;
    int i = 0;
    try
    {
      // Use external storage only when it reports more than the configured threshold
      d.c storageInfo = d.b.b();
      // If the size query throws, i stays 0 and the log goes under the app files directory.
      if ((storageInfo != null) && (storageInfo.c() > c.f)) {
        i = 1;
      }
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
    if (i != 0) {
      return new File(Environment.getExternalStorageDirectory(), str);
    }
    return new File(Global.getFilesDir(), str);
  }
  
  protected void d()
  {
    if (this.writer != null)
    {
      this.writer.a();
      this.writer.b();
      this.writer = null;
    }
  }
}
