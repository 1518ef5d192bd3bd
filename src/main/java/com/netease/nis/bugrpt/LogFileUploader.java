/*
 * Background thread that posts the files of one crash-log directory in listFiles order, reading
 * each through LogFileManager.readAndDelete. It stops after ten successful uploads or at the first
 * failed one, and drops files whose text is too large.
 */
package com.netease.nis.bugrpt;

import java.io.File;

public final class LogFileUploader extends Thread implements Runnable {
  final LogFileManager owner;

  private String dirPath;

  private static final int maxUploads = 10;

  private static final int maxFileSize = 100 * 1024;

  public LogFileUploader(final LogFileManager in, final String dirPath) {
    super();
    owner = in;
    this.dirPath = dirPath;
  }

  @Override
  public final void run() {
    File dir = new File(dirPath);
    File[] files = dir.listFiles();

    if (files != null && files.length > 0) {
      int uploadNum = 0;
      for (File file : files) {
        if (file.isFile()) {
          String fileName = file.getAbsolutePath();
          String data = owner.readAndDelete(fileName);
          // maxFileSize is 100 * 1024 = 102400 and is compared with the character count, so a
          // 150000-character log is deleted unsent.
          if (data.length() < maxFileSize) {

            boolean sent = CrashUploader.upload(data, UploadType.CRASH);
            if (sent) {
              file.delete();
              // The run stops after maxUploads successful uploads.
              if (++uploadNum < maxUploads) {
                continue;
              } else {
                break;
              }
            } else {
              break;   
            }
          } else {
            file.delete();
           
          }

        }

      }
    }
  }
}
