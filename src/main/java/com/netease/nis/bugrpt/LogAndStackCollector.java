package com.netease.nis.bugrpt;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class will help us to collect the logcat info and stack traces.
 *
 */
public final class LogAndStackCollector {
    /**
     * Max length of the log.
     */
    private static final int maxLogCount = 15000;

    /**
     * Returns this process's lines from a one-shot logcat dump, keeping only the newest
     * maxLogCount characters. Any failure is appended as an "[error:...]" line instead of being
     * thrown.
     */
    public static String getLogcat(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        Process process = null;

        try {
            String processId = String.valueOf(android.os.Process.myPid());
            // With no context the package filter stays empty, and matchesFilter lets every line
            // through.
            String appPackagename = "";

            if (context != null) {
                appPackagename = context.getPackageName();
            }

            // "-d" dumps the current buffer and exits, so the read loop ends. "threadtime" puts
            // the pid on each line, which the pid filter matches.
            String[] command = new String[] {"logcat", "-d", "-v", "threadtime"};

            process = Runtime.getRuntime().exec(command);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            // Call readLine() until the end of the stream.
            while ((line = bufferedReader.readLine()) != null) {

                // This is a plain substring test: a line passes if the pid digits or the package
                // name appear anywhere in it.
                if (matchesFilter(line, processId) || matchesFilter(line, appPackagename)) {
                    // Append the line to output.
                    stringBuilder.append(line);
                    stringBuilder.append("\n");

                    // Truncate log if it is too long.
                    if (stringBuilder.length() > maxLogCount) {
                        // Drops the oldest characters so the newest maxLogCount remain. For
                        // example, at 15020 characters the first 20 go, and the cut may fall
                        // mid-line.
                        stringBuilder.delete(0, stringBuilder.length() - maxLogCount);
                    }
                }
            }

        } catch (Throwable e) {
            // Catching Throwable keeps even errors from exec or reading inside the returned text.
            stringBuilder.append("\n[error:" + e.toString() + "]");
        } finally {
            // Each stream is closed in its own try, so one failing close doesn't skip the others.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    process.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Collect the stacks of all threads.
     * @return a json array that contains the stack info.
     */
    public static JSONArray getThreadStacks() {
        // One object per thread with id, name and stack. Threads without frames are skipped. An
        // exception ends the loop and returns the entries built so far.
        JSONArray jsonArray = new JSONArray();

        // Get the stack traces of all threads.
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        if (allStackTraces != null) {
            try {
                //Traverse the collection.
                for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                    StackTraceElement[] stackTraceElements = entry.getValue();

                    if (stackTraceElements == null || stackTraceElements.length == 0) {
                        continue;
                    }

                    //Build the single json object
                    JSONObject singleJson = new JSONObject();

                    //Build the stack string
                    StringBuilder stackBuilder = new StringBuilder();

                    for (StackTraceElement stackElement : stackTraceElements) {
                        // Check if stack is too long.
                        if (stackBuilder.length() >= maxLogCount) {
                            stackBuilder.append("\n[Stack is too long,has been truncated!]");
                            break;
                        }
                        stackBuilder.append(stackElement.toString());
                        stackBuilder.append("\n");
                    }

                    //append to key.
                    StringBuilder keyBuilder = new StringBuilder();

                    keyBuilder.append(entry.getKey().getName());
                    keyBuilder.append("(");
                    keyBuilder.append(entry.getKey().getId());
                    keyBuilder.append(")");

                    // Append stack item in single json object.
                    singleJson.put("id", entry.getKey().getId());
                    singleJson.put("name", entry.getKey().getName());
                    singleJson.put("stack", stackBuilder.toString());

                    // Append current single json object to json array.
                    jsonArray.put(singleJson);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * An empty filter accepts every line.
     */
    private static boolean matchesFilter(String inputString, String filter) {

        // do not apply any filter.
        if (filter == "") {
            return true;
        }

        return inputString.contains(filter);
    }


}
