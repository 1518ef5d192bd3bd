/*
 * Drives AnrMonitor.handleTraceFile directly with trace files written to the cache folder, while a
 * shadow ActivityManager plays a system that reports this process as not responding. setUp starts
 * a TestServer before init, so every upload goes to loopback, and tearDown restores the default
 * handler that init replaced. The first test checks the uploaded body field by field. The second
 * test turns the network off, so reports stay on disk, and then counts the files in crashlog.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrMonitorTest.ShadowErrorState.class)
public class AnrMonitorTest {

    /** Plays the system: this process is not responding. */
    @Implements(ActivityManager.class)
    public static class ShadowErrorState extends ShadowActivityManager {
        /**
         * Always reports pid 2345 as NOT_RESPONDING; the tests rely on this pid matching both the
         * one ShadowProcess sets and the one in the trace header.
         */
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.pid = 2345;
            info.shortMsg = "ANR in com.example.app";
            // The first test expects the Reason text, then a colon, then the ANR text at the head
            // of the summary.
            info.longMsg = "ANR in com.example.app\nReason: Input dispatching timed out (no focused window)\n";
            return Collections.singletonList(info);
        }
    }

    /**
     * Captured at construction, before setUp's init replaces it, so tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;
    private AnrMonitor monitor;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The pid is set before init and before the monitor is made, so everything that reads it
        // sees 2345.
        ShadowProcess.setPid(2345);
        // The server must already exist here, because init uploads at once and the server sets
        // BASE_URL.
        CrashHandler.getInstance().init(context, "app-anr");
        monitor = new AnrMonitor(context);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(before);
        server.stop();
    }

    private String trace(String time) throws IOException {
        // Colons become underscores so the time can go into a file name, giving each time its own
        // file.
        File file = new File(context.getCacheDir(), "traces-" + time.replace(':', '_') + ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            // One process block in trace form: a header with pid and time, the Cmd line, thread
            // entries each led by a quoted name with prio and tid, blank lines between them, and
            // the end marker. Only the header time differs between calls.
            writer.write("----- pid 2345 at 2026-12-16 " + time + " -----\n"
                    + "Cmd line: com.example.app\n\n"
                    + "\"main\" prio=5 tid=1 Native\n"
                    + "  | group=\"main\" sCount=1 dsCount=0 obj=0x75b4a3d0 self=0xb4a0e000\n"
                    + "  at android.os.MessageQueue.nativePollOnce(Native method)\n\n"
                    + "\"Binder:2345_1\" prio=5 tid=8 Native\n"
                    + "  at android.os.Binder.execTransact(Binder.java:1)\n\n"
                    + "----- end 2345 -----\n");
        }
        return file.getPath();
    }

    @Test
    public void traceOfThisProcessIsReported() throws Exception {
        monitor.handleTraceFile(trace("10:00:07"));

        // The ANR report arrives on the crash path, not on a separate one.
        String body = server.next(TestServer.CRASH);
        assertTrue(body, body.contains("\"appid\":\"app-anr\""));
        // Cuts the summary value out by the positions of the summary and extra keys, so it relies
        // on the key order that the body shows.
        String summary = body.substring(body.indexOf("\"summary\""), body.indexOf("\"extra\""));
        assertTrue(summary, summary.startsWith("\"summary\":\"Input dispatching timed out:ANR in com.example.app\\n"));
        // ForkedBooter.main( is a frame of the test JVM's main thread, so the summary holds the
        // live main stack as well as the ANR text.
        assertTrue(summary, summary.contains("ForkedBooter.main("));
        // Escaped twice because the thread list sits as a JSON string inside data; the numeric id
        // comes from the trace's tid.
        assertTrue(body, body.contains("\\\"id\\\":1,\\\"name\\\":\\\"main\\\""));
        assertTrue(body, body.contains("nativePollOnce"));
        assertTrue(body, body.contains("\\\"id\\\":8,\\\"name\\\":\\\"Binder:2345_1\\\""));
    }

    @Test
    public void traceTooSoonAfterAnotherOrNotATraceIsNotReported() throws Exception {
        // Offline, each report stays on disk where it can be counted.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);
        File reports = new File(context.getFilesDir(), "crashlog");
        File notATrace = new File(context.getCacheDir(), "traces-none.txt");
        try (FileWriter writer = new FileWriter(notATrace)) {
            writer.write("not a trace\n");
        }

        monitor.handleTraceFile(notATrace.getPath());
        // null rather than empty: nothing has created the crashlog folder yet, so the non-trace
        // file produced no report.
        assertNull(reports.list());
        monitor.handleTraceFile(trace("10:00:07"));
        assertEquals(1, reports.list().length);
        // A trace five seconds after the first is dropped; this shows 5 s is too soon without
        // pinning the limit.
        monitor.handleTraceFile(trace("10:00:12"));
        assertEquals(1, reports.list().length);
    }
}
