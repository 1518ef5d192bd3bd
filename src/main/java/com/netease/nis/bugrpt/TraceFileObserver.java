package com.netease.nis.bugrpt;

import android.os.FileObserver;

final class TraceFileObserver extends FileObserver
{
  final AnrMonitor reporter;

  TraceFileObserver(AnrMonitor paramAnrMonitor, String paramString)
  {
    super(paramString, 8);
    this.reporter = paramAnrMonitor;
  }

  @Override
  public final void onEvent(int paramInt, String paramString)
  {
    if (paramString == null)
      return;
    String str = "/data/anr/" + paramString;
    if (!str.contains("trace"))
      return;
    this.reporter.handleTraceFile(str);
  }
}
