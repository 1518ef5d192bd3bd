/*
 * A loopback HTTP server that the tests start in place of the crash server. Its constructor points
 * CrashUploader.BASE_URL at itself, so every server made later takes over all uploads. Each POST
 * body is URL-decoded and queued by path, and the request is answered with the status field. next
 * waits for one body, and joinUploads waits for the library's upload threads, which stop also
 * does.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A crash server on loopback for the tests: keeps each POST's decoded body by path, answers status. */
final class TestServer {
    static final String CRASH = "/uploadCrashLogInfo.do";
    static final String START_UP = "/client/api/uploadStartUpInfo.do";

    private final HttpServer server;
    private final Map<String, BlockingQueue<String>> bodies = new ConcurrentHashMap<>();
    volatile int status = 200;

    TestServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read per request, so a test can change status between uploads.
            int code = status;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Bodies are stored decoded, so the tests match plain JSON text.
            received(exchange.getRequestURI().getPath()).add(URLDecoder.decode(body, StandardCharsets.UTF_8));
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        // A global static: the last TestServer made receives the library's uploads.
        CrashUploader.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    BlockingQueue<String> received(String path) {
        // computeIfAbsent lets a test ask for a path's queue before anything has been posted to
        // it.
        return bodies.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    /** The next body posted to path, waiting up to 30 s. */
    String next(String path) throws InterruptedException {
        String body = received(path).poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing posted to " + path, body);
        return body;
    }

    void stop() throws InterruptedException {
        joinUploads();
        server.stop(0);
    }

    /** Waits for the upload threads that the library has started. */
    static void joinUploads() throws InterruptedException {
        // Only threads alive at this moment are joined, each for up to 30 s; a thread started
        // afterwards is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof InitInfoSender || thread instanceof LogFileUploader) {
                thread.join(30000);
            }
        }
    }
}
