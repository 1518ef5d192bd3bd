/*
 * Runs LogFileUploader synchronously on a reports folder of form-body files against a TestServer.
 * It checks the size limit, stopping after a failure, the per-run upload cap, and the connectivity
 * check.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LogFileUploaderTest {
    private TestServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The folder lives under filesDir and may keep files from an earlier test in the same
        // sandbox.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reports");
        dir.mkdir();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void write(String name, int length) throws IOException {
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            // The file's length is the 12-character prefix plus length x's.
            writer.write("head=h&data=" + "x".repeat(length));
        }
    }

    private void runUploader() {
        new LogFileUploader(LogFileManager.getInstance(), dir.getPath()).run();
    }

    @Test
    public void fileOver100KiBIsDeletedUnsent() throws Exception {
        // 102,400 x's plus the prefix is just over 100 KiB, so the file is deleted and never
        // posted.
        write("big", 100 * 1024);
        runUploader();
        assertEquals(0, dir.list().length);
        assertTrue(server.received(TestServer.CRASH).isEmpty());
    }

    @Test
    public void failedUploadStopsTheRun() throws Exception {
        write("a", 10);
        write("b", 10);
        // 500 uses up three tries on the first file, and the run stops there, leaving one of the
        // two files on disk.
        server.status = 500;
        runUploader();
        assertEquals(3, server.received(TestServer.CRASH).size());
        assertEquals(1, dir.list().length);
    }

    @Test
    public void runStopsAfterMaxUploads() throws Exception {
        // Twelve files against a cap of ten: ten are posted and deleted, two remain.
        for (int i = 0; i < 12; i++) {
            write("log" + i, 10);
        }
        runUploader();
        assertEquals(10, server.received(TestServer.CRASH).size());
        assertEquals(2, dir.list().length);
    }

    @Test
    public void networkIsConnectedOnlyWithAConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts with a connected network.
        assertTrue(LogFileManager.isNetworkConnected(context));
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Only after both mobile and wifi are set to disconnected does the check give false.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(LogFileManager.isNetworkConnected(context));
    }
}
