/*
 * Gathers device facts for reports. Static helpers read Build fields, system services, StatFs and
 * /proc files, and turn failures into null, "", "unknown", " " or negative sizes instead of
 * throwing. Instance getters cache the device id, Android id, MAC address, OS version and model in
 * fields once read, treating "" (and, for the ids, null) as not yet read. getDeviceHash combines
 * those values into one SHA-1 hex string, which is itself cached.
 */
package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import org.json.JSONObject;

public final class DeviceInfo
{
  public static final String EMPTY = "";
  /**
   * Each cache starts as ""; a null read for deviceId, androidId or macAddress is stored but
   * retried on the next call.
   */
  private String deviceId = "";
  private String osVersion = "";
  private String androidId = "";
  private String macAddress = "";
  private String model = "";
  private String deviceHash = "";

  /**
   * Converts bytes to MiB with two decimals, e.g. 1572864 gives "1.50", with the decimal separator
   * of the default locale. Negative sizes, the -1 and -2 sentinels from the size helpers, give
   * null.
   */
  private static String formatSize(long bytes)
  {
    if (bytes < 0L)
      return null;
    return new DecimalFormat("#0.00").format(1.0D * bytes / 1048576.0D);
  }

  /**
   * Joins the elements of a String[] with commas, none after the last: {"a","b","c"} gives
   * "a,b,c". A null or non-String[] argument fails before anything is appended and yields "".
   */
  public static String joinArray(Object paramObject)
  {
    int i = 0;
    String str = "";
    try
    {
      String[] arrayOfString = (String[])paramObject;
      int j = arrayOfString.length;
      for (int k = 0; k < j; k++)
      {
        String str2 = arrayOfString[k];
        i++;
        str = str + str2;
        if (i != arrayOfString.length)
          str = str + ",";
      }
    }
    catch (Exception localException)
    {
      return str;
    }
    return str;
  }

