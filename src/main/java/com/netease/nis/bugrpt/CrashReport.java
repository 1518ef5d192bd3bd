/*
 * Holds one report: summary and extra are set at construction, and the long message, trace thread
 * stacks and stack JSON are set later by callers such as AnrMonitor. getStacks falls back to
 * collecting stacks when none were set.
 */
package com.netease.nis.bugrpt;

import android.content.Context;

public final class CrashReport
{
  private String summary = "";
  private String extra = "";
  private String longMsg = "";
  private String threadStack = "";
  private String stacks = "";

  public CrashReport(String summary, String extra)
  {
    this.summary = summary;
    this.extra = extra;
    this.longMsg = "";
    this.threadStack = "";
    this.stacks = "";
  }

  private static String getLogcat(Context paramContext)
  {
    return LogAndStackCollector.getLogcat(paramContext);
  }

  public final String getSummary()
  {
    return this.summary;
  }

  public final void setLongMsg(String paramString)
  {
    this.longMsg = paramString;
  }

  public final String getExtra()
  {
    return this.extra;
  }

  public final void setThreadStack(String paramString)
  {
    this.threadStack = paramString;
  }

  public final String getLongMsg()
  {
    return this.longMsg;
  }

  public final void setStacks(String paramString)
  {
    this.stacks = paramString;
  }

  public final String getThreadStack()
  {
    return this.threadStack;
  }

  public final String getStacks()
  {
    // While stacks holds its initial empty value, stacks are collected at call time, so they
    // reflect the threads at that moment, not when the report was built.
    if (this.stacks != "")
      return this.stacks;
    return LogAndStackCollector.getThreadStacks().toString();
  }
}
