/*
 * Exercises FatAppDownload against a local HttpServer on the loopback address, on a port the
 * system picks, with three paths. /body records the request and returns 2500 patterned bytes,
 * /missing returns a 404 with the same bytes, and /slow holds its reply until the test releases a
 * latch. Tests start downloads with startDownload, read the in-flight Download from the mDownloads
 * map by its handle, and run the app until that entry is removed, which finish treats as
 * completion.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welletec.android.library.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FatAppDownloadTest {
    private final FatAppDownload downloads = FatAppDownload.getInstance();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Counted down by the /slow handler once a request reaches it, so a test can cancel while the
     * download is really waiting on the server.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    /**
     * Released by the test, or at the latest by stopServer, to let the /slow handler reply instead
     * of sitting out its ten-second wait.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    /**
     * Filled with (byte) i, so values wrap every 256 bytes (index 256 holds 0 again); a dropped,
     * repeated or misplaced slice then breaks the final comparison.
     */
    private final byte[] body = new byte[2500];
    private HttpServer server;
    /**
     * Volatile because the handler writes it on a server executor thread and the test reads it on
     * its own thread.
     */
    private volatile String request;
    /**
     * Static so the launch below runs once for the class rather than before every test.
     */
    private static boolean launched;

    @Before
    public void startServer() throws IOException {
        // The engine asks for downloads once the app has started (and loaded it).
        if (!launched) {
            AppLauncher.launch().pause().stop().destroy();
            launched = true;
        }
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system choose a free port, which url reads back; a backlog of 0 makes
        // HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each exchange its own thread, so a handler held on /slow does not
        // block the others.
        server.setExecutor(executor);
        server.createContext("/body", exchange -> {
            // Joins method, Cookie header, Content-Type header and body with spaces; a missing
            // header shows as "null". The first test expects "POST session=7 text/plain score=12".
            request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, body);
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, body));
        server.createContext("/slow", exchange -> {
            arrived.countDown();
            try { answer.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            reply(exchange, 200, body);
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int code, byte[] data) throws IOException {
        // Giving the exact length sends a fixed Content-Length, and closing the body stream in the
        // try block ends the exchange.
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(data); }
    }

    @After
    public void stopServer() {
        // Releases any /slow handler before the server stops, so its thread can finish.
        answer.countDown();
        server.stop(0);
        executor.shutdownNow();
    }

    private String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private FatAppDownload.Download finish(int handle) {
        // The Download is read before running because the entry is removed on completion, and a
        // later get would return null.
        FatAppDownload.Download download = downloads.mDownloads.get(handle);
        AppLauncher.runUntil(() -> downloads.mDownloads.get(handle) == null);
        return download;
    }

    @Test
    public void deliversTheBodyInSlices() {
        // A nonzero handle means the download was accepted; 0 is what a rejected URL returns.
        int handle = downloads.startDownload(url("/body"), "session=7", "POST", "text/plain", "score=12");
        assertNotEquals(0, handle);
        FatAppDownload.Download download = finish(handle);
        assertEquals("POST session=7 text/plain score=12", request);

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Each slice array may be longer than its recorded size, so only its first size bytes
        // count; joined in order they must equal the body.
        for (int i = 0; i < download.mSlices.size(); i++) {
            int size = download.mSliceSizes.get(i);
            assertTrue(size <= download.mSlices.get(i).length);
            received.write(download.mSlices.get(i), 0, size);
        }
        // At least three slices for 2500 bytes shows the body arrives in pieces, not in one block.
        assertTrue(download.mSlices.size() >= 3);
        assertArrayEquals(body, received.toByteArray());
    }

    @Test
    public void badUrlGivesNoHandleAndAnErrorStatusFails() {
        assertEquals(0, downloads.startDownload("no url", null, null, null, null));
        // A failed download hands over no body, even though the server sent one.
        FatAppDownload.Download download = finish(downloads.startDownload(url("/missing"), null, null, null, null));
        assertTrue(download.mSlices.isEmpty());
    }

    @Test
    public void cancelledDownloadReportsOnce() throws Exception {
        int handle = downloads.startDownload(url("/slow"), null, null, null, null);
        FatAppDownload.Download download = downloads.mDownloads.get(handle);
        // The thread is kept because cancelling and finishing remove the Download's map entry, and
        // the thread must be checked afterwards.
        Thread thread = download.thread;
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        downloads.cancelDownload(handle);
        // inProgress is already false right after cancelDownload, before the main looper has run.
        assertFalse(download.inProgress());
        finish(handle);

        // The thread ends when the server answers, and posts no second result.
        answer.countDown();
        thread.join(10000);
        assertFalse(thread.isAlive());
        // An idle main looper after the thread has ended shows it posted nothing more once the
        // server answered.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
