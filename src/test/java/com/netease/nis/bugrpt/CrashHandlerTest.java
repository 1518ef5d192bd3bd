/*
 * Runs init with a report already on disk and a recording handler installed, then feeds a crash to
 * the installed handler. It checks that both reports reach the crash path in order and that the
 * same throwable is handed on. tearDown restores the real default handler.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(before);
        server.stop();
    }

    @Test
    public void crashIsUploadedAndHandedOnAndAnEarlierReportAtInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before init as a leftover from an earlier run, so it must be the first body init
        // uploads.
        LogFileManager.getInstance().saveLog("head=earlier&data=earlier",
                new File(context.getFilesDir(), "crashlog").getPath());
        final Throwable[] handedOn = new Throwable[1];
        // Installed before init so init records it as the previous handler; the array lets the
        // lambda keep the throwable.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);

        CrashHandler.getInstance().init(context, "app-1");
        assertTrue(server.next(TestServer.CRASH).startsWith("head=earlier&data=earlier"));

        RuntimeException crash = new IllegalStateException("boom from the app");
        // Calls the handler directly instead of throwing, so the test thread survives the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        String body = server.next(TestServer.CRASH);
        assertTrue(body, body.contains("\"appid\":\"app-1\""));
        assertTrue(body, body.contains("java.lang.IllegalStateException: boom from the app"));
        // The very same object shows the crash was passed on, not copied or wrapped.
        assertSame(crash, handedOn[0]);
    }
}
