/*
 * Runs init against a TestServer that first fails and then succeeds, checking that a start-up
 * report is retried until one upload succeeds. Once one succeeds, a further start2 sends nothing.
 * Uploads run on InitInfoSender threads, so each check first joins them.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitInfoReporterTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void startUpReportIsSentUntilOneSucceedsThatDay() throws Exception {
        TestServer server = new TestServer();
        Context context = RuntimeEnvironment.getApplication();
        // Gives the package a known version name so the appver field can be checked exactly.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.5.1";
        try {
            server.status = 500;
            CrashHandler.getInstance().init(context, "app-7");
            // The upload runs on its own thread, so the tries are counted only after it ends.
            TestServer.joinUploads();
            // 500 on every request uses up the three tries.
            assertEquals(3, server.received(TestServer.START_UP).size());
            // Cleared so that the next checks see only new posts.
            server.received(TestServer.START_UP).clear();

            server.status = 200;
            // After a failed run, start2 sends again; this time it succeeds.
            InitInfoReporter.getInstance().start2(context);
            String body = server.next(TestServer.START_UP);
            assertTrue(body, body.contains("\"appid\":\"app-7\""));
            assertTrue(body, body.contains("\"appname\":\"" + context.getApplicationInfo().loadLabel(context.getPackageManager())));
            assertTrue(body, body.contains("\"appver\":\"2.5.1\""));
            assertTrue(body, body.contains("\"packagename\":\"" + context.getPackageName() + "\""));
            TestServer.joinUploads();

            // After one success no further report goes out, so the queue stays empty.
            InitInfoReporter.getInstance().start2(context);
            TestServer.joinUploads();
            assertTrue(server.received(TestServer.START_UP).isEmpty());
        } finally {
            server.stop();
        }
    }
}
