package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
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
  private String deviceId = "";
  private String osVersion = "";
  private String androidId = "";
  private String macAddress = "";
  private String model = "";
  private String deviceHash = "";

  private static String formatSize(long paramLong)
  {
    if (paramLong < 0L)
      return null;
    return new DecimalFormat("#0.00").format(1.0D * paramLong / 1048576.0D);
  }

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

  private static String sha1Hex(String paramString)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("SHA");
      byte[] arrayOfByte = paramString.getBytes("UTF-8");
      return new BigInteger(1, localMessageDigest.digest(arrayOfByte)).toString(16);
    }
    catch (Exception localException)
    {
    }
    return paramString;
  }

  private static void destroyProcess(Process paramProcess)
  {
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
    String str1 = " ";
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader("/proc/stat"));
      String[] arrayOfString3 = localBufferedReader.readLine().split(" ");
      int k = Integer.parseInt(arrayOfString3[2]);
      int l = Integer.parseInt(arrayOfString3[3]);
      int i1 = Integer.parseInt(arrayOfString3[4]);
      int i2 = Integer.parseInt(arrayOfString3[5]);
      int i3 = Integer.parseInt(arrayOfString3[6]);
      int i4 = Integer.parseInt(arrayOfString3[7]);
      int i5 = Integer.parseInt(arrayOfString3[8]);
      int i6 = k + l + i1 + i2 + i3 + i4 + i5;
      int i7 = i2;
      localBufferedReader.close();
      Thread.sleep(1000L);
      localBufferedReader = new BufferedReader(new FileReader("/proc/stat"));
      String[] arrayOfString4 = localBufferedReader.readLine().split(" ");
      int i = Integer.parseInt(arrayOfString4[2]);
      int i8 = Integer.parseInt(arrayOfString4[3]);
      int i9 = Integer.parseInt(arrayOfString4[4]);
      int i10 = Integer.parseInt(arrayOfString4[5]);
      int i11 = Integer.parseInt(arrayOfString4[6]);
      int i12 = Integer.parseInt(arrayOfString4[7]);
      int i13 = Integer.parseInt(arrayOfString4[8]);
      int i14 = i + i8 + i9 + i10 + i11 + i12 + i13;
      int i15 = i10;
      localBufferedReader.close();
      float f = (float)(i14 - i6 - (i15 - i7)) / (i14 - i6);
      str1 = new DecimalFormat("0.00").format(f * 100.0F) + "%";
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
    return str1;
  }

  public static String getNetworkType(Context paramContext)
  {
    String str = "unknown";
    try
    {
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
      NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
      if (localNetworkInfo == null)
        return null;
      if (localNetworkInfo.getType() == 1)
      {
        str = "WIFI";
      }
      else if (localNetworkInfo.getType() == 0)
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
          case 2:
            str = "EDGE";
            break;
          case 5:
            str = "";
            break;
          case 6:
            str = "";
            break;
          case 3:
            str = "UMTS";
            break;
          case 8:
            str = "";
            break;
          case 4:
            str = "";
            break;
          case 1:
            str = "";
            break;
          case 7:
            str = "";
            break;
          case 15:
            str = "HSPA+";
            break;
          case 10:
            str = "HSPA";
            break;
          case 9:
            str = "HSUPA";
            break;
          case 11:
            str = "";
            break;
          case 13:
            str = "LTE";
            break;
          case 14:
            str = "";
            break;
          case 12:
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
    if (!isSdCardMounted())
      return -1L;
    try
    {
      StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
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
    JSONObject localJSONObject = new JSONObject();
    try
    {
      long l1 = getSdCardTotalSize();
      long l2 = getSdCardAvailableSize();
      long l3 = getInternalTotalSize();
      long l4 = getInternalAvailableSize();
      long l5 = getRamTotalSize();
      long l6 = getRamAvailableSize(paramContext);
      localJSONObject.put("SDCard_TotalSize", formatSize(l1));
      localJSONObject.put("SDCard_AvailSize", formatSize(l2));
      localJSONObject.put("InnerStorage_TotalSize", formatSize(l3));
      localJSONObject.put("InnerStorage_AvailSize", formatSize(l4));
      localJSONObject.put("RAM_TotalSize", formatSize(l5));
      localJSONObject.put("RAM_AvailSize", formatSize(l6));
      return localJSONObject;
    }
    catch (Exception localException)
    {
    }
    return localJSONObject;
  }

  private static long getSdCardAvailableSize()
  {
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
    return (0xF & paramContext.getResources().getConfiguration().screenLayout) >= 3;
  }

  private static long getInternalTotalSize()
  {
    try
    {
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
    return (0xF & paramContext.getResources().getConfiguration().screenLayout) >= 3 ? "Tablet" : "phone";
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
    if (this.deviceHash.compareTo("") != 0)
      return this.deviceHash;
    try
    {
      String str1 = getDeviceId2(paramContext);
      if (str1 == null)
        str1 = "";
      String str2 = getAndroidId(paramContext);
      String str4 = ((str2 == null) || (str2.toLowerCase().equals(""))) ? "" : str2;
      String str5 = getMacAddress2(paramContext);
      if (str5 == null)
        str5 = "";
      String str6 = getModel();
      if (str6 == null)
        str6 = "";
      this.deviceHash = sha1Hex(str1 + str4 + str5 + str6);
    }
    catch (Exception localException)
    {
    }
    return this.deviceHash;
  }
}
