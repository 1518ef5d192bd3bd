/*
 * Checks CrashUploader's retry rule against a TestServer, and that buildQuery of no pairs gives an
 * empty string.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {

    @Test
    public void onlyOkSucceedsAndTriesStopAtTheFirstSuccess() throws Exception {
        TestServer server = new TestServer();
        try {
            // 204 is a 2xx code, yet it counts as a failure: only 200 succeeds, so all three tries
            // are spent.
            server.status = 204;
            assertFalse(CrashUploader.upload("head=h&data=d", UploadType.CRASH));
            assertEquals(3, server.received(TestServer.CRASH).size());

            server.status = 200;
            // With 200, the first try succeeds and no second request is made.
            assertTrue(CrashUploader.upload("head=h&data=d", UploadType.START_UP));
            assertEquals(1, server.received(TestServer.START_UP).size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void buildQueryOfAnEmptyMapIsEmpty() {
        assertEquals("", CrashUploader.buildQuery(new HashMap<String, String>(), "UTF-8"));
    }
}