  /**
   * "SHA" selects SHA-1. The digest is read as a non-negative BigInteger, so leading zero nibbles
   * are dropped and the hex can be shorter than 40 characters; on any failure the input itself is
   * returned.
   */
  private static String sha1Hex(String text)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("SHA");
      byte[] arrayOfByte = text.getBytes("UTF-8");
      return new BigInteger(1, localMessageDigest.digest(arrayOfByte)).toString(16);
    }
    catch (Exception localException)
    {
    }
    return text;
  }

  private static void destroyProcess(Process paramProcess)
  {
    // exitValue throws IllegalThreadStateException only while the process is still running, so
    // destroy is called just then.
    if (paramProcess != null)
    {
      try
      {
        paramProcess.exitValue();
      }
      catch (IllegalThreadStateException localIllegalThreadStateException)
      {
        paramProcess.destroy();
      }
    }
  }

  private static boolean isSuExecutable(String paramString)
  {
    Process process = null;
    try
    {
      // Index 3 of the "ls -l" mode string is the owner execute slot: "-rwsr-xr-x" gives 's' and
      // "-rwxr-xr-x" gives 'x', both true. Empty or short output, or an IOException, gives false,
      // and the process is destroyed in every case.
      String str = "ls -l " + paramString;
      process = Runtime.getRuntime().exec(str);
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = localBufferedReader.readLine();
      if ((line == null) || (line.length() < 4))
        return false;
      char c = line.charAt(3);
      return (c == 's') || (c == 'x');
    }
    catch (IOException localIOException)
    {
      return false;
    }
    finally
    {
      if (process != null)
        destroyProcess(process);
    }
  }

  public static String getManufacturer()
  {
    try
    {
      String str = Build.MANUFACTURER;
      return str;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  public static String readAndroidId(Context paramContext)
  {
    try
    {
      // Reads the Android id on every call without touching the instance cache; failures give
      // null.
      String str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      return str;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  // Samples /proc/stat twice, one second apart, and returns the busy share of CPU time.
  public static String getCpuUsage()
  {
    String usage = " ";
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader("/proc/stat"));
      // The aggregate "cpu" line has two spaces after the label, so splitting on one space leaves
      // an empty token at index 1 and the counters start at index 2; the total sums seven
      // counters.
      String[] first = localBufferedReader.readLine().split(" ");
      int user1 = Integer.parseInt(first[2]);
      int nice1 = Integer.parseInt(first[3]);
      int system1 = Integer.parseInt(first[4]);
      int idle1 = Integer.parseInt(first[5]);
      int iowait1 = Integer.parseInt(first[6]);
      int irq1 = Integer.parseInt(first[7]);
      int softirq1 = Integer.parseInt(first[8]);
      int total1 = user1 + nice1 + system1 + idle1 + iowait1 + irq1 + softirq1;
      // The reader is closed before the one-second sleep and the file reopened, so the second read
      // gets fresh counters; the call blocks its thread for that second.
      localBufferedReader.close();
      Thread.sleep(1000L);
      localBufferedReader = new BufferedReader(new FileReader("/proc/stat"));
      String[] second = localBufferedReader.readLine().split(" ");
      int user2 = Integer.parseInt(second[2]);
      int nice2 = Integer.parseInt(second[3]);
      int system2 = Integer.parseInt(second[4]);
      int idle2 = Integer.parseInt(second[5]);
      int iowait2 = Integer.parseInt(second[6]);
      int irq2 = Integer.parseInt(second[7]);
      int softirq2 = Integer.parseInt(second[8]);
      int total2 = user2 + nice2 + system2 + idle2 + iowait2 + irq2 + softirq2;
      localBufferedReader.close();
      // The busy share is (Δtotal − Δidle) / Δtotal: with Δtotal 400 and Δidle 300 it is 0.25,
      // formatted as "25.00%". Any parse or I/O failure leaves the " " default.
      float busy = (float)(total2 - total1 - (idle2 - idle1)) / (total2 - total1);
      usage = new DecimalFormat("0.00").format(busy * 100.0F) + "%";
    }
    catch (Exception localException)
    {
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
        }
      }
    }
    return usage;
  }

  public static String getNetworkType(Context paramContext)
  {
    // "unknown" covers other network types, a missing TelephonyManager and any exception, while no
    // active network returns null. Mobile subtypes map to names, several listed ones to "", and
    // unlisted ones to "MOBILE(n)" with the raw number.
    String str = "unknown";
    try
    {
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
      NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
      if (localNetworkInfo == null)
        return null;
      if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
      {
        str = "WIFI";
      }
      else if (localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
      {
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
        if (localTelephonyManager != null)
        {
          int networkType = localTelephonyManager.getNetworkType();
          switch (networkType)
          {
          default:
            str = "MOBILE(" + networkType + ")";
            break;
          case TelephonyManager.NETWORK_TYPE_EDGE:
            str = "EDGE";
            break;
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
            str = "UMTS";
            break;
          case TelephonyManager.NETWORK_TYPE_HSDPA:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_CDMA:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_GPRS:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_1xRTT:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_HSPAP:
            str = "HSPA+";
            break;
          case TelephonyManager.NETWORK_TYPE_HSPA:
            str = "HSPA";
            break;
          case TelephonyManager.NETWORK_TYPE_HSUPA:
            str = "HSUPA";
            break;
          case TelephonyManager.NETWORK_TYPE_IDEN:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_LTE:
            str = "LTE";
            break;
          case TelephonyManager.NETWORK_TYPE_EHRPD:
            str = "";
            break;
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
            str = "";
          }
        }
      }
    }
    catch (Exception localException)
    {
    }
    return str;
  }

  public static boolean isRooted()
  {
    // Rooted means a su binary exists at either path and its ls mode shows owner execute or
    // setuid.
    if ((new File("/system/bin/su").exists()) && (isSuExecutable("/system/bin/su")))
      return true;
    return (new File("/system/xbin/su").exists()) && (isSuExecutable("/system/xbin/su"));
  }

  private static String getFingerprint()
  {
    try
    {
      String str = Build.FINGERPRINT;
      return str;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  public static String getOperator(Context paramContext)
  {
    try
    {
      // The listed prefixes of the subscriber id map to the returned strings; any other id, a null
      // id or a failure returns "unknown".
      String str = ((TelephonyManager)paramContext.getSystemService("phone")).getSubscriberId();
      if ((str.startsWith("46000")) || (str.startsWith("46002")))
        return "";
      if (str.startsWith("46001"))
        return "";
      if (str.startsWith("46003"))
        return "";
    }
    catch (Exception localException)
    {
    }
    return "unknown";
  }

  private static boolean isSdCardMounted()
  {
    try
    {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      boolean bool = Environment.getExternalStorageState().equals("mounted");
      return bool;
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  private static long getSdCardTotalSize()
  {
    // -1 means not mounted and -2 means a failure; formatSize turns both into null.
    if (!isSdCardMounted())
      return -1L;
    try
    {
      StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      // Casting before multiplying keeps the product in long: 4,000,000 blocks of 4096 bytes is
      // 16,384,000,000, which is too big for int.
      long l = (long)localStatFs.getBlockCount() * localStatFs.getBlockSize();
      return l;
    }
    catch (Exception localException)
    {
    }
    return -2L;
  }

  public static JSONObject getStorageInfo(Context paramContext)
  {
    // Each value is a MiB string. A null from formatSize makes put drop that key, so failed sizes
    // are absent rather than null.
    JSONObject localJSONObject = new JSONObject();
    try
    {
      long sdCardTotal = getSdCardTotalSize();
      long sdCardAvailable = getSdCardAvailableSize();
      long internalTotal = getInternalTotalSize();
      long internalAvailable = getInternalAvailableSize();
      long ramTotal = getRamTotalSize();
      long ramAvailable = getRamAvailableSize(paramContext);
      localJSONObject.put("SDCard_TotalSize", formatSize(sdCardTotal));
      localJSONObject.put("SDCard_AvailSize", formatSize(sdCardAvailable));
      localJSONObject.put("InnerStorage_TotalSize", formatSize(internalTotal));
      localJSONObject.put("InnerStorage_AvailSize", formatSize(internalAvailable));
      localJSONObject.put("RAM_TotalSize", formatSize(ramTotal));
      localJSONObject.put("RAM_AvailSize", formatSize(ramAvailable));
      return localJSONObject;
    }
    catch (Exception localException)
    {
    }
    return localJSONObject;
  }

  private static long getSdCardAvailableSize()
  {
    // Counts available blocks only, with -1 and -2 meaning the same as for the total size.
    if (!isSdCardMounted())
      return -1L;
    try
    {
      StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long l = (long)localStatFs.getAvailableBlocks() * localStatFs.getBlockSize();
      return l;
    }
    catch (Exception localException)
    {
    }
    return -2L;
  }

  private static boolean isTablet(Context paramContext)
  {
    // Masked screen-size bits at or above LARGE count as a tablet; getDeviceType applies the same
    // test.
    return (Configuration.SCREENLAYOUT_SIZE_MASK & paramContext.getResources().getConfiguration().screenLayout) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  private static long getInternalTotalSize()
  {
    try
    {
      // Measures the partition holding the data directory; returns -2 on failure.
      StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
      long l = (long)localStatFs.getBlockCount() * localStatFs.getBlockSize();
      return l;
    }
    catch (Exception localException)
    {
    }
    return -2L;
  }

  private static String getDeviceType(Context paramContext)
  {
    return (Configuration.SCREENLAYOUT_SIZE_MASK & paramContext.getResources().getConfiguration().screenLayout) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "phone";
  }

  private static long getInternalAvailableSize()
  {
    try
    {
      StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
      long l = (long)localStatFs.getAvailableBlocks() * localStatFs.getBlockSize();
      return l;
    }
    catch (Exception localException)
    {
    }
    return -2L;
  }

  private static long getRamAvailableSize(Context paramContext)
  {
    try
    {
      ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService("activity");
      ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
      localActivityManager.getMemoryInfo(localMemoryInfo);
      // availMem is in bytes, so it shares formatSize's scale with the other sizes.
      long l = localMemoryInfo.availMem;
      return l;
    }
    catch (Exception localException)
    {
    }
    return -2L;
  }

  private static long getRamTotalSize()
  {
    FileReader localFileReader1 = null;
    BufferedReader localBufferedReader = null;
    try
    {
      localFileReader1 = new FileReader("/proc/meminfo");
      localBufferedReader = new BufferedReader(localFileReader1, 8192);
      // The first line of /proc/meminfo, e.g. "MemTotal:  2048000 kB", splits on whitespace so
      // that index 1 is kilobytes; times 1024 gives 2097152000 bytes. Any failure gives -2.
      long l = 1024L * Long.parseLong(localBufferedReader.readLine().split("\\s+")[1]);
      return l;
    }
    catch (Exception localException)
    {
      return -2L;
    }
    finally
    {
      if (localBufferedReader != null)
      {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
        }
      }
      if (localFileReader1 != null)
      {
        try
        {
          localFileReader1.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  public final String getOsVersion()
  {
    // The value is cached once non-empty; on failure the cached or initial value is returned.
    if (this.osVersion.compareTo("") != 0)
      return this.osVersion;
    try
    {
      this.osVersion = Build.VERSION.RELEASE;
      return this.osVersion;
    }
    catch (Exception localException)
    {
    }
    return this.osVersion;
  }

  public final String getDeviceId2(Context paramContext)
  {
    if ((this.deviceId != null) && (this.deviceId.compareTo("") != 0))
      return this.deviceId;
    try
    {
      // Any exception, such as a missing permission, leaves the field unchanged, and that value is
      // returned.
      this.deviceId = ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId();
      return this.deviceId;
    }
    catch (Exception localException)
    {
    }
    return this.deviceId;
  }

  public final String getModel()
  {
    if (this.model.compareTo("") != 0)
      return this.model;
    try
    {
      this.model = Build.MODEL;
      return this.model;
    }
    catch (Exception localException)
    {
    }
    return this.model;
  }

  public final String getAndroidId(Context paramContext)
  {
    if ((this.androidId != null) && (this.androidId.compareTo("") != 0))
      return this.androidId;
    try
    {
      this.androidId = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      return this.androidId;
    }
    catch (Exception localException)
    {
    }
    return this.androidId;
  }

  public final String getMacAddress2(Context paramContext)
  {
    if ((this.macAddress != null) && (this.macAddress.compareTo("") != 0))
      return this.macAddress;
    try
    {
      // The MAC address is lowercased before caching; a null result is returned as is.
      this.macAddress = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
      if (this.macAddress != null)
        this.macAddress = this.macAddress.toLowerCase();
      return this.macAddress;
    }
    catch (Exception localException)
    {
    }
    return this.macAddress;
  }

  // Hashes the device id, Android id, MAC address and model into one identifier.
  public final String getDeviceHash(Context paramContext)
  {
    // The hash is cached once non-empty. Null or empty parts become "" and the parts are joined
    // with no separator, so the input is their plain concatenation. If an exception escapes, the
    // field stays "" and is returned; if hashing fails, sha1Hex returns the concatenation itself.
    if (this.deviceHash.compareTo("") != 0)
      return this.deviceHash;
    try
    {
      String imei = getDeviceId2(paramContext);
      if (imei == null)
        imei = "";
      String androidId = getAndroidId(paramContext);
      String androidIdPart = ((androidId == null) || (androidId.toLowerCase().equals(""))) ? "" : androidId;
      String mac = getMacAddress2(paramContext);
      if (mac == null)
        mac = "";
      String model = getModel();
      if (model == null)
        model = "";
      this.deviceHash = sha1Hex(imei + androidIdPart + mac + model);
    }
    catch (Exception localException)
    {
    }
    return this.deviceHash;
  }
}
