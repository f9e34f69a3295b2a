/*
 * Base of a reported statistics event. The constructor captures the app key, channel, version,
 * user id, a sequence number, a timestamp in seconds and the device identifier, and non-empty
 * values in a StatSpecifyReportedInfo override the configured ones. b(JSONObject) writes these
 * shared fields under short keys and then calls the subclass's a(JSONObject) for its own fields.
 * g() serializes the whole event to a string.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.mid.util.Util;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.au;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e
{
  /**
   * Shared by all events: once a valid identifier is cached, later constructors reuse it without
   * reading local storage.
   */
  protected static String j = null;
  protected String b = null;
  protected int index;
  protected String i = null;
  protected Context l = null;
  protected String g = null;
  protected String h = null;
  protected boolean important = false;
  protected com.tencent.stat.common.a e = null;
  protected int d;
  protected long c;
  private StatSpecifyReportedInfo a = null;
  
  e(Context context, int sequence, StatSpecifyReportedInfo reportedInfo)
  {
    this.l = context;
    // timestamp in seconds
    this.c = (System.currentTimeMillis() / 1000L);
    this.d = sequence;
    this.h = StatConfig.getInstallChannel(context);
    this.i = com.tencent.stat.common.k.j(context);
    this.b = StatConfig.getAppKey(this.l);
    // Non-empty values from the reported info override the configured ones
    if (reportedInfo != null)
    {
      this.a = reportedInfo;
      if (com.tencent.stat.common.k.c(reportedInfo.getAppKey())) {
        this.b = reportedInfo.getAppKey();
      }
      if (com.tencent.stat.common.k.c(reportedInfo.getInstallChannel())) {
        this.h = reportedInfo.getInstallChannel();
      }
      if (com.tencent.stat.common.k.c(reportedInfo.getVersion())) {
        this.i = reportedInfo.getVersion();
      }
      this.important = reportedInfo.isImportant();
    }
    this.g = StatConfig.getCustomUserId(this.l);
    this.e = au.a(context).b(context);
    // Network-detector events store the negated type code as their index, so they never draw a
    // value from k.s.
    if (a() != f.NETWORK_DETECTOR) {
      this.index = com.tencent.stat.common.k.s(context).intValue();
    } else {
      this.index = (-f.NETWORK_DETECTOR.a());
    }
    if (!Util.isMidValid(j))
    {
      j = StatConfig.getLocalMidOnly(context);
      // If the stored value fails k.c, "0" is cached; at the next construction Util.isMidValid
      // decides whether to reload it.
      if (!com.tencent.stat.common.k.c(j)) {
        j = "0";
      }
    }
  }
  
  public abstract boolean a(JSONObject json)
    throws JSONException;
  
  public abstract f a();
  
  // Writes the common event fields, then the fields of the concrete event
  public boolean b(JSONObject json)
  {
    try
    {
      q.a(json, "ky", this.b);
      json.put("et", a().a());
      if (this.e != null)
      {
        json.put("ui", this.e.b());
        q.a(json, "mc", this.e.c());
        int userType = this.e.d();
        json.put("ut", userType);
        // ia is added only for user type 0 when k.w returns 1; every other combination leaves it
        // out.
        if ((userType == 0) && (com.tencent.stat.common.k.w(this.l) == 1)) {
          json.put("ia", 1);
        }
      }
      q.a(json, "cui", this.g);
      // Session-environment events omit the app version and channel.
      if (a() != f.SESSION_ENV)
      {
        q.a(json, "av", this.i);
        q.a(json, "ch", this.h);
      }
      if (this.important) {
        json.put("impt", 1);
      }
      q.a(json, "mid", j);
      json.put("idx", this.index);
      json.put("si", this.d);
      json.put("ts", this.c);
      json.put("dts", com.tencent.stat.common.k.a(this.l, false));
      // Any exception while filling fields, including one thrown by the subclass, makes this
      // return false and leaves the object partly filled.
      return a(json);
    }
    catch (Throwable throwable) {}
    return false;
  }
  
  public long c()
  {
    return this.c;
  }
  
  public StatSpecifyReportedInfo d()
  {
    return this.a;
  }
  
  public Context e()
  {
    return this.l;
  }
  
  public boolean f()
  {
    return this.important;
  }
  
  public String g()
  {
    try
    {
      JSONObject json = new JSONObject();
      // The result of b is ignored, so a failed fill still returns whatever fields were written;
      // the empty string appears only if the code here throws.
      b(json);
      return json.toString();
    }
    catch (Throwable throwable) {}
    return "";
  }
}
