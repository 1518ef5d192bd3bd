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
  public long lastReportTime = 0L;

  public AnrMonitor(Context paramContext)
  {
    this.context = paramContext;
  }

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
    ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService("activity");
    int i = 0;
    while (true)
    {
      List<ActivityManager.ProcessErrorStateInfo> localList = localActivityManager.getProcessesInErrorState();
      if (localList != null)
      {
        for (ActivityManager.ProcessErrorStateInfo localProcessErrorStateInfo : localList)
        {
          if (localProcessErrorStateInfo.condition == 2)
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
      int j = i + 1;
      if (i >= 20L)
        return null;
      i = j;
    }
  }

  // Takes the text after "Reason: " in the long message, falling back to the short message, cut before any "(".
  private static String getAnrReason(ActivityManager.ProcessErrorStateInfo paramProcessErrorStateInfo)
  {
    String str2 = paramProcessErrorStateInfo.longMsg;
    String str3 = "";
    if (str2 != null)
    {
      int k = str2.indexOf("Reason: ");
      if (k != -1)
      {
        int m = str2.indexOf("\n", k + 1);
        if (m != -1)
          str3 = str2.substring(k + 8, m);
      }
    }
    if (str3 == "")
      str3 = paramProcessErrorStateInfo.shortMsg;
    int n = str3.indexOf("(");
    return n != -1 ? str3.substring(0, n).trim() : str3;
  }

  // Reads lines up to the next blank line or end of file.
  private static String readStackBlock(BufferedReader paramBufferedReader)
    throws IOException
  {
    StringBuffer localStringBuffer = new StringBuffer();
    while (true)
    {
      String line = paramBufferedReader.readLine();
      if ((line == null) || (line.trim().length() <= 0))
        return localStringBuffer.toString();
      localStringBuffer.append(line + "\n");
    }
  }

  private static boolean parseTraceFile(String paramString, TraceData paramTraceData)
  {
    if (paramString == null)
      return false;
    File localFile = new File(paramString);
    if (!localFile.exists())
      return false;
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(localFile));
      Pattern localPattern1 = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d+:\\d+:\\d+\\s-{5}");
      Pattern localPattern2 = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
      Pattern localPattern3 = Pattern.compile("Cmd\\sline:\\s(\\S+)");
      Pattern localPattern4 = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      Object[] arrayOfObject2 = readUntilMatch(localBufferedReader, new Pattern[] { localPattern1 });
      if (arrayOfObject2 == null)
        return false;
      String[] arrayOfString = arrayOfObject2[1].toString().split("\\s");
      long l1 = Long.parseLong(arrayOfString[2]);
      long l2 = localSimpleDateFormat.parse(arrayOfString[4] + " " + arrayOfString[5]).getTime();
      Object[] arrayOfObject3 = readUntilMatch(localBufferedReader, new Pattern[] { localPattern3 });
      if (arrayOfObject3 == null)
        return false;
      Matcher localMatcher7 = localPattern3.matcher(arrayOfObject3[1].toString());
      localMatcher7.find();
      String str = localMatcher7.group(1);
      JSONArray localJSONArray = new JSONArray();
      while (true)
      {
        Object[] arrayOfObject4 = readUntilMatch(localBufferedReader, new Pattern[] { localPattern4, localPattern2 });
        if ((arrayOfObject4 == null) || (arrayOfObject4[0] != localPattern4))
          break;
        String tid = arrayOfObject4[1].toString();
        Matcher localMatcher2 = Pattern.compile("\".*\"").matcher(tid);
        localMatcher2.find();
        String name = localMatcher2.group();
        String threadName = name.substring(1, -1 + name.length());
        Matcher localMatcher3 = Pattern.compile("tid=\\d+").matcher(tid);
        localMatcher3.find();
        String tidStr = localMatcher3.group();
        int k = Integer.parseInt(tidStr.substring(1 + tidStr.indexOf("=")));
        String backtrace = readStackBlock(localBufferedReader);
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put("id", k);
        localJSONObject2.put("name", threadName);
        localJSONObject2.put("stack", backtrace);
        localJSONArray.put(localJSONObject2);
      }
      paramTraceData.time = l2;
      paramTraceData.pid = l1;
      paramTraceData.cmdLine = str;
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

  private static Object[] readUntilMatch(BufferedReader paramBufferedReader, Pattern... paramArrayOfPattern)
    throws IOException
  {
    while (true)
    {
      String line = paramBufferedReader.readLine();
      if (line == null)
        return null;
      for (Pattern localPattern1 : paramArrayOfPattern)
      {
        Matcher localMatcher = localPattern1.matcher(line);
        if (localMatcher.matches())
          return new Object[] { localPattern1, line };
      }
    }
  }

  protected final void handleTraceFile(String paramString)
  {
    TraceData localTraceData = new TraceData(this);
    if (!parseTraceFile(paramString, localTraceData))
      return;
    long l = localTraceData.time;
    if (l == 0L)
      l = System.currentTimeMillis();
    // skip traces that arrive too soon after the last handled one
    if ((this.lastReportTime != 0L) && (Math.abs(this.lastReportTime - l) < MIN_REPORT_INTERVAL))
      return;
    this.lastReportTime = l;
    ActivityManager.ProcessErrorStateInfo localProcessErrorStateInfo = findAnrProcess(this.context);
    if ((localProcessErrorStateInfo == null) || (localProcessErrorStateInfo.pid != android.os.Process.myPid()))
      return;
    new StringBuilder("").append(localProcessErrorStateInfo.pid).append("\nshortMsg:").append(localProcessErrorStateInfo.shortMsg).append("\nlongMsg:").append(localProcessErrorStateInfo.longMsg).append("\nprocessName:").append(localProcessErrorStateInfo.processName);
    try
    {
      JSONArray localJSONArray = LogAndStackCollector.getThreadStacks();
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        JSONObject localJSONObject2 = (JSONObject)localJSONArray.get(i);
        if (localJSONObject2.getString("name").startsWith("main"))
        {
          String stack = localJSONObject2.getString("stack");
          String str4 = getAnrReason(localProcessErrorStateInfo) + ":" + localProcessErrorStateInfo.shortMsg;
          CrashReport localCrashReport = new CrashReport(str4 + "\n" + stack, "");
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
