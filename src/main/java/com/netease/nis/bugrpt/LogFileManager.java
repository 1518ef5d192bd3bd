/*
 * Stores crash reports as files in a directory and later hands the directory to a LogFileUploader
 * thread. saveLog writes each report to its own file named "log" plus the current millisecond
 * time, and the uploader calls readAndDelete for each file. Writes and reads through this manager
 * are serialized by one ReentrantLock held by the instance.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class will be responsible for manage the local crash log file and report
 * the crash to
 * server.
 * 
 * 
 */
public final class LogFileManager {

  private static LogFileManager instance = null;

  private ReentrantLock lock = new ReentrantLock();

  private LogFileManager() {
  }

  public static LogFileManager getInstance() {
    if (instance == null) {
      instance = new LogFileManager();
    }
    return instance;
  }

  public static boolean isNetworkConnected(Context context) {
    try {
      ConnectivityManager manager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      // Returns true as soon as any network reports CONNECTED; a null list or any exception, such
      // as a null context, yields false.
      NetworkInfo[] allNets = manager.getAllNetworkInfo();

      if (allNets != null) {
        int nLength = allNets.length;
        for (int i = 0; i < nLength; i++) {
          if (allNets[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }

      }
    } catch(Exception exception) {
    }


    return false;
  }

  private static boolean fileExists(String dirPath) {
    boolean result = false;

    if (dirPath != null) {
      File file = new File(dirPath);
      if (file.exists()) {
        result = true;
      }
    }
    return result;
  }

  final String readAndDelete(String fileName) {
    String result = "";
    if (fileExists(fileName)) {
      StringBuffer sb = new StringBuffer();
      BufferedReader br = null;
      try {
        // The lock is held while the whole file is read and deleted.
        lock.lock();
        br = new BufferedReader(new FileReader(fileName));
        String line;
        while ((line = br.readLine()) != null) {
          // readLine strips line endings, so each line gets "\n" back; a final line without one
          // gains one.
          sb.append(line + '\n');
        }
        File file = new File(fileName);
        file.delete();
      } catch (IOException e) {
        // On a read error the delete is skipped and the text read so far is returned.
        e.printStackTrace();
      } finally {
        lock.unlock();
        if (br != null)
          try {
            br.close();
          } catch (IOException e) {
          }
      }
      result = sb.toString();
    }
    return result;
  }

  /**
   * Upload the local crash log to remote server.
   * 
   * @param dirPath
   *          the local crash log file path.
   */
  public final void uploadDirectory(String dirPath) {

    // A missing directory starts no thread; an existing one is processed on a new thread.
    if (fileExists(dirPath)) {
      (new LogFileUploader(this, dirPath)).start();
    }
  }

  /**
   * Save the crash report as local file.
   * 
   * @param crashLogInfo
   *          the crash report.
   * @param dirPath
   *          the path to save the local crash report.
   * @return Bool value of the save operation.
   */
  public final boolean saveLog(String crashLogInfo, String dirPath) {
    boolean ok = false;

    String mDirPath = dirPath;

    if (mDirPath != null && crashLogInfo != "") {

      File dir = new File(dirPath);

      // mkdir creates only the last directory level, so the parent of dirPath must already exist
      // for the write below to succeed.
      if (!dir.exists()) {
        dir.mkdir();
      }

      long timenow = System.currentTimeMillis(); 
      // Two saves in the same millisecond resolve to the same name, and the second overwrites the
      // first because FileWriter is opened without append.
      String currentFileName = dirPath + File.separator + "log" + timenow;
      BufferedWriter bw = null;
      try {

        lock.lock();
        File file = new File(currentFileName);
        if (!file.exists()) {
          file.createNewFile();

        }
        FileWriter fw = new FileWriter(file, false);
        bw = new BufferedWriter(fw);
        bw.write(crashLogInfo);
        // newLine adds the platform line separator after the report.
        bw.newLine();
        bw.flush();
        bw.close();
        ok = true;
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
        if (bw != null)
          try {
            bw.close();
          } catch (IOException e) {
          }
      }
      return ok;

    } else {
      return false;
    }
  }
}
