/*
 * Runs RestRequest against a local JDK HTTP server and checks what reaches the callback. It covers
 * the method, status and body for GET and POST, an empty body for a non-200 status, and negative
 * status codes when the URL is malformed or the connection is refused. Results can arrive on
 * another thread, so they go through a blocking queue that each test polls.
 */
package com.lorbeza.framework.network;

import static org.junit.Assert.*;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class RestRequestTest {
    private HttpServer server;
    /**
     * Volatile because it is written on the server's handler thread and read by the test thread.
     */
    private volatile String method;
    /**
     * Capacity 4 is more than any test uses; add throws if the queue fills.
     */
    private final BlockingQueue<RestResult> results = new ArrayBlockingQueue<>(4);
    private final RestCallback callback = results::add;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Port 0 lets the system pick a free port, and url() reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            byte[] body = "first line\nsecond line\n".getBytes("UTF-8");
            // /gone gets 410 with the same body as the 200 paths, so an empty result content shows
            // the client discarded the body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 410 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private RestResult next() throws InterruptedException {
        // Waits up to 10 s; on timeout it returns null, and the next field access fails the test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getAndPostGiveTheBody() throws Exception {
        RestRequest.httpGet(url("/config"), callback);
        RestResult get = next();
        assertEquals("GET", method);
        assertEquals(200, get.httpStatus);
        // The two response lines come back joined without their newlines.
        assertEquals("first linesecond line", get.content);

        RestRequest.httpPost(url("/config"), callback, 2000, 2000);
        RestResult post = next();
        assertEquals("POST", method);
        assertEquals(200, post.httpStatus);
        assertEquals("first linesecond line", post.content);
    }

    @Test
    public void otherStatusGivesNoBody() throws Exception {
        RestRequest.httpGet(url("/gone"), callback);
        RestResult result = next();
        assertEquals(410, result.httpStatus);
        assertEquals("", result.content);
        assertNull(result.error);
    }

    @Test
    public void malformedUrlAndRefusedConnectionStillCallBack() throws Exception {
        RestRequest.httpGet("not a url", callback);
        // A string that cannot be parsed as a URL gives status -1.
        assertEquals(-1, next().httpStatus);

        String refused = url("/config");
        // Stopping the server first makes the connection fail, which gives -2 and the error text.
        server.stop(0);
        RestRequest.httpPost(refused, callback);
        RestResult result = next();
        assertEquals(-2, result.httpStatus);
        assertEquals("Error in the request", result.error);
    }
}
