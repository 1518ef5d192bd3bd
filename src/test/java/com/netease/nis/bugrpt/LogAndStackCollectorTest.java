/*
 * Feeds a fake log buffer and checks that getLogcat keeps only this process's lines and cuts the
 * result to its newest 15000 characters.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LogAndStackCollectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void buffer(String text) throws Exception {
        // Writes the buffer the test environment serves as logcat, through the file named by the
        // LOGCAT_BUFFER variable.
        try (FileWriter writer = new FileWriter(System.getenv("LOGCAT_BUFFER"))) {
            writer.write(text);
        }
    }

    @Test
    public void logcatKeepsThisProcessLinesOnly() throws Exception {
        ShadowProcess.setPid(4321);
        String mine = "12-16 10:00:00.001  4321  4330 I App: mine\n";
        // Kept although its pid is 1000, because the line names this app's package.
        String byPackage = "12-16 10:00:00.002  1000  1010 I ActivityManager: Start proc " + context.getPackageName() + "\n";
        buffer(mine + "12-16 10:00:00.003  1000  1010 I Other: not mine\n" + byPackage);
        assertEquals(mine + byPackage, LogAndStackCollector.getLogcat(context));
    }

    @Test
    public void logcatKeepsTheNewest15000Characters() throws Exception {
        ShadowProcess.setPid(4321);
        StringBuilder text = new StringBuilder();
        // Each line has 44 to 47 characters, about 46,000 in all, so only the tail survives the
        // 15000 cut.
        for (int i = 0; i < 1000; i++) {
            text.append("12-16 10:00:00.000  4321  4330 I App: line ").append(i).append('\n');
        }
        buffer(text.toString());
        String log = LogAndStackCollector.getLogcat(context);
        assertEquals(15000, log.length());
        // The last line survives whole, so the cut falls at the start of the log.
        assertTrue(log.endsWith("I App: line 999\n"));
    }
}
