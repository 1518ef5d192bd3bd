/*
 * Sends one start-up report per calendar day with app and device details. start2 stores the
 * context, which every other method reads, then compares today's date with the one saved in the
 * "InitTag" preferences. If they differ, it builds a form query (a JSON head plus app info JSON)
 * and hands it to an InitInfoSender thread. That thread calls saveToday only after a successful
 * upload, so a failed report is tried again on the next start2 call the same day.
 */
package com.netease.nis.bugrpt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class InitInfoReporter {
    private static InitInfoReporter instance = null;

    Context context = null;

    private static boolean initDone;

    private InitInfoReporter() {
    }

    public static InitInfoReporter getInstance() {
        if (instance == null) {
            instance = new InitInfoReporter();
        }
        return instance;
    }

    void saveToday() {
        try {
            SharedPreferences.Editor mEditor = context.getSharedPreferences("InitTag",
                    Context.MODE_PRIVATE).edit();
            Calendar now = Calendar.getInstance();
            // Dates are kept as yyyy-MM-dd in the default time zone, so the once-per-day window
            // resets at local midnight.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            mEditor.putString("date", df.format(now.getTime())); 
            // commit writes synchronously; if anything throws, no date is saved and the next
            // start2 sends the report again.
            mEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * If the init info report has been finished today.
     * true = yes, has done today
     * false = NO, no report today.
     */
    private boolean isDoneToday() {
        boolean result = false;
        try {
            SharedPreferences preference = context.getSharedPreferences("InitTag",
                    Context.MODE_PRIVATE);

            String lastDate = preference.getString("date", "");
            Calendar now = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Equal strings mean a report already succeeded today; no stored date or any exception
            // leaves the result false, so the report is sent.
            result = lastDate.equals(df.format(now.getTime()));
        } catch (Exception e) {
        }
        return result;
    }

    private String buildAppInfoJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            String appVersion = AppInfo.getAppVersion(context);
            String appname = AppInfo.getAppName(context);

            String packagename = context.getPackageName();

            DeviceInfo deviceInfo = new DeviceInfo();
            String imei = deviceInfo.getDeviceId2(context);
            String osVersion = deviceInfo.getOsVersion();

            String device = "phone";
            // The size bits of screenLayout are compared with SCREENLAYOUT_SIZE_LARGE, so large
            // and xlarge screens report "Tablet" and smaller ones "phone".
            boolean isTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (isTablet) {
                device = "Tablet";
            }

            String model = deviceInfo.getModel();
            String company = DeviceInfo.getManufacturer();
            String mac = deviceInfo.getMacAddress2(context);
            String network = DeviceInfo.getNetworkType(context);
            String carrier = DeviceInfo.getOperator(context);
            String daid = deviceInfo.getDeviceHash(context);
            String androidId = deviceInfo.getAndroidId(context);

            // All values are gathered before any put, so an exception from a getter above leaves
            // the object empty and "{}" is returned.
            jsonObject.put("appname", appname);
            jsonObject.put("appver", appVersion);
            jsonObject.put("packagename", packagename);
            jsonObject.put("imei", imei);
            jsonObject.put("mac", mac);
            jsonObject.put("daid", daid);
            jsonObject.put("android_id", androidId);
            jsonObject.put("os", "Android");
            jsonObject.put("osversion", osVersion);
            jsonObject.put("device", device);
            jsonObject.put("model", model);
            jsonObject.put("company", company);
            jsonObject.put("carrier", carrier);
            jsonObject.put("network", network);
        } catch (Exception e) {
        }

        return jsonObject.toString();
    }

    private String buildInitInfo() {
        String initInfo = "";
        try {
            Map<String, String> params = new HashMap<String, String>();

            String appID = CrashHandler.getInstance().getAppID();
            String header = CrashUploader.buildHeader(appID, initDone);

            String data = buildAppInfoJson();

            params.put("head", header);
            params.put("data", data);

            new StringBuilder("initinfo:").append(params.toString());
            // Produces a query with head and data fields, values UTF-8 URL-encoded, in HashMap
            // order; on failure initInfo stays empty.
            initInfo = CrashUploader.buildQuery(params, "UTF-8");
        } catch (Exception e) {
        }

        return initInfo;
    }

    public final void start2(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;

        // The query is built on the calling thread; only the network post runs on the new thread.
        if (!isDoneToday()) {
            String initInfo = buildInitInfo();
            (new InitInfoSender(this, initInfo)).start();
        }
    }
}
