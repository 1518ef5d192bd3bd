/*
 * Installs one process-wide handler that turns each uncaught exception into a saved and uploaded
 * report, then passes the exception on to the handler that was in place before. init must run
 * first: it stores the context and appID that handleReport and getLogDir read, then starts the
 * start-up report and the ANR monitor, and flushes reports that an earlier run left behind.
 * uncaughtException and the ANR path both end in handleReport. handleReport builds a JSON data
 * block, wraps it in a form body, writes it under filesDir/crashlog and uploads the whole folder.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The library's start: an app calls init once, from its Application's onCreate. Uncaught
 * exceptions and ANRs become reports that are saved under the app's files folder and uploaded.
 * The instance is a lazily created singleton.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    /**
     * Set by init and read by handleReport and getLogDir, so neither works before init has run.
     */
    private Context context = null;

    /**
     * Stays empty until init stores the ID that every report header carries.
     */
    private String appID = "";

    /**
     * The handler found when init ran, or null if there was none; each crash reaches it after the
     * report is saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * A null context does nothing. Reports that an earlier run left on disk are uploaded when the
     * network is connected.
     */
    public final void init(Context context, String appID) {
        if (context == null) {
            return;
        }
        this.context = context;
        this.appID = appID;

        // The old handler is read before this one replaces it, so the chain keeps it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // These calls run only after context and appID are stored; the tests show the start-up
        // body carrying this appID.
        InitInfoReporter.getInstance().start2(context);
        new AnrMonitor(context).startWatching();

        // When offline, old reports stay on disk until a later init or crash finds a connection.
        if (LogFileManager.isNetworkConnected(context)) {
            LogFileManager.getInstance().uploadDirectory(getLogDir());
        }
    }

    public final String getAppID() {
        return appID;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // The report is built and saved on the crashing thread before the exception is handed on,
        // because Android's default handler then ends the process. The extra field is empty for a
        // Java crash.
        handleReport(new CrashReport(Log.getStackTraceString(throwable), ""));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Saves the report, with the logcat and the device's state, as "head=...&data=..." and uploads
     * the folder when the network is connected.
     */
    public final void handleReport(CrashReport report) {
        try {
            JSONObject data = new JSONObject();
            data.put("summary", report.getSummary());
            data.put("extra", report.getExtra());
            data.put("longMsg", report.getLongMsg());
            data.put("threadStack", report.getThreadStack());
            data.put("stacks", report.getStacks());
            data.put("logcat", LogAndStackCollector.getLogcat(context));
            data.put("cpu", DeviceInfo.getCpuUsage());
            data.put("storage", DeviceInfo.getStorageInfo(context));
            data.put("rooted", DeviceInfo.isRooted());

            Map<String, String> params = new HashMap<String, String>();
            params.put("head", CrashUploader.buildHeader(appID, false));
            params.put("data", data.toString());

            String dirPath = getLogDir();
            // The upload runs only when the save succeeded, and it sends the whole folder, so
            // reports left by earlier failed uploads go too.
            if (LogFileManager.getInstance().saveLog(CrashUploader.buildQuery(params, "UTF-8"), dirPath)
                    && LogFileManager.isNetworkConnected(context)) {
                LogFileManager.getInstance().uploadDirectory(dirPath);
            }
        } catch (Exception e) {
            // Any failure, JSON or I/O, is only printed, so uncaughtException still hands the
            // crash on.
            e.printStackTrace();
        }
    }

    /**
     * init and handleReport use this same folder, so reports saved by one run are found by the
     * next.
     */
    private String getLogDir() {
        return new File(context.getFilesDir(), "crashlog").getAbsolutePath();
    }
}
