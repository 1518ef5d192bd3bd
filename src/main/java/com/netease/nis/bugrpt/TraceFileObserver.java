/*
 * Forwards each close-after-write event in /data/anr/ whose file name contains "trace" to
 * AnrMonitor.handleTraceFile, running it on the observer's event thread; null names are ignored.
 */
package com.netease.nis.bugrpt;

import android.os.FileObserver;

final class TraceFileObserver extends FileObserver
{
  final AnrMonitor reporter;

  TraceFileObserver(AnrMonitor paramAnrMonitor, String path)
  {
    super(path, FileObserver.CLOSE_WRITE);
    this.reporter = paramAnrMonitor;
  }

  @Override
  public final void onEvent(int event, String name)
  {
    if (name == null)
      return;
    String path = "/data/anr/" + name;
    if (!path.contains("trace"))
      return;
    this.reporter.handleTraceFile(path);
  }
}
