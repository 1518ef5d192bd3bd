/*
 * Detects not-responding events for the current process and turns them into crash reports.
 * startWatching registers a TraceFileObserver on /data/anr/, which hands trace files closed after
 * writing to handleTraceFile. That method parses the first process dump (pid, time, command line,
 * thread stacks) and drops traces within ten seconds of the last handled one. It then polls
 * ActivityManager for a not-responding process and reports only when that pid is this process,
 * passing CrashHandler a CrashReport that pairs the live main-thread stack with the trace's
 * threads.
 */
package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnrMonitor
{
  private static final long MIN_REPORT_INTERVAL = 10000L;
  public Context context;
  public FileObserver observer;
  /**
   * Time in ms of the last trace that passed the throttle; 0 means none yet, so the first trace is
   * never skipped.
   */
  public long lastReportTime = 0L;

  public AnrMonitor(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * If starting the observer throws, the field is reset to null so stopWatching does nothing.
   */
  void startWatching()
  {
    this.observer = new TraceFileObserver(this, "/data/anr/");
    try
    {
      if (this.observer != null)
        this.observer.startWatching();
      return;
    }
    catch (Throwable localThrowable)
    {
      this.observer = null;
    }
  }

  private void stopWatching()
  {
    try
    {
      if (this.observer == null)
        return;
      this.observer.stopWatching();
      this.observer = null;
      return;
    }
    catch (Throwable localThrowable)
    {
    }
  }

  // Polls the processes in error state until one reports an ANR, giving up after about 20 retries.
  private static ActivityManager.ProcessErrorStateInfo findAnrProcess(Context paramContext)
  {
    ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE);
    int tries = 0;
    // Each pass checks, sleeps 500 ms and only then tests the counter, so there are up to 21
    // checks and about 10.5 s of blocking before null; the first NOT_RESPONDING entry is returned
    // whatever its pid.
    while (true)
    {
      List<ActivityManager.ProcessErrorStateInfo> localList = localActivityManager.getProcessesInErrorState();
      if (localList != null)
      {
        for (ActivityManager.ProcessErrorStateInfo localProcessErrorStateInfo : localList)
        {
          if (localProcessErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING)
          {
            new StringBuilder("found anr process:").append(localProcessErrorStateInfo.pid);
            return localProcessErrorStateInfo;
          }
        }
      }
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      if (tries >= 20)
        return null;
      tries++;
    }
  }

  // Takes the text after "Reason: " in the long message, falling back to the short message, cut before any "(".
  private static String getAnrReason(ActivityManager.ProcessErrorStateInfo paramProcessErrorStateInfo)
  {
    String longMsg = paramProcessErrorStateInfo.longMsg;
    String reason = "";
    if (longMsg != null)
    {
      int start = longMsg.indexOf("Reason: ");
      if (start != -1)
      {
        // The text taken starts 8 characters after the marker, which is its length: "Reason: Input
        // dispatching timed out (Waiting)\n" yields "Input dispatching timed out (Waiting)". With
        // no marker, or no newline after it, the short message is used.
        int end = longMsg.indexOf("\n", start + 1);
        if (end != -1)
          reason = longMsg.substring(start + 8, end);
      }
    }
    if (reason == "")
      reason = paramProcessErrorStateInfo.shortMsg;
    // Cutting at the first "(" and trimming turns the example into "Input dispatching timed out";
    // text without "(" is not trimmed.
    int paren = reason.indexOf("(");
    return paren != -1 ? reason.substring(0, paren).trim() : reason;
  }

  // Reads lines up to the next blank line or end of file.
  private static String readStackBlock(BufferedReader paramBufferedReader)
    throws IOException
  {
    StringBuffer localStringBuffer = new StringBuffer();
    while (true)
    {
      String line = paramBufferedReader.readLine();
      // The ending blank line is consumed, so the next read starts after it; each kept line ends
      // with "\n".
      if ((line == null) || (line.trim().length() <= 0))
        return localStringBuffer.toString();
      localStringBuffer.append(line + "\n");
    }
  }

  /**
   * Fills TraceData only on full success; any exception, such as an unparsable number or time,
   * returns false and leaves it untouched.
   */
  private static boolean parseTraceFile(String path, TraceData paramTraceData)
  {
    if (path == null)
      return false;
    File localFile = new File(path);
    if (!localFile.exists())
      return false;
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(localFile));
      Pattern startPattern = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d+:\\d+:\\d+\\s-{5}");
      Pattern endPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
      Pattern cmdLinePattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");
      Pattern threadPattern = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      Object[] start = readUntilMatch(localBufferedReader, startPattern);
      if (start == null)
        return false;
      // "----- pid 1234 at <date> <time> -----" splits into seven tokens: index 2 is the pid, and
      // 4 and 5 are the date and time, parsed in the default time zone.
      String[] startFields = start[1].toString().split("\\s");
      long pid = Long.parseLong(startFields[2]);
      long time = localSimpleDateFormat.parse(startFields[4] + " " + startFields[5]).getTime();
      Object[] cmdLine = readUntilMatch(localBufferedReader, cmdLinePattern);
      if (cmdLine == null)
        return false;
      Matcher cmdLineMatcher = cmdLinePattern.matcher(cmdLine[1].toString());
      cmdLineMatcher.find();
      String processName = cmdLineMatcher.group(1);
      JSONArray localJSONArray = new JSONArray();
      while (true)
      {
        // Unmatched lines are skipped; the loop stops at the "----- end <pid> -----" marker or at
        // end of file, so only the first process dump is read.
        Object[] match = readUntilMatch(localBufferedReader, threadPattern, endPattern);
        if ((match == null) || (match[0] != threadPattern))
          break;
        String header = match[1].toString();
        // For "\"main\" prio=5 tid=1 Native" the greedy quote match yields the name main, and the
        // tid match yields 1.
        Matcher nameMatcher = Pattern.compile("\".*\"").matcher(header);
        nameMatcher.find();
        String quotedName = nameMatcher.group();
        String threadName = quotedName.substring(1, quotedName.length() - 1);
        Matcher tidMatcher = Pattern.compile("tid=\\d+").matcher(header);
        tidMatcher.find();
        String tidStr = tidMatcher.group();
        int tid = Integer.parseInt(tidStr.substring(tidStr.indexOf("=") + 1));
        String backtrace = readStackBlock(localBufferedReader);
        JSONObject thread = new JSONObject();
        thread.put("id", tid);
        thread.put("name", threadName);
        thread.put("stack", backtrace);
        localJSONArray.put(thread);
      }
      paramTraceData.time = time;
      paramTraceData.pid = pid;
      paramTraceData.cmdLine = processName;
      paramTraceData.threads = localJSONArray;
      return true;
    }
    catch (Exception localException)
    {
      return false;
    }
    finally
    {
      if (localBufferedReader != null)
      {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
    }
  }

  /**
   * Consumes lines until one fully matches a pattern, tried in argument order, and returns
   * {pattern, line}; returns null at end of file.
   */
  private static Object[] readUntilMatch(BufferedReader paramBufferedReader, Pattern... paramArrayOfPattern)
    throws IOException
  {
    while (true)
    {
      String line = paramBufferedReader.readLine();
      if (line == null)
        return null;
      for (Pattern pattern : paramArrayOfPattern)
      {
        Matcher localMatcher = pattern.matcher(line);
        if (localMatcher.matches())
          return new Object[] { pattern, line };
      }
    }
  }

  protected final void handleTraceFile(String path)
  {
    TraceData localTraceData = new TraceData(this);
    if (!parseTraceFile(path, localTraceData))
      return;
    long time = localTraceData.time;
    if (time == 0L)
      time = System.currentTimeMillis();
    // skip traces that arrive too soon after the last handled one
    if ((this.lastReportTime != 0L) && (Math.abs(this.lastReportTime - time) < MIN_REPORT_INTERVAL))
      return;
    // With lastReportTime 100000, a trace at 105000 is skipped (gap 5000) and one at 111000 is
    // handled; the gap is absolute. Because the time is stored before the process check, a trace
    // that yields no report still opens a new window.
    this.lastReportTime = time;
    ActivityManager.ProcessErrorStateInfo localProcessErrorStateInfo = findAnrProcess(this.context);
    if ((localProcessErrorStateInfo == null) || (localProcessErrorStateInfo.pid != android.os.Process.myPid()))
      return;
    new StringBuilder("").append(localProcessErrorStateInfo.pid).append("\nshortMsg:").append(localProcessErrorStateInfo.shortMsg).append("\nlongMsg:").append(localProcessErrorStateInfo.longMsg).append("\nprocessName:").append(localProcessErrorStateInfo.processName);
    try
    {
      // These are live stacks of this process at handling time; the parsed trace threads go
      // separately into setThreadStack.
      JSONArray localJSONArray = LogAndStackCollector.getThreadStacks();
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        JSONObject thread = (JSONObject)localJSONArray.get(i);
        // Only the first thread whose name starts with "main" is reported, with summary
        // "<reason>:<shortMsg>" followed by its stack; if there is none, or on a JSONException,
        // nothing is reported.
        if (thread.getString("name").startsWith("main"))
        {
          String stack = thread.getString("stack");
          String summary = getAnrReason(localProcessErrorStateInfo) + ":" + localProcessErrorStateInfo.shortMsg;
          CrashReport localCrashReport = new CrashReport(summary + "\n" + stack, "");
          localCrashReport.setLongMsg(localProcessErrorStateInfo.longMsg);
          if (localTraceData.threads != null)
            localCrashReport.setThreadStack(localTraceData.threads.toString());
          localCrashReport.setStacks(localJSONArray.toString());
          CrashHandler.getInstance().handleReport(localCrashReport);
          return;
        }
      }
    }
    catch (JSONException localJSONException)
    {
    }
  }
}
